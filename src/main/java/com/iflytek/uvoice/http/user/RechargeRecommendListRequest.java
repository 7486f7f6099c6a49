/*
 * Requests a page of recommended recharge entries for one user under the command
 * recharge_recommend_list. The four constructor arguments are copied into fields, and createBody
 * writes them as page_size, page_index, user_id and qry_mode. RechargeRecommendListParser reads
 * the reply into a Recharge_recommend_listResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.user.parser.RechargeRecommendListParser;

public class RechargeRecommendListRequest extends BaseRequest {
	private int pageSize;
	private int pageIndex;
	private String userId;
	/** 查询方式 */
	private int qryMode;

	/**
	 * The argument order is page size first, then page index, which differs from the paged
	 * requests in this package that take the index first; this class extends BaseRequest rather
	 * than PagedRequest and writes both paging keys itself.
	 */
	public RechargeRecommendListRequest(HttpCallback l, int pageSize,int pageIndex,String userId,int qryMode) {
		super(l, "recharge_recommend_list");
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.userId = userId;
		this.qryMode = qryMode;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("page_size", this.pageSize);
		params.put("page_index", this.pageIndex);
		params.put("user_id", this.userId);
		params.put("qry_mode", this.qryMode);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new Recharge_recommend_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new RechargeRecommendListParser();
	}

}
