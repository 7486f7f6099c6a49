/*
 * A video price option for one quality level, with real and off-peak amounts.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 视频报价
 */
public class VideoPrice implements Serializable {

    public String id;
    /** 清晰度名称 */
    public String level_name;
    public String desc_info;
    /** 实际价格（分） */
    public int real_amount;
    /** 闲时价格（分） */
    public int discount_amount;

    public VideoPrice() {
    }
}
