/*
 * Queries the favorite state of a single work under the command user_favorite_qry. The work id and
 * the need_works flag are sent as works_id and need_works, and UserFavoriteParser turns the reply
 * into a User_favorite_qryResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import com.iflytek.uvoice.http.user.parser.UserFavoriteParser;

/**
 * 查询作品喜欢/取消喜欢状态
 * 
 */
public class UserFavoriteQryRequest extends BaseRequest {

	private String worksId;// 作品ID
	/**
	 * need_works is an integer flag passed through unchanged; the class does not check its value.
	 */
	private int needWorks;// 是否需要作品详情数据

	public UserFavoriteQryRequest(HttpCallback l, String works_id, int need_works) {
		super(l, "user_favorite_qry");
		this.worksId = works_id;
		this.needWorks = need_works;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("works_id", this.worksId);
		params.put("need_works", this.needWorks);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_favorite_qryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserFavoriteParser();
	}

}
