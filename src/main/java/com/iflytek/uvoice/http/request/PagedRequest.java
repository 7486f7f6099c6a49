/*
 * Base for paged requests. One constructor stores a page index and size. The other leaves both at
 * -1 for an unpaged call. Subclasses call getPageParams from their createBody to get a starting
 * parameter set, which they then extend with their own keys.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.http.RequestParams;

/**
 * 分页独立业务request
 */
public abstract class PagedRequest extends BaseRequest {

    /**
     * -1 means "not set", and getPageParams leaves out the matching key when the value is -1.
     */
    private int pageIndex = -1;
    private int pageSize = -1;
    private boolean needTotalCount = false;

    /**
     * @param action    请求的动作
     * @param pageIndex 分页当前索引
     * @param pageSize  分页每页大小
     * @param callback  回调
     */
    public PagedRequest(String action, int pageIndex, int pageSize, HttpCallback callback) {
        super(callback, action);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    /**
     * 不分页
     */
    public PagedRequest(String action, HttpCallback callback) {
        super(callback, action);
    }

    /**
     * 获取分页参数
     *
     * @return RequestParams
     */
    public RequestParams getPageParams() {
        RequestParams params = new RequestParams();
        if (pageIndex != -1) {
            params.put("page_index", pageIndex);
        }
        if (pageSize != -1) {
            params.put("page_size", pageSize);
        }
        // need_total_count is sent every time, as 1 or 0, even when the page keys are omitted. For
        // example, index 2, size 10 and the flag unset give page_index=2, page_size=10,
        // need_total_count=0.
        params.put("need_total_count", needTotalCount ? 1 : 0);
        return params;
    }

    /**
     * Only takes effect if it is called before createBody builds the parameters.
     */
    public void setNeedTotalCount(boolean needTotalCount) {
        this.needTotalCount = needTotalCount;
    }

}
