/*
 * Parses the response for fetching a ringtone H5 page address: base fields come from
 * parserBaseParam, and url is read from the JSON body when present.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;

import java.io.IOException;

/**
 * 获取铃声H5页面地址
 */
public class RingH5UrlGetResponseParser extends ResponseParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        RingH5UrlGetResult mRingH5UrlGetResult = new RingH5UrlGetResult();
        parserBaseParam(mRingH5UrlGetResult, content);
        // A blank body skips JSON parsing and leaves url unset.
        if (StringUtils.isNotBlank(mRingH5UrlGetResult.body)) {
            JSONObject jsonObj = JSONObject.parseObject(mRingH5UrlGetResult.body);

            if (jsonObj.containsKey("url")) {
                mRingH5UrlGetResult.url = jsonObj.getString("url");
            }
        }

        return mRingH5UrlGetResult;
    }
}
