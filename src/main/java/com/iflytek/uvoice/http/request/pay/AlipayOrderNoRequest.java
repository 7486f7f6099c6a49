/*
 * Requests a trade number from app_alipay_no for a given order. The constructor only stores the
 * five order fields, and createBody serialises them all under their own keys. AppAlipayNoParser
 * reads the reply into an App_alipay_noResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.AppAlipayNoParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

/**
 * 获取支付宝支付交易单号接口请求信息
 */
public class AlipayOrderNoRequest extends BaseRequest {
	private String outTradeNo;
	private String subject;
	private String body;
	private int orderType;
	private String targetId;

	/**
	 * Fields are stored without checks, and nothing is serialised until createBody is called.
	 */
	public AlipayOrderNoRequest(HttpCallback callback, String outTradeNo,
			String subject, String body, int orderType, String targetId) {
		super(callback, "app_alipay_no");
		this.outTradeNo = outTradeNo;
		this.subject = subject;
		this.body = body;
		this.orderType = orderType;
		this.targetId = targetId;
	}

	@Override
	public String createBody() {
		// orderType is put as an int and the other four as the caller's strings, none of which is
		// checked for null here.
		RequestParams params = new RequestParams();
		params.put("out_trade_no", outTradeNo);
		params.put("subject", subject);
		params.put("body", body);
		params.put("order_type", orderType);
		params.put("target_id", targetId);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new App_alipay_noResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppAlipayNoParser();
	}
}
