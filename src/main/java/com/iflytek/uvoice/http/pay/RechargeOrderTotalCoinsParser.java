/*
 * Parses the recharge coin total response into a Recharge_order_total_coinsResult, converting the
 * body's total value to an int after parserBaseParam has run and the body is found non-blank.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

import java.io.IOException;

public class RechargeOrderTotalCoinsParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Recharge_order_total_coinsResult recharge_order_total_coinsResult = new Recharge_order_total_coinsResult();
		parserBaseParam(recharge_order_total_coinsResult, result);
		
		// A blank body skips parsing, and total keeps its default.
		if (!StringUtils.isNotBlank(recharge_order_total_coinsResult.body))
		{
			return recharge_order_total_coinsResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(recharge_order_total_coinsResult.body);
		
		// getString turns a JSON number into its text, so both 120 and "120" go through
		// NumberUtils.parseInt the same way.
		if (jsonObject.containsKey("total"))
			recharge_order_total_coinsResult.total = NumberUtils.parseInt(jsonObject.getString("total"));

		return recharge_order_total_coinsResult;
	}

}
