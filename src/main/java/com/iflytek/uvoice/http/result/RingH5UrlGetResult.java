/*
 * Carries the URL returned by a ring H5 URL query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

public class RingH5UrlGetResult extends BaseResult {
    public String url;
}
