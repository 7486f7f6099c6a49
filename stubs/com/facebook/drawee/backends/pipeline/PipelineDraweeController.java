/*
 * Stand-in for Fresco (image library), which is not present: when given a hierarchy, the controller shows its
 * image there and tells its listener. Local images (res:///<id>, res://<package>/<id>, file:// and plain paths)
 * are decoded at once; network Uris are not loaded (onFailure, placeholder stays).
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PipelineDraweeController implements DraweeController {
	private static final AtomicInteger sIds = new AtomicInteger();

	private final String mId;
	private final ImageRequest mImageRequest;
	/**
	 * Kept but never loaded or shown; Fresco shows the low-resolution image until the full one
	 * arrives.
	 */
	private final ImageRequest mLowResImageRequest;
	private final ControllerListener<? super ImageInfo> mControllerListener;
	private final Object mCallerContext;
	private DraweeHierarchy mHierarchy;

	PipelineDraweeController(ImageRequest imageRequest, ImageRequest lowResImageRequest,
			ControllerListener<? super ImageInfo> listener, Object callerContext) {
		mId = "controller_" + sIds.incrementAndGet();
		mImageRequest = imageRequest;
		mLowResImageRequest = lowResImageRequest;
		mControllerListener = listener;
		mCallerContext = callerContext;
	}

	public Uri getUri() {
		return mImageRequest != null ? mImageRequest.getSourceUri() : null;
	}

	@Override
	public DraweeHierarchy getHierarchy() {
		return mHierarchy;
	}

	/**
	 * Loading starts here, decoding synchronously on the calling thread. In Fresco, setting the
	 * hierarchy only stores it; the request is submitted when the view attaches, and images are
	 * decoded off the main thread.
	 */
	@Override
	public void setHierarchy(DraweeHierarchy hierarchy) {
		mHierarchy = hierarchy;
		if (hierarchy instanceof GenericDraweeHierarchy) {
			load((GenericDraweeHierarchy) hierarchy);
		}
	}

	/**
	 * Fresco first calls the listener's onSubmit; this stub calls only onFailure or
	 * onFinalImageSet, and passes null where Fresco passes an Animatable for animated images.
	 */
	private void load(GenericDraweeHierarchy hierarchy) {
		Uri uri = getUri();
		if (uri == null) {
			hierarchy.reset();
			return;
		}
		Drawable drawable;
		try {
			drawable = decode(hierarchy.getView().getContext(), uri);
		} catch (Exception e) {
			hierarchy.setFailure(e);
			if (mControllerListener != null) {
				mControllerListener.onFailure(mId, e);
			}
			return;
		}
		hierarchy.setImage(drawable, 1f, true);
		if (mControllerListener != null) {
			mControllerListener.onFinalImageSet(mId, new DrawableImageInfo(drawable), null);
		}
	}

	private static Drawable decode(Context context, Uri uri) throws IOException {
		String scheme = uri.getScheme();
		if ("res".equals(scheme)) {
			int resId = Integer.parseInt(uri.getLastPathSegment());
			return context.getResources().getDrawable(resId, context.getTheme());
		}
		if (scheme == null || "file".equals(scheme)) {
			String path = uri.getPath();
			Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
			if (bitmap == null) {
				throw new FileNotFoundException("Cannot decode image file " + path);
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		throw new IOException("No network image loading: " + uri);
	}

	private static final class DrawableImageInfo implements ImageInfo, QualityInfo {
		private final Drawable mDrawable;

		DrawableImageInfo(Drawable drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getWidth() {
			return mDrawable.getIntrinsicWidth();
		}

		@Override
		public int getHeight() {
			return mDrawable.getIntrinsicHeight();
		}

		@Override
		public QualityInfo getQualityInfo() {
			return this;
		}

		@Override
		public int getQuality() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isOfGoodEnoughQuality() {
			return true;
		}

		@Override
		public boolean isOfFullQuality() {
			return true;
		}
	}
}
