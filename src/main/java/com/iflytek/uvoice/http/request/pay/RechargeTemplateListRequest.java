/*
 * Fetches one page of recharge templates from recharge_template_list. The constructor sets the
 * inherited page size and index, and createBody returns the base class's page-only body.
 * RechargeTemplateListParser reads the reply into a Recharge_template_listResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.uvoice.http.pay.RechargeTemplateListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

/**
 * 平台充值项目分页查询接口请求信息
 */
public class RechargeTemplateListRequest extends PagedRequest {

    public RechargeTemplateListRequest(HttpCallback callback, int pageIndex,
            int pageSize) {
        super(callback, "recharge_template_list");
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public String createBody() {
        // No extra filters are added, so the page fields make up the whole request.
        return buildPageBody();
    }

    @Override
    public HttpResponse2 createResult() {
        return new Recharge_template_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RechargeTemplateListParser();
    }

}
