/*
 * Sends a piece of text and a line length to the text_segment interface; TextSegmentParser reads
 * the reply into a TextSegmentResult. The short constructor delegates to the full one. createBody
 * serialises only text and line_len, and the polling id is left to the base request.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.TextSegmentParser;
import com.iflytek.uvoice.http.result.TextSegmentResult;

/**
 * 文本分段请求
 */
public class TextSegmentRequest extends BaseRequest {
	private String text;
	private int lineLen;

	public TextSegmentRequest(HttpCallback callback, String text) {
		// This form passes no polling id and a fixed line length of 50.
		this(callback, null, text, 50);
	}

	public TextSegmentRequest(HttpCallback callback, String pollingId,
			String text, int lineLen) {
		super(callback, "text_segment", pollingId);
		this.text = text;
		this.lineLen = lineLen;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("text", text);
		params.put("line_len", lineLen);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new TextSegmentResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new TextSegmentParser();
	}
}
