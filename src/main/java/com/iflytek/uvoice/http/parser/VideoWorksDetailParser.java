/*
 * Fills a VideoWorksDetailResult from a video detail response, using only the reflective parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

import java.io.IOException;

/**
 * 视频详情解析
 */
public class VideoWorksDetailParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		VideoWorksDetailResult tmpResult;
		try{
			tmpResult = (VideoWorksDetailResult) parser(string, VideoWorksDetailResult.class);
		}catch(IllegalAccessException ex){
			tmpResult =new VideoWorksDetailResult();
		}catch(InstantiationException ex){
			tmpResult =new VideoWorksDetailResult();
		}
		return tmpResult;
	}
}
