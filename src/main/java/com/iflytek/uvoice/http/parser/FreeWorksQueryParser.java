/*
 * Parses a response string into a FreeWorksQueryResult through the inherited parser. If reflection
 * fails to access or instantiate the class, an empty result is returned instead; other exceptions
 * are not caught here.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;

import java.io.IOException;

/**
 * 免费作品数查询解析
 */
public class FreeWorksQueryParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		FreeWorksQueryResult tmpResult;
		try{
			tmpResult = (FreeWorksQueryResult) parser(string, FreeWorksQueryResult.class);
		}catch(IllegalAccessException ex){
			tmpResult =new FreeWorksQueryResult();
		}catch(InstantiationException ex){
			tmpResult =new FreeWorksQueryResult();
		}
		return tmpResult;
	}
}
