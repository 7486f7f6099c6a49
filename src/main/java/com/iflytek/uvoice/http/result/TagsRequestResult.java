/*
 * Turns a server response string into a result holding a list of tags. The nested parser lets the
 * shared base parsing fill the common fields and the body text, and then reads the "tags" array
 * from the body.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagsRequestResult extends BaseResult {
    public ArrayList<Tag> tags;
    
    
    
    public int size(){
        return tags !=null? tags.size() :0;
    }
    

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            TagsRequestResult result =new TagsRequestResult();
            parserBaseParam(result, data);

            if(StringUtils.isNotBlank(result.body)){
                JSONObject body = JSONObject.parseObject(result.body);
                
                
                List<Tag> bg =  JSON.parseArray(body.getString("tags"), Tag.class);
                // Whenever the body is not blank, tags becomes non-null here, empty if parseArray
                // gave null. Only a blank body leaves it null.
                result.tags = bg != null ? new ArrayList<Tag>(bg) : new ArrayList<Tag>();
                
                
            }

            return result;
        }
    }
}
