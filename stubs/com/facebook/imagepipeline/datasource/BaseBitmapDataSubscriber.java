/* Stand-in for Fresco (image library), which is not present: a subscriber that wants a Bitmap. */
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Fresco closes the data source here; this does not.
 */
public abstract class BaseBitmapDataSubscriber implements DataSubscriber<CloseableReference<CloseableImage>> {
	@Override
	public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
		onFailureImpl(dataSource);
	}

	protected abstract void onNewResultImpl(Bitmap bitmap);

	protected abstract void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource);
}
