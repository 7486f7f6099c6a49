/*
 * Ignores the response content and always returns a new, empty BaseResult.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;

public class UserAgentResponseParser extends ResponseParser{
	@Override
	public BaseResult parse(String content) throws IOException {
		return new BaseResult();
	}
}
