/*
 * Builds an App_upgradeResult from the upgrade check response. parserBaseParam runs first, and a
 * blank body returns at once. Otherwise the upgrade flag and the text fields are copied from the
 * body's JSON when present, and absent keys keep their defaults.
 */
package com.iflytek.uvoice.http.config;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

import java.io.IOException;

public class AppUpgradeParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		App_upgradeResult app_upgradeResult = new App_upgradeResult();
		parserBaseParam(app_upgradeResult, result);

		if (!StringUtils.isNotBlank(app_upgradeResult.body))
		{
			return app_upgradeResult;
		}

		JSONObject jsonObject = JSONObject.parseObject(app_upgradeResult.body);

		if (jsonObject.containsKey("is_need_upgrade"))
		{
			// Because getString renders a JSON number as text, is_need_upgrade is converted by
			// NumberUtils.parseInt the same way whether it arrives as 1 or "1".
			app_upgradeResult.is_need_upgrade = NumberUtils.parseInt(jsonObject.getString("is_need_upgrade"));
		}
		if (jsonObject.containsKey("url"))
		{
			app_upgradeResult.url = jsonObject.getString("url");
		}
		if (jsonObject.containsKey("qr_code"))
		{
			app_upgradeResult.qr_code = jsonObject.getString("qr_code");
		}
		if (jsonObject.containsKey("target_version_no"))
		{
			// target_version_no is kept as a string; no numeric conversion or version comparison
			// happens here.
			app_upgradeResult.target_version_no = jsonObject.getString("target_version_no");
		}
		if (jsonObject.containsKey("tips"))
		{
			app_upgradeResult.tips = jsonObject.getString("tips");
		}

		return app_upgradeResult;
	}

}
