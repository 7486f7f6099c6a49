/*
 * Fetches a page of favorite works under the command user_favorites_qry_list. Three public integer
 * flags start at 0 and are all overwritten by the constructor; they choose whether a total count,
 * the data list and full work details are requested. createBody writes them as need_total_count,
 * need_data_list and need_works, then addPageParams appends the inherited page index and size.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.http.user.parser.UserFavoritesListParser;

/**
 * 获取收藏作品列表
 * 
 */
public class UserFavoritesQryListRequest extends PagedRequest {

	public int needTotalCount = 0;// 查询记录数标志
	public int needDataList = 0;// 查询数据标志
	public int needWorks = 0;// 是否需要作品详情数据标志

	/**
	 * The arguments come in the order page index, page size, then the three flags; since all of
	 * them are int, a swapped pair still compiles.
	 */
	public UserFavoritesQryListRequest(HttpCallback l, int page_index, int page_size, int need_total_count, int need_data_list,
									   int need_works) {
		super(l, "user_favorites_qry_list");
		this.pageIndex = page_index;
		this.pageSize = page_size;
		this.needTotalCount = need_total_count;
		this.needDataList = need_data_list;
		this.needWorks = need_works;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("need_total_count", this.needTotalCount);
		params.put("need_data_list", this.needDataList);
		params.put("need_works", this.needWorks);
		addPageParams(params);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_favorites_qry_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserFavoritesListParser();
	}

}
