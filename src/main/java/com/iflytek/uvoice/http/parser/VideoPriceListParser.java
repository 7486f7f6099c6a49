/*
 * Maps a video price list response straight into a Video_price_listResult through the reflective
 * parser, without calling parserBaseParam.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.PageParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

import java.io.IOException;

/**
 * 视频报价列表 解析
 */
public class VideoPriceListParser extends PageParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		Video_price_listResult baseResult;
		try{
			baseResult = (Video_price_listResult) parser(string, Video_price_listResult.class);
		}catch(IllegalAccessException ex){
			baseResult = new Video_price_listResult();
		}catch(InstantiationException ex){
			baseResult = new Video_price_listResult();
		}
        return baseResult;
	}

}
