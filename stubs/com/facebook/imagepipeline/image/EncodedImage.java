/* Stand-in for Fresco (image library), which is not present: an encoded image (type only). */
package com.facebook.imagepipeline.image;

public class EncodedImage {
}
