/*
 * Parses the coin payment confirmation response into a Pay_order_coins_confirmResult, building one
 * PayOrder from the body's payOrder object once parserBaseParam has run.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;

import java.io.IOException;

public class PayOrderCoinsConfirmParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Pay_order_coins_confirmResult pay_order_coins_confirmResult = new Pay_order_coins_confirmResult();
		parserBaseParam(pay_order_coins_confirmResult, result);
		
		// A blank body skips JSON parsing, and payOrder stays unset.
		if (!StringUtils.isNotBlank(pay_order_coins_confirmResult.body))
		{
			return pay_order_coins_confirmResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(pay_order_coins_confirmResult.body);
		
		// The nested object is passed to PayOrder as fastjson returns it, so a payOrder key set to
		// JSON null passes null to the constructor.
		if (jsonObject.containsKey("payOrder"))
			pay_order_coins_confirmResult.payOrder = new PayOrder(jsonObject.getJSONObject("payOrder"));

		return pay_order_coins_confirmResult;
	}

}
