/*
 * Carries the gen_id returned when a ring H5 URL is generated.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

public class RingH5UrlGenResult extends BaseResult {
    public String gen_id;
}
