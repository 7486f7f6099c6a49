/* Stand-in for Fresco (image library), which is not present: an image request (its source Uri and size). */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
	private final Uri mSourceUri;
	private final ResizeOptions mResizeOptions;

	ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
		mSourceUri = sourceUri;
		mResizeOptions = resizeOptions;
	}

	public static ImageRequest fromUri(Uri uri) {
		return uri == null ? null : new ImageRequest(uri, null);
	}

	public static ImageRequest fromUri(String uriString) {
		return (uriString == null || uriString.length() == 0) ? null : fromUri(Uri.parse(uriString));
	}

	public Uri getSourceUri() {
		return mSourceUri;
	}

	public ResizeOptions getResizeOptions() {
		return mResizeOptions;
	}
}
