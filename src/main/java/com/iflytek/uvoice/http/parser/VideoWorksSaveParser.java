/*
 * Parses a video-work save response: the base status goes into a plain BaseResult, the body is
 * bound onto Video_works_saveResult, and the two are combined with merge.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Video_works_saveResult;

import java.io.IOException;

/**
 * 视频作品保存解析
 */
public class VideoWorksSaveParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		BaseResult bResult = new BaseResult();	//基类，用于解析
        parserBaseParam(bResult, string);	//基类的状态解析
        Video_works_saveResult result = new Video_works_saveResult();
        if(StringUtils.isNotBlank(bResult.body)){
        	result = JSON.parseObject(bResult.body, Video_works_saveResult.class);
        }
        // Keeps merge from running on null when the body parse yields nothing.
        if(result == null){
        	result = new Video_works_saveResult();
        }
        // Passes the base status result to merge on the typed result, which is what the caller
        // receives.
        result.merge(bResult);
		return result;
	}
}
