/*
 * Fetches a page of works under the command user_works_qry_list. The constructor stores paging
 * values in the fields inherited from PagedRequest, plus a count flag and a speaker type, and logs
 * its arguments to the Android debug log under the tag url. createBody then writes
 * need_total_count, a constant need_data_list and speaker_type before addPageParams adds paging.
 */
package com.iflytek.uvoice.http.user;

import android.util.Log;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.user.parser.UserWorksListParser;

/**
 * 获取用户作品列表
 * 
 */
public class UserWorksListRequest extends PagedRequest {
	// 是否查询记录数
	private String needTotalCount;
	private int speakerType = 0;// 作品类型

	public UserWorksListRequest(HttpCallback l, int pageIndex, int pageSize, String need_total_count,int speaker_type) {
		super(l, "user_works_qry_list");
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.needTotalCount = need_total_count;
		this.speakerType = speaker_type;
		Log.d("url", "Qry_user_works_listRequest() called with: " + "l = [" + l + "], pageIndex = [" + pageIndex +
				"], pageSize = [" + pageSize + "], need_total_count = [" + need_total_count + "], speaker_type = ["
				+ speaker_type + "]");
	}
	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		// need_total_count is sent as the caller's String, so it is the one flag here that is not
		// an int.
		params.put("need_total_count",this.needTotalCount);
		// need_data_list is always the string "1" and is not taken from the constructor.
		params.put("need_data_list", "1");
		params.put("speaker_type", this.speakerType);
		addPageParams(params);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new Qry_user_works_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserWorksListParser();
	}


}
