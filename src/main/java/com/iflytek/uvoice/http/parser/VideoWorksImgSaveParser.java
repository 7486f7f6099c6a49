/*
 * Turns the response to a video works image save into a Video_works_img_saveResult through the
 * reflective parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.io.IOException;

/**
 * 视频作品图片保存解析
 */
public class VideoWorksImgSaveParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		Video_works_img_saveResult tmpResult;
		try{
			tmpResult = (Video_works_img_saveResult) parser(string, Video_works_img_saveResult.class);
		}catch(IllegalAccessException ex){
			tmpResult =new Video_works_img_saveResult();
		}catch(InstantiationException ex){
			tmpResult =new Video_works_img_saveResult();
		}
		return tmpResult;
	}
}
