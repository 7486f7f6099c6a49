/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.iflytek.uvoice.util;

import java.util.Collection;

public abstract class CollectionUtils {
	// 集合是否为空
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
