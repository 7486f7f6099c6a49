/*
 * POST request that keeps page size and index on public fields. buildPageBody turns them into a
 * JSON body with the common client fields, which subclasses may return from createBody.
 */
package com.iflytek.domain.request;

import com.iflytek.domain.http.RequestParams;
import com.iflytek.network.http.HttpCallback;

public abstract class PagedRequest extends BaseRequest {
    
    public int pageSize;
    public int pageIndex;
    
    public PagedRequest(HttpCallback f,String url) {
        super(f, url);
    }
    
    public String buildPageBody() {
        RequestParams params = new RequestParams();
        addPageParams(params);
        return new ParamBuilder().toJsonBody(params);
    }
    
    // 添加分页参数
    public void addPageParams(RequestParams params) {
        // The fields are read at call time, so they must be set before the body is built.
        if (params != null) {
            params.put("page_size", pageSize);
            params.put("page_index", pageIndex);
        }
    }
}
