/*
 * Replacement for android.support.v7.widget.GridLayoutManager (support library): the framework's own
 * com.android.internal.widget.GridLayoutManager under the support name.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the library's GridLayoutManager, this one is not a subclass of the support
 * LinearLayoutManager.
 */
public class GridLayoutManager extends com.android.internal.widget.GridLayoutManager {
	public GridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
