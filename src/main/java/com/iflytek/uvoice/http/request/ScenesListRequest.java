/*
 * Fetches one page of the scene list from "scene_list_qry2". The paging fields come from
 * PagedRequest, and both the result class and its parser are ScenesRequestResult types.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.ScenesRequestResult;

/**
 * 场景列表请求
 */
public class ScenesListRequest extends PagedRequest {

	public ScenesListRequest(HttpCallback callback) {
		super("scene_list_qry2", callback);
	}

	@Override
	public String createBody() {
		// The body carries only the paging parameters returned by getPageParams, with no filter
		// fields added.
		RequestParams params = this.getPageParams();
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new ScenesRequestResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ScenesRequestResult.ResponseParser();
	}

}
