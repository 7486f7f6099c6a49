/*
 * Parses the sharing configuration response into an App_cfg_sharingResult. After parserBaseParam
 * and a blank-body check, each object in the sharingContents array becomes one SharingContent,
 * kept in array order.
 */
package com.iflytek.uvoice.http.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

import java.io.IOException;
import java.util.ArrayList;

public class AppCfgSharingParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		App_cfg_sharingResult App_cfg_sharingResult = new App_cfg_sharingResult();
		parserBaseParam(App_cfg_sharingResult, result);

		if (!StringUtils.isNotBlank(App_cfg_sharingResult.body))
		{
			return App_cfg_sharingResult;
		}

		JSONObject jsonObject = JSONObject.parseObject(App_cfg_sharingResult.body);

		if (jsonObject.containsKey("sharingContents"))
		{
			JSONArray sharingContentsJSONArr = jsonObject.getJSONArray("sharingContents");
			// A key holding JSON null gives null here and leaves sharingContents unset. An empty
			// array gives an empty list, so a caller can tell the two cases apart.
			if (sharingContentsJSONArr != null)
			{
				App_cfg_sharingResult.sharingContents = new ArrayList<SharingContent>();
				// The double cast through raw Iterable lets the loop take elements as JSONObject.
				// An element that is not an object throws ClassCastException partway through.
				for (JSONObject sharingContentJSON : (Iterable<JSONObject>) (Iterable) sharingContentsJSONArr)
				{
					App_cfg_sharingResult.sharingContents.add(new SharingContent(sharingContentJSON));
				}
			}
		}

		return App_cfg_sharingResult;
	}
}
