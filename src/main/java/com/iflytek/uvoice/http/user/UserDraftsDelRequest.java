/*
 * Deletes one or more drafts under the command user_drafts_del. The id list is handed straight to
 * ParamBuilder with no other parameters, and a generic BaseResult carries the reply.
 */
package com.iflytek.uvoice.http.user;

import java.util.ArrayList;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;

/**
 * 删除草稿
 * 
 */
public class UserDraftsDelRequest extends BaseRequest {

	// 草稿ID串
	private ArrayList<String> draftIds;

	public UserDraftsDelRequest(HttpCallback l, ArrayList<String> draft_ids) {
		super(l, "user_drafts_del");
		this.draftIds = draft_ids;
	}

	@Override
	public String createBody() {
		// The list is sent under the key drafts_ids, and the null first argument means no other
		// fields are supplied.
		return new ParamBuilder().toJsonBody(null, draftIds, "drafts_ids");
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
