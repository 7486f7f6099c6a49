/*
 * WeChat pay transaction info returned by the server, with a check that it holds what a payment
 * needs.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.request.BaseResult;

/**
 * 获取微信支付的交易信息
 */
public class App_weixin_pry_infoResult extends BaseResult {

	public AppWeiXinPayInfo appWeiXinPayInfo;

	/**
	 * Valid only when the info object exists and both prepay_id and partner_id are non-blank; no
	 * other field is checked.
	 */
	public boolean isValid() {
		return appWeiXinPayInfo != null 
				&& StringUtils.isNotBlank(appWeiXinPayInfo.prepay_id )
				&& StringUtils.isNotBlank(appWeiXinPayInfo.partner_id);
	}
}
