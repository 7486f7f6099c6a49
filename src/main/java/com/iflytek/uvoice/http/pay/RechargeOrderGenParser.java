/*
 * Parses the recharge order creation response into a Recharge_order_genResult, building a
 * RechargeOrder from the body's rechargeOrder object after parserBaseParam and a blank-body check.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

import java.io.IOException;

public class RechargeOrderGenParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Recharge_order_genResult recharge_order_genResult = new Recharge_order_genResult();
		parserBaseParam(recharge_order_genResult, result);
		
		if (!StringUtils.isNotBlank(recharge_order_genResult.body))
		{
			return recharge_order_genResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(recharge_order_genResult.body);
		
		// Without the key, rechargeOrder stays unset. With the key but a JSON null value, the
		// constructor is still called, with null.
		if (jsonObject.containsKey("rechargeOrder"))
			recharge_order_genResult.rechargeOrder = new RechargeOrder(jsonObject.getJSONObject("rechargeOrder"));

		return recharge_order_genResult;
	}

}
