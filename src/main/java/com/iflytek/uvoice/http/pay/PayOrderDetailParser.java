/*
 * Parses the pay order detail response into a Pay_order_detailResult. parserBaseParam fills the
 * base fields, then a non-blank body's payOrder object becomes a PayOrder.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

import java.io.IOException;

public class PayOrderDetailParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Pay_order_detailResult pay_order_detailResult = new Pay_order_detailResult();
		parserBaseParam(pay_order_detailResult, result);
		
		if (!StringUtils.isNotBlank(pay_order_detailResult.body))
		{
			return pay_order_detailResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(pay_order_detailResult.body);
		
		// This is the same conversion as the confirm and gen parsers. A missing key leaves
		// payOrder unset, and a JSON null value passes null to the constructor.
		if (jsonObject.containsKey("payOrder"))
			pay_order_detailResult.payOrder = new PayOrder(jsonObject.getJSONObject("payOrder"));

		return pay_order_detailResult;
	}

}
