/*
 * Carries one video works object parsed from a detail reply.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.request.BaseResult;

/**
 * 视频作品详情
 */
public class VideoWorksDetailResult extends BaseResult {
    public VideoWorks works;
}
