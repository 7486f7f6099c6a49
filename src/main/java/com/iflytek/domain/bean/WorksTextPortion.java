/*
 * Holds one portion of a work's text with its speaker and audio. It is built from a fastjson
 * object by copying only the keys present, and Works creates one per element of
 * works_text_portion.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class WorksTextPortion implements Serializable {

    public int portion_index;

    public String speaker_no;

    public String text_content;

    public String audio_url;

    public long audio_duration;

    public WorksTextPortion() {

    }

    /**
     * Numbers are read as strings and converted with NumberUtils, so absent keys leave
     * portion_index and audio_duration at 0.
     */
    public WorksTextPortion(JSONObject data) {
        if (data.containsKey("portion_index")) {
            portion_index = NumberUtils.parseInt(data.getString("portion_index"));
        }
        if (data.containsKey("speaker_no")) {
            speaker_no = data.getString("speaker_no");
        }
        if (data.containsKey("text_content")) {
            text_content = data.getString("text_content");
        }
        if (data.containsKey("audio_url")) {
            audio_url = data.getString("audio_url");
        }
        if (data.containsKey("audio_duration")) {
            audio_duration = NumberUtils.parseLong(data.getString("audio_duration"));
        }
    }

    /**
     * A null text counts as length 0.
     */
    public int textLength() {
        return text_content != null ? text_content.length() : 0;
    }
}
