/*
 * Parses a speaker's works list into a SpeakerWorksQryResult. After parserBaseParam, the body's
 * total_count and works array are read independently, so either can appear without the other. Each
 * works entry becomes one Works bean.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 发音人作品列表查询解析
 */
public class SpeakerWorksQryParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		JSONArray data;
		SpeakerWorksQryResult baseResult = new SpeakerWorksQryResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	if(root.containsKey("total_count")){	//作品数量
        		// The count is taken with getString and then converted by NumberUtils.parseInt, so
        		// a JSON number and a quoted number both reach it as text.
        		baseResult.total_count = NumberUtils.parseInt(root.getString("total_count"));
        	}
        	if(root.containsKey("works")){	//作品列表
	    		data = root.getJSONArray("works");
	    		// An explicit null array leaves works unset. An empty array gives an empty list,
	    		// so callers can tell the two apart.
	    		if(data != null){
	    			baseResult.works = new ArrayList<Works>();
	    			for(JSONObject dObject: (Iterable<JSONObject>) (Iterable) data){
	    				baseResult.works.add(new Works(dObject));
	    			}
	    		}
	        }
        }
		return baseResult;
	}

}
