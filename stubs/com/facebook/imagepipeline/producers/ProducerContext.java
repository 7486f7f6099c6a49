/* Stand-in for Fresco (image library), which is not present: the context of one image fetch. */
package com.facebook.imagepipeline.producers;

import com.facebook.imagepipeline.request.ImageRequest;

public interface ProducerContext {
	ImageRequest getImageRequest();

	void addCallbacks(ProducerContextCallbacks callbacks);
}
