/* Stand-in for Fresco (image library), which is not present: what a controller listener learns of an image. */
package com.facebook.imagepipeline.image;

public interface ImageInfo {
	int getWidth();

	int getHeight();

	QualityInfo getQualityInfo();
}
