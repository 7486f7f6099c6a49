/*
 * Builds a Speaker_price_batch_calcResult from a batch price response. Base fields come from
 * parserBaseParam, and then each entry of the body's speakerPrices array becomes one SpeakerPrice.
 * When the body is blank or the key is absent, speakerPrices is not assigned here rather than
 * being made empty.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 主播报价批量计算 解析
 */
public class SpeakerPriceBatchCalcParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		JSONArray data;
		Speaker_price_batch_calcResult baseResult = new Speaker_price_batch_calcResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	if(root.containsKey("speakerPrices")){	//报价列表
	    		data = root.getJSONArray("speakerPrices");
	    		// getJSONArray returns null when the key holds JSON null, so the list is created
	    		// only for a real array. An empty array yields an empty list.
	    		if(data != null){
	    			baseResult.speakerPrices = new ArrayList<SpeakerPrice>();
	    			// The raw cast lets the loop take each element as a JSONObject. An element
	    			// that is not an object throws ClassCastException at this point.
	    			for(JSONObject dObject: (Iterable<JSONObject>) (Iterable) data){
	    				baseResult.speakerPrices.add(new SpeakerPrice(dObject));
	    			}
	    		}
	        }
        }
		return baseResult;
	}

}
