/*
 * Places a synthesis order for a work under works_synth_add. The constructor stores the synthesis
 * entries and flags, and createBody sends them. The scene number and draft id are skipped when
 * they hold their "not given" values.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.WorksSynthAddResponseParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.util.ArrayList;

/**
 * 作品合成下单请求
 */
public class WorksSynthAddRequest extends BaseRequest {
    private ArrayList<SynthInfo> synthInfos;//合成信息
    private int worksType; // 音频类型
    private String sessionId;
    private String sampleWorksId;//样音id
    private String draftId;//草稿ID

    private boolean offline;

    //场景编号，-1 表示不传
    private final int sceneNo;


    /**
     * @param worksType 音频类型
     */
    public WorksSynthAddRequest(HttpCallback callback, ArrayList<SynthInfo> synthInfos, int worksType, String id, String sessionId, String sampleWorksId, boolean isOffline, int sceneNo) {
        super(callback, "works_synth_add");
        this.synthInfos = synthInfos;
        this.worksType = worksType;
        this.sessionId = sessionId;
        this.sampleWorksId = sampleWorksId;
        // The constructor's id parameter is stored as the draft id.
        this.draftId = id;

        this.offline = isOffline;

        this.sceneNo = sceneNo;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("works_type", worksType);
        // is_temp_works is always sent as 0.
        params.put("is_temp_works", "0");
        params.put("session_id", sessionId);
        params.put("sample_works_id", sampleWorksId);
        // The offline flag is sent as the string 1 or 0.
        params.put("is_offline_works", offline ? "1" : "0");
        // -1 means no scene. For example, sceneNo 3 sends scene_no=3, while -1 leaves the key out.
        if (sceneNo != -1) {
            params.put("scene_no", sceneNo);
        }
        // 草稿ID
        if (draftId != null && !draftId.equals("-1"))
            params.put("draft_id", draftId);
        // The synthesis entries are passed with the key name synth_infos. draft_id was added above
        // only for a non-null id other than the string -1.
        return new ParamBuilder().toJsonBody(params, synthInfos, "synth_infos");
    }

    @Override
    public HttpResponse2 createResult() {
        return new Works_synth_addResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new WorksSynthAddResponseParser();
    }
}
