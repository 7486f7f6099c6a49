package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestEncoder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.user.parser.UserDetailParser;

/**
 * 获取用户详细信息
 * 
 */
public class UserDetailQryRequest extends PollingRequest {

	public UserDetailQryRequest(HttpCallback l) {
		super(l, "user_detail_qry");
	}
	@Override
	public String createBody() {
		return new RequestEncoder().encode((RequestParams) null);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new User_detail_qryResult();
	}

	@Override
	public HttpParser<? extends HttpResponse2> createParser() {
		return new UserDetailParser();
	}

}
