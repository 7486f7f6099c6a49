/*
 * Parses a page of recharge orders into a Recharge_order_listResult. parserBaseParam runs first
 * and a blank body returns early. Otherwise parseListParam reads the body object, and each
 * rechargeOrders entry becomes a RechargeOrder kept in array order.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.PageParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class RechargeOrderListParser extends PageParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Recharge_order_listResult recharge_order_listResult = new Recharge_order_listResult();
		parserBaseParam(recharge_order_listResult, result);
		
		if (!StringUtils.isNotBlank(recharge_order_listResult.body))
		{
			return recharge_order_listResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(recharge_order_listResult.body);
		
		// This PageParser step sees the same body object and runs before the array is read,
		// whether or not rechargeOrders is present.
		parseListParam(recharge_order_listResult, jsonObject);
		
		if (jsonObject.containsKey("rechargeOrders"))
		{
			JSONArray rechargeOrdersJSONArr = jsonObject.getJSONArray("rechargeOrders");
			// A key set to JSON null leaves rechargeOrders unset, while an empty array gives an
			// empty list.
			if (rechargeOrdersJSONArr != null)
			{
				recharge_order_listResult.rechargeOrders = new ArrayList<RechargeOrder>();
				// The raw Iterable cast means every element must be a JSON object; any other value
				// throws ClassCastException during the loop.
				for(JSONObject rechargeOrderJSON : (Iterable<JSONObject>) (Iterable) rechargeOrdersJSONArr)
				{
					recharge_order_listResult.rechargeOrders.add(new RechargeOrder(rechargeOrderJSON));
				}
			}
		}

		return recharge_order_listResult;
	}

}
