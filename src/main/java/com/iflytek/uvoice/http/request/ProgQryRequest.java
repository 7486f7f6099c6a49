/*
 * Requests the "prog_qry" endpoint for one prog_no. The parameters are built before the ApiRequest
 * constructor runs, and ProgQryResponseParser produces a ProgQryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.ProgQryResponseParser;
import com.iflytek.uvoice.http.result.ProgQryResult;

/**
 * 根据 prog_no 查询节目投放
 */
public class ProgQryRequest extends ApiRequest {

	/**
	 * Public copy of the requested number; assigning it after construction does not change the
	 * parameters already handed to super.
	 */
	public int progNo;

	public ProgQryRequest(HttpCallback callback, int progNo) {
		super(callback, "prog_qry", buildQueryParams(progNo));
		this.progNo = progNo;
	}

	private static RequestParams buildQueryParams(int progNo) {
		RequestParams params = new RequestParams();
		params.put("prog_no", progNo);
		return params;
	}

	@Override
	public HttpResponse2 createResult() {
		return new ProgQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ProgQryResponseParser();
	}

}
