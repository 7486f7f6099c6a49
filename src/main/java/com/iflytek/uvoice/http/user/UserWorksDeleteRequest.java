/*
 * Deletes works under the command user_works_delete. createBody puts speaker_type in the parameter
 * map and hands both the map and the id list to ParamBuilder, which places the list under
 * works_ids. The reply is a plain BaseResult read by ResponseParser.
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
 * 删除作品
 * 
 */
public class UserWorksDeleteRequest extends BaseRequest {

	private int speakerType;
	// 作品ID列表
	private List<String> worksIds;

	/**
	 * This constructor accepts any List and takes the ids first and the speaker type last.
	 */
	public UserWorksDeleteRequest(HttpCallback l, List<String> works_ids, int speakerType) {
		super(l, "user_works_delete");
		this.worksIds = works_ids;
		this.speakerType = speakerType;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("speaker_type", this.speakerType);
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
