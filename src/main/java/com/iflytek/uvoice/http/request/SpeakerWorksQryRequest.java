/*
 * Pages through a speaker's works at "speaker_works_qry". The constructor stores the page index
 * and size in PagedRequest's fields. createBody merges them with the speaker number and the
 * total-count flag, and SpeakerWorksQryParser fills a SpeakerWorksQryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SpeakerWorksQryParser;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

/**
 * 发音人作品列表查询请求
 */
public class SpeakerWorksQryRequest extends PagedRequest {
	private String speakerNo;
	private boolean needTotalCount;

	public SpeakerWorksQryRequest(HttpCallback callback, int pageIndex,
			int pageSize, boolean needTotalCount, String speakerNo) {
		super(callback, "speaker_works_qry");
		this.speakerNo = speakerNo;
		this.needTotalCount = needTotalCount;
		// The page fields are set after super, so they are in place before createBody reads them
		// through addPageParams.
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("speaker_no", speakerNo);
		// The flag is sent as the string "1" or "0", not as a JSON boolean.
		params.put("need_total_count", needTotalCount ? "1" : "0");
		this.addPageParams(params);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new SpeakerWorksQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakerWorksQryParser();
	}

}
