/*
 * Holds one payment order read from a fastjson object and turns its fen amounts into yuan text for
 * display. The constructor copies only the keys that are present, so a missing key leaves null for
 * strings and 0 for numbers. Most numeric keys are read as strings and converted with NumberUtils.
 * The static getYuan helpers do the fen-to-yuan formatting for the amount getters here and for
 * RechargeOrder. paySuccess reads the same order_status the constructor filled.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 支付订单数据结构
 */
public class PayOrder implements Serializable {

    /**
     * Codes stored in pay_type, numbered 1 to 4, so a pay_type of 0 matches none of them.
     */
    public static final int PAYTYPE_ALIPAY = 1; //支付宝
    public static final int PAYTYPE_WXPAY = 2; //微信
    public static final int PAYTYPE_SHENGBI = 3; //声币支付
    public static final int PAYTYPE_FREE = 4; //免费生成

    /**
     * Codes stored in order_status. Because an absent key leaves 0, an order without a status
     * reads as ORDERSTATUS_ORDER.
     */
    public static final int ORDERSTATUS_ORDER = 0;    // 下单
    public static final int ORDERSTATUS_SUCCESS = 1;  // 成功
    public static final int ORDERSTATUS_CANCEL = 2;   // 取消
    public static final int ORDERSTATUS_LOCK = 3;   // 锁定

    /**
     * 订单ID
     */
    public String id;
    public String sn; //合作方订单SN
    /**
     * 生成音/视频名称
     */
    public String order_name;
    public String user_id;
    public String works_id;

    /**
     * 实付金额（分）
     */
    public int real_amount;
    /**
     * 原价（分）
     */
    public int source_amount;
    /**
     * 最终支付金额（分）
     */
    public int pay_amount;
    /**
     * 字数
     */
    public int total_words;
    /**
     * 订单编号
     */
    public String order_no;
    /**
     * 订单状态 0-下单；1-成功; 2-取消; 3-锁定
     */
    public int order_status;
    /**
     * 支付类型 1-支付宝 2-微信 3-声币 4-免费生成
     */
    public int pay_type;
    /**
     * 作品类型
     */
    public int works_type;
    /**
     * 生成类型
     */
    public String gen_type;
    /**
     * 三方支付流水号
     */
    public String pay_no;
    /**
     * 来源
     */
    public String source_type;
    /**
     * 创建时间
     */
    public String create_at;
    /**
     * 支付完成时间
     */
    public long pay_time;
    public int is_ring; //是否为铃音计费
    public int scene_real_amount; //场景实付计费（分）
    public int scene_source_amount; //场景原始价格（分）
    public int scene_no; //场景编号

    /**
     * Each assignment is guarded by containsKey, so an empty object yields an order with every
     * string null and every number 0.
     */
    public PayOrder(JSONObject json) {
        if (json.containsKey("id")) {
            this.id = json.getString("id");
        }
        if (json.containsKey("sn")) {
            this.sn = json.getString("sn");
        }
        if (json.containsKey("order_name")) {
            this.order_name = json.getString("order_name");
        }
        if (json.containsKey("user_id")) {
            this.user_id = json.getString("user_id");
        }
        if (json.containsKey("works_id")) {
            this.works_id = json.getString("works_id");
        }
        // Amounts are fetched as their string form and parsed, so the JSON may hold them as
        // numbers or as numeric strings; they stay in fen.
        if (json.containsKey("real_amount")) {
            this.real_amount = NumberUtils.parseInt(json.getString("real_amount"));
        }
        if (json.containsKey("source_amount")) {
            this.source_amount = NumberUtils.parseInt(json.getString("source_amount"));
        }
        if (json.containsKey("pay_amount")) {
            this.pay_amount = NumberUtils.parseInt(json.getString("pay_amount"));
        }
        if (json.containsKey("total_words")) {
            this.total_words = NumberUtils.parseInt(json.getString("total_words"));
        }
        if (json.containsKey("order_no")) {
            this.order_no = json.getString("order_no");
        }
        if (json.containsKey("order_status")) {
            this.order_status = NumberUtils.parseInt(json.getString("order_status"));
        }
        if (json.containsKey("pay_type")) {
            this.pay_type = NumberUtils.parseInt(json.getString("pay_type"));
        }
        // works_type is the one int field read with getInteger instead of being parsed from its
        // string form.
        if (json.containsKey("works_type")) {
            this.works_type = json.getInteger("works_type");
        }
        if (json.containsKey("gen_type")) {
            this.gen_type = json.getString("gen_type");
        }
        if (json.containsKey("pay_no")) {
            this.pay_no = json.getString("pay_no");
        }
        if (json.containsKey("source_type")) {
            this.source_type = json.getString("source_type");
        }
        if (json.containsKey("create_at")) {
            this.create_at = json.getString("create_at");
        }
        // pay_time is parsed as a long and stays 0 when the key is absent.
        if (json.containsKey("pay_time")) {
            this.pay_time = NumberUtils.parseLong(json.getString("pay_time"));
        }
        if (json.containsKey("is_ring")) {
            this.is_ring = NumberUtils.parseInt(json.getString("is_ring"));
        }
        if (json.containsKey("scene_real_amount")) {
            this.scene_real_amount = NumberUtils.parseInt(json.getString("scene_real_amount"));
        }
        if (json.containsKey("scene_source_amount")) {
            this.scene_source_amount = NumberUtils.parseInt(json.getString("scene_source_amount"));
        }
        if (json.containsKey("scene_no")) {
            this.scene_no = NumberUtils.parseInt(json.getString("scene_no"));
        }
    }

    /**
     * Divides by 100.0 and drops a trailing ".0". For example, 1500 gives "15.0" and then "15",
     * 1550 gives "15.5" with no second decimal, and 1 gives "0.01". Results of 10,000,000 yuan or
     * more come from Double.toString in exponent form, such as "1.0E7", and keep their ".0".
     */
    public static String getYuan(int i) {
        String f = String.valueOf(i / 100.0);
        if (f.endsWith(".0")) {
            f = f.substring(0, f.length() - 2);
        }
        return f;
    }

    /**
     * Returns null for a null input; otherwise the text is parsed to fen and formatted by
     * getYuan(int). RechargeOrder.getPayAmount relies on this overload for its string amounts.
     */
    public static String getYuan(String i) {
        if (i != null) {
            return getYuan(NumberUtils.parseInt(i));
        }
        return null;
    }

    public int getIsRing() {
        return is_ring;
    }

    /**
     * The amount getters return yuan strings rather than the stored fen ints, so 1250 in
     * pay_amount comes back as "12.5".
     */
    public String getPay_amount() {
        return getYuan(pay_amount);
    }

    public String getReal_amount() {
        return getYuan(real_amount);
    }

    public String getScene_real_amount() {
        return getYuan(scene_real_amount);
    }

    public String getScene_source_amount() {
        return getYuan(scene_source_amount);
    }

    public String getSource_amount() {
        return getYuan(source_amount);
    }

    /**
     * True only for status 1. Placed, cancelled and locked orders all return false.
     */
    public boolean paySuccess() {
        return ORDERSTATUS_SUCCESS == order_status;
    }

    /**
     * Prints the raw fen values, not the yuan text returned by the getters.
     */
    @Override
    public String toString() {
        return "PayOrder{" +
                "id='" + id + '\'' +
                ", sn='" + sn + '\'' +
                ", order_name='" + order_name + '\'' +
                ", user_id='" + user_id + '\'' +
                ", works_id='" + works_id + '\'' +
                ", real_amount=" + real_amount +
                ", source_amount=" + source_amount +
                ", pay_amount=" + pay_amount +
                ", total_words=" + total_words +
                ", order_no='" + order_no + '\'' +
                ", order_status=" + order_status +
                ", pay_type=" + pay_type +
                ", works_type=" + works_type +
                ", gen_type='" + gen_type + '\'' +
                ", pay_no='" + pay_no + '\'' +
                ", source_type='" + source_type + '\'' +
                ", create_at='" + create_at + '\'' +
                ", pay_time=" + pay_time +
                ", is_ring=" + is_ring +
                ", scene_real_amount=" + scene_real_amount +
                ", scene_source_amount=" + scene_source_amount +
                ", scene_no=" + scene_no +
                '}';
    }
}
