/*
 * Parses the reply to a synthesis request: after parserBaseParam, temp_works_id is read from the
 * JSON body.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.io.IOException;

/**
 * 申请合成后的响应解析器
 */
public class WorksSynthAddResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
        Works_synth_addResult result = new Works_synth_addResult();
        parserBaseParam(result, content);
        // A blank body skips JSON parsing and leaves temp_works_id unset.
        if (StringUtils.isNotBlank(result.body)) {
            JSONObject jsonObj = JSONObject.parseObject(result.body);
            if (jsonObj.containsKey("temp_works_id")) {
                result.temp_works_id = jsonObj.getString("temp_works_id");
            }
        }
        return result;
    }
}
