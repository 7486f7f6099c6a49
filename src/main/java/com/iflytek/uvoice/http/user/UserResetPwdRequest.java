/*
 * Resets a password under the command user_reset_pwd, using the phone number, a verification code
 * and the new password, sent as phone, pass_word and validate_code. The reply goes through the
 * generic ResponseParser into a BaseResult.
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
 * 重置密码
 * 
 */
public class UserResetPwdRequest extends BaseRequest {

	// 用户手机号码
	private String phone;
	// 验证码
	private String validateCode;
	// 重置密码
	private String passWord;

	/**
	 * The argument order is phone, code, password, the same as UserRegisterRequest; swapping the
	 * two last Strings would still compile.
	 */
	public UserResetPwdRequest(HttpCallback l, String phone, String vcode, String password) {

		super(l, "user_reset_pwd");
		this.phone = phone;
		this.validateCode = vcode;
		this.passWord = password;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("phone", this.phone);
		params.put("pass_word", this.passWord);
		params.put("validate_code", this.validateCode);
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
