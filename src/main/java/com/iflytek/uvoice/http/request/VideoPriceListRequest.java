package com.iflytek.uvoice.http.request;

import com.iflytek.framework.http.HttpCallback;
import com.iflytek.framework.http.HttpResponse2;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.domain.http.LimitedPagedRequest;
import com.iflytek.domain.http.RequestContentBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoPriceListParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 视频价目表请求
 */
public class VideoPriceListRequest extends LimitedPagedRequest {
    private String videoTemplateId;

    public VideoPriceListRequest(HttpCallback callback, String videoTemplateId) {
        super(callback, "video_price_list");
        this.videoTemplateId = videoTemplateId;

        // 每页数量固定
        this.pageSize = 20;
    }

    @Override
    public String getContent() {
        RequestParams params = new RequestParams();
        params.put("video_tpl_id", videoTemplateId);
        addPaging(params);
        return new RequestContentBuilder().build(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Video_price_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoPriceListParser();
    }
}
