/*
 * Carries one video template parsed from a template detail reply.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.request.BaseResult;

/**
 * 视频模板详情
 */
public class Video_template_detailResult extends BaseResult {
    public VideoTemplate template;
}
