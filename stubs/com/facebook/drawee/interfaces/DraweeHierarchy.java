/* Stand-in for Fresco (image library), which is not present: what a DraweeView shows. */
package com.facebook.drawee.interfaces;

public interface DraweeHierarchy {
}
