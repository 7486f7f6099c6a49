/*
 * A saved draft of a user's work, holding text, speaker, background music, scene, rate and
 * advanced parameters. Several fields start with defaults (id -1, drafts_id "-1", empty strings,
 * drafts_type 2, scene_no 0). The JSON constructor overwrites only the keys that are present.
 * equals decides sameness on a fixed subset of fields and treats an empty advanced_params and the
 * text "null" as equal. toString prints every field, including those equals ignores.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UserDrafts implements Serializable {

    /**
     * No constructor here sets id, so it stays -1 until assigned directly.
     */
    public long id = -1;
    /**
     * 草稿id
     */
    public String drafts_id = "-1";
    /**
     * 用户id
     */
    public String user_id;
    /**
     * 作品名称
     */
    public String work_name = "";
    /**
     * 作品文本
     */
    public String works_text = "";
    /**
     * 更新时间
     */
    public long update_at;
    /**
     * 草稿类型
     */
    public int drafts_type = 2;
    /**
     * 发音人
     */
    public String speaker_no;
    public String speaker_name;
    public String speaker_url;
    /**
     * 背景音乐id
     */
    public String bgmusic_no;
    public String bgmusic_name;
    public String bgmusic_url = "";
    /**
     * 场景No
     */
    public int scene_no = 0;
    public String scene_name;
    public String scene_url;
    /**
     * 是否选中删除
     */
    public boolean mSelectDelete;
    /**
     * 合成语速
     */
    public int rate;
    /**
     * 高级语法
     */
    public String advanced_params = "";
    /**
     * bgm 本地地址
     */
    public String bgmusic_local_location;
    /**
     * 背景音volume
     */
    public String default_volume;
    /**
     * 合成的音调
     */
    public int default_pitch;

    public UserDrafts() {

    }

    /**
     * id, rate, advanced_params, bgmusic_local_location, default_volume and default_pitch are not
     * read from JSON and keep their defaults. A key that is present with a JSON null replaces a
     * default such as "" with null.
     */
    public UserDrafts(JSONObject json) {
        if (json.containsKey("drafts_id")) {
            this.drafts_id = json.getString("drafts_id");
        }
        if (json.containsKey("user_id")) {
            this.user_id = json.getString("user_id");
        }
        if (json.containsKey("work_name")) {
            this.work_name = json.getString("work_name");
        }
        if (json.containsKey("works_text")) {
            this.works_text = json.getString("works_text");
        }
        if (json.containsKey("update_at")) {
            this.update_at = json.getLongValue("update_at");
        }
        if (json.containsKey("drafts_type")) {
            this.drafts_type = json.getIntValue("drafts_type");
        }
        if (json.containsKey("speaker_no")) {
            this.speaker_no = json.getString("speaker_no");
        }
        if (json.containsKey("speaker_name")) {
            this.speaker_name = json.getString("speaker_name");
        }
        if (json.containsKey("speaker_url")) {
            this.speaker_url = json.getString("speaker_url");
        }
        if (json.containsKey("bgmusic_no")) {
            this.bgmusic_no = json.getString("bgmusic_no");
        }
        if (json.containsKey("bgmusic_name")) {
            this.bgmusic_name = json.getString("bgmusic_name");
        }
        if (json.containsKey("bgmusic_url")) {
            this.bgmusic_url = json.getString("bgmusic_url");
        }
        if (json.containsKey("scene_no")) {
            json.getString("scene_no");
            // getIntValue throws when the value cannot be turned into an int, and the catch falls
            // back to 0: "3" gives 3 and "abc" gives 0.
            try {
                this.scene_no = json.getIntValue("scene_no");
            } catch (Exception e) {
                this.scene_no = 0;
            }
        }
        if (json.containsKey("scene_name")) {
            this.scene_name = json.getString("scene_name");
        }
        if (json.containsKey("scene_url")) {
            this.scene_url = json.getString("scene_url");
        }
    }

    /**
     * Both arguments must be non-null, because methods are called on each one. For example, "" vs
     * "null" and "null" vs "" are equal, while "" vs "x" is not.
     */
    private boolean isAdvancedParamsEqual(String firstText, String secondText) {
        // 空串与 "null" 视为相同
        return firstText.equals(secondText) || firstText.isEmpty() && secondText.equals("null")
                        || secondText.isEmpty() && firstText.equals("null");
    }

    /**
     * Compares user_id, work_name, works_text, drafts_id, speaker_no, bgmusic_no, bgmusic_url,
     * scene_no, rate and advanced_params, and stops at the first mismatch. id, update_at,
     * drafts_type, names, speaker and scene urls, pitch, volume and mSelectDelete are ignored. The
     * string fields of obj are dereferenced, so those on obj must be non-null. A null on this side
     * only makes the result false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (obj instanceof UserDrafts) {
                UserDrafts other = (UserDrafts) obj;
                if (((other.user_id).equals(this.user_id) && (other.work_name).equals(this.work_name) && (other.works_text).equals(this.works_text)) && ((other.drafts_id).equals(this.drafts_id) && (other.speaker_no).equals(this.speaker_no) && (other.bgmusic_no).equals(this.bgmusic_no)) && ((other.bgmusic_url).equals(this.bgmusic_url) && other.scene_no == this.scene_no && other.rate == this.rate) && isAdvancedParamsEqual(other.advanced_params, this.advanced_params)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // default_pitch is printed inside quotes although it is an int.
        return "UserDrafts{id=" + id + ", drafts_id='"
                        + drafts_id + "\', user_id='"
                        + user_id + '\'' + ", work_name='"
                        + work_name + '\'' + ", works_text='"
                        + works_text + '\'' + ", update_at="
                        + update_at + ", drafts_type="
                        + drafts_type + ", speaker_no='"
                        + speaker_no + '\'' + ", speaker_name='"
                        + speaker_name + '\'' + ", speaker_url='"
                        + speaker_url + '\'' + ", bgmusic_no='"
                        + bgmusic_no + '\'' + ", bgmusic_name='"
                        + bgmusic_name + '\'' + ", bgmusic_url='"
                        + bgmusic_url + '\'' + ", scene_no="
                        + scene_no + ", scene_name='"
                        + scene_name + '\'' + ", scene_url='"
                        + scene_url + '\'' + ", mSelectDelete="
                        + mSelectDelete + ", rate=" + rate + ", advanced_params='"
                        + advanced_params + '\'' + ", bgmusic_local_location='"
                        + bgmusic_local_location + '\'' + ", default_volume='"
                        + default_volume + '\'' + ", default_pitch='"
                        + default_pitch + '\'' + '}';
    }
}
