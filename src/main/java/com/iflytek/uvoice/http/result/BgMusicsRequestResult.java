/*
 * Turns a response into a list of background music entries. The nested parser fills the shared
 * base fields first, then reads the body text as JSON and maps its bgmusics array into BgMusic
 * objects kept in an ArrayList.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BgMusicsRequestResult extends BaseResult {
    public ArrayList<BgMusic> bgmusics;
    
    
    /**
     * Null-safe count, giving 0 before parsing or when the body was blank.
     */
    public int size(){
        return bgmusics !=null? bgmusics.size() :0;
    }
    

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            BgMusicsRequestResult result =new BgMusicsRequestResult();
            // Runs first, because the body check below reads what this call leaves in the base
            // fields.
            parserBaseParam(result, data);

            // When the body is blank, bgmusics stays null and size() reports 0.
            if(StringUtils.isNotBlank(result.body)){
                JSONObject body = JSONObject.parseObject(result.body);
                
                
                List<BgMusic> bg =  JSON.parseArray(body.getString("bgmusics"), BgMusic.class);
                result.bgmusics = new ArrayList<BgMusic>(bg);
                
            }

            return result;
        }
    }
}
