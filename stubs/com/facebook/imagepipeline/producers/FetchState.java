/* Stand-in for Fresco (image library), which is not present: the state of one network fetch. */
package com.facebook.imagepipeline.producers;

import android.net.Uri;

import com.facebook.imagepipeline.image.EncodedImage;

public class FetchState {
	private final Consumer<EncodedImage> mConsumer;
	private final ProducerContext mContext;

	public FetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
		mConsumer = consumer;
		mContext = context;
	}

	public Consumer<EncodedImage> getConsumer() {
		return mConsumer;
	}

	public ProducerContext getContext() {
		return mContext;
	}

	public Uri getUri() {
		return mContext.getImageRequest().getSourceUri();
	}
}
