/* Stand-in for Fresco (image library), which is not present: hears how a controller's image load ends. */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onIntermediateImageSet(String id, INFO imageInfo);

	void onFailure(String id, Throwable throwable);
}
