/*
 * Text view that measures at its starting size and, if the text wraps, measures again one pixel
 * smaller at a time until the text fits on one line or the size reaches 1 px. Any text change
 * requests a layout, which repeats the search.
 */
package com.iflytek.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 当文本超过一行时逐步缩小字号，直到单行显示。
 */
public class AutoReSizeTextView extends AppCompatTextView {
    /**
     * TextView 默认字号大小
     */
    private int defaultTextSize = (int) getTextSize();

    public AutoReSizeTextView(Context context) {
        this(context, null);
        // getTextSize is in pixels and the int cast drops the fraction, so 14.7 px is stored as
        // 14.
        defaultTextSize = (int) getTextSize();
    }

    public AutoReSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        defaultTextSize = (int) getTextSize();
    }

    public AutoReSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyTextSize() {
        // Applies the stored size in pixels, the unit getTextSize reported it in.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextSize();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Resetting to the starting size first lets shorter text grow back instead of keeping a
        // size shrunk for earlier text.
        applyTextSize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int lineCount = getLineCount();
        int tSize = defaultTextSize;
        // Example: a 30 px start that wraps is tried again at 30, then 29, 28 and so on. Each pass
        // calls super.onMeasure so getLineCount reflects the new size, and the first one-line
        // result ends the loop.
        while (lineCount > 1 && tSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            lineCount = getLineCount();
            tSize--;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Requests a new layout so onMeasure repeats the shrink search for the new text.
        requestLayout();
    }

}
