/*
 * Queries categories through category_qry, filtered by category type and parent id. Replies are
 * parsed by CategoryQryResponseParser into a CategoryQryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.CategoryQryResponseParser;
import com.iflytek.uvoice.http.result.CategoryQryResult;

/**
 * 按分类类型查询分类
 */
public class CategoryQryRequest extends ApiRequest {
    public CategoryQryRequest(HttpCallback callback, String categType, String parentId) {
        super(callback, "category_qry", buildParams(categType, parentId));
    }

    /**
     * Static so it can run before super. Both keys are put even when their values are null, and
     * how RequestParams treats a null is left to that class.
     */
    private static RequestParams buildParams(String categType, String parentId) {
        RequestParams params = new RequestParams();
        params.put("categ_type", categType);
        params.put("parent_id", parentId);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new CategoryQryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new CategoryQryResponseParser();
    }
}
