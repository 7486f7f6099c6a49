/*
 * Polls for payment info built from tradeNo and payType, which createRequest reads, until a result
 * succeeds and passes isValid.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.uvoice.http.request.pay.WeixinPrepayInfoRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

/**
 * 微信支付信息轮询请求
 */
public class WeixinPrepayInfoTask extends PollingTask {

	public String tradeNo;
	public int payType;

	@Override
	public BaseRequest createRequest() {
		return new WeixinPrepayInfoRequest(this, tradeNo, payType);
	}

	@Override
	public boolean isComplete(BaseResult BaseResult) {
		App_weixin_pry_infoResult result = (App_weixin_pry_infoResult) BaseResult;
		boolean isComplete = result != null && result.requestSuccess()
				&& result.isValid();
		// The listener is told of success here inside isComplete, before true is returned.
		if (isComplete && listener != null) {
			listener.onSuccess(BaseResult, this);
		}
		return isComplete;
	}
}
