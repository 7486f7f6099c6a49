package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpParser;
import com.iflytek.domain.http.BaseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestEncoder;
import com.iflytek.domain.http.RequestParams;

/**
 * 重置密码
 * 
 */
public class UserResetPwdRequest extends PollingRequest {

	// 用户手机号码
	private String phone;
	// 验证码
	private String validateCode;
	// 重置密码
	private String passWord;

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
		return new RequestEncoder().encode(params);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new BaseResult();
	}

	@Override
	public HttpParser<? extends HttpResponse2> createParser() {
		return new BaseParser();
	}

}
