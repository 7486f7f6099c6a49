/*
 * Parses the pay order creation response into a Pay_order_genResult. After parserBaseParam and a
 * blank-body check, it reads three independent parts of the body: the payOrder object, the
 * payOrderSpeakers array and the payDiscounts array. Each part is filled only when its key is
 * present, so a body may carry any of the three.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.io.IOException;
import java.util.ArrayList;

public class PayOrderGenParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Pay_order_genResult pay_order_genResult = new Pay_order_genResult();
		parserBaseParam(pay_order_genResult, result);
		
		if (!StringUtils.isNotBlank(pay_order_genResult.body))
		{
			return pay_order_genResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(pay_order_genResult.body);
		
		// A JSON null value under payOrder is still passed to the PayOrder constructor, because
		// only the key's presence is tested.
		if (jsonObject.containsKey("payOrder"))
			pay_order_genResult.payOrder = new PayOrder(jsonObject.getJSONObject("payOrder"));
		
		if (jsonObject.containsKey("payOrderSpeakers"))
		{
			JSONArray payOrderSpeakersJSONArr = jsonObject.getJSONArray("payOrderSpeakers");
			// A null array leaves payOrderSpeakers unset, while an empty array gives an empty
			// list.
			if (payOrderSpeakersJSONArr != null)
			{
				pay_order_genResult.payOrderSpeakers = new ArrayList<PayOrderSpeaker>();
				// Each element is cast to JSONObject by the loop; a non-object element throws
				// ClassCastException, and the speakers already added stay in the list.
				for(JSONObject payOrderSpeakerJSON : (Iterable<JSONObject>) (Iterable) payOrderSpeakersJSONArr)
				{
					pay_order_genResult.payOrderSpeakers.add(new PayOrderSpeaker(payOrderSpeakerJSON));
				}
			}
		}
		
		if (jsonObject.containsKey("payDiscounts"))
		{
			JSONArray payDiscountsJSONArr = jsonObject.getJSONArray("payDiscounts");
			// The discounts follow the same rules: null leaves the field unset, an empty array
			// gives an empty list, and the elements must be objects.
			if (payDiscountsJSONArr != null)
			{
				pay_order_genResult.payDiscounts = new ArrayList<PayDiscount>();
				for(JSONObject payDiscountJSON : (Iterable<JSONObject>) (Iterable) payDiscountsJSONArr)
				{
					pay_order_genResult.payDiscounts.add(new PayDiscount(payDiscountJSON));
				}
			}
		}

		return pay_order_genResult;
	}

}
