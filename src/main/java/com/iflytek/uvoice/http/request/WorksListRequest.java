/*
 * Requests a list of works by speaker type and tag under works_list_qry2, either paged or unpaged.
 * The body starts from the paging parameters and then adds speaker_type and tag. The reply goes
 * through WorksRequestResult's parser.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.WorksRequestResult;

/**
 * 作品列表请求
 */
public class WorksListRequest extends PagedRequest {

    private String speakerType;//发音人类型
    private String tag;//标签

    public WorksListRequest(String speakerType, HttpCallback callback) {
        // Uses the fixed tag APP首页 and the unpaged constructor, so only need_total_count comes
        // from the paging set.
        this(speakerType, "APP首页", callback);
    }

    /**
     * @param speakerType 发音人类型
     * @param tag         标签
     * @param pageIndex   分页
     * @param pageSize    每页个数
     * @param callback    回调
     */

    public WorksListRequest(String speakerType, String tag, int pageIndex, int pageSize, HttpCallback callback) {
        super("works_list_qry2", pageIndex, pageSize, callback);
        this.speakerType = speakerType;
        this.tag = tag;
    }

    public WorksListRequest(String speakerType, String tag, HttpCallback callback) {
        super("works_list_qry2", callback);
        this.speakerType = speakerType;
        this.tag = tag;
    }

    @Override
    public String createBody() {
        // For an unpaged request both page fields are -1, so this set holds just
        // need_total_count=0 before speaker_type and tag are added.
        RequestParams params = getPageParams();
        params.put("speaker_type", speakerType);
        params.put("tag", tag);
        // The body is serialized a second time just for this debug log.
        Log.d("WorksRequest", "getContent: " + new ParamBuilder().toJsonBody(params));

        return new ParamBuilder().toJsonBody(params);

    }


    @Override
    public HttpResponse2 createResult() {
        return new WorksRequestResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new WorksRequestResult.ResponseParser();
    }
}
