/*
 * Replacement for XRecyclerView (com.jcodecraeer:xrecyclerview), which the callers name by its obfuscated
 * names: a(View) = addHeaderView, b(View) = has this header view, c(View) = removeHeaderView,
 * a() = refresh complete, b() = no more data, a(int) = load-more finished (1 more to come, -1 network error
 * or timeout, 0 server error), c() = reset the footer; a_2.i_() = onLoadMore.
 * setAdapter wraps the adapter so that header views come first, then the items, then a load-more footer when
 * loading more is enabled. Scrolling to the last item (with more items than fit) calls i_() once until one
 * of a(), b(), a(int) or c() is called. Pull-to-refresh is left to the enclosing PtrFrameLayout.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.widget.GridLayoutManager;
import com.android.internal.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
	/** The load-more callback (onLoadMore). */
	public interface a_2 {
		void i_();
	}

	public interface LoadingListener extends a_2 {
		@Override
		default void i_() {
			onLoadMore();
		}

		default void onLoadMore() {
		}
	}

	private static final int TYPE_FOOTER = 10001;
	private static final int HEADER_TYPE_BASE = 10002;

	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	/** every header view ever added, so a view keeps its view type when it is added again */
	private final ArrayList<View> mHeaderTypes = new ArrayList<View>();
	private final TextView mFootView;
	private WrapAdapter mWrapAdapter;
	private a_2 mLoadingListener;
	private boolean mLoadingMoreEnabled = true;
	private boolean mIsLoadingData;
	private boolean mIsNoMore;
	private int mLoadMoreState = 1;

	private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			if (mWrapAdapter != null) {
				mWrapAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			mWrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			mWrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			mWrapAdapter.notifyItemMoved(fromPosition, toPosition);
		}
	};

	public XRecyclerView(Context context) {
		this(context, null);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The footer is a plain TextView showing loading or no-more text, where the library's
		// load-more footer also shows a progress indicator.
		mFootView = new TextView(context);
		mFootView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFootView.setPadding(0, padding, 0, padding);
		mFootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFootView.setVisibility(View.GONE);
	}

	public void setLoadingListener(a_2 listener) {
		mLoadingListener = listener;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		mLoadingMoreEnabled = enabled;
		if (!enabled) {
			mFootView.setVisibility(View.GONE);
		}
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	public int getHeadersCount() {
		return mHeaderViews.size();
	}

	/** addHeaderView */
	public void a(View view) {
		if (mHeaderViews.contains(view)) {
			return;
		}
		if (!mHeaderTypes.contains(view)) {
			mHeaderTypes.add(view);
		}
		mHeaderViews.add(view);
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	/** whether the view is one of the header views */
	public boolean b(View view) {
		return mHeaderViews.contains(view);
	}

	/** removeHeaderView */
	public void c(View view) {
		if (mHeaderViews.remove(view) && mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	/** refresh complete: more data may be loaded again */
	public void a() {
		mIsLoadingData = false;
		setNoMore(false);
	}

	/** no more data */
	public void b() {
		mIsLoadingData = false;
		setNoMore(true);
	}

	/** load-more finished: 1 more to come, -1 network error or timeout, 0 server error */
	public void a(int state) {
		mIsLoadingData = false;
		mLoadMoreState = state;
		setNoMore(false);
	}

	/** reset the footer */
	public void c() {
		mIsLoadingData = false;
		setNoMore(false);
	}

	/** the state given to the last a(int) call */
	public int getLoadMoreState() {
		return mLoadMoreState;
	}

	public boolean isNoMore() {
		return mIsNoMore;
	}

	private void setNoMore(boolean noMore) {
		mIsNoMore = noMore;
		if (noMore && mLoadingMoreEnabled) {
			mFootView.setText("没有更多了");
			mFootView.setVisibility(View.VISIBLE);
		} else {
			mFootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setAdapter(com.android.internal.widget.RecyclerView.Adapter adapter) {
		if (mWrapAdapter != null) {
			mWrapAdapter.mAdapter.unregisterAdapterDataObserver(mDataObserver);
		}
		mWrapAdapter = adapter != null ? new WrapAdapter(adapter) : null;
		super.setAdapter(mWrapAdapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mDataObserver);
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mIsLoadingData || !mLoadingMoreEnabled
				|| mIsNoMore) {
			return;
		}
		LayoutManager layoutManager = getLayoutManager();
		// Only LinearLayoutManager and its subclasses reach the load-more check here, so a
		// staggered grid never triggers i_(), unlike the library, which also handles
		// StaggeredGridLayoutManager.
		if (!(layoutManager instanceof LinearLayoutManager)) {
			return;
		}
		int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
				&& layoutManager.getItemCount() > layoutManager.getChildCount()) {
			mIsLoadingData = true;
			mFootView.setText("正在加载...");
			mFootView.setVisibility(View.VISIBLE);
			mLoadingListener.i_();
		}
	}

	private static final class SimpleViewHolder extends ViewHolder {
		SimpleViewHolder(View itemView) {
			super(itemView);
		}
	}

	private final class WrapAdapter extends Adapter<ViewHolder> {
		final Adapter mAdapter;

		WrapAdapter(Adapter adapter) {
			mAdapter = adapter;
		}

		boolean isHeader(int position) {
			return position >= 0 && position < mHeaderViews.size();
		}

		boolean isFooter(int position) {
			return mLoadingMoreEnabled && position == getItemCount() - 1;
		}

		@Override
		public int getItemCount() {
			return mHeaderViews.size() + mAdapter.getItemCount() + (mLoadingMoreEnabled ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (isHeader(position)) {
				return HEADER_TYPE_BASE + mHeaderTypes.indexOf(mHeaderViews.get(position));
			}
			if (isFooter(position)) {
				return TYPE_FOOTER;
			}
			return mAdapter.getItemViewType(position - mHeaderViews.size());
		}

		@Override
		public long getItemId(int position) {
			int adjPosition = position - mHeaderViews.size();
			if (position >= mHeaderViews.size() && adjPosition < mAdapter.getItemCount()) {
				return mAdapter.getItemId(adjPosition);
			}
			return -1;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_FOOTER) {
				return new SimpleViewHolder(detached(mFootView));
			}
			if (viewType >= HEADER_TYPE_BASE && viewType - HEADER_TYPE_BASE < mHeaderTypes.size()) {
				return new SimpleViewHolder(detached(mHeaderTypes.get(viewType - HEADER_TYPE_BASE)));
			}
			return mAdapter.onCreateViewHolder(parent, viewType);
		}

		private View detached(View view) {
			if (view.getParent() instanceof ViewGroup && view.getParent() != XRecyclerView.this) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (isHeader(position) || isFooter(position)) {
				return;
			}
			mAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
			if (isHeader(position) || isFooter(position)) {
				return;
			}
			mAdapter.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewRecycled(ViewHolder holder) {
			if (!(holder instanceof SimpleViewHolder)) {
				mAdapter.onViewRecycled(holder);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			if (!(holder instanceof SimpleViewHolder)) {
				mAdapter.onViewAttachedToWindow(holder);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			if (!(holder instanceof SimpleViewHolder)) {
				mAdapter.onViewDetachedFromWindow(holder);
			}
		}

		@Override
		public void onAttachedToRecyclerView(com.android.internal.widget.RecyclerView recyclerView) {
			mAdapter.onAttachedToRecyclerView(recyclerView);
			LayoutManager manager = recyclerView.getLayoutManager();
			if (manager instanceof GridLayoutManager) {
				final GridLayoutManager gridManager = (GridLayoutManager) manager;
				gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						return (isHeader(position) || isFooter(position)) ? gridManager.getSpanCount() : 1;
					}
				});
			}
		}

		@Override
		public void onDetachedFromRecyclerView(com.android.internal.widget.RecyclerView recyclerView) {
			mAdapter.onDetachedFromRecyclerView(recyclerView);
		}
	}
}
