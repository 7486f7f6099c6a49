/*
 * Registers an uploaded background music file with the server under bgmusic_upload. The
 * constructor only stores the fields. createBody maps them to the wire keys and serializes them as
 * JSON, and the reply is parsed into a Bgmusic_uploadResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.BgMusicUploadResponseParser;
import com.iflytek.uvoice.http.result.Bgmusic_uploadResult;

/**
 * 用户背景音乐（本地音乐）上传登记请求
 */
public class BgMusicUploadRequest extends BaseRequest {
    private String md5;//音乐文件md5
    private String author;//上传者
    private String musicName;//音乐名称
    private int audioDuration;//音乐时长
    private String audioUrl;//音乐地址
    private String ext;//扩展字段

    public BgMusicUploadRequest(HttpCallback callback, String md5, String author, String musicName, int audioDuration, String audioUrl, String ext) {
        super(callback, "bgmusic_upload");
        this.md5 = md5;
        this.author = author;
        this.musicName = musicName;
        this.audioDuration = audioDuration;
        this.audioUrl = audioUrl;
        this.ext = ext;
    }

    @Override
    public String createBody() {
        // The body is built from the stored fields at call time, and each key below is the name
        // the server receives. Renaming a key changes the request, not just the code.
        RequestParams params = new RequestParams();
        params.put("md5", md5);
        params.put("author", author);
        params.put("music_name", musicName);
        // The duration is sent as an int, exactly as passed to the constructor.
        params.put("audio_duration", audioDuration);
        params.put("audio_url", audioUrl);
        // ext is sent under the key ext_field.
        params.put("ext_field", ext);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Bgmusic_uploadResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new BgMusicUploadResponseParser();
    }
}
