/* Stand-in for Fresco (image library), which is not present: base class of network fetchers. */
package com.facebook.imagepipeline.producers;

public abstract class BaseNetworkFetcher<FETCH_STATE extends FetchState> implements NetworkFetcher<FETCH_STATE> {
}
