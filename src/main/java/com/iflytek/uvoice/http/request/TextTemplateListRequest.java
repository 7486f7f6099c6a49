/*
 * Requests a page of text templates filtered by tag, under the action text_template_list_qry2. The
 * body is the paging parameters plus tag, and the reply is parsed by TextTemplatesRequestResult's
 * parser.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

/**
 * 文本模板列表请求
 */
public class TextTemplateListRequest extends PagedRequest {

    private String tag;//标签

    /**
     * @param tag       标签
     * @param pageIndex 分页
     * @param pageSize  每页个数
     * @param callback  回调
     */

    public TextTemplateListRequest(String tag, int pageIndex, int pageSize, HttpCallback callback) {
        super("text_template_list_qry2", pageIndex, pageSize, callback);
        this.tag = tag;
    }

    @Override
    public String createBody() {
        // Starting from the paging set means page_index, page_size and need_total_count go out
        // alongside tag.
        RequestParams params = getPageParams();
        params.put("tag", tag);
        // The parameters are serialized once for this debug log and again for the returned body.
        Log.d("TextTemplatesRequest", "getContent: " + new ParamBuilder().toJsonBody(params));

        return new ParamBuilder().toJsonBody(params);

    }


    @Override
    public HttpResponse2 createResult() {
        return new TextTemplatesRequestResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new TextTemplatesRequestResult.ResponseParser();
    }
}
