/*
 * Holds the categories returned for a program query and offers a null-safe count and a grouping of
 * them by prog_name.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryQryByProgResult extends BaseResult {
    public ArrayList<Category> categories;

    /**
     * Treats a missing list as empty, so callers get 0 instead of a NullPointerException.
     */
    public int categorySize() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * 按节目名称分组的品类，保持返回的顺序
     */
    public Map<String, List<Category>> getCategoryMap() {
        Map<String, List<Category>> map = new LinkedHashMap<String, List<Category>>();
        if (categories != null) {
            for (Category category : categories) {
                if (category == null) {
                    continue;
                }
                // Null entries are skipped above, and a null prog_name is grouped under the
                // empty-string key; for example, names A, B, A, null give the keys A, B, "" in
                // first-seen order, with two entries under A.
                String name = category.prog_name != null ? category.prog_name : "";
                List<Category> list = map.get(name);
                if (list == null) {
                    list = new ArrayList<Category>();
                    map.put(name, list);
                }
                list.add(category);
            }
        }
        return map;
    }
}
