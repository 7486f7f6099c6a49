/*
 * Registers a new account under the command user_register, sending phone, pass_word and
 * validate_code every time. UserRegisterParser reads the reply into a User_registerResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_registerResult;
import com.iflytek.uvoice.http.user.parser.UserRegisterParser;

/**
 * 注册
 * 
 */
public class UserRegisterRequest extends BaseRequest {

	// 用户手机号码
	private String phone;
	// 密码
	private String passWord;
	// 验证码
	private String validateCode;

	/**
	 * The verification code comes before the password in the argument list; both are Strings, so
	 * swapping them still compiles and sends each value under the other's key.
	 */
	public UserRegisterRequest(HttpCallback l, String phone, String vcode, String password) {

		super(l, "user_register");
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
		return new User_registerResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserRegisterParser();
	}

}
