/*
 * Looks up speakers by a prog_no value through speakers_qry_by_prog. The query params are built
 * once in the constructor and handed to the base request, so this class overrides no body method.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SpeakersQryByProgParser;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;

/**
 * 根据 prog_no 进行发音人查询请求
 */
public class SpeakersQryByProgRequest extends ApiRequest {

	public SpeakersQryByProgRequest(HttpCallback callback, int progNo) {
		super(callback, "speakers_qry_by_prog", buildQueryParams(progNo));
	}

	/**
	 * This is static because it runs inside the super call, before the instance exists;
	 * qry_offline_speaker is always sent as 1, whatever progNo is.
	 */
	private static RequestParams buildQueryParams(int progNo) {
		RequestParams params = new RequestParams();
		params.put("prog_no", progNo);
		params.put("qry_offline_speaker", 1);
		return params;
	}

	@Override
	public HttpResponse2 createResult() {
		return new SpeakersQryByProgResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakersQryByProgParser();
	}

}
