/*
 * Deletes video works for a user under the command video_works_delete. createBody puts user_id in
 * the parameter map and passes the map with the id list to ParamBuilder, which adds the list under
 * works_ids. The reply is read through ResponseParser into a BaseResult.
 */
package com.iflytek.uvoice.http.user;

import java.util.List;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

/**
 * 删除视频作品
 * 
 * 
 */
public class VideoWorksDeleteRequest extends BaseRequest {

	private String userId;
	private List<String> worksIds;

	/**
	 * Here the list comes last, while UserWorksDeleteRequest takes its list first.
	 */
	public VideoWorksDeleteRequest(HttpCallback l,  String user_id, List<String> works_ids) {
		super(l, "video_works_delete");
		this.userId = user_id;
		this.worksIds = works_ids;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("user_id", this.userId);
		return new ParamBuilder().toJsonBody(params, worksIds, "works_ids");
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
