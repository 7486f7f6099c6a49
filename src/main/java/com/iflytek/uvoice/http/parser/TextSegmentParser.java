/*
 * Produces a TextSegmentResult from a text-segmentation response. When the body is non-blank, the
 * whole string is parsed again with the reflective parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.TextSegmentResult;

import java.io.IOException;

/**
 * 文本分段
 */
public class TextSegmentParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		TextSegmentResult baseResult = new TextSegmentResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	try {
				// Replaces the instance filled by parserBaseParam. If reflection throws, the stack
				// trace is printed and that earlier instance is returned instead.
				baseResult = (TextSegmentResult) parser(string, TextSegmentResult.class);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
        }
		return baseResult;
	}
	
}
