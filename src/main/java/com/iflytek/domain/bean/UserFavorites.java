/*
 * One of a user's favorites, linking a user to a work and a channel, parsed from a fastjson object
 * in which each missing key leaves its field null. Creation and update times are kept as the raw
 * strings from JSON. A nested works object becomes a Works through that class's own JSON
 * constructor. mSelectDelete is never set from JSON and starts false.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UserFavorites implements Serializable {
    /**
     * 收藏id
     */
    public String id;
    /**
     * 用户id
     */
    public String user_id;
    /**
     * 作品id
     */
    public String works_id;
    /**
     * 频道id
     */
    public String channel_no;
    /**
     * 创建时间
     */
    public String create_at;
    /**
     * 更新时间
     */
    public String update_at;

    public boolean mSelectDelete;
    /**
     * 作品
     */
    public Works works;

    public UserFavorites(JSONObject json) {
        if (json.containsKey("id")) {
            this.id = json.getString("id");
        }

        if (json.containsKey("user_id")) {
            this.user_id = json.getString("user_id");
        }

        if (json.containsKey("works_id")) {
            this.works_id = json.getString("works_id");
        }
        if (json.containsKey("channel_no")) {
            this.channel_no = json.getString("channel_no");
        }

        if (json.containsKey("create_at")) {
            this.create_at = json.getString("create_at");
        }
        if (json.containsKey("update_at")) {
            this.update_at = json.getString("update_at");
        }
        // A present key whose value is JSON null gives a null worksJson, so works stays null
        // rather than being built empty.
        if (json.containsKey("works")) {
            JSONObject worksJson = json.getJSONObject("works");
            if (worksJson != null) {
                this.works = new Works(worksJson);
            }
        }
    }
}
