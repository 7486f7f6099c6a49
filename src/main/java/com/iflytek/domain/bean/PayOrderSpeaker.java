/*
 * An order speaker entry, built either empty or from a fastjson object that supplies each field
 * only when its key is present.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 订单中的发音人信息（下单时作为 pay_order_speakers 提交）
 */
public class PayOrderSpeaker implements Serializable {

    /** 发音人编号 */
    public String speaker_id;
    /** 发音人名称 */
    public String speaker_name;
    /** 发音人头像 */
    public String speaker_poster;
    /** 合成文本 */
    public String content;
    /** 语速 */
    public String speed;
    /** 背景音乐编号 */
    public String bg_music_id;
    /** 作品名称 */
    public String order_name;
    /** 顺序 */
    public String sort;
    /** 字数 */
    public int total_words;

    /**
     * Leaves every string field null and total_words at 0.
     */
    public PayOrderSpeaker() {
    }

    /**
     * Every field except total_words stays a string, even numeric-looking ones such as speed and
     * sort. total_words goes through NumberUtils.parseInt on its text form, so it stays 0 when the
     * key is absent.
     */
    public PayOrderSpeaker(JSONObject json) {
        if (json.containsKey("speaker_id")) {
            this.speaker_id = json.getString("speaker_id");
        }
        if (json.containsKey("speaker_name")) {
            this.speaker_name = json.getString("speaker_name");
        }
        if (json.containsKey("speaker_poster")) {
            this.speaker_poster = json.getString("speaker_poster");
        }
        if (json.containsKey("content")) {
            this.content = json.getString("content");
        }
        if (json.containsKey("speed")) {
            this.speed = json.getString("speed");
        }
        if (json.containsKey("bg_music_id")) {
            this.bg_music_id = json.getString("bg_music_id");
        }
        if (json.containsKey("order_name")) {
            this.order_name = json.getString("order_name");
        }
        if (json.containsKey("sort")) {
            this.sort = json.getString("sort");
        }
        if (json.containsKey("total_words")) {
            this.total_words = NumberUtils.parseInt(json.getString("total_words"));
        }
    }
}
