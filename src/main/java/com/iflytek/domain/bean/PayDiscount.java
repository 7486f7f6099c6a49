/*
 * Payment discount parsed from a JSON object: rate, time window, order amount, description,
 * source, type and payable amount. All of these are kept as strings except the source, which is
 * parsed to an int. getPay_amount returns the payable amount converted by PayOrder.getYuan rather
 * than the raw field.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 支付折扣
 *
 */
public class PayDiscount implements Serializable {

    // 基本信息
    public String discount;  //折扣率
    public String start_at;       // 折扣开始时间
    public String end_at;          // 折扣结束时间
    public String amount;       // 订单金额
    public String desc_info;              // 折扣描述
    public int discount_source;  // 折扣来源
    public String discount_type;           // 折扣类型
    public String pay_amount;       // 折扣后实际支付

    /**
     * Values compared against discount_source; an absent key leaves 0, which matches none of them.
     */
    public static final int SOURCE_ALIPAY = 1;    // 折扣来源支付宝
    public static final int SOURCE_WEIXIN = 2;    // 微信
    public static final int SOURCE_SHENGBI = 3;    // 声币


    public PayDiscount(JSONObject json){

        if(json.containsKey("discount"))
            discount = json.getString("discount");

        if(json.containsKey("start_at"))
            start_at = json.getString("start_at");

        if(json.containsKey("end_at"))
            end_at = json.getString("end_at");

        if(json.containsKey("amount"))
            amount = json.getString("amount");

        if(json.containsKey("desc_info"))
            desc_info = json.getString("desc_info");

        if(json.containsKey("discount_source"))
            discount_source = NumberUtils.parseInt(json.getString("discount_source"));

        if(json.containsKey("discount_type"))
            discount_type = json.getString("discount_type");

        if(json.containsKey("pay_amount"))
            pay_amount = json.getString("pay_amount");
    }

    /**
     * Passes the raw pay_amount through PayOrder.getYuan, so its result can differ from the public
     * field of the same name.
     */
    public String getPay_amount(){
        return PayOrder.getYuan(pay_amount);
    }
}
