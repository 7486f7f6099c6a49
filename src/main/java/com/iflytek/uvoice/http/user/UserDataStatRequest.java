/*
 * Builds a "user_data_stat" request whose body carries four integer flags given to the
 * constructor, and supplies the result object and parser for its response. The callback and
 * request name go to the base class, while the three overrides provide the body, the result and
 * the parser.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.http.user.parser.UserDataStatParser;

/**
 * 获取用户统计数据
 * 
 */
public class UserDataStatRequest extends BaseRequest {

	private int needStat = 0;
	private int needWorks = 0;// 是否查询作品记录数
	private int needFav = 0;// 是否查询收藏记录数
	private int needDrafts = 0;// 是否查询草稿记录数

	/**
	 * The flags are stored unchanged with no range check, so any integer the caller passes is sent
	 * as is.
	 */
	public UserDataStatRequest(HttpCallback l, int need_stat, int need_works, int need_fav, int need_drafts) {

		super(l, "user_data_stat");
		this.needStat = need_stat;
		this.needWorks = need_works;
		this.needFav = need_fav;
		this.needDrafts = need_drafts;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("need_stat", this.needStat);
		params.put("need_works", this.needWorks);
		params.put("need_fav", this.needFav);
		params.put("need_drafts", this.needDrafts);
		// The body is the four flag keys serialised as JSON, read from the fields at call time.
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		// A new result instance is returned on every call.
		return new User_data_statResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserDataStatParser();
	}

}
