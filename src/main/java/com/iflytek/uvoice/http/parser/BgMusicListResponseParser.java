/*
 * Builds a Bgmusics_qry_by_categResult: parserBaseParam fills the base fields, then fillBgmusics
 * reads result.body for total_count and a list of BgMusic entries.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

import java.io.IOException;
import java.util.ArrayList;

public class BgMusicListResponseParser extends ResponseParser{
    private void fillBgmusics(String content, Bgmusics_qry_by_categResult result) {
        // Blank content or a null result leaves the result untouched.
        if(StringUtils.isNotBlank(content) && result != null){
            JSONObject baseObj = JSONObject.parseObject(content);
            if (baseObj.containsKey("total_count")) {
                // total_count is read as text and converted with NumberUtils.parseInt.
                result.total_count = NumberUtils.parseInt(baseObj.getString("total_count"));
            }
            if(baseObj.containsKey("bgmusics")){
                JSONArray array = baseObj.getJSONArray("bgmusics");
                if (array != null) {
                    // The list is created only when bgmusics holds an array; otherwise the field
                    // keeps its default.
                    result.bgmusics = new ArrayList<>();
                    BgMusic baseInfo;
                    // The raw cast lets for-each take each element as a JSONObject; a non-object
                    // element throws ClassCastException.
                    for (JSONObject temp : (Iterable<JSONObject>) (Iterable) array) {
                    	baseInfo = new BgMusic(temp);
                        result.bgmusics.add(baseInfo);
                    }
                }
            }
        }
    }

    @Override
    public BaseResult parse(String content) throws IOException {
        Bgmusics_qry_by_categResult result = new Bgmusics_qry_by_categResult();
        parserBaseParam(result, content);
        fillBgmusics(result.body, result);
        return result;
    }
}
