/* Stand-in for Fresco (image library), which is not present: its scale types, mapped onto ImageView's. */
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
	public static final class ScaleType {
		public static final ScaleType FIT_XY = new ScaleType(ImageView.ScaleType.FIT_XY);

		private final ImageView.ScaleType mImageViewScaleType;

		private ScaleType(ImageView.ScaleType imageViewScaleType) {
			mImageViewScaleType = imageViewScaleType;
		}

		public ImageView.ScaleType toImageViewScaleType() {
			return mImageViewScaleType;
		}
	}
}
