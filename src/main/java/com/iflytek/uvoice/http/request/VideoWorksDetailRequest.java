/*
 * Fetches the details of one video work by id, under video_works_detail. The body holds just
 * works_id, and the reply is parsed by VideoWorksDetailParser into VideoWorksDetailResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoWorksDetailParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

public class VideoWorksDetailRequest extends BaseRequest {

    private String worksId;//视频作品id

    public VideoWorksDetailRequest(HttpCallback callback, String worksId) {
        super(callback, "video_works_detail");
        this.worksId = worksId;
    }

    @Override
    public String createBody() {
        // Only works_id is put here, with no paging keys.
        RequestParams params = new RequestParams();
        params.put("works_id", worksId);
        return new ParamBuilder().toJsonBody(params);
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
