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
 * 发送短信
 * 
 */
public class UserSendSmsRequest extends PollingRequest {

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
