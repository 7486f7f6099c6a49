/*
 * Paged request for bgmusics_qry_by_categ. The paging values come from PagedRequest, and the body
 * adds the category tag and is serialized to JSON by ParamBuilder. Replies go through
 * BgMusicListResponseParser into Bgmusics_qry_by_categResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.BgMusicListResponseParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

/**
 * 按分类（标签）查询背景音乐列表
 */
public class BgMusicListRequest extends PagedRequest {

    private String tag;//标签

    /**
     * @param pageIndex      分页
     * @param pageSize       每页个数
     * @param needTotalCount 是否需要总数
     * @param callback       回调
     * @param tag            标签
     */
    public BgMusicListRequest(int pageIndex, int pageSize, boolean needTotalCount, HttpCallback callback, String tag) {
        super("bgmusics_qry_by_categ", pageIndex, pageSize, callback);
        // The total-count flag is set during construction, so every later createBody already
        // includes it in the page parameters.
        setNeedTotalCount(needTotalCount);
        this.tag = tag;
    }

    @Override
    public String createBody() {
        // The tag is added to the page parameter map each time a body is built.
        RequestParams params = getPageParams();
        params.put("tag", tag);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Bgmusics_qry_by_categResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new BgMusicListResponseParser();
    }
}
