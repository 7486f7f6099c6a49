/*
 * Replacement for android.support.v4.util.LruCache (support library): the framework's android.util.LruCache.
 */
package android.support.v4.util;

/**
 * Unlike the support LruCache, which stands alone, this one is an android.util.LruCache too.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
	public LruCache(int maxSize) {
		super(maxSize);
	}
}
