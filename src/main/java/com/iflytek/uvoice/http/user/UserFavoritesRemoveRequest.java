package com.iflytek.uvoice.http.user;

import java.util.ArrayList;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpParser;
import com.iflytek.domain.http.BaseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestEncoder;

/**
 * 移除收藏
 * 
 */
public class UserFavoritesRemoveRequest extends PollingRequest {

	// 作品ID列表
	private ArrayList<String> worksIds;

	public UserFavoritesRemoveRequest(HttpCallback l, ArrayList<String> works_ids) {
		super(l, "user_favorites_remove");
		this.worksIds = works_ids;
	}

	@Override
	public String createBody() {
		return new RequestEncoder().encode(null, worksIds, "works_ids");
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
