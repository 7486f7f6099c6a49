/*
 * Holds one page of text templates and the server's total count, so that pages can be loaded one
 * after another. The nested parser fills the base fields and then the "textTemplates" list and
 * "total_count" from the body. addTextSampleList appends later pages to the same list, and hasMore
 * compares the loaded count with the total.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextTemplatesRequestResult extends BaseResult {
    public ArrayList<TextTemplate> textTemplates;
    public int total_count;
    /**
     * fastjson does not fill this field from JSON, so it keeps whatever value the caller sets.
     */
    @JSONField(deserialize = false)
    public int mCurIndex;

    public int size() {
        return textTemplates != null ? textTemplates.size() : 0;

    }

    /**
     * Creates the list on first use, so a result whose parse left textTemplates null can still
     * take more pages.
     */
    public void addTextSampleList(ArrayList<TextTemplate> templates) {
        if (textTemplates == null) {
            textTemplates = new ArrayList<>();
        }
        textTemplates.addAll(templates);
    }

    /**
     * For example, 20 templates loaded with total_count 45 gives true. If total_count was never
     * sent it stays 0, and the result is false.
     */
    public boolean hasMore() {
        return size() < total_count;
    }

    public boolean isEmpty() {
        return size() <= 0;
    }

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            TextTemplatesRequestResult result = new TextTemplatesRequestResult();
            parserBaseParam(result, data);

            if (StringUtils.isNotBlank(result.body)) {
                JSONObject body = JSONObject.parseObject(result.body);
                List<TextTemplate> bg = JSON.parseArray(body.getString("textTemplates"), TextTemplate.class);
                if (bg != null) {
                    result.textTemplates = new ArrayList<TextTemplate>(bg);
                }

                // The key check keeps total_count at 0 when it is absent, rather than reading a
                // missing value.
                if (body.containsKey("total_count")) {
                    result.total_count = body.getIntValue("total_count");
                }
            }
            return result;
        }
    }
}
