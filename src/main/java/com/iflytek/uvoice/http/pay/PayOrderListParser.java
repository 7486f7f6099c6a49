/*
 * Parses a page of pay orders into a Pay_order_listResult. After parserBaseParam and a blank-body
 * check, parseListParam reads its values from the body object, and then each entry of payOrders
 * becomes a PayOrder in array order.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.PageParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class PayOrderListParser extends PageParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Pay_order_listResult pay_order_listResult = new Pay_order_listResult();
		parserBaseParam(pay_order_listResult, result);
		
		if (!StringUtils.isNotBlank(pay_order_listResult.body))
		{
			return pay_order_listResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(pay_order_listResult.body);
		
		// parseListParam, inherited from PageParser, runs on the whole body before the array is
		// read. It therefore runs even when payOrders is missing.
		parseListParam(pay_order_listResult, jsonObject);
		
		if (jsonObject.containsKey("payOrders"))
		{
			JSONArray payOrdersJSONArr = jsonObject.getJSONArray("payOrders");
			// A payOrders value of JSON null leaves the list unset, and an empty array gives an
			// empty list.
			if (payOrdersJSONArr != null)
			{
				pay_order_listResult.payOrders = new ArrayList<PayOrder>();
				for(JSONObject payOrderJSON : (Iterable<JSONObject>) (Iterable) payOrdersJSONArr)
				{
					pay_order_listResult.payOrders.add(new PayOrder(payOrderJSON));
				}
			}
		}

		return pay_order_listResult;
	}

}
