/*
 * Wraps a list of banners from a request, with a null-safe count and a readable dump of the list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class Banners_qryResult extends BaseResult {
    public ArrayList<Banner> banners;

    /**
     * Gives 0 when the list was never set, so callers need no null check.
     */
    public int size() {
        return banners != null ? banners.size() : 0;
    }

    @Override
    public String toString() {
        return "Banners_qryResult{" +
                "banners=" + banners +
                '}';
    }
}
