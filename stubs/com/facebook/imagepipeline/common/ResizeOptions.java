/* Stand-in for Fresco (image library), which is not present: the size an image request asks for. */
package com.facebook.imagepipeline.common;

public class ResizeOptions {
	public final int width;
	public final int height;

	public ResizeOptions(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
