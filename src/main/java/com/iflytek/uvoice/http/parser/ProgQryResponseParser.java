/*
 * Parses a program query: after parserBaseParam, each entry of the progs array in the body becomes
 * a Prog tagged with the progNo of the ProgQryRequest being handled.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.result.ProgQryResult;

import java.io.IOException;
import java.util.ArrayList;

public class ProgQryResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
        ProgQryResult result = new ProgQryResult();
        parserBaseParam(result, content);
        if (StringUtils.isNotBlank(result.body)) {
            JSONObject jsonObj = JSONObject.parseObject(result.body);
            if (jsonObj.containsKey("progs")) {
                JSONArray array = jsonObj.getJSONArray("progs");
                if (array != null) {
                    // The list exists whenever progs holds an array, even if no item is added.
                    result.progs = new ArrayList<Prog>();
                    Prog proItem = null;
                     for (JSONObject temp : (Iterable<JSONObject>) (Iterable) array) {
                         proItem = new Prog(temp);
                         // Items are added only when mRequest is a ProgQryRequest; for any other
                         // or a null request the list stays empty.
                         if(mRequest != null && mRequest instanceof ProgQryRequest){
                             proItem.mType = ((ProgQryRequest)mRequest).progNo;
                             result.progs.add(proItem);
                         }
                     }
                }
            }
        }        
        return result;
    }
}
