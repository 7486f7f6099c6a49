/* Stand-in for Fresco (image library), which is not present: a decoded image (type only). */
package com.facebook.imagepipeline.image;

public abstract class CloseableImage implements ImageInfo {
}
