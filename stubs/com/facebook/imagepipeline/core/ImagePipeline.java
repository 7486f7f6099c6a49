/*
 * Stand-in for Fresco (image library), which is not present: an image pipeline that loads nothing from the
 * network; every fetch fails (no network loading in the stand-in).
 */
package com.facebook.imagepipeline.core;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.util.concurrent.Executor;

public class ImagePipeline {
	/**
	 * Empty, since this stub holds no caches; in Fresco this clears the memory and disk caches.
	 */
	public void clearCaches() {
	}

	public DataSource<Void> prefetchToDiskCache(ImageRequest imageRequest, Object callerContext) {
		return new FailedDataSource<Void>(imageRequest);
	}

	public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest imageRequest,
			Object callerContext) {
		return new FailedDataSource<CloseableReference<CloseableImage>>(imageRequest);
	}

	private static final class FailedDataSource<T> implements DataSource<T> {
		private final Throwable mFailure;

		FailedDataSource(ImageRequest request) {
			mFailure = new IOException("No network image loading: "
					+ (request != null ? request.getSourceUri() : null));
		}

		@Override
		public void subscribe(final DataSubscriber<T> dataSubscriber, Executor executor) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					dataSubscriber.onFailure(FailedDataSource.this);
				}
			});
		}

		@Override
		public Throwable getFailureCause() {
			return mFailure;
		}
	}
}
