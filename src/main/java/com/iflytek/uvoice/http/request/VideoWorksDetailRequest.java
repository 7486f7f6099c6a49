package com.iflytek.uvoice.http.request;

import com.iflytek.framework.http.HttpCallback;
import com.iflytek.framework.http.HttpResponse2;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestContentBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoWorksDetailParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

public class VideoWorksDetailRequest extends PollingRequest {

    private String worksId;//视频作品id

    public VideoWorksDetailRequest(HttpCallback callback, String worksId) {
        super(callback, "video_works_detail");
        this.worksId = worksId;
    }

    @Override
    public String getContent() {
        RequestParams params = new RequestParams();
        params.put("works_id", worksId);
        return new RequestContentBuilder().build(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new VideoWorksDetailResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoWorksDetailParser();
    }
}
