/*
 * Holds the single speaker returned by a speaker query, or null if the reply set none.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.request.BaseResult;

public class SpeakerQryResult extends BaseResult {
    public Speaker speaker;
}
