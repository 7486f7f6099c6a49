package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.http.BaseResponseParser;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;

public class UserAgentResponseParser extends BaseResponseParser{
	@Override
	public BaseResult parse(String content) throws IOException {
		return new BaseResult();
	}
}
