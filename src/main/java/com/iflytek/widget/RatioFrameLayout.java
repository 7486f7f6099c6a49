/*
 * FrameLayout that derives its free side from the other one, using an aspect ratio read from its
 * XML attributes. The constructors read the ratio. onMeasure then passes the parent's specs
 * through AspectRatioMeasure, which can replace one of them with an exact size, before FrameLayout
 * measures the children.
 */
package com.iflytek.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.drawee.view.AspectRatioMeasure;
import com.iflytek.uvoice.R;

public class RatioFrameLayout extends FrameLayout {

    /**
     * Reused on every measure pass to carry the specs into and out of AspectRatioMeasure.
     */
    private final AspectRatioMeasure.Spec ratioSpec = new AspectRatioMeasure.Spec();

    /**
     * Width divided by height. A value of 0 (the default, and what the one-argument constructor
     * leaves) makes AspectRatioMeasure leave the specs as they are.
     */
    private float ratio = 0f;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    @SuppressLint("NewApi")
    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout, defStyleAttr, defStyleRes);
            // Reads the first attribute of the RatioFrameLayout styleable, defaulting to 0.
            ratio = a.getFloat(0, 0f);
        } finally {
            // A TypedArray must be recycled after use, and the finally block does so even if
            // reading throws.
            if (a != null)
                a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ratioSpec.width = widthMeasureSpec;
        ratioSpec.height = heightMeasureSpec;

        // When the layout height is wrap_content or 0, the height becomes (width - horizontal
        // padding) / ratio + vertical padding. So width 400, no padding and ratio 2 give an exact
        // height of 200.
        AspectRatioMeasure.updateMeasureSpec(ratioSpec, ratio, getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());
        super.onMeasure(ratioSpec.width, ratioSpec.height);
    }
}
