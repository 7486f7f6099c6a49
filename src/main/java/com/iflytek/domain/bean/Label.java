/*
 * A badge made of text and a colour. The JSON constructor copies each key only when present, and
 * the no-argument constructor leaves both fields null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 标签（发音人、作品、视频模板上显示的角标）
 */
public class Label implements Serializable {

    /** 标签文字 */
    public String text;
    /** 标签底色，如 #FBC 或 #FF0000 */
    public String rgb;

    public Label() {
    }

    public Label(JSONObject json) {
        if (json.containsKey("text")) {
            this.text = json.getString("text");
        }
        if (json.containsKey("rgb")) {
            this.rgb = json.getString("rgb");
        }
    }
}
