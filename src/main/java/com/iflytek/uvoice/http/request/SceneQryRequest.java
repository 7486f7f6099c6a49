/*
 * Looks up one scene by number at the "scene_qry2" endpoint. The scene number is packed into
 * RequestParams before ApiRequest is constructed, and SceneQryParser produces a SceneQry2Result.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SceneQryParser;
import com.iflytek.uvoice.http.result.SceneQry2Result;

/**
 * 场景查询请求
 */
public class SceneQryRequest extends ApiRequest {
    public SceneQryRequest(HttpCallback callback, int sceneNo) {
        super(callback, "scene_qry2", buildParams(sceneNo));
    }

    /**
     * Must be static because it runs as an argument of super(...); the number is sent as an int
     * under "scene_no".
     */
    private static RequestParams buildParams(int sceneNo) {
        RequestParams params = new RequestParams();
        params.put("scene_no", sceneNo);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new SceneQry2Result();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new SceneQryParser();
    }
}
