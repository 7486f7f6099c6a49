/*
 * Pages through short video templates via PagedGetRequest, passing a program number and a version
 * as extra parameters with filtering switched off. The reply is parsed by VideoTemplateListParser
 * into VideoTemplateListResult.
 */
package com.iflytek.uvoice.http.request;

import android.os.Build;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedGetRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoTemplateListParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

/**
 * 获取短视频作品模板列表
 */
public class VideoTemplateListRequest extends PagedGetRequest {
    /**
     * 最新版本
     */
    public static int getVersion() {
        // Returns 1000 on API level 19 or higher, otherwise 0. The constructor does not call this,
        // so callers choose the version they pass in.
        return Build.VERSION.SDK_INT>=19? 1000:0;


    }

    public VideoTemplateListRequest(HttpCallback callback, int pageIndex, int pageSize, int progNo, int version) {
        // The false argument fills the slot that WorksQryByProgRequest uses for its needFilter
        // flag.
        super(callback, "video_template_list", pageIndex, pageSize, false, buildParams(progNo, version));
    }

    private static RequestParams buildParams(int progNo, int version) {
        RequestParams params = new RequestParams();
        params.put("prog_no", progNo);
        params.put("version", version);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new VideoTemplateListResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoTemplateListParser();
    }
}
