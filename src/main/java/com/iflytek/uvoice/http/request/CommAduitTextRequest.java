/*
 * Sends text plus an integer review type to comm_aduit_text. The JSON body is built from the
 * stored fields whenever createBody is called. Replies are parsed by CommAduitTextResponseParser
 * into a CommAduitTextResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.CommAduitTextResponseParser;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

/**
 * 文本敏感词审核请求
 */
public class CommAduitTextRequest extends BaseRequest {
	private String text;//待审核文本
	private int type;//审核类型

	public CommAduitTextRequest(HttpCallback callback, String text, int type) {
		super(callback, "comm_aduit_text");
		this.text = text;
		this.type = type;
	}

	@Override
	public String createBody() {
		// The keys text and type are the server's parameter names, and the values are read from
		// the fields at call time.
		RequestParams params = new RequestParams();
		params.put("text", text);
		params.put("type", type);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new CommAduitTextResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new CommAduitTextResponseParser();
	}
}
