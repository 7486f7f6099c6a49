/*
 * Uploads a cover image for a short video work. The request is built with the request type file,
 * and onBeforeBuild attaches the image as a multipart part. The JSON body carries no parameters of
 * its own.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoWorksImgSaveParser;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 短视频作品封面保存
 */
public class VideoWorksImgSaveRequest extends BaseRequest {

    private String filePath;

    public VideoWorksImgSaveRequest(HttpCallback callback, String filePath) {
        super(callback, "video_works_img_save", "file");
        this.filePath = filePath;
    }

    @Override
    public void onBeforeBuild() {
        // Nothing is attached when there is no multipart body or the path is blank; in that case
        // the request goes out without a file.
        if (multipart == null || !StringUtils.isNotBlank(filePath))
            return;

        // The image is added under the part name files.
        FileBody bin = new FileBody(new File(filePath));
        multipart.addPart("files", bin);
    }

    @Override
    public String createBody() {
        // The cast selects the RequestParams overload of toJsonBody for the null argument.
        return new ParamBuilder().toJsonBody((RequestParams) null);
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
