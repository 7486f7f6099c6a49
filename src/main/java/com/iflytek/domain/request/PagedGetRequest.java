/*
 * GET request that writes page_index, page_size and need_total_count ("1" or "0") into the
 * caller's params before ApiRequest turns them into the data JSON. The three values are also kept
 * on public fields.
 */
package com.iflytek.domain.request;

import com.iflytek.domain.http.RequestParams;
import com.iflytek.network.http.HttpCallback;

/**
 * 分页GET请求封装
 *
 */
public abstract class PagedGetRequest extends ApiRequest {

    public int pageIndex;

    public int pageSize;

    public boolean needTotalCount;

    public PagedGetRequest(HttpCallback f, String method, int pageIndex,
            int pageSize, boolean needTotalCount, RequestParams param) {
        super(f, method, buildPageParams(param, pageIndex, pageSize,
                needTotalCount));
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
    }
    
    /**
     * Static because it runs inside the super() call, before the instance exists. It changes the
     * caller's object. Null params get no paging values, though the fields are still set.
     */
    private static RequestParams buildPageParams(RequestParams params,
            int pageIndex, int pageSize, boolean needTotalCount) {
        if (params != null) {
            params.put("page_index", String.valueOf(pageIndex));
            params.put("page_size", String.valueOf(pageSize));
            params.put("need_total_count", needTotalCount ? "1" : "0");
        }
        
        return params;
    }
}
