/*
 * Carries the single Works object returned by a works query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.BaseResult;

public class WorksQryResult extends BaseResult {
    public Works works;
}
