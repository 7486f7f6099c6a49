/* Stand-in for Fresco (image library), which is not present: empty ProducerContextCallbacks. */
package com.facebook.imagepipeline.producers;

public class BaseProducerContextCallbacks implements ProducerContextCallbacks {
	@Override
	public void onCancellationRequested() {
	}
}
