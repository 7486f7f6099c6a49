/*
 * GET request for the ads_qry method against the app's API base URL, with no extra parameters. The
 * method name is also passed as a separate constructor argument. Replies are parsed by
 * AdsResponseParser into an AdsResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.GetRequest;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.UrlBuilder;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.uvoice.http.parser.AdsResponseParser;
import com.iflytek.uvoice.http.result.AdsResult;

/**
 * 广告请求（“我的”页广告位）
 */
public class AdRequest extends GetRequest {

    public AdRequest(HttpCallback callback) {
        super(new UrlBuilder().setBaseUrl(AppConstants.apiBaseUrl).setMethod("ads_qry").build(), callback, "ads_qry");
    }

    @Override
    public HttpResponse2 createResult() {
        return new AdsResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new AdsResponseParser();
    }
}
