package com.iflytek.uvoice.http.request;

import com.iflytek.common.util.StringUtils;
import com.iflytek.framework.http.HttpCallback;
import com.iflytek.framework.http.HttpResponse2;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestContentBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoWorksImgSaveParser;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 短视频作品封面保存
 */
public class VideoWorksImgSaveRequest extends PollingRequest {

    private String filePath;

    public VideoWorksImgSaveRequest(HttpCallback callback, String filePath) {
        super(callback, "video_works_img_save", "file");
        this.filePath = filePath;
    }

    @Override
    public void attachFiles() {
        if (multipartEntity == null || !StringUtils.isNotBlank(filePath))
            return;

        FileBody bin = new FileBody(new File(filePath));
        multipartEntity.addPart("files", bin);
    }

    @Override
    public String getContent() {
        return new RequestContentBuilder().build((RequestParams) null);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Video_works_img_saveResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoWorksImgSaveParser();
    }
}
