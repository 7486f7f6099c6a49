/*
 * Queries a page of drafts under the command user_drafts_list_qry. The constructor sets the
 * pageIndex and pageSize fields inherited from PagedRequest, along with the draft type and the
 * count flag. createBody writes drafts_type and need_total_count, then addPageParams adds the
 * paging values to the same parameter map.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.http.user.parser.UserDraftsListParser;

/**
 * 获取用户草稿(生成器)列表
 * 
 */
public class UserDraftsListQryRequest extends PagedRequest {

	// 草稿类型
	private int draftsType;
	// 是否查询记录数
	private int needTotalCount;

	public UserDraftsListQryRequest(HttpCallback l, int pageIndex, int pageSize, int drafts_type, int need_total_count) {
		super(l, "user_drafts_list_qry");
		this.draftsType = drafts_type;
		this.needTotalCount = need_total_count;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("drafts_type", this.draftsType);
		params.put("need_total_count", this.needTotalCount);
		// addPageParams must run before toJsonBody, because the body is built from the map as it
		// stands at that call.
		addPageParams(params);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_drafts_list_qryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserDraftsListParser();
	}

}
