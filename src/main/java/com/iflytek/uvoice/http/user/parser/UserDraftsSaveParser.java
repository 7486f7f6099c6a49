/*
 * Converts a draft-save response into User_drafts_saveResult through the inherited reflective
 * parser alone, with no separate base-field pass.
 */
package com.iflytek.uvoice.http.user.parser;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;

import java.io.IOException;

/**
 * 解析保存草稿
 *
 */
public class UserDraftsSaveParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		User_drafts_saveResult result;
		// Either reflection failure is swallowed and replaced by a new empty result, so the caller
		// gets an object instead of an exception.
		try {
			result = (User_drafts_saveResult) parser(json, User_drafts_saveResult.class);
		} catch (IllegalAccessException e) {
			result = new User_drafts_saveResult();
        } catch (InstantiationException e) {
			result = new User_drafts_saveResult();
		}
		return result;
	}

}
