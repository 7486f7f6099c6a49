/*
 * Builds a VideoWorksListResult entirely through the inherited reflective parser from the raw
 * response, with no separate base-field pass.
 */
package com.iflytek.uvoice.http.user.parser;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.IOException;

/**
 * 解析我的视频作品列表
 */
public class VideoWorksListParser extends ResponseParser {

    @Override
    public BaseResult parse(String json) throws IOException {
        VideoWorksListResult result;
        // A reflection failure is replaced by a new empty result, so these two exceptions never
        // reach the caller.
        try {
            result = (VideoWorksListResult) parser(json, VideoWorksListResult.class);
        } catch (IllegalAccessException e) {
            result = new VideoWorksListResult();
        } catch (InstantiationException e) {
            result = new VideoWorksListResult();
        }

        return result;
    }

}
