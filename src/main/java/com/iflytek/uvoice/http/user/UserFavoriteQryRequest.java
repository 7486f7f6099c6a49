package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestEncoder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import com.iflytek.uvoice.http.user.parser.UserFavoriteParser;

/**
 * 查询作品喜欢/取消喜欢状态
 * 
 */
public class UserFavoriteQryRequest extends PollingRequest {

	private String worksId;// 作品ID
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
		return new RequestEncoder().encode(params);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new User_favorite_qryResult();
	}

	@Override
	public HttpParser<? extends HttpResponse2> createParser() {
		return new UserFavoriteParser();
	}

}
