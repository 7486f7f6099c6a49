/*
 * Carries a single count of free works from a request.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

public class FreeWorksQueryResult extends BaseResult {
    public int count;
}
