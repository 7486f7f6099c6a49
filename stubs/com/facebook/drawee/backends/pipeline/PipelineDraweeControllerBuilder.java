/* Stand-in for Fresco (image library), which is not present: builds a PipelineDraweeController. */
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
	private Object mCallerContext;
	private ImageRequest mImageRequest;
	private ImageRequest mLowResImageRequest;
	private boolean mAutoPlayAnimations;
	private ControllerListener<? super ImageInfo> mControllerListener;
	private DraweeController mOldController;

	PipelineDraweeControllerBuilder() {
	}

	public PipelineDraweeControllerBuilder setCallerContext(Object callerContext) {
		mCallerContext = callerContext;
		return this;
	}

	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		mImageRequest = ImageRequest.fromUri(uri);
		return this;
	}

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
		mImageRequest = imageRequest;
		return this;
	}

	public PipelineDraweeControllerBuilder setLowResImageRequest(ImageRequest lowResImageRequest) {
		mLowResImageRequest = lowResImageRequest;
		return this;
	}

	public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
		mAutoPlayAnimations = autoPlayAnimations;
		return this;
	}

	public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
		mControllerListener = listener;
		return this;
	}

	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		mOldController = oldController;
		return this;
	}

	/**
	 * Always builds a new controller; the old controller and the auto-play setting are ignored.
	 * Fresco reuses the old controller when it can and starts animated images when auto-play is
	 * set.
	 */
	public PipelineDraweeController build() {
		return new PipelineDraweeController(mImageRequest, mLowResImageRequest, mControllerListener, mCallerContext);
	}
}
