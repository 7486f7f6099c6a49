/*
 * Parses the response for generating a ringtone H5 page: base fields come from parserBaseParam,
 * and gen_id is read from the JSON body when present.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;

import java.io.IOException;

/**
 * 生成铃声H5页面
 */
public class RingH5UrlGenResponseParser extends ResponseParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        RingH5UrlGenResult mRingH5UrlGenResult = new RingH5UrlGenResult();
        parserBaseParam(mRingH5UrlGenResult, content);
        // A blank body skips JSON parsing and leaves gen_id unset.
        if (StringUtils.isNotBlank(mRingH5UrlGenResult.body)) {
            JSONObject jsonObj = JSONObject.parseObject(mRingH5UrlGenResult.body);

            if (jsonObj.containsKey("gen_id")) {
                mRingH5UrlGenResult.gen_id = jsonObj.getString("gen_id");
            }
        }

        return mRingH5UrlGenResult;
    }
}
