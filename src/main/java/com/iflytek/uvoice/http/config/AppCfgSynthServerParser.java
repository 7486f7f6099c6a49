/*
 * Parses the synth server configuration response into an App_cfg_synth_serverResult. Once
 * parserBaseParam has run and the body is not blank, each object in the synth_servers array is
 * wrapped in a SynthServer and added in order.
 */
package com.iflytek.uvoice.http.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.io.IOException;
import java.util.ArrayList;

public class AppCfgSynthServerParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		App_cfg_synth_serverResult app_cfg_synth_serverResult = new App_cfg_synth_serverResult();
		parserBaseParam(app_cfg_synth_serverResult, result);

		if (!StringUtils.isNotBlank(app_cfg_synth_serverResult.body))
		{
			return app_cfg_synth_serverResult;
		}

		JSONObject jsonObject = JSONObject.parseObject(app_cfg_synth_serverResult.body);

		if (jsonObject.containsKey("synth_servers"))
		{
			JSONArray synth_serversJSONArr = jsonObject.getJSONArray("synth_servers");
			// A null array, from a key present with JSON null, leaves synth_servers unset. An
			// empty array still yields an empty list.
			if (synth_serversJSONArr != null)
			{
				app_cfg_synth_serverResult.synth_servers = new ArrayList<SynthServer>();
				// Elements are cast to JSONObject implicitly by this loop, so any non-object entry
				// ends parsing with ClassCastException.
				for (JSONObject synthServerJSON : (Iterable<JSONObject>) (Iterable) synth_serversJSONArr)
				{
					app_cfg_synth_serverResult.synth_servers.add(new SynthServer(synthServerJSON));
				}
			}
		}

		return app_cfg_synth_serverResult;
	}

}
