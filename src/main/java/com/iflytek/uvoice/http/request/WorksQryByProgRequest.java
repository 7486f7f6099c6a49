/*
 * Pages through the works for one program number via PagedGetRequest, with one flag for banners
 * and one for filtering. The extra parameters are built before the super call, and the reply is
 * parsed by WorksQryByProgResponseParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedGetRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.WorksQryByProgResponseParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

public class WorksQryByProgRequest extends PagedGetRequest {

    public WorksQryByProgRequest(HttpCallback callback, String progNo, boolean needBanners, int pageIndex, int pageSize, boolean needFilter) {
        super(callback, "works_qry_by_prog", pageIndex, pageSize, needFilter, buildParams(progNo, needBanners));
    }

    private static RequestParams buildParams(String progNo, boolean needBanners) {
        RequestParams params = new RequestParams();
        params.put("prog_no", progNo);
        // The banner flag is sent as the string 1 or 0, not as a boolean.
        params.put("need_banners", needBanners ? "1" : "0");
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new WorksQryByProgResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new WorksQryByProgResponseParser();
    }
}
