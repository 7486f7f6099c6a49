/*
 * Asks "speaker_price_batch_calc" to price one text for several speakers in a single call. The
 * text and the optional scene number go into RequestParams, while the speaker numbers are handed
 * separately to ParamBuilder under the "speaker_nos" key. SpeakerPriceBatchCalcParser then fills a
 * Speaker_price_batch_calcResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SpeakerPriceBatchCalcParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.util.ArrayList;

/**
 * 按文本批量计算多个发音人的报价
 */
public class SpeakerPriceBatchCalcRequest extends BaseRequest {
    private ArrayList<String> speakerNos;//发音人编号
    private String worksText;//作品文本

    //场景编号，-1 表示不传
    private final int sceneNo;

    /**
     * The speaker list is stored by reference, so changes the caller makes to it before createBody
     * runs show up in the body.
     */
    public SpeakerPriceBatchCalcRequest(HttpCallback callback, ArrayList<String> speakerNos, String worksText, int sceneNo) {
        super(callback, "speaker_price_batch_calc");
        this.speakerNos = speakerNos;
        this.worksText = worksText;
        this.sceneNo = sceneNo;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("works_text", worksText);
        // With sceneNo -1 the key is left out of the body; any other value, for example 0 or 5, is
        // sent.
        if (sceneNo != -1) {
            params.put("scene_no", sceneNo);
        }
        return new ParamBuilder().toJsonBody(params, speakerNos, "speaker_nos");
    }

    @Override
    public HttpResponse2 createResult() {
        return new Speaker_price_batch_calcResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new SpeakerPriceBatchCalcParser();
    }
}
