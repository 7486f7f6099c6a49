/*
 * Builds a CategoryQryResult from a raw response using the same steps as the by-program parser. It
 * fills the common fields, parses the body as a JSON object, and converts each "categories"
 * element into a Category.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryQryResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
        CategoryQryResult result = new CategoryQryResult();
        parserBaseParam(result, content);
        if (StringUtils.isNotBlank(result.body)) {
            JSONObject baseObj = JSONObject.parseObject(result.body);
            // A body without "categories" leaves result.categories unassigned, and callers must
            // allow for that.
            if (baseObj.containsKey("categories")) {
                JSONArray array = baseObj.getJSONArray("categories");
                if (array != null) {
                    // The list exists only when the array does, so an empty array yields an empty
                    // list.
                    result.categories = new ArrayList<Category>();
                    Category category;
                    // Each element is cast to a JSON object, so a non-object element fails at
                    // runtime.
                    for (JSONObject temp : (Iterable<JSONObject>) (Iterable) array) {
                        category = new Category(temp);
                        result.categories.add(category);
                    }
                }
            }
        }
        return result;
    }
}
