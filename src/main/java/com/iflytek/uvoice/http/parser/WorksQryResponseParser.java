/*
 * Parses a single works query: after parserBaseParam, the works object in the JSON body becomes
 * one Works.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.WorksQryResult;

import java.io.IOException;

public class WorksQryResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
    	WorksQryResult worksQryResult = new WorksQryResult();
        parserBaseParam(worksQryResult, content);
        // A blank body or a missing works key leaves works unset.
        if (StringUtils.isNotBlank(worksQryResult.body)) {
            JSONObject jsonObj = JSONObject.parseObject(worksQryResult.body);
            if (jsonObj.containsKey("works")) {
            	worksQryResult.works = new Works(jsonObj.getJSONObject("works"));
            }
        }        
        return worksQryResult;
    }
}
