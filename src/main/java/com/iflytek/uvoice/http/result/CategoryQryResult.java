/*
 * Wraps the category list from a category query with null-tolerant size, indexed access and
 * appending.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class CategoryQryResult extends BaseResult {
    public ArrayList<Category> categories;

    public int size() {
        return categories != null ? categories.size() : 0;
    }

    public Category get(int index) {
        // A negative or too-large index, or a null list, returns null instead of throwing.
        return index >= 0 && index < size() ? categories.get(index) : null;
    }

    public void addList(ArrayList<Category> list) {
        // A null or empty input leaves categories untouched, so a list that was null stays null.
        if (list != null && !list.isEmpty()) {
            if (categories == null) {
                categories = new ArrayList<Category>();
            }
            categories.addAll(list);
        }
    }
}
