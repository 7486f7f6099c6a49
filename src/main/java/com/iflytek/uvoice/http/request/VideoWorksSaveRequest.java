/*
 * Saves a short video work. Callers set the public fields after construction, and createBody turns
 * them into video_works_save parameters. The video file fields are added only for one template
 * type, and the material list is attached under materials.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.bean.SaveMaterial;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoWorksSaveParser;
import com.iflytek.uvoice.http.result.Video_works_saveResult;

import java.util.List;

/**
 * 短视频作品保存
 */
public class VideoWorksSaveRequest extends BaseRequest {

    /**
     * The constructor does not set these public fields, so each must be assigned before the body
     * is built. Any left unset keep their Java defaults: null for references, 0 for numbers.
     */
    public String templateId;//视频模板id
    public String userId;//用户id
    public String name;//作品名称
    public String speakerNo;//发音人编号
    public String speakerName;//发音人名称
    public String bgmusicId;//背景音乐id
    public String resolution;//分辨率
    public int templateType;//模板类型
    public String videoUrl;//短视频url
    public long videoDuration;//短视频时长
    public long videoSize;//短视频文件大小
    public String videoThumbUrl;//短视频缩略图url
    public String description;//作品描述
    public List<SaveMaterial> materials;


    public VideoWorksSaveRequest(HttpCallback callback) {
        super(callback, "video_works_save");
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("template_id", templateId);
        params.put("user_id", userId);
        params.put("name", name);
        params.put("speaker_no", speakerNo);
        params.put("speaker_name", speakerName);
        params.put("bgmusic_id", bgmusicId);
        params.put("resolution", resolution);
        params.put("template_type", templateType);

        // The video URL, duration, size and thumbnail are sent only when templateType equals the
        // number NumberUtils.toInt parses from "1". For any other type these four keys are left
        // out, even if the fields are set.
        if (templateType==NumberUtils.toInt("1")) {
            params.put("video_url", videoUrl);
            params.put("video_duration", videoDuration);
            params.put("video_size", videoSize);
            params.put("video_thumb_url", videoThumbUrl);
        }

        // description is sent for every template type.
        params.put("description",description);

        // The materials list is passed alongside the parameters with the key name materials.
        return new ParamBuilder().toJsonBody(params, materials, "materials");
    }

    @Override
    public HttpResponse2 createResult() {
        return new Video_works_saveResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoWorksSaveParser();
    }
}
