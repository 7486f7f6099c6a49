/*
 * Shows text whose content is rebuilt whenever the view's size changes: the last text passed to
 * setText is kept as the source, and onSizeChanged restores it and calls applyMode. applyMode then
 * appends segments from TextSegmentProvider in an order fixed by the mode, and adds an extra
 * segment when showNote is set. Starting each rebuild from the stored source keeps earlier
 * segments out of the result.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultiLineTextView extends TextView {

	/**
	 * Mode codes that select which provider segments applyMode appends; the codes from 4 to 14 add
	 * a footer, a note or both.
	 */
	private static final int LAYOUT_MODE_NONE = -1;
	private static final int LAYOUT_MODE_DATA = 1;
	private static final int LAYOUT_MODE_HEADER = 2;
	private static final int LAYOUT_MODE_EXCEPTION = 3;
	private static final int LAYOUT_MODE_NOTE = 4;
	private static final int LAYOUT_MODE_DATA_NOTE = 5;
	private static final int LAYOUT_MODE_HEADER_NOTE = 6;
	private static final int LAYOUT_MODE_EXCEPTION_NOTE = 7;
	private static final int LAYOUT_MODE_PD = 8;
	private static final int LAYOUT_MODE_DATA_PD = 9;
	private static final int LAYOUT_MODE_HEADER_PD = 10;
	private static final int LAYOUT_MODE_EXCEPTION_PD = 11;
	private static final int LAYOUT_MODE_NOTE_PD = 12;
	private static final int LAYOUT_MODE_DATA_NOTE_PD = 13;
	private static final int LAYOUT_MODE_HEADER_NOTE_PD = 14;

	private CharSequence text = "";
	private CharSequence srcText;
	/**
	 * Starts as NONE, which matches no case in applyMode, so only the showNote extra segment can
	 * be appended.
	 */
	private int mode = LAYOUT_MODE_NONE;
	private Context context;
	private boolean showNote = false;
	private boolean showExtra = false;

	public MultiLineTextView(Context context) {
		super(context);
		this.context = context;
	}

	public MultiLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MultiLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	private void appendHeader() {
		append(TextSegmentProvider.getInstance().getHeader(context));
	}

	/**
	 * Within a mode the order is body, then header (only when showExtra is set, and only in DATA
	 * and EXCEPTION modes), then footer, then note; for example, mode 13 with showExtra gives
	 * body, header, footer, note. A null mode returns before the showNote check.
	 */
	private void applyMode(Integer mode) {
		try {
			if (null == mode)
				return;
			switch (mode) {
			case LAYOUT_MODE_DATA:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				break;
			case LAYOUT_MODE_HEADER:
				appendBody();
				break;
			case LAYOUT_MODE_EXCEPTION:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				break;
			case LAYOUT_MODE_NOTE:
				appendFooter();
				break;
			case LAYOUT_MODE_DATA_NOTE:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				appendFooter();
				break;
			case LAYOUT_MODE_HEADER_NOTE:
				appendBody();
				appendFooter();
				break;
			case LAYOUT_MODE_EXCEPTION_NOTE:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				appendFooter();
				break;
			case LAYOUT_MODE_PD:
				appendNote();
				break;
			case LAYOUT_MODE_DATA_PD:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				appendNote();
				break;
			case LAYOUT_MODE_HEADER_PD:
				appendBody();
				appendNote();
				break;
			case LAYOUT_MODE_EXCEPTION_PD:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				appendNote();
				break;
			case LAYOUT_MODE_NOTE_PD:
				appendFooter();
				appendNote();
				break;
			case LAYOUT_MODE_DATA_NOTE_PD:
				appendBody();
				if (showExtra) {
					appendHeader();
				}
				appendFooter();
				appendNote();
				break;
			case LAYOUT_MODE_HEADER_NOTE_PD:
				appendBody();
				appendFooter();
				appendNote();
				break;
			}

			if (showNote) {
				appendExtra();
			}
		}catch (ArrayIndexOutOfBoundsException e){
			setText(text.toString().replaceAll("[ ]+",""));
		}
	}

	private void appendBody() {
		append(TextSegmentProvider.getInstance().getBody(context));
	}

	private void appendFooter() {
		append(TextSegmentProvider.getInstance().getFooter(context));
	}

	private void appendNote() {
		append(TextSegmentProvider.getInstance().getNote(context));
	}

	private void appendExtra() {
		append(TextSegmentProvider.getInstance().getExtra(context));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Recorded so onSizeChanged can restore the text without any appended segments.
		srcText = text;
		super.setText(text, type);
	}

	public String getSrcText() {
		// Returns an empty string when no text has been set.
		return null == srcText ? "" : srcText.toString();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no source text there is nothing to rebuild.
		if (null == srcText) {
			return;
		}
		if (w != oldw || oldh != h) {
			// Resetting to the source before applyMode keeps segments from stacking up on each
			// resize.
			setText(srcText);
			applyMode(mode);
		}
	}
}
