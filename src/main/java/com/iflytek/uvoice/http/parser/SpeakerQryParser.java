/*
 * Reads a speaker-info response into a SpeakerQryResult. Once parserBaseParam has handled the
 * common fields, a Speaker is built from the body's speaker object.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

import java.io.IOException;

/**
 * 主播信息查询解析
 */
public class SpeakerQryParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		SpeakerQryResult baseResult = new SpeakerQryResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	// A null root skips the mapping and leaves speaker unset. A body without the speaker
        	// key has the same result.
        	if(root != null && root.containsKey("speaker")){
        		baseResult.speaker = new Speaker(root.getJSONObject("speaker"));
        	}
        }
		return baseResult;
	}

}
