/*
 * Parses a video template list into a VideoTemplateListResult. After parserBaseParam, total_count
 * and the templates array are read separately from the body, and each VideoTemplate is built from
 * one array entry.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 视频模板列表解析
 */
public class VideoTemplateListParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		JSONArray data;
		VideoTemplateListResult baseResult = new VideoTemplateListResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	if(root.containsKey("total_count")){	//模板数量
        		// The body's total_count key fills total_works_count, not a field with the same
        		// name.
        		baseResult.total_works_count = NumberUtils.parseInt(root.getString("total_count"));
        	}
        	if(root.containsKey("templates")){	//模板列表
	    		data = root.getJSONArray("templates");
	    		// This is null for a JSON null value, and templates then stays unset. An empty
	    		// array gives an empty list.
	    		if(data != null){
	    			baseResult.templates = new ArrayList<VideoTemplate>();
	    			// The raw cast takes each element as a JSONObject, so a non-object entry
	    			// throws ClassCastException.
	    			for(JSONObject dObject: (Iterable<JSONObject>) (Iterable) data){
	    				baseResult.templates.add(new VideoTemplate(dObject));
	    			}
	    		}
	        }
        }
		return baseResult;
	}
}
