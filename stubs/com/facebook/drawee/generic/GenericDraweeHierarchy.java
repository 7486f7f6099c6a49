/*
 * Stand-in for Fresco (image library), which is not present: the hierarchy of a drawee view drives the
 * ImageView itself. It shows the loaded image, or the placeholder while there is none or the load failed,
 * and keeps the settings the callers set and read (scale type, fade duration, rounding).
 */
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class GenericDraweeHierarchy implements DraweeHierarchy {
	private final ImageView mView;
	private int mPlaceholderResId;
	private int mFadeDuration = 300;
	private RoundingParams mRoundingParams = new RoundingParams();
	private ScalingUtils.ScaleType mActualImageScaleType;
	private boolean mHasImage;

	public GenericDraweeHierarchy(ImageView view) {
		mView = view;
	}

	public ImageView getView() {
		return mView;
	}

	public void setImage(Drawable drawable, float progress, boolean immediate) {
		mHasImage = drawable != null;
		if (drawable != null) {
			mView.setImageDrawable(drawable);
		} else {
			showPlaceholder();
		}
	}

	public void setFailure(Throwable throwable) {
		mHasImage = false;
		showPlaceholder();
	}

	public void reset() {
		mHasImage = false;
		showPlaceholder();
	}

	private void showPlaceholder() {
		if (mPlaceholderResId != 0) {
			mView.setImageResource(mPlaceholderResId);
		} else {
			mView.setImageDrawable(null);
		}
	}

	public void setPlaceholderImage(int resourceId) {
		mPlaceholderResId = resourceId;
		if (!mHasImage) {
			showPlaceholder();
		}
	}

	public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
		mActualImageScaleType = scaleType;
		if (scaleType != null) {
			mView.setScaleType(scaleType.toImageViewScaleType());
		}
	}

	public ScalingUtils.ScaleType getActualImageScaleType() {
		return mActualImageScaleType;
	}

	public void setFadeDuration(int durationMs) {
		mFadeDuration = durationMs;
	}

	public int getFadeDuration() {
		return mFadeDuration;
	}

	public RoundingParams getRoundingParams() {
		return mRoundingParams;
	}

	public void setRoundingParams(RoundingParams roundingParams) {
		mRoundingParams = roundingParams;
	}
}
