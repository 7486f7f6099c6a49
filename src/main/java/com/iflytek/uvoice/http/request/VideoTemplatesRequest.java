/*
 * Requests a list of short video templates by video type and tag, under video_template_list_qry2.
 * There are three ways to build it: a fixed APP首页 tag with no paging, a given tag with paging, or
 * a given tag without paging. Every body also carries a version derived from the running Android
 * release.
 */
package com.iflytek.uvoice.http.request;

import android.os.Build;
import android.util.Log;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

/**
 * 短视频模板列表请求
 */
public class VideoTemplatesRequest extends PagedRequest {

    private String videoType;//视频类型
    private String tag;//标签

    public VideoTemplatesRequest(String videoType, HttpCallback callback) {
        // Chains to the unpaged constructor, so page_index and page_size are left out of the body.
        this(videoType, "APP首页", callback);
    }

    /**
     * @param videoType 视频类型
     * @param tag       标签
     * @param pageIndex 分页
     * @param pageSize  每页个数
     * @param callback  回调
     */

    public VideoTemplatesRequest(String videoType, String tag, int pageIndex, int pageSize, HttpCallback callback) {
        super("video_template_list_qry2", pageIndex, pageSize, callback);
        this.videoType = videoType;
        this.tag = tag;
    }

    public VideoTemplatesRequest(String videoType, String tag, HttpCallback callback) {
        super("video_template_list_qry2", callback);
        this.videoType = videoType;
        this.tag = tag;
    }

    /**
     * 最新版本
     */
    public static int getVersion() {
        // Same rule as VideoTemplateListRequest.getVersion: API 19 (KITKAT) or above gives 1000,
        // while API 18 gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return 1000;
        }
        return 0;
    }

    @Override
    public String createBody() {
        RequestParams params = getPageParams();
        params.put("video_type", videoType);
        params.put("tag", tag);
        // Computed when the body is built, so the device's SDK level decides the value rather than
        // the caller.
        params.put("version", getVersion());
        Log.d("VideoTemplatesRequest", "getContent: " + new ParamBuilder().toJsonBody(params));

        return new ParamBuilder().toJsonBody(params);

    }


    @Override
    public HttpResponse2 createResult() {
        return new VideoTemplatesRequestResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoTemplatesRequestResult.ResponseParser();
    }
}
