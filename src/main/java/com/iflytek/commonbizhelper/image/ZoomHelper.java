/*
 * Shows a full-size image over a parent by enlarging a zoom view from the on-screen area of a
 * small source view, and shrinks it back when the zoom view is tapped. showZoom stores the parent,
 * source and zoom views, loads the images and starts the enlarge animation. hideZoom reuses those
 * stored views to play the reverse animation. createAnimation scales between the source's
 * rectangle and the parent's rectangle, and falls back to a fade when that mapping cannot be
 * computed.
 */
package com.iflytek.commonbizhelper.image;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片放大预览：从小图位置放大到全屏显示大图，点击后缩回
 */
public class ZoomHelper {

    private static final int DURATION = 300;

    /**
     * Set by the latest successful showZoom and read by hideZoom and createAnimation, so the
     * shrink targets the same source view.
     */
    private ViewGroup parent;
    private View fromView;
    private SimpleDraweeView zoomView;

    public void showZoom(ViewGroup parent, View fromView, SimpleDraweeView zoomView, String thumbUrl, String imageUrl) {
        showZoom(parent, fromView, zoomView, thumbUrl, imageUrl, true);
    }

    public void showZoom(ViewGroup parent, View fromView, SimpleDraweeView zoomView, String thumbUrl, String imageUrl, boolean animate) {
        // With no parent or zoom view nothing is stored, so the views from an earlier zoom stay in
        // place.
        if (parent == null || zoomView == null) {
            return;
        }
        this.parent = parent;
        this.fromView = fromView;
        this.zoomView = zoomView;

        ImageLoader.loadThumbnail(zoomView, thumbUrl, imageUrl);
        zoomView.setVisibility(View.VISIBLE);
        zoomView.bringToFront();
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideZoom();
            }
        });
        if (animate) {
            zoomView.startAnimation(createAnimation(true));
        }
    }

    /**
     * 放大视图的可见状态，View.VISIBLE 表示正在显示
     */
    public int getVisibility() {
        // Returns GONE until a successful showZoom has stored a zoom view.
        return zoomView == null ? View.GONE : zoomView.getVisibility();
    }

    public void hideZoom() {
        // Hiding before any show, or hiding twice, does nothing.
        if (zoomView == null || zoomView.getVisibility() != View.VISIBLE) {
            return;
        }
        // 隐藏后动画仍会绘制完成
        zoomView.startAnimation(createAnimation(false));
        zoomView.setVisibility(View.GONE);
    }

    /**
     * 小图区域与全屏区域之间的缩放动画；取不到小图位置时用淡入淡出
     */
    private Animation createAnimation(boolean zoomIn) {
        Animation animation = null;
        Rect fromRect = new Rect();
        Rect parentRect = new Rect();
        if (fromView != null && fromView.getGlobalVisibleRect(fromRect)
                && parent.getGlobalVisibleRect(parentRect)
                && parentRect.width() > 0 && parentRect.height() > 0) {
            float sx = fromRect.width() / (float) parentRect.width();
            float sy = fromRect.height() / (float) parentRect.height();
            // Scales only when the source is smaller than the parent on both axes; this also keeps
            // 1 - sx and 1 - sy away from zero in the pivot division.
            if (sx < 0.99f && sy < 0.99f) {
                // 缩放中心：使全屏区域缩放 sx/sy 后正好落在小图区域
                float px = (fromRect.left - parentRect.left) / (1 - sx);
                // Example: parent at (0,0) sized 1000x2000 and source at (100,400) sized 200x400
                // give sx = sy = 0.2, px = 100/0.8 = 125 and py = 400/0.8 = 500; scaling by 0.2
                // about (125,500) moves the parent corner to (100,400).
                float py = (fromRect.top - parentRect.top) / (1 - sy);
                if (zoomIn) {
                    animation = new ScaleAnimation(sx, 1f, sy, 1f, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py);
                } else {
                    animation = new ScaleAnimation(1f, sx, 1f, sy, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py);
                }
            }
        }
        if (animation == null) {
            // Fallback when the source view is null or not visible, the parent has no visible
            // area, or the source is not smaller than the parent.
            animation = zoomIn ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(DURATION);
        return animation;
    }
}
