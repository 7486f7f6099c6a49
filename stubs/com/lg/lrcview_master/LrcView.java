/*
 * Replacement for lrcview's LrcView (an outside lyric-view library, not in the tree), which the callers name
 * partly in obfuscated form: a(long, boolean, boolean) moves the highlight to the row playing at that time.
 * Draws the highlighted row in the middle and the others above and below it.
 */
package com.lg.lrcview_master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View {
	private List<LrcRow> mLrcRows = new ArrayList<LrcRow>();
	private int mHighlightRow;
	private int mScrollDuration;
	private boolean mTouchAble = true;
	private boolean mTextSizeChangeSmooth;
	private float mHighlightTextSize;
	private float mOtherTextSize;
	private int mHighlightColor = Color.RED;
	private int mOtherColor = Color.WHITE;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHighlightTextSize = sp(18);
		mOtherTextSize = sp(16);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float sp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	public void setLrcRows(List<LrcRow> lrcRows) {
		mLrcRows = lrcRows != null ? lrcRows : new ArrayList<LrcRow>();
		mHighlightRow = 0;
		invalidate();
	}

	public List<LrcRow> getLrcRows() {
		return mLrcRows;
	}

	/**
	 * Highlights the row playing at timeMs (the last row starting at or before it). The two flags the callers
	 * pass are accepted; the highlight moves at once either way.
	 */
	public void a(long timeMs, boolean flag1, boolean flag2) {
		int row = 0;
		for (int i = 0; i < mLrcRows.size(); i++) {
			if (mLrcRows.get(i).getTime() <= timeMs) {
				row = i;
			} else {
				break;
			}
		}
		if (row != mHighlightRow) {
			mHighlightRow = row;
			invalidate();
		}
	}

	public int getHighlightRow() {
		return mHighlightRow;
	}

	public void setDurationForLRCScroll(int duration) {
		mScrollDuration = duration;
	}

	public void setTouchAble(boolean touchAble) {
		mTouchAble = touchAble;
	}

	public void setTextSizeChangeSmooth(boolean smooth) {
		mTextSizeChangeSmooth = smooth;
	}

	public void setTextSizeForHightLightLrc(int size) {
		mHighlightTextSize = sp(size);
		invalidate();
	}

	public void setTextSizeForOtherLrc(int size) {
		mOtherTextSize = sp(size);
		invalidate();
	}

	public void setTextColorForHightLightLrc(int color) {
		mHighlightColor = color;
		invalidate();
	}

	public void setTextColorForOtherLrc(int color) {
		mOtherColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLrcRows.isEmpty()) {
			return;
		}
		float x = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float lineHeight = Math.max(mHighlightTextSize, mOtherTextSize) * 1.6f;
		for (int i = 0; i < mLrcRows.size(); i++) {
			float y = centerY + (i - mHighlightRow) * lineHeight;
			if (y < -lineHeight || y > getHeight() + lineHeight) {
				continue;
			}
			boolean highlight = i == mHighlightRow;
			mPaint.setTextSize(highlight ? mHighlightTextSize : mOtherTextSize);
			mPaint.setColor(highlight ? mHighlightColor : mOtherColor);
			canvas.drawText(mLrcRows.get(i).getContent(), x, y, mPaint);
		}
	}
}
