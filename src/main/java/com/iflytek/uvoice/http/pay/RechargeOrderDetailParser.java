/*
 * Parses the recharge order detail response into a Recharge_order_detailResult. parserBaseParam
 * fills the base fields, and a non-blank body's rechargeOrder object is wrapped in a
 * RechargeOrder.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

import java.io.IOException;

public class RechargeOrderDetailParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Recharge_order_detailResult recharge_order_detailResult = new Recharge_order_detailResult();
		parserBaseParam(recharge_order_detailResult, result);
		
		// A blank body returns before JSON parsing, so rechargeOrder keeps its default.
		if (!StringUtils.isNotBlank(recharge_order_detailResult.body))
		{
			return recharge_order_detailResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(recharge_order_detailResult.body);
		
		// Presence of the key is enough, so a rechargeOrder of JSON null passes null to the
		// RechargeOrder constructor.
		if (jsonObject.containsKey("rechargeOrder"))
			recharge_order_detailResult.rechargeOrder = new RechargeOrder(jsonObject.getJSONObject("rechargeOrder"));
		
		return recharge_order_detailResult;
	}

}
