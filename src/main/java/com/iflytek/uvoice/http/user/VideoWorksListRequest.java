/*
 * Fetches a page of a user's video works under the command video_works_list. The constructor sets
 * the inherited pageIndex and pageSize and the public userId. createBody writes user_id and lets
 * addPageParams add the paging values to the same map, and VideoWorksListParser fills a
 * VideoWorksListResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.uvoice.http.user.parser.VideoWorksListParser;

/**
 * 获取用户视频作品列表
 * 
 */
public class VideoWorksListRequest extends PagedRequest {
	// 用户ID
	public String userId;

	public VideoWorksListRequest(HttpCallback l, int pageIndex, int pageSize, String user_id) {
		super(l, "video_works_list");
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		// userId is public and is read when createBody runs, so a value assigned after
		// construction is the one that gets sent.
		this.userId = user_id;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		addPageParams(params);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new VideoWorksListResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new VideoWorksListParser();
	}

}
