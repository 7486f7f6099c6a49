/*
 * Queries categories through category_qry_by_prog. One constructor sends empty parameters; the
 * other sends prog_no. Both parse the reply into a CategoryQryByProgResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.CategoryQryByProgResponseParser;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;

/**
 * 根据 prog_no 查询品类（不传时查询全部品类）
 */
public class CategoryQryByProgRequest extends ApiRequest {

	public CategoryQryByProgRequest(HttpCallback callback) {
		// Omits the prog_no key entirely, rather than sending a default number.
		super(callback, "category_qry_by_prog", new RequestParams());
	}

	public CategoryQryByProgRequest(HttpCallback callback, int progNo) {
		super(callback, "category_qry_by_prog", buildQueryParams(progNo));
	}

	/**
	 * Static, so the parameters exist before the super call runs.
	 */
	private static RequestParams buildQueryParams(int progNo) {
		RequestParams params = new RequestParams();
		params.put("prog_no", progNo);
		return params;
	}

	@Override
	public HttpResponse2 createResult() {
		return new CategoryQryByProgResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new CategoryQryByProgResponseParser();
	}

}
