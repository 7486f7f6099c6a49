/*
 * Reports where the synthesized audio for an offline work was placed. The body sends the works id,
 * audio URL, audio duration and background music URL under works_synth_ret_offline. The reply is
 * read as a plain BaseResult through the shared ResponseParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

/**
 * 合成后回传音频地址（线下作品）请求
 */
public class WorksSynthRetOfflineRequest extends BaseRequest {
    private String worksId;//作品id
    private String audioUrl;//音频地址
    /**
     * Kept as a string and sent unchanged, so the caller decides its format.
     */
    private String audioDuration;//音频长度
    private String bgmusicUrl;//音频背景乐

    /**
     * @param worksId       作品id
     * @param audioUrl      音频地址
     * @param audioDuration 音频长度
     * @param bgmusicUrl    音频背景乐
     */
    public WorksSynthRetOfflineRequest(HttpCallback callback, String worksId, String audioUrl, String audioDuration, String bgmusicUrl) {
        super(callback, "works_synth_ret_offline");
        this.worksId = worksId;
        this.audioUrl = audioUrl;
        this.audioDuration = audioDuration;
        this.bgmusicUrl = bgmusicUrl;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("works_id", worksId);
        params.put("audio_url", audioUrl);
        params.put("audio_duration", audioDuration);
        params.put("bgmusic_url", bgmusicUrl);
        return new ParamBuilder().toJsonBody(params);
    }

    /**
     * The getters let code holding this request read back the values it reported; bgmusicUrl has
     * no getter.
     */
    public String getWorksId() {
        return worksId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    @Override
    public HttpResponse2 createResult() {
        // There is no request-specific result type; a BaseResult carries the reply.
        return new BaseResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new ResponseParser();
    }
}
