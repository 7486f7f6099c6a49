/*
 * Parses the Alipay order response into an App_alipay_noResult, copying the single app_alipay_no
 * string from the body's JSON after parserBaseParam has run.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

import java.io.IOException;

public class AppAlipayNoParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		App_alipay_noResult app_alipay_noResult = new App_alipay_noResult();
		parserBaseParam(app_alipay_noResult, result);
		
		// When the body is blank, the method returns early and app_alipay_no stays at its default.
		if (!StringUtils.isNotBlank(app_alipay_noResult.body))
		{
			return app_alipay_noResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(app_alipay_noResult.body);
		
		// Only presence is tested, so a key mapped to JSON null sets the field to null.
		if (jsonObject.containsKey("app_alipay_no"))
			app_alipay_noResult.app_alipay_no = jsonObject.getString("app_alipay_no");

		return app_alipay_noResult;
	}

}
