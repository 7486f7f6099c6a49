/* Stand-in for Fresco (image library), which is not present: a producer's consumer (type only). */
package com.facebook.imagepipeline.producers;

public interface Consumer<T> {
}
