/*
 * A lightweight speaker reference holding number, name and image, built either empty or from a
 * fastjson object in which each missing key leaves its field null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SpeakerSimple implements Serializable {
    public SpeakerSimple() {
    }

    public SpeakerSimple(JSONObject json) {
        if (json.containsKey("speaker_no")) {
            speaker_no = json.getString("speaker_no");
        }
        if (json.containsKey("speaker_name")) {
            speaker_name = json.getString("speaker_name");
        }
        if (json.containsKey("img_url")) {
            img_url = json.getString("img_url");
        }
    }

    public String speaker_no;

    public String speaker_name;

    public String img_url;
}
