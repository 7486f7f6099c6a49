/*
 * An abstract RecyclerView item decoration that only declares DrawableProvider, the callback that
 * supplies the divider drawable for each position.
 */
package com.iflytek.controlview.divider;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

/**
 * 列表分隔线：每个位置的分隔线图片由 DrawableProvider 提供
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface DrawableProvider {
        Drawable drawableProvider(int position, RecyclerView parent);
    }
}
