/*
 * Asks the server to send a text message to a phone number under the command user_send_sms. The
 * message type is a String passed through unchanged as type, next to phone. No dedicated result
 * type is used, so the reply is parsed by ResponseParser into a BaseResult with only the common
 * fields.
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
 * 发送短信
 * 
 */
public class UserSendSmsRequest extends BaseRequest {

	// 用户手机号码
	private String phone;
	// 短信类型
	private String type;

	public UserSendSmsRequest(HttpCallback l, String phone, String type) {
		super(l, "user_send_sms");
		this.phone = phone;
		this.type = type;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("phone", this.phone);
		params.put("type", this.type);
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
