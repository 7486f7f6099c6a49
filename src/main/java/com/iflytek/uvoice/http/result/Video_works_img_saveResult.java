package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

/**
 * 视频作品图片保存
 */
public class Video_works_img_saveResult extends BaseResult {
}
