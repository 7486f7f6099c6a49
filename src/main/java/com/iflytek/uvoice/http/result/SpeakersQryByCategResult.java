/*
 * Collects speakers from category queries page by page and reports whether more remain against the
 * server's total_count.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class SpeakersQryByCategResult extends BaseResult {
    public ArrayList<Speaker> speakers;
    //	发音人总数
    public int total_count;

    public int size() {
        return speakers != null ? speakers.size() : 0;
    }

    public void addList(ArrayList<Speaker> list) {
        if (list != null && !list.isEmpty()) {
            if (speakers == null) {
                speakers = new ArrayList<Speaker>();
            }
            speakers.addAll(list);
        }
    }

    public boolean hasMore() {
        // addList does not remove duplicates, so repeated pages raise size and can end paging
        // early; for example, 40 loaded of 40 returns false.
        return size() < total_count;
    }
}
