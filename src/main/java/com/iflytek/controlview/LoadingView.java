/*
 * Spinner that draws mBubleNum dots spaced evenly on a ring, starting at the top, and moves the
 * brightest dot forward every 80 ms. The dots trailing the current one fade and shrink with their
 * distance from it. The frame loop starts when the view is attached and stops when it is detached.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：一圈小圆点依次高亮旋转
 */
public class LoadingView extends View {

    private static final int FRAME_INTERVAL = 80;
    private static final int DEFAULT_SIZE_DP = 40;

    private int mBubleNum = 8;
    private int current = 0;
    private Paint paint;

    /**
     * Posts itself again with no stop condition; only removeCallbacks in the detach handler ends
     * it.
     */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % mBubleNum;
            invalidate();
            postDelayed(this, FRAME_INTERVAL);
        }
    };

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * 设置圆点个数
     */
    public void setmBubleNum(int num) {
        mBubleNum = Math.max(1, num);
        // Counts below 1 become 1 so the modulo and divisions never see zero, and current is
        // wrapped below the new count.
        current = current % mBubleNum;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending frame so that repeated attaches never start two loops.
        removeCallbacks(animator);
        postDelayed(animator, FRAME_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The dot radius is a fifth of the half-size, and the ring sits one dot radius inside the
        // edge so full-size dots stay within the view.
        float dot = radius / 5;
        float ring = radius - dot;
        for (int i = 0; i < mBubleNum; i++) {
            double angle = 2 * Math.PI * i / mBubleNum - Math.PI / 2;
            // 当前点最亮，之后的点依次变暗
            int age = (current - i + mBubleNum) % mBubleNum;
            // With 8 dots: age 0 gives alpha 255 at full radius, age 4 gives 155 at 0.75 radius,
            // and age 7 gives 255 - 175 = 80 at 0.5625 radius.
            int alpha = 255 - age * 200 / mBubleNum;
            paint.setAlpha(alpha);
            float r = dot * (1f - 0.5f * age / mBubleNum);
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)), cy + (float) (ring * Math.sin(angle)), r, paint);
        }
    }
}
