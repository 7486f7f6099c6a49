/*
 * Fetches a page of tags of one tag type through tag_list_qry2. createBody adds tag_type to the
 * base class's page params, logs the serialised body and returns it. The result class provides the
 * result and its nested parser.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.TagsRequestResult;

public class TagsListRequest extends PagedRequest {

	private int tagType;

	public TagsListRequest(int tagType, HttpCallback callback) {
		super("tag_list_qry2", callback);

		this.tagType = tagType;
	}

	@Override
	public String createBody() {

		RequestParams params = this.getPageParams();
		params.put("tag_type", tagType);
		// The body is serialised twice, once for the debug log and once for the return value, from
		// the same unchanged params.
		Log.d("TagsRequest", "getContent: "
				+ new ParamBuilder().toJsonBody(params));

		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new TagsRequestResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new TagsRequestResult.ResponseParser();
	}

}
