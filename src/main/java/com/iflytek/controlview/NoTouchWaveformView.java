/*
 * WaveformView variant that refuses every touch: onTouchEvent always returns false, so the base
 * class's touch handling never runs and the event goes back to the parent.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只显示、不响应触摸的波形
 */
public class NoTouchWaveformView extends WaveformView {

    public NoTouchWaveformView(Context context) {
        super(context);
    }

    public NoTouchWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchWaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
