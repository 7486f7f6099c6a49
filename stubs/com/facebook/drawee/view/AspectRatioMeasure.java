/*
 * Stand-in for Fresco (image library), which is not present: its aspect-ratio measure utility. With a ratio
 * (width / height) and one dimension wrap_content or 0, it works that dimension out from the other.
 */
package com.facebook.drawee.view;

import android.view.View;
import android.view.ViewGroup;

public class AspectRatioMeasure {
	public static class Spec {
		public int width;
		public int height;
	}

	public static void updateMeasureSpec(Spec spec, float aspectRatio, ViewGroup.LayoutParams layoutParams,
			int widthPadding, int heightPadding) {
		if (aspectRatio <= 0 || layoutParams == null) {
			return;
		}
		if (shouldAdjust(layoutParams.height)) {
			int widthSpecSize = View.MeasureSpec.getSize(spec.width);
			int desiredHeight = (int) ((widthSpecSize - widthPadding) / aspectRatio + heightPadding);
			int resolvedHeight = View.resolveSize(desiredHeight, spec.height);
			spec.height = View.MeasureSpec.makeMeasureSpec(resolvedHeight, View.MeasureSpec.EXACTLY);
		} else if (shouldAdjust(layoutParams.width)) {
			int heightSpecSize = View.MeasureSpec.getSize(spec.height);
			int desiredWidth = (int) ((heightSpecSize - heightPadding) * aspectRatio + widthPadding);
			int resolvedWidth = View.resolveSize(desiredWidth, spec.width);
			spec.width = View.MeasureSpec.makeMeasureSpec(resolvedWidth, View.MeasureSpec.EXACTLY);
		}
	}

	private static boolean shouldAdjust(int layoutDimension) {
		return layoutDimension == 0 || layoutDimension == ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
