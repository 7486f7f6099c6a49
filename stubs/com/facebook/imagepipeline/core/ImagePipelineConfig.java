/* Stand-in for Fresco (image library), which is not present: the pipeline configuration (kept, not used). */
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.producers.NetworkFetcher;

public class ImagePipelineConfig {
	private final Context mContext;
	private final NetworkFetcher mNetworkFetcher;
	private final Supplier<MemoryCacheParams> mBitmapMemoryCacheParamsSupplier;

	private ImagePipelineConfig(Builder builder) {
		mContext = builder.mContext;
		mNetworkFetcher = builder.mNetworkFetcher;
		mBitmapMemoryCacheParamsSupplier = builder.mBitmapMemoryCacheParamsSupplier;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public Context getContext() {
		return mContext;
	}

	public static class Builder {
		private final Context mContext;
		private NetworkFetcher mNetworkFetcher;
		private Supplier<MemoryCacheParams> mBitmapMemoryCacheParamsSupplier;

		private Builder(Context context) {
			mContext = context;
		}

		/**
		 * Fresco's pipeline loads network images through the fetcher set here; this stub only
		 * stores it and offers no getter for it, so the fetcher is never called.
		 */
		public Builder setNetworkFetcher(NetworkFetcher networkFetcher) {
			mNetworkFetcher = networkFetcher;
			return this;
		}

		public Builder setBitmapMemoryCacheParamsSupplier(Supplier<MemoryCacheParams> supplier) {
			mBitmapMemoryCacheParamsSupplier = supplier;
			return this;
		}

		public ImagePipelineConfig build() {
			return new ImagePipelineConfig(this);
		}
	}
}
