/*
 * Carries the URL returned after a background music upload.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

public class Bgmusic_uploadResult extends BaseResult {
    public String url;
}
