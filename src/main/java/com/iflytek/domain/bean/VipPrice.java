/*
 * Carries one VIP purchase option as plain serialisable data: duration and bonus time with their
 * descriptions, a source and a real amount, a sort key, a status, and creation and update times.
 * Fields are public and also reachable through getter and setter pairs; id is the only field
 * without a pair. Nothing here computes or validates, so the values are exactly what the caller or
 * a deserialiser sets.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class VipPrice implements Serializable {

    public int vip_time;//vip开通时长
    public String vip_desc;//vip开通说明
    public int send_time;//赠送时间
    public String send_desc;//赠送时间说明
    public int source_amount;//价格
    public int real_amount;//真实价格
    public long create_at;//数据创建时间
    public long update_at;//数据更新时间
    public int sort;//排序
    /**
     * Printed as status in toString, while the accessors keep the status_at name.
     */
    public int status_at;
    public String id;

    /**
     * Leaves every number at 0 and every string null.
     */
    public VipPrice() {
    }

    public int getVip_time() {
        return vip_time;
    }

    public void setVip_time(int vip_time) {
        this.vip_time = vip_time;
    }

    public String getVip_desc() {
        return vip_desc;
    }

    public void setVip_desc(String vip_desc) {
        this.vip_desc = vip_desc;
    }

    public int getSend_time() {
        return send_time;
    }

    public void setSend_time(int send_time) {
        this.send_time = send_time;
    }

    public String getSend_desc() {
        return send_desc;
    }

    public void setSend_desc(String send_desc) {
        this.send_desc = send_desc;
    }

    public int getSource_amount() {
        return source_amount;
    }

    public void setSource_amount(int source_amount) {
        this.source_amount = source_amount;
    }

    public int getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(int real_amount) {
        this.real_amount = real_amount;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStatus_at() {
        return status_at;
    }

    public void setStatus_at(int status_at) {
        this.status_at = status_at;
    }

    @Override
    public String toString() {
        // Omits id, so two options that differ only in id print the same.
        return "VipPrice{" +
                "vip_time=" + vip_time +
                ", vip_desc='" + vip_desc + '\'' +
                ", send_time=" + send_time +
                ", send_desc='" + send_desc + '\'' +
                ", source_amount=" + source_amount +
                ", real_amount=" + real_amount +
                ", sort=" + sort +
                ", create_at=" + create_at +
                ", update_at=" + update_at +
                ", status=" + status_at +
                '}';
    }
}
