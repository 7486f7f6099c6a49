/*
 * Plain data holder for one payment option: its type code, display name, icon resource and the
 * discount shown for it, all set in the constructor.
 */
package com.iflytek.uvoice.create.pay;

import com.iflytek.domain.bean.PayDiscount;

/**
 * 支付方式
 */
public class PayPlatform {
    /**
     * 支付类型：1 声币，2 支付宝，3 微信
     */
    public String type;
    public String name;
    public int iconRes;
    /**
     * 该支付方式的优惠信息
     */
    public PayDiscount discount;

    public PayPlatform(String type, String name, int iconRes, PayDiscount discount) {
        this.type = type;
        this.name = name;
        this.iconRes = iconRes;
        this.discount = discount;
    }
}
