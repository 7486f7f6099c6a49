/*
 * Holds one speaker's catalog record, filled from a fastjson object by copying each key only when
 * it is present, so missing keys keep Java defaults (null, 0 or false). Integer-like values arrive
 * as strings and go through NumberUtils.parseInt, while labels and ext_field can hold arrays that
 * become Label and SpeakerPrice lists. The constructor never fills realPrices, calc_real_amount,
 * calc_source_amount, number_desc_info or hasRequest, so they stay unset until assigned from
 * outside. Price queries choose a list by speaker_type, and offline checks use either using_mode
 * or a match of speaker_code against the string array that getOffLineSpeakers returns.
 */
package com.iflytek.domain.bean;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据结构-主播
 */
public class Speaker implements Serializable {

    public static final String KEY = "speaker";

    /**
     * getPriceListCount counts realPrices only for SPEAKERTYPE_VIRTUAL and counts realAnchorPrices
     * for every other value, including an unset speaker_type of 0.
     */
    public static final int SPEAKERTYPE_VIRTUAL = 1; //虚拟人
    public static final int SPEAKERTYPE_REAL = 2;  //真人

    /**
     * isOfflineSpeaker treats only the value 1 as offline, so any other value, including a missing
     * key, counts as online.
     */
    public static final int USINGMODE_ONLINE = 0;
    public static final int USINGMODE_OFFLINE = 1;

    /*主播编号*/
    public String speaker_no;
    public String category_id;
    /*主播名称*/
    public String speaker_name;
    /*主播类型 1-虚拟人; 2-真人*/
    public int speaker_type;
    /*主播性别*/
    public String speaker_gender;
    public String img_url; //头像地址
    public String audio_url; //试听地址
    public String mv_url; //试看地址
    public String speaker_language; //语言
    public String speaker_style; //风格
    public String speaker_specialty; //特色
    public String default_rate; //默认语速
    public String default_volume; //默认音量
    public String speaker_desc; //简介
    public String price_desc; //价格描述
    public String used_times; //使用次数
    /**
     * Parsed from used_times in the constructor, so the two fields always come from the same JSON
     * value.
     */
    public int used_times_int; //使用次数
    public String pop_level;
    public ArrayList<Label> labels;
    public String ext_field; //扩展业务字段
    public String shop_mobile_url; //商城链接
    public String shop_pc_url; //商城链接
    public String shop_product_id; //商城商品ID
    public String speaker_code; //主播代码
    public int speaker_locked; //是否锁定
    /**是否为线上发音人**/
    // 0：在线合成；1：离线合成；
    public int using_mode;
    public int default_pitch;
    public boolean watermark;
    public int is_vip;
    /**
     * Not assigned anywhere in this class, so realPriceSize and virSpeakerFree see 0 and false
     * until another caller sets it.
     */
    public ArrayList<SpeakerPrice> realPrices; //虚拟人
    /**
     * Filled from the ext_field array in the constructor, not from a key of its own.
     */
    public ArrayList<SpeakerPrice> realAnchorPrices; //真人
    public String calc_real_amount; //计算的最终价格
    public String calc_source_amount; //计算的源价格
    public String number_desc_info; //数字云人格介绍
    public boolean hasRequest; //已经请求了价格

    /**
     * Leaves every field at its default; callers must set what they need.
     */
    public Speaker() {
    }

    /**
     * Each field is set only when its key exists, so an absent key keeps the default while a key
     * with a null value stores null. A null json argument throws NullPointerException on the first
     * containsKey.
     */
    public Speaker(JSONObject json) {
        if (json.containsKey("speaker_no")) {
            this.speaker_no = json.getString("speaker_no");
        }
        if (json.containsKey("category_id")) {
            this.category_id = json.getString("category_id");
        }
        if (json.containsKey("speaker_name")) {
            this.speaker_name = json.getString("speaker_name");
        }
        if (json.containsKey("speaker_type")) {
            this.speaker_type = NumberUtils.parseInt(json.getString("speaker_type"));
        }
        if (json.containsKey("speaker_gender")) {
            this.speaker_gender = json.getString("speaker_gender");
        }
        if (json.containsKey("img_url")) {
            this.img_url = json.getString("img_url");
        }
        if (json.containsKey("audio_url")) {
            this.audio_url = json.getString("audio_url");
        }
        if (json.containsKey("mv_url")) {
            this.mv_url = json.getString("mv_url");
        }
        if (json.containsKey("speaker_language")) {
            this.speaker_language = json.getString("speaker_language");
        }
        if (json.containsKey("speaker_style")) {
            this.speaker_style = json.getString("speaker_style");
        }
        if (json.containsKey("speaker_specialty")) {
            this.speaker_specialty = json.getString("speaker_specialty");
        }
        if (json.containsKey("default_rate")) {
            this.default_rate = json.getString("default_rate");
        }
        if (json.containsKey("default_volume")) {
            this.default_volume = json.getString("default_volume");
        }
        if (json.containsKey("speaker_desc")) {
            this.speaker_desc = json.getString("speaker_desc");
        }
        if (json.containsKey("price_desc")) {
            this.price_desc = json.getString("price_desc");
        }
        if (json.containsKey("used_times")) {
            this.used_times = json.getString("used_times");
            // The raw string is kept as well as the parsed int.
            this.used_times_int = NumberUtils.parseInt(used_times);
        }
        if (json.containsKey("pop_level")) {
            this.pop_level = json.getString("pop_level");
        }
        if (json.containsKey("ext_field")) {
            // The raw text is stored even when ext_field holds an array, so ext_field and
            // realAnchorPrices can both be set from the same key.
            this.ext_field = json.getString("ext_field");
            // If ext_field is not an array, or an element fails the cast, the exception is
            // swallowed. The list then stays null, or keeps the elements added before the failure.
            try {
                JSONArray array = json.getJSONArray("ext_field");
                if (array != null) {
                    // A new list replaces any earlier one, so entries are never added twice.
                    realAnchorPrices = new ArrayList<>();
                    for (Object item : array) {
                        realAnchorPrices.add(new SpeakerPrice((JSONObject) item));
                    }
                }
            } catch (Exception e) {
            }
        }
        if (json.containsKey("shop_mobile_url")) {
            this.shop_mobile_url = json.getString("shop_mobile_url");
        }
        if (json.containsKey("shop_pc_url")) {
            this.shop_pc_url = json.getString("shop_pc_url");
        }
        if (json.containsKey("shop_product_id")) {
            this.shop_product_id = json.getString("shop_product_id");
        }
        if (json.containsKey("speaker_code")) {
            this.speaker_code = json.getString("speaker_code");
        }
        if (json.containsKey("speaker_locked")) {
            this.speaker_locked = NumberUtils.parseInt(json.getString("speaker_locked"));
        }
        if (json.containsKey("using_mode")) {
            this.using_mode = NumberUtils.parseInt(json.getString("using_mode"));
        }
        if (json.containsKey("labels")) {
            // Unlike ext_field, this block has no try, so any exception from the parse or from the
            // JSONObject cast leaves the constructor.
            JSONArray jLabels = json.getJSONArray("labels");
            if (jLabels != null) {
                labels = new ArrayList<>();
                for (Object item : jLabels) {
                    labels.add(new Label((JSONObject) item));
                }
            }
        }
        if (json.containsKey("watermark")) {
            // Only a parsed value of 1 gives true; "0", other numbers or a missing key give false.
            this.watermark = NumberUtils.parseInt(json.getString("watermark")) == 1;
        }
        if (json.containsKey("is_vip")) {
            // is_vip and default_pitch use fastjson's getIntValue instead of NumberUtils.parseInt,
            // unlike the other int fields.
            this.is_vip = json.getIntValue("is_vip");
        }
        if (json.containsKey("default_pitch")) {
            this.default_pitch = json.getIntValue("default_pitch");
        }
    }

    /**
     * Returns the speaker codes from the tts_speakers string array resource, which is the input
     * isOfflineValid expects.
     */
    public static String[] getOffLineSpeakers(Context context) {
        return context.getResources().getStringArray(R.array.tts_speakers);
    }

    /**
     * Returns the stored amount after PayOrder.getYuan converts it, not the raw field.
     */
    public String getCalc_real_amount() {
        return PayOrder.getYuan(calc_real_amount);
    }

    public String getCalc_source_amount() {
        return PayOrder.getYuan(calc_source_amount);
    }

    /**
     * Example: speaker_type 2 with three ext_field entries gives realAnchorPriceSize, so the
     * result is 3; type 1 would count realPrices instead.
     */
    public int getPriceListCount() {
        if (speaker_type == SPEAKERTYPE_VIRTUAL) {
            return realPriceSize();
        } else {
            return realAnchorPriceSize();
        }
    }

    /**
     * Uses only using_mode; isOfflineValid instead checks speaker_code against a list, and the two
     * can disagree.
     */
    public boolean isOfflineSpeaker() {
        return using_mode == USINGMODE_OFFLINE;
    }

    /**
     * 判断是否是支持离线语音合成的主播
     *
     * @param offlineSpeakers 离线语音合成发音人数组
     * @return 是: true; 否:false
     */
    public boolean isOfflineValid(String[] offlineSpeakers) {
        // A null or empty list, or a blank speaker_code, means no match is possible, so the method
        // returns false early.
        if (offlineSpeakers == null || offlineSpeakers.length <= 0 || StringUtils.isBlank(speaker_code)) {
            return false;
        }
        for (String speaker : offlineSpeakers) {
            // speaker_code is the receiver of equals and is known to be non-blank here, so null
            // elements in the array just do not match.
            if (speaker_code.equals(speaker)) {
                return true;
            }
        }
        return false;
    }

    public int realAnchorPriceSize() {
        // Null-safe count: 0 when the list was never built.
        return realAnchorPrices != null ? realAnchorPrices.size() : 0;
    }

    public int realPriceSize() {
        return realPrices != null ? realPrices.size() : 0;
    }

    @Override
    public String toString() {
        // Lists every field except default_pitch.
        return "Speaker{" +
                "speaker_no='" + speaker_no + '\'' +
                ", category_id='" + category_id + '\'' +
                ", speaker_name='" + speaker_name + '\'' +
                ", speaker_type=" + speaker_type +
                ", speaker_gender='" + speaker_gender + '\'' +
                ", img_url='" + img_url + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", mv_url='" + mv_url + '\'' +
                ", speaker_language='" + speaker_language + '\'' +
                ", speaker_style='" + speaker_style + '\'' +
                ", speaker_specialty='" + speaker_specialty + '\'' +
                ", default_rate='" + default_rate + '\'' +
                ", default_volume='" + default_volume + '\'' +
                ", speaker_desc='" + speaker_desc + '\'' +
                ", price_desc='" + price_desc + '\'' +
                ", used_times='" + used_times + '\'' +
                ", used_times_int=" + used_times_int +
                ", pop_level='" + pop_level + '\'' +
                ", labels=" + labels +
                ", ext_field='" + ext_field + '\'' +
                ", shop_mobile_url='" + shop_mobile_url + '\'' +
                ", shop_pc_url='" + shop_pc_url + '\'' +
                ", shop_product_id='" + shop_product_id + '\'' +
                ", speaker_code='" + speaker_code + '\'' +
                ", speaker_locked=" + speaker_locked +
                ", using_mode=" + using_mode +
                ", watermark=" + watermark +
                ", is_vip=" + is_vip +
                ", realPrices=" + realPrices +
                ", realAnchorPrices=" + realAnchorPrices +
                ", calc_real_amount='" + calc_real_amount + '\'' +
                ", calc_source_amount='" + calc_source_amount + '\'' +
                ", number_desc_info='" + number_desc_info + '\'' +
                ", hasRequest=" + hasRequest +
                '}';
    }

    // 价格列表中存在免费（实付金额不大于0）的价格即视为免费
    public boolean virSpeakerFree() {
        // realPriceSize guards against a null list before the loop. Example: amounts 500 and 0
        // return true on the second entry, while 500 and 300 return false. realAnchorPrices is
        // never checked.
        if (realPriceSize() > 0) {
            for (SpeakerPrice price : realPrices) {
                if (price.real_amount <= 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
