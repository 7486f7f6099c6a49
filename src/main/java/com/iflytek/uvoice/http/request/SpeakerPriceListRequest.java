/*
 * Requests one page of a speaker's price list from the speaker_price_list interface. The
 * constructor stores the speaker id and the page position. createBody turns them into the request
 * body, while createResult and createParser supply the empty result object and the parser that
 * fills it from the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SpeakerPriceListParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

/**
 * 发音人价格表相关请求信息
 */
public class SpeakerPriceListRequest extends PagedRequest {
	private String speakerId;

	public SpeakerPriceListRequest(HttpCallback callback, String speakerId,
			int pageIndex, int pageSize) {
		super(callback, "speaker_price_list");
		this.speakerId = speakerId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String createBody() {
		// speaker_id is put first; the paged base class then adds its page fields to the same
		// params object before the whole set is passed to ParamBuilder.
		RequestParams params = new RequestParams();
		params.put("speaker_id", speakerId);
		this.addPageParams(params);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new Speaker_price_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakerPriceListParser();
	}

}
