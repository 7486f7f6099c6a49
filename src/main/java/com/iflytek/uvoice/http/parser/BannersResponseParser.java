/*
 * Builds a Banners_qryResult from a raw response. It first fills the common result fields from the
 * content, then reads the "banners" array from the JSON body into a list of Banner beans.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Banners_qryResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BannersResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
        Banners_qryResult result = new Banners_qryResult();
        parserBaseParam(result, content);
        // A blank body leaves banners unset, so callers still get the base fields.
        if (StringUtils.isNotBlank(result.body)) {
            JSONObject jsonObj = JSONObject.parseObject(result.body);
            List<Banner> banners = JSON.parseArray(jsonObj.getString("banners"),Banner.class);
            // The null check keeps result.banners unchanged when no "banners" list comes out of
            // the body.
            if (banners != null) {
                result.banners = new ArrayList<Banner>(banners);
            }
        }
        return result;
    }
}
