/*
 * Holds one channel placement item read from a fastjson object and maps the server's type pair to
 * a local homepage section code. The JSON constructor fills only the keys that are present.
 * getHomepageProgType combines prog_type with prog_type_sub. Neither constructor sets mType.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 数据结构-渠道节目投放
 */
public class Prog implements Serializable {

    /**
     * Local section codes returned by getHomepageProgType. They differ from the raw prog_type
     * values the server sends.
     */
    public static final int HOMEPAGE_PROGTYPE_BRANDWORKS = 0x01;    //首页-精品推荐-品牌宣传作品视频
    public static final int HOMEPAGE_PROGTYPE_AUDIOSAMPLE = 0x02;    //首页-精品推荐-试听样片
    public static final int HOMEPAGE_PROGTYPE_BANNER = 0x31;    //首页-Banner
    public static final int HOMEPAGE_PROGTYPE_SPEAKER = 0x41;    //首页-声库
    public static final int HOMEPAGE_PROGTYPE_CATEGORY = 0x51;    //首页-品类
    public static final int HOMEPAGE_PROGTYPE_VIDEOTEMPLATE = 0x11;    //首页-视频模板

    public String prog_id;
    public String prog_name;
    public int prog_type;   //投放类型
    public int prog_type_sub; //投放子类型，prog_type=0时使用
    public String ext_field; //扩展业务字段，JSON
    /**
     * Not read from JSON, so it stays 0 unless a caller assigns it.
     */
    public int mType;   //本地标识

    public Prog() {
    }

    public Prog(JSONObject json) {
        if (json.containsKey("prog_id")) {
            this.prog_id = json.getString("prog_id");
        }
        if (json.containsKey("prog_name")) {
            this.prog_name = json.getString("prog_name");
        }
        if (json.containsKey("prog_type")) {
            this.prog_type = NumberUtils.parseInt(json.getString("prog_type"));
        }
        if (json.containsKey("prog_type_sub")) {
            this.prog_type_sub = NumberUtils.parseInt(json.getString("prog_type_sub"));
        }
        if (json.containsKey("ext_field")) {
            this.ext_field = json.getString("ext_field");
        }
    }

    /**
     * The mapping is 3 to BANNER (0x31), 5 to CATEGORY (0x51), 4 to SPEAKER (0x41) and 1 to
     * VIDEOTEMPLATE (0x11). For type 0 the sub-type decides: 1 gives BRANDWORKS (0x01) and 2 gives
     * AUDIOSAMPLE (0x02). Every other pair returns -1; for example, type 0 with sub-type 3 gives
     * -1, and so does type 2.
     */
    public int getHomepageProgType() {
        int progType = -1;
        if (prog_type == 3) {
            progType = HOMEPAGE_PROGTYPE_BANNER;
        } else if (prog_type == 5) {
            progType = HOMEPAGE_PROGTYPE_CATEGORY;
        } else if (prog_type == 0) {
            if (prog_type_sub == 1) {
                progType = HOMEPAGE_PROGTYPE_BRANDWORKS;
            } else if (prog_type_sub == 2) {
                progType = HOMEPAGE_PROGTYPE_AUDIOSAMPLE;
            }
        } else if (prog_type == 4) {
            progType = HOMEPAGE_PROGTYPE_SPEAKER;
        } else if (prog_type == 1) {
                progType = HOMEPAGE_PROGTYPE_VIDEOTEMPLATE;
        }
        return progType;
    }

    /**
     * Never returns null; a missing name comes back as an empty string.
     */
    public String getProg_name() {
        return prog_name == null ? "" : prog_name;
    }

    @Override
    public String toString() {
        return "Prog{" +
                "prog_id='" + prog_id + '\'' +
                ", prog_name='" + prog_name + '\'' +
                ", prog_type=" + prog_type +
                ", prog_type_sub=" + prog_type_sub +
                ", ext_field='" + ext_field + '\'' +
                ", mType=" + mType +
                '}';
    }
}
