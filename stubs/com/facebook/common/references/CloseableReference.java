/* Stand-in for Fresco (image library), which is not present: the reference type its data sources carry. */
package com.facebook.common.references;

public final class CloseableReference<T> {
	private CloseableReference() {
	}
}
