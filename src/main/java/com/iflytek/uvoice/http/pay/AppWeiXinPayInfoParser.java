/*
 * Parses the WeChat pay response into an App_weixin_pry_infoResult. After the base fields are
 * filled and the body is found non-blank, the appWeiXinPayInfo object is handed to the
 * AppWeiXinPayInfo constructor.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

import java.io.IOException;

public class AppWeiXinPayInfoParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		App_weixin_pry_infoResult app_weixin_pry_infoResult = new App_weixin_pry_infoResult();
		parserBaseParam(app_weixin_pry_infoResult, result);

		if (!StringUtils.isNotBlank(app_weixin_pry_infoResult.body))
		{
			return app_weixin_pry_infoResult;
		}

		JSONObject jsonObject = JSONObject.parseObject(app_weixin_pry_infoResult.body);

		// containsKey checks presence only, so a key holding JSON null still reaches the
		// AppWeiXinPayInfo constructor, with null as its argument. Without the key, the field
		// keeps its default.
		if (jsonObject.containsKey("appWeiXinPayInfo"))
			app_weixin_pry_infoResult.appWeiXinPayInfo = new AppWeiXinPayInfo(jsonObject.getJSONObject("appWeiXinPayInfo"));

		return app_weixin_pry_infoResult;
	}

}
