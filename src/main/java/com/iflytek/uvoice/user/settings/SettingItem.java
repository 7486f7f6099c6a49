/*
 * A settings row: type and name come from the constructor; desc starts null.
 */
package com.iflytek.uvoice.user.settings;

/**
 * 设置列表中的一项
 */
public class SettingItem {
    public int type;
    public String name;
    public String desc;

    public SettingItem(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
