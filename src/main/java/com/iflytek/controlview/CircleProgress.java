/*
 * Ring progress view that, while running, polls a ProgressProvider every 100 ms and turns its
 * millisecond values into a clamped percentage. It draws a faint full track, then a clockwise arc
 * from twelve o'clock. startProgress sets the starting percent and schedules the refresher;
 * stopProgress and detaching from the window remove it. Reattaching posts it again if the view is
 * still running. With no provider, or a provider whose max is not positive, the last percentage
 * stays on screen.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环播放进度：开始后定时从 ProgressProvider 读取进度并重绘
 */
public class CircleProgress extends View {

    public interface ProgressProvider {
        int getCurProgressInMilli();

        int getMaxProgressInMilli();
    }

    private static final int REFRESH_INTERVAL = 100;
    private static final int DEFAULT_SIZE_DP = 30;

    private ProgressProvider provider;
    private Paint paint;
    private Paint trackPaint;
    private final RectF arcRect = new RectF();
    private boolean running = false;
    /** 当前进度，百分比 */
    private int progress = 0;

    /**
     * Posts itself again only while running, so clearing the flag ends the polling loop.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (running) {
                updateFromProvider();
                invalidate();
                postDelayed(this, REFRESH_INTERVAL);
            }
        }
    };

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFFCC00);
        trackPaint = new Paint(paint);
        trackPaint.setColor(0x33FFFFFF);
    }

    public void setProvider(ProgressProvider provider) {
        this.provider = provider;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * 从 progress(百分比)开始显示，并持续跟随 provider 的进度
     */
    public void startProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        running = true;
        // Removing any pending refresher first stops a repeated start from running two polling
        // loops at once.
        removeCallbacks(refresher);
        // The first refresh runs on a later message-loop pass and replaces the given percent once
        // the provider reports a positive max.
        post(refresher);
        invalidate();
    }

    public void stopProgress() {
        running = false;
        removeCallbacks(refresher);
    }

    private void updateFromProvider() {
        if (provider != null) {
            int max = provider.getMaxProgressInMilli();
            if (max > 0) {
                int cur = provider.getCurProgressInMilli();
                // The long multiply avoids int overflow on long durations; example: cur 45000 and
                // max 180000 give 4500000 / 180000 = 25 percent.
                progress = (int) Math.max(0, Math.min(100, cur * 100L / max));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(refresher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes polling that the detach handler removed, unless stopProgress was called in
        // between.
        if (running) {
            post(refresher);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 30 dp rounded to pixels; resolveSize lets an exact or smaller parent
        // measure spec override it.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The rectangle is inset by half the stroke so the ring stays inside the centred square; a
        // 100x60 view with a 4 px stroke gives left 22, top 2, right 78, bottom 58.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        arcRect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, the top, and sweeps 3.6 degrees per percent.
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, paint);
    }
}
