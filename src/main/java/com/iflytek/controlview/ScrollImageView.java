/*
 * Seek thumb that maps progress 0 to 100 onto a leftMargin between minLeftMargin and
 * maxLeftMargin. setProgress and the range setters place the thumb from the progress value.
 * Dragging works the other way, turning the finger's raw x offset into a margin and then into
 * progress. The listener gets onSeekChanged for programmatic updates and for drag updates, flagged
 * by fromUser, and gets onSeekEnd on release or cancel. isSeeking is true from ACTION_DOWN until
 * ACTION_UP or ACTION_CANCEL.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 可左右拖动的进度滑块：leftMargin 在 [minLeftMargin, maxLeftMargin] 内对应进度 0~100
 */
public class ScrollImageView extends ImageView {

    public interface OnSeekChangeListener {
        void onSeekEnd();

        void onSeekChanged(int progress, boolean fromUser);
    }

    private static final int MAX_PROGRESS = 100;

    private int minLeftMargin = 0;
    private int maxLeftMargin = 0;
    private int progress = 0;
    private boolean seeking = false;
    private float downRawX;
    private int downMargin;
    private OnSeekChangeListener listener;

    public ScrollImageView(Context context) {
        super(context);
    }

    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinLeftMargin(int minLeftMargin) {
        this.minLeftMargin = minLeftMargin;
        // Moves the thumb for the current progress; progress itself is unchanged and the listener
        // is not told.
        applyProgress();
    }

    public void setMaxLeftMargin(int maxLeftMargin) {
        this.maxLeftMargin = maxLeftMargin;
        applyProgress();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 是否正在拖动
     */
    public boolean isSeeking() {
        return seeking;
    }

    /**
     * 设置进度(0~100)
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        applyProgress();
        if (listener != null) {
            // Reported on every call, even when the value did not change.
            listener.onSeekChanged(this.progress, false);
        }
    }

    private void applyProgress() {
        int range = Math.max(0, maxLeftMargin - minLeftMargin);
        // With min 20, max 220 and progress 30 the margin is 20 + 200*30/100 = 80; when max is
        // below min the range is 0 and the thumb stays at min.
        setLeftMargin(minLeftMargin + range * progress / MAX_PROGRESS);
    }

    private void setLeftMargin(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            if (marginParams.leftMargin != margin) {
                marginParams.leftMargin = margin;
                setLayoutParams(marginParams);
            }
        }
    }

    private int getLeftMargin() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).leftMargin : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                seeking = true;
                // Uses raw screen x, so the offset is not affected by the view moving under the
                // finger.
                downRawX = event.getRawX();
                downMargin = getLeftMargin();
                // Stops ancestors from intercepting the rest of this drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int range = maxLeftMargin - minLeftMargin;
                // An empty or inverted range leaves the thumb still and avoids dividing by zero
                // below.
                if (range <= 0) {
                    return true;
                }
                int margin = Math.max(minLeftMargin, Math.min(maxLeftMargin, downMargin + (int) (event.getRawX() - downRawX)));
                setLeftMargin(margin);
                // With min 20, range 200 and margin 135, progress is 115*100/200 = 57; the
                // listener fires only when this truncated value changes.
                int newProgress = (margin - minLeftMargin) * MAX_PROGRESS / range;
                if (newProgress != progress) {
                    progress = newProgress;
                    if (listener != null) {
                        listener.onSeekChanged(progress, true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seeking = false;
                if (listener != null) {
                    // Called on cancel as well as on release, and no final progress value is
                    // passed.
                    listener.onSeekEnd();
                }
                return true;
        }
        // Other actions, such as secondary pointer down or up, fall through to ImageView's own
        // handling.
        return super.onTouchEvent(event);
    }
}
