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
 * 收藏作品
 * 
 */
public class UserFavoriteSaveRequest extends PollingRequest {

	// 作品ID
	private String worksId;

	public UserFavoriteSaveRequest(HttpCallback l, String works_id) {
		super(l, "user_favorite_save");
		this.worksId = works_id;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("works_id", this.worksId);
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
