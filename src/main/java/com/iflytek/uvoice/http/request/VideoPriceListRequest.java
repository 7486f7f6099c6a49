/*
 * Fetches the video price list for one video template, sending the template id together with
 * paging parameters. It extends the PagedRequest from the domain package, not the PagedRequest in
 * this package.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoPriceListParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 视频价目表请求
 */
public class VideoPriceListRequest extends PagedRequest {
    private String videoTemplateId;

    public VideoPriceListRequest(HttpCallback callback, String videoTemplateId) {
        super(callback, "video_price_list");
        this.videoTemplateId = videoTemplateId;

        // 每页数量固定
        this.pageSize = 20;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("video_tpl_id", videoTemplateId);
        // The page parameters are added to the same set, after video_tpl_id.
        addPageParams(params);
        return new ParamBuilder().toJsonBody(params);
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
