/* Stand-in for Fresco (image library), which is not present: an image's quality. */
package com.facebook.imagepipeline.image;

public interface QualityInfo {
	int getQuality();

	boolean isOfGoodEnoughQuality();

	boolean isOfFullQuality();
}
