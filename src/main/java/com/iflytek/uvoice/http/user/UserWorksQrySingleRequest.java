/*
 * Fetches one work by id under the command user_works_qry_single, sending works_id and a query
 * type. UserWorksSingleParser reads the reply into a User_works_qry_singleResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.user.parser.UserWorksSingleParser;

/**
 * 获取单个作品
 * 
 */
public class UserWorksQrySingleRequest extends BaseRequest {
	private String worksId;// 作品ID
	/**
	 * The type is sent under the type key with no range check.
	 */
	private int type;// 查询类型

	public UserWorksQrySingleRequest(HttpCallback l, String works_id) {
		// The short form fixes the query type at 1. For example, new UserWorksQrySingleRequest(cb,
		// "w1") sends works_id "w1" and type 1.
		this(l, works_id, 1);
	}
	public UserWorksQrySingleRequest(HttpCallback l, String works_id,int type) {
		super(l, "user_works_qry_single");
		this.worksId = works_id;
		this.type = type;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("works_id", this.worksId);
		params.put("type", this.type);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_works_qry_singleResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserWorksSingleParser();
	}

}
