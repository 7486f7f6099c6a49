/*
 * Parses a paged speaker price list into a Speaker_price_listResult. parserBaseParam reads the
 * common fields, parseListParam from PageParser receives the parsed body, and then speakerPrices
 * gets one SpeakerPrice per array entry.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.PageParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 主播报价列表 解析
 */
public class SpeakerPriceListParser extends PageParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		JSONArray data;
		Speaker_price_listResult baseResult = new Speaker_price_listResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	// Receives the same root as the price loop, so the paging data and the prices both
        	// come from a single parse of the body.
        	parseListParam(baseResult, root);
        	if(root.containsKey("speakerPrices")){	//价格列表
	    		data = root.getJSONArray("speakerPrices");
	    		// This is null when speakerPrices is JSON null, and the list then stays
	    		// unassigned. An empty array gives an empty list.
	    		if(data != null){
	    			baseResult.speakerPrices = new ArrayList<SpeakerPrice>();
	    			// Elements are taken as JSONObject through the raw cast, so a non-object entry
	    			// throws ClassCastException.
	    			for(JSONObject dObject: (Iterable<JSONObject>) (Iterable) data){
	    				baseResult.speakerPrices.add(new SpeakerPrice(dObject));
	    			}
	    		}
	        }
        }
		return baseResult;
	}

}
