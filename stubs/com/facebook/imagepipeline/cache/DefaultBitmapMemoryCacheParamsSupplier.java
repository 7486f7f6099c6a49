/* Stand-in for Fresco (image library), which is not present: default memory cache sizes from the memory class. */
package com.facebook.imagepipeline.cache;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;

public class DefaultBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
	private static final int MAX_CACHE_ENTRIES = 256;
	private final ActivityManager mActivityManager;

	public DefaultBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
		mActivityManager = activityManager;
	}

	@Override
	public MemoryCacheParams get() {
		return new MemoryCacheParams(getMaxCacheSize(), MAX_CACHE_ENTRIES, Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MAX_VALUE);
	}

	private int getMaxCacheSize() {
		int maxMemory = (int) Math.min(mActivityManager.getMemoryClass() * 1024L * 1024L, Integer.MAX_VALUE);
		if (maxMemory < 32 * 1024 * 1024) {
			return 4 * 1024 * 1024;
		} else if (maxMemory < 64 * 1024 * 1024) {
			return 6 * 1024 * 1024;
		}
		return maxMemory / 4;
	}
}
