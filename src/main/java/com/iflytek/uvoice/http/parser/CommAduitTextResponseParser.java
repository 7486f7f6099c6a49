/*
 * Parses an audit-text response into CommAduitTextResult through the inherited parser, then
 * expands its senstive_words_detail JSON string into a list of SensitiveWord objects.
 */
package com.iflytek.uvoice.http.parser;

import android.annotation.TargetApi;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

import java.io.IOException;

public class CommAduitTextResponseParser extends ResponseParser{
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public BaseResult parse(String content) throws IOException {
    	// This empty instance is returned if parser throws IllegalAccessException or
    	// InstantiationException.
    	CommAduitTextResult commAduitTextResult = new CommAduitTextResult();
        try {
            commAduitTextResult = (CommAduitTextResult)parser(content,CommAduitTextResult.class);
            commAduitTextResult.mSenstiveWordList = JSON.parseArray(commAduitTextResult.senstive_words_detail,SensitiveWord.class);
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return commAduitTextResult;
    }

}
