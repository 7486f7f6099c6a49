/*
 * One entry of a share panel: an id, an icon resource and a display name, set by the constructor.
 */
package com.iflytek.uvoice.share;

/**
 * 分享面板中的一项（平台）
 */
public class ShareItem {
    public int id;
    public int iconResId;
    public String name;

    public ShareItem(int id, int iconResId, String name) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
    }
}
