/*
 * Requests pay information from app_weixin_pry_info for a target and a pay source. Both values are
 * stored at construction and serialised in createBody. AppWeiXinPayInfoParser reads the reply into
 * an App_weixin_pry_infoResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.AppWeiXinPayInfoParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

/**
 * 获取微信支付信息接口请求信息
 */
public class WeixinPrepayInfoRequest extends BaseRequest {
	private String target;
	private int paySource;

	public WeixinPrepayInfoRequest(HttpCallback callback, String target,
			int paySource) {
		super(callback, "app_weixin_pry_info");
		this.target = target;
		this.paySource = paySource;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("target", target);
		// pay_source is put as an int here. PayOrderPrepaymentRequest and
		// PayOrderQryMessageRequest instead send it through String.valueOf.
		params.put("pay_source", paySource);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new App_weixin_pry_infoResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppWeiXinPayInfoParser();
	}
}
