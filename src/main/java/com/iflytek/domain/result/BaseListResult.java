/*
 * A paged list result: subclasses report how many items they hold through size, and hasMore
 * compares that count with total_count.
 */
package com.iflytek.domain.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.request.BaseResult;

/**
 * 分页列表结果
 */
public abstract class BaseListResult extends BaseResult {

    public int page_number;
    public int next_page_number;
    public int previous_page_number;
    public int last_page_number;
    public int page_size;
    public int total_count;

    @JSONField(deserialize = false)
    public abstract int size();

    /**
     * e.g. 20 items out of 45 gives true; the JSONField flag keeps fastjson from treating this as
     * an input property.
     */
    @JSONField(deserialize = false)
    public boolean hasMore() {
        return size() < total_count;
    }
}
