/*
 * Turns a server response string into a result holding a list of scenes. The nested parser lets
 * the shared base parsing fill the common fields, including the body text, and then reads the
 * "scenes" array out of that body.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScenesRequestResult extends BaseResult {
    public ArrayList<Scene> scenes;
    
    
    
    /**
     * Counts a list that was never filled as 0, so callers need no null check of their own.
     */
    public int size(){
        return scenes !=null? scenes.size() :0;
    }
    

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            ScenesRequestResult result =new ScenesRequestResult();
            parserBaseParam(result, data);

            if(StringUtils.isNotBlank(result.body)){
                JSONObject body = JSONObject.parseObject(result.body);
                
                
                List<Scene> bg =  JSON.parseArray(body.getString("scenes"), Scene.class);
                // When parseArray gives null, scenes stays null instead of becoming an empty list;
                // size() then reports 0.
                if (bg != null) {
                    result.scenes = new ArrayList<Scene>(bg);
                }
                
                
            }

            return result;
        }
    }
}
