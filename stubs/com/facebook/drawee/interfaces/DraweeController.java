/* Stand-in for Fresco (image library), which is not present: a controller loads its image into a hierarchy. */
package com.facebook.drawee.interfaces;

public interface DraweeController {
	DraweeHierarchy getHierarchy();

	void setHierarchy(DraweeHierarchy hierarchy);
}
