/*
 * Converts HTML to a Spanned in which each img tag's src is read as a drawable resource id. Every
 * resulting ImageSpan is then replaced by one that draws shifted vertically by the configured
 * offset. The offset is read during parseHtml, so setVerticalOffset must be called before parsing
 * to take effect.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * 解析带图片的 HTML 文本：&lt;img src='资源id'/&gt; 显示为本地图片，图片可整体上下偏移
 */
public class HtmlTextFormatter {

	private final Context context;
	private float verticalOffset;

	public HtmlTextFormatter(Context context) {
		this.context = context;
	}

	/**
	 * 图片相对文字基线的竖直偏移（像素）
	 */
	public void setVerticalOffset(float px) {
		this.verticalOffset = px;
	}

	public Spanned parseHtml(String html) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				Html.fromHtml(html, imageGetter, null));
		// Each span is swapped at the same start, end and flags, so the text layout is unchanged
		// and only the drawing position moves.
		ImageSpan[] spans = builder.getSpans(0, builder.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			int flags = builder.getSpanFlags(span);
			builder.removeSpan(span);
			builder.setSpan(new OffsetImageSpan(span.getDrawable(), verticalOffset), start, end, flags);
		}
		return builder;
	}

	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			try {
				// src must be a decimal resource id, surrounding spaces allowed. Non-numeric text
				// or an unknown id throws, and the getter returns null.
				Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source.trim()));
				// Bounds are set to the intrinsic size, because a drawable without bounds would
				// render at zero size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	};

	private static class OffsetImageSpan extends ImageSpan {
		private final float offset;

		OffsetImageSpan(Drawable drawable, float offset) {
			super(drawable, ImageSpan.ALIGN_BASELINE);
			this.offset = offset;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
				int top, int y, int bottom, Paint paint) {
			canvas.save();
			// A positive offset moves the image down. save and restore keep the translation from
			// affecting anything drawn afterwards.
			canvas.translate(0, offset);
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			canvas.restore();
		}
	}
}
