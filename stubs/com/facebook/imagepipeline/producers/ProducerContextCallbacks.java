/* Stand-in for Fresco (image library), which is not present: callbacks on a producer context. */
package com.facebook.imagepipeline.producers;

public interface ProducerContextCallbacks {
	void onCancellationRequested();
}
