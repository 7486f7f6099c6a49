/*
 * Turns a server response string into a result holding a list of speakers. The nested parser lets
 * the shared base parsing fill the common fields and the body text, and then reads the "speakers"
 * array from that body into the public list.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeakersRequestResult extends BaseResult {
    public ArrayList<Speaker> speakers;
    
    
    
    /**
     * Gives 0 while speakers is null, which happens when the body was blank or held no array.
     */
    public int size(){
        return speakers !=null? speakers.size() :0;
    }
    

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            SpeakersRequestResult result =new SpeakersRequestResult();
            parserBaseParam(result, data);

            if(StringUtils.isNotBlank(result.body)){
                JSONObject body = JSONObject.parseObject(result.body);
                
                
                List<Speaker> bg =  JSON.parseArray(body.getString("speakers"), Speaker.class);
                // A null parse leaves speakers null, not empty, so readers of the field must check
                // for null or go through size().
                if (bg != null) {
                    result.speakers = new ArrayList<Speaker>(bg);
                }
                
                
            }

            return result;
        }
    }
}
