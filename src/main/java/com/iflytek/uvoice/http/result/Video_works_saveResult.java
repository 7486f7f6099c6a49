/*
 * Carries the works_id string returned after saving a video works.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

/**
 * 视频作品保存
 */
public class Video_works_saveResult extends BaseResult {
    public String works_id;
}
