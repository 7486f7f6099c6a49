/*
 * Parses a speaker list response into a SpeakersQryByProgResult and filters the entries whose
 * using_mode is 1. Those entries are kept only when the app's support_offline_speaker string
 * resource is "1" and isOfflineValid accepts them against the offline speaker list. Entries with
 * any other using_mode are always added.
 */
package com.iflytek.uvoice.http.parser;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 主播列表查询解析
 */
public class SpeakersQryByProgParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		JSONArray data;
		SpeakersQryByProgResult baseResult = new SpeakersQryByProgResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	if(root.containsKey("speakers")){	//发音人列表
	    		data = root.getJSONArray("speakers");
	    		if(data != null){
	    			// Fetched once before the loop and reused for every mode-1 check.
	    			String[] offSps = Speaker.getOffLineSpeakers(UVoiceApplication.getInstance());	//获取离线发音人
	    			baseResult.speakers = new ArrayList<Speaker>();
	    			Speaker item;
	    			for(JSONObject dObject: (Iterable<JSONObject>) (Iterable) data){
	    				item = new Speaker(dObject);
	    				// Example: when the resource reads "0", every mode-1 speaker is dropped by
	    				// the continue below, whatever isOfflineValid would return.
	    				if(1 == item.using_mode){
	    					String mStr = UVoiceApplication.getInstance().getString(R.string.support_offline_speaker);
	    					if("1".equals(mStr) && item.isOfflineValid(offSps)){
	    						baseResult.speakers.add(item);
	    					}
	    					// Skips the unconditional add below, so a mode-1 item is never added
	    					// twice and is never added after being rejected.
	    					continue;
	    				}
	    				baseResult.speakers.add(item);
	    			}
	    		}
	        }
        }
		return baseResult;
	}

}
