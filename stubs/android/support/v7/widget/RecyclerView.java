/*
 * Replacement for android.support.v7.widget.RecyclerView (support library): the framework's own
 * com.android.internal.widget.RecyclerView under the support name. Its nested types (Adapter, ViewHolder, State,
 * RecycledViewPool, LayoutManager, ...) are inherited; OnScrollListener and ItemDecoration are declared again so
 * that their callbacks take this RecyclerView type.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends com.android.internal.widget.RecyclerView {
	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract static class OnScrollListener extends com.android.internal.widget.RecyclerView.OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}

		/**
		 * Unlike the support library, whose listener callbacks are plain overridable methods,
		 * these framework callbacks are final and cast their view to this subclass, so a framework
		 * RecyclerView of any other type throws ClassCastException.
		 */
		@Override
		public final void onScrollStateChanged(com.android.internal.widget.RecyclerView recyclerView, int newState) {
			onScrollStateChanged((RecyclerView) recyclerView, newState);
		}

		@Override
		public final void onScrolled(com.android.internal.widget.RecyclerView recyclerView, int dx, int dy) {
			onScrolled((RecyclerView) recyclerView, dx, dy);
		}
	}

	public abstract static class ItemDecoration extends com.android.internal.widget.RecyclerView.ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}

		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}

		@Override
		public final void onDraw(Canvas c, com.android.internal.widget.RecyclerView parent, State state) {
			onDraw(c, (RecyclerView) parent, state);
		}

		@Override
		public final void onDrawOver(Canvas c, com.android.internal.widget.RecyclerView parent, State state) {
			onDrawOver(c, (RecyclerView) parent, state);
		}

		@Override
		public final void getItemOffsets(Rect outRect, View view, com.android.internal.widget.RecyclerView parent,
				State state) {
			getItemOffsets(outRect, view, (RecyclerView) parent, state);
		}
	}
}
