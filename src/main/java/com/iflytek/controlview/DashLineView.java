/*
 * Draws one vertical dashed line from the view's top-left corner: each constructor builds the
 * stroke paint once through initPaint, and onDraw applies a fresh dash effect to that paint and
 * strokes a 1000-pixel path with it.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线View
 */
public class DashLineView extends View {

    private Paint paint;
    /**
     * Opaque ARGB color read only in initPaint, so changing this field after construction leaves
     * the built paint's color as it was.
     */
    private int color = 0xFFFFCC00;

    public DashLineView(Context context) {
        super(context);
        initPaint();

    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DashLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);//虚线的宽度
        paint.setColor(color);

        //设置抗锯齿和抗抖动
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();//直线路径
        path.moveTo(0, 0);//起始点
        path.lineTo(0, 1000);//终点
        // Intervals alternate drawn and gap lengths, 10 on and 4 off, a 14-pixel period, so the
        // 1000-pixel path holds about 71 dashes; phase 0 starts on a dash at the top.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{10, 4, 10, 4}, 0);//虚线，虚线组成部分长度 10,4
        paint.setPathEffect(pathEffect);
        canvas.drawPath(path, paint);//绘制直线
    }
}
