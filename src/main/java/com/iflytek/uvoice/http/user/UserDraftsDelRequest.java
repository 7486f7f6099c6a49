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
 * 删除草稿
 * 
 */
public class UserDraftsDelRequest extends PollingRequest {

	// 草稿ID串
	private ArrayList<String> draftIds;

	public UserDraftsDelRequest(HttpCallback l, ArrayList<String> draft_ids) {
		super(l, "user_drafts_del");
		this.draftIds = draft_ids;
	}

	@Override
	public String createBody() {
		return new RequestEncoder().encode(null, draftIds, "drafts_ids");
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
