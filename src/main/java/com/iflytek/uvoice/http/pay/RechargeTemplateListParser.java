/*
 * Parses a page of recharge templates into a Recharge_template_listResult. After parserBaseParam
 * and a blank-body check, parseListParam reads its values from the body object, then each
 * rechargeTemplates entry is wrapped in a RechargeTemplate in array order.
 */
package com.iflytek.uvoice.http.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.request.PageParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class RechargeTemplateListParser extends PageParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		Recharge_template_listResult recharge_template_listResult = new Recharge_template_listResult();
		parserBaseParam(recharge_template_listResult, result);
		
		if (!StringUtils.isNotBlank(recharge_template_listResult.body))
		{
			return recharge_template_listResult;
		}
		
		JSONObject jsonObject = JSONObject.parseObject(recharge_template_listResult.body);
		
		// The PageParser step is given the whole body and runs before, and independently of, the
		// rechargeTemplates array.
		parseListParam(recharge_template_listResult, jsonObject);
		
		if (jsonObject.containsKey("rechargeTemplates"))
		{
			JSONArray rechargeTemplatesJSONArr = jsonObject.getJSONArray("rechargeTemplates");
			// A JSON null here leaves rechargeTemplates unset. An empty array still creates an
			// empty list, so the two cases stay apart.
			if (rechargeTemplatesJSONArr != null)
			{
				recharge_template_listResult.rechargeTemplates = new ArrayList<RechargeTemplate>();
				// Each element must be a JSON object. The loop's implicit cast throws
				// ClassCastException otherwise, and any templates added before it remain in the
				// list.
				for(JSONObject rechargeTemplateJSON : (Iterable<JSONObject>) (Iterable) rechargeTemplatesJSONArr)
				{
					recharge_template_listResult.rechargeTemplates.add(new RechargeTemplate(rechargeTemplateJSON));
				}
			}
		}

		return recharge_template_listResult;
	}

}
