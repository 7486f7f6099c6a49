/*
 * Changes a password under the command user_update_pwd by sending the current password as
 * source_pwd and the new one as new_pwd. No phone number or verification code is sent by this
 * class. The reply goes through the generic ResponseParser into a BaseResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

/**
 * 
 * @Description: 修改密码
 * 
 */
public class UserUpdatePwdRequest extends BaseRequest {

	private String sourcePwd;
	private String newPwd;

	public UserUpdatePwdRequest(HttpCallback l, String sourcePwd,
			String newPwd) {
		super(l, "user_update_pwd");
		this.sourcePwd = sourcePwd;
		this.newPwd = newPwd;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("source_pwd", sourcePwd);
		params.put("new_pwd", newPwd);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new BaseResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}
}
