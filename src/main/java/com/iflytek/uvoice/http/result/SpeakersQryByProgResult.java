/*
 * Holds the speakers returned for a program, with a size that reads a missing list as 0.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class SpeakersQryByProgResult extends BaseResult {
    public ArrayList<Speaker> speakers;

    public int size() {
        return speakers != null ? speakers.size() : 0;
    }
}
