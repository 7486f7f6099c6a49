/*
 * Holds the one string field app_alipay_no that the reply carries.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.request.BaseResult;

/**
 * 获取支付宝支付的交易信息
 */
public class App_alipay_noResult extends BaseResult {

	public String app_alipay_no;
}
