/*
 * Holds a VIP membership record for one uid with its start_at and end_at values, exposed as public
 * fields and through getter and setter pairs; nothing here checks that start_at precedes end_at.
 */
package com.iflytek.domain.bean;

public class VipUser {
    public String uid;
    public long start_at;
    public long end_at;

    public VipUser() {
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public long getStart_at() {
        return start_at;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "VipUser{" +
                "uid='" + uid + '\'' +
                ", start_at=" + start_at +
                ", end_at=" + end_at +
                '}';
    }
}
