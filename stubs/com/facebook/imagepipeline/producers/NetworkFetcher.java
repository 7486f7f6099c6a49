/*
 * Stand-in for Fresco (image library), which is not present: the network fetcher an app may register. The
 * stand-in pipeline does no network loading, so a registered fetcher is kept but not called.
 */
package com.facebook.imagepipeline.producers;

import com.facebook.imagepipeline.image.EncodedImage;

import java.io.IOException;
import java.io.InputStream;

public interface NetworkFetcher<FETCH_STATE extends FetchState> {
	interface Callback {
		void onResponse(InputStream response, int responseLength) throws IOException;

		void onFailure(Throwable throwable);

		void onCancellation();
	}

	FETCH_STATE createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext);

	void fetch(FETCH_STATE fetchState, Callback callback);
}
