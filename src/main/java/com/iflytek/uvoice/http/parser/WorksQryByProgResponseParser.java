/*
 * Parses works listed by program: after parserBaseParam, the JSON body supplies total_works_count,
 * a Works list and a Banner list, each read only when its key exists.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

import java.io.IOException;
import java.util.ArrayList;

public class WorksQryByProgResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
        WorksQryByProgResult result = new WorksQryByProgResult();
        parserBaseParam(result, content);
        // A blank body leaves all three fields unset.
        if (StringUtils.isNotBlank(result.body)) {
            JSONObject jsonObj = JSONObject.parseObject(result.body);
            if (jsonObj.containsKey("total_works_count")) {
                // The count is read as text and converted with NumberUtils.parseInt.
                result.total_works_count = NumberUtils.parseInt(jsonObj.getString("total_works_count"));
            }
            if (jsonObj.containsKey("works")) {
                JSONArray array = jsonObj.getJSONArray("works");
                if (array != null) {
                    // A list is created only when its key holds an array, and every element must
                    // be a JSON object for the cast in the for-each.
                    result.works = new ArrayList<Works>();
                    for (JSONObject temp : (Iterable<JSONObject>) (Iterable) array) {
                        result.works.add(new Works(temp));
                    }
                }
            }
            if (jsonObj.containsKey("banners")) {
                JSONArray array = jsonObj.getJSONArray("banners");
                if (array != null) {
                    // Banners are built the same way and kept in array order.
                    result.banners = new ArrayList<Banner>();
                    for (JSONObject temp : (Iterable<JSONObject>) (Iterable) array) {
                    	Banner banner = new Banner(temp);
                        result.banners.add(banner);
                    }
                }
            }
        }
        return result;
    }
}
