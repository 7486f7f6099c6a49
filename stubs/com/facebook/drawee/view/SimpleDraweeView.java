/*
 * Stand-in for Fresco (image library), which is not present: setImageURI builds a controller for the Uri, as
 * Fresco's SimpleDraweeView does. Local images (res:///<id>, res://<package>/<id>, file paths) are shown;
 * network images are not loaded and the placeholder stays.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;

public class SimpleDraweeView extends GenericDraweeView {
	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(Uri uri) {
		setImageURI(uri, null);
	}

	public void setImageURI(String uriString) {
		setImageURI(uriString != null ? Uri.parse(uriString) : null);
	}

	public void setImageURI(Uri uri, Object callerContext) {
		setController(Fresco.newDraweeControllerBuilder()
				.setCallerContext(callerContext)
				.setUri(uri)
				.setOldController(getController())
				.build());
	}
}
