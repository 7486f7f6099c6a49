/*
 * Holds one price entry for a speaker, filled from a fastjson object whose keys match the field
 * names. Amounts, length bounds and times are read as strings and converted through NumberUtils. A
 * key that is absent leaves the Java default of 0 or null. The two amount getters return
 * PayOrder.getYuan of the stored int rather than the int itself, so code that reads real_amount or
 * source_amount through a getter gets a String while direct field access gets the raw int.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class SpeakerPrice implements Serializable {

    public String id;
    /**
     * 发音人编号
     */
    public String speaker_id;
    /**
     * 原价
     */
    public int source_amount;
    /**
     * 实际价格
     */
    public int real_amount;
    /**
     * 最小长度
     */
    public int min_num;
    /**
     * 最大长度
     */
    public int max_num;
    /**
     * 开始时间
     */
    public long start_at;
    /**
     * 结束时间
     */
    public long end_at;
    /**
     * 位于当前范围的顺序
     */
    public String sort;
    public String desc_info;
    /**
     * 场景价
     */
    public int scene_real_amount;
    /**
     * 场景原价
     */
    public int scene_source_amount;

    /**
     * Every numeric key goes through getString before parsing, so a JSON number and a quoted
     * number take the same path, for example 990 and "990" both reach NumberUtils as "990".
     */
    public SpeakerPrice(JSONObject json) {
        if (json.containsKey("id")) {
            this.id = json.getString("id");
        }
        if (json.containsKey("speaker_id")) {
            this.speaker_id = json.getString("speaker_id");
        }
        if (json.containsKey("source_amount")) {
            this.source_amount = NumberUtils.parseInt(json.getString("source_amount"));
        }
        if (json.containsKey("real_amount")) {
            this.real_amount = NumberUtils.parseInt(json.getString("real_amount"));
        }
        if (json.containsKey("min_num")) {
            this.min_num = NumberUtils.parseInt(json.getString("min_num"));
        }
        if (json.containsKey("max_num")) {
            this.max_num = NumberUtils.parseInt(json.getString("max_num"));
        }
        if (json.containsKey("start_at")) {
            this.start_at = NumberUtils.parseLong(json.getString("start_at"));
        }
        if (json.containsKey("end_at")) {
            this.end_at = NumberUtils.parseLong(json.getString("end_at"));
        }
        if (json.containsKey("sort")) {
            this.sort = json.getString("sort");
        }
        if (json.containsKey("desc_info")) {
            this.desc_info = json.getString("desc_info");
        }
        // The scene amounts have no getters, so unlike real_amount and source_amount they are only
        // ever seen as raw ints.
        if (json.containsKey("scene_real_amount")) {
            this.scene_real_amount = NumberUtils.parseInt(json.getString("scene_real_amount"));
        }
        if (json.containsKey("scene_source_amount")) {
            this.scene_source_amount = NumberUtils.parseInt(json.getString("scene_source_amount"));
        }
    }

    /**
     * Returns a String although the field is an int, so this getter and the public field with the
     * same name give different types.
     */
    public String getReal_amount() {
        return PayOrder.getYuan(real_amount);
    }

    public String getSource_amount() {
        return PayOrder.getYuan(source_amount);
    }
}
