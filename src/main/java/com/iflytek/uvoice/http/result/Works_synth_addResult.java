package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

/**
 * 申请合成的结果
 */
public class Works_synth_addResult extends BaseResult {
    /** 临时作品编号 */
    public String temp_works_id;
}
