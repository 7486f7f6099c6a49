/* Stand-in for Fresco (image library), which is not present: its Supplier interface. */
package com.facebook.common.internal;

public interface Supplier<T> {
	T get();
}
