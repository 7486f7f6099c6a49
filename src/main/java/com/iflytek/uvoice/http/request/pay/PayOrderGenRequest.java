/*
 * Creates a pay order through pay_order_gen for a work and its list of speakers. The constructors
 * set the order fields. payType, level, videoTplId and sourceType are public fields with defaults,
 * and a caller who wants other values must assign them before createBody runs. createBody
 * serialises the scalar fields and hands the speakers list to ParamBuilder under
 * pay_order_speakers; PayOrderGenParser reads the reply.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.PayOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;

/**
 * 支付订单生成接口请求信息
 */
public class PayOrderGenRequest extends BaseRequest {
    public String orderName;
    public String worksId;
    public String sn;
    public int worksType;
    /**
     * The default 1 is overwritten by both constructors, since each one takes a genType.
     */
    public int genType = 1;
    public int payType;
    public int sourceType = 2;
    public ArrayList<PayOrderSpeaker> speakers;
    public int level;
    private int sceneNo;
    public String videoTplId;
    public boolean vipOn = true;

    public PayOrderGenRequest(HttpCallback callback, String orderName,
            String worksId, String sn, int worksType,
            ArrayList<PayOrderSpeaker> speakers, int genType, int sceneNo) {
        // The shorter constructor always passes vipOn as true, so vip_on is sent unless the caller
        // uses the longer form or clears the public field.
        this(callback, orderName, worksId, sn, worksType, speakers, genType,
                true, sceneNo);
    }

    public PayOrderGenRequest(HttpCallback callback, String orderName,
            String worksId, String sn, int worksType,
            ArrayList<PayOrderSpeaker> speakers, int genType, boolean vipOn,
            int sceneNo) {
        super(callback, "pay_order_gen");
        this.orderName = orderName;
        this.worksId = worksId;
        this.sn = sn;
        this.worksType = worksType;
        this.speakers = speakers;
        this.genType = genType;
        this.vipOn = vipOn;
        this.sceneNo = sceneNo;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("order_name", orderName);
        params.put("works_id", worksId);
        // works_type, gen_type, pay_type and source_type are sent as strings via String.valueOf,
        // while level, vip_on and scene_no go in as ints.
        params.put("works_type", String.valueOf(worksType));
        params.put("gen_type", String.valueOf(genType));
        params.put("pay_type", String.valueOf(payType));
        params.put("sn", sn);
        params.put("source_type", String.valueOf(sourceType));
        params.put("level", level);
        params.put("video_tpl_id", videoTplId);
        // vip_on is left out entirely when vipOn is false, rather than sent as 0.
        if (vipOn) {
            params.put("vip_on", 1);
        }
        // sceneNo 为 -1 时不传
        if (-1 != sceneNo) {
            params.put("scene_no", sceneNo);
        }
        // The speakers list goes to ParamBuilder alongside params rather than through params.put,
        // under the key pay_order_speakers.
        return new ParamBuilder().toJsonBody(params, speakers,
                "pay_order_speakers");
    }

    @Override
    public HttpResponse2 createResult() {
        return new Pay_order_genResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new PayOrderGenParser();
    }

}
