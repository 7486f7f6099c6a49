/*
 * Data object for one banner entry, built from a JSON object. The constructor copies each known
 * key as a string and leaves absent keys null, and toString renders all fields for logging. The
 * type constants are ints while banner_type is kept as a string, so callers must convert before
 * comparing them.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Banner implements Serializable {

    public static final int TYPE_H5 = 1;             // H5
    public static final int TYPE_WORKS = 2;           // 作品id
    public static final int TYPE_ANCHOR = 3;         //主播

    public String banner_id;
    public String banner_name;
    public String banner_type;
    public String banner_title;
    public String banner_text;
    public String img_url;
    public String audio_url;
    public String mv_url;
    public String link_url;
    public String ext_field;

    /**
     * Leaves every field null so the object can be filled by hand.
     */
    public Banner(){}
    /**
     * Each key is copied only if present; a null json throws at the first containsKey call.
     */
    public Banner(JSONObject json){

        if(json.containsKey("banner_id"))
            banner_id = json.getString("banner_id");

        if(json.containsKey("banner_name"))
            banner_name = json.getString("banner_name");

        if(json.containsKey("banner_type"))
            banner_type = json.getString("banner_type");

        if(json.containsKey("banner_title"))
            banner_title = json.getString("banner_title");

        if(json.containsKey("banner_text"))
            banner_text = json.getString("banner_text");

        if(json.containsKey("img_url"))
            img_url = json.getString("img_url");

        if(json.containsKey("audio_url"))
            audio_url = json.getString("audio_url");

        if(json.containsKey("mv_url"))
            mv_url = json.getString("mv_url");

        if(json.containsKey("link_url"))
            link_url = json.getString("link_url");

        if(json.containsKey("ext_field"))
            ext_field = json.getString("ext_field");

    }

    @Override
    public String toString() {
        // Ends with a newline, so a logged list prints one banner per line.
        return "Banner{" +
                "banner_id='" + banner_id + '\'' +
                ", banner_name='" + banner_name + '\'' +
                ", banner_type='" + banner_type + '\'' +
                ", banner_title='" + banner_title + '\'' +
                ", banner_text='" + banner_text + '\'' +
                ", img_url='" + img_url + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", mv_url='" + mv_url + '\'' +
                ", link_url='" + link_url + '\'' +
                ", ext_field='" + ext_field + '\'' +
                '}' + '\n';
    }
}
