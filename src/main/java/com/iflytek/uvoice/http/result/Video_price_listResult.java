/*
 * Holds the video price options and answers whether any one of them is free.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 视频报价列表
 */
public class Video_price_listResult extends BaseListResult {

    public ArrayList<VideoPrice> videoPrices;

    @Override
    @JSONField(deserialize = false)
    public int size() {
        return videoPrices != null ? videoPrices.size() : 0;
    }

    /**
     * 是否有免费的清晰度
     */
    @JSONField(deserialize = false)
    public boolean isFree() {
        // A null list gives size 0 and skips the loop, and null entries are ignored. Any
        // real_amount of 0 or below counts as free, so the amounts 300 and 0 return true.
        if (size() > 0) {
            for (VideoPrice videoPrice : videoPrices) {
                if (videoPrice != null && videoPrice.real_amount <= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
