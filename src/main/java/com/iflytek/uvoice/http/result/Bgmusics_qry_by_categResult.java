/*
 * Gathers pages of background music for one category and compares the loaded count with the server
 * total to tell whether more pages remain.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class Bgmusics_qry_by_categResult extends BaseResult {
    public ArrayList<BgMusic> bgmusics;
    public int total_count;

    /**
     * Ignores null entries and creates the list on first use.
     */
    public void add(BgMusic element) {
        if (element != null) {
            if (bgmusics == null) {
                bgmusics = new ArrayList<BgMusic>();
            }
            bgmusics.add(element);
        }
    }

    /**
     * A null or empty page changes nothing, so the list may still be null afterwards.
     */
    public void addList(ArrayList<BgMusic> element) {
        if (element != null && !element.isEmpty()) {
            if (bgmusics == null) {
                bgmusics = new ArrayList<BgMusic>();
            }
            bgmusics.addAll(element);
        }
    }

    /**
     * Example: 20 loaded with total_count 45 gives true; at 45 or more it gives false.
     */
    public boolean hasMore() {
        return size() < total_count;
    }

    public int size() {
        return bgmusics != null ? bgmusics.size() : 0;
    }
}
