/*
 * Ring progress bar that shows progress out of max as a clockwise arc from the top over a faint
 * full track, with the truncated percentage centred as text. setMax and setProgress are
 * synchronized and repaint through postInvalidate, so they can be called from threads other than
 * the UI thread. Progress is always kept within 0 to max.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比
 */
public class RoundProgressBar extends View {

    private static final int DEFAULT_SIZE_DP = 60;

    private int max = 100;
    private int progress = 0;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private final RectF arcRect = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(0x33FFFFFF);
        progressPaint = new Paint(ringPaint);
        progressPaint.setColor(0xFFFFCC00);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public synchronized void setMax(int max) {
        // A max that is not positive is ignored, which keeps the divisor in onDraw above zero.
        if (max > 0) {
            this.max = max;
            // Lowering max below the current progress pulls progress down with it.
            if (progress > max) {
                progress = max;
            }
            postInvalidate();
        }
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The rectangle is inset by half the 4 dp stroke so the ring stays inside the centred
        // square.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        arcRect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(arcRect, 0, 360, false, ringPaint);
        canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);
        // Integer division truncates, so progress 2 of max 3 shows 66%.
        String text = (progress * 100 / max) + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs are vertically centred on the view.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
