/*
 * Parses a synthesis signing response: after parserBaseParam, sign_text and time_stamp are read
 * from the JSON body.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

import java.io.IOException;

public class WorksSynthSignResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
        Works_synth_signResult result = new Works_synth_signResult();
        parserBaseParam(result, content);
        if (StringUtils.isNotBlank(result.body)) {
            JSONObject jsonObj = JSONObject.parseObject(result.body);
            if (jsonObj.containsKey("sign_text")) {
                result.sign_text = jsonObj.getString("sign_text");
            }
            // time_stamp is kept as the string the server sent, with no numeric conversion.
            if (jsonObj.containsKey("time_stamp")) {
                result.time_stamp = jsonObj.getString("time_stamp");
            }
        }
        return result;
    }

}
