/*
 * Replacement for android.support.v4.view.ViewPager (support library): the framework's own
 * com.android.internal.widget.ViewPager, with the support library's list of page-change listeners
 * (addOnPageChangeListener) fanned out from its single listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {
	private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();
	private OnPageChangeListener mOnPageChangeListener;
	private final List<OnAdapterChangeListener> mAdapterChangeListeners = new ArrayList<OnAdapterChangeListener>();

	public interface OnAdapterChangeListener {
		void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
	}

	private final OnPageChangeListener mDispatcher = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			for (OnPageChangeListener l : listeners()) {
				l.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			for (OnPageChangeListener l : listeners()) {
				l.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			for (OnPageChangeListener l : listeners()) {
				l.onPageScrollStateChanged(state);
			}
		}
	};

	public ViewPager(Context context) {
		super(context);
		super.setOnPageChangeListener(mDispatcher);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(mDispatcher);
	}

	private List<OnPageChangeListener> listeners() {
		List<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>(mOnPageChangeListeners.size() + 1);
		if (mOnPageChangeListener != null) {
			all.add(mOnPageChangeListener);
		}
		all.addAll(mOnPageChangeListeners);
		return all;
	}

	/** The support library's single (deprecated) listener; called along with the added ones. */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListeners.remove(listener);
	}

	public void clearOnPageChangeListeners() {
		mOnPageChangeListeners.clear();
	}

	public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
		mAdapterChangeListeners.add(listener);
	}

	public void removeOnAdapterChangeListener(OnAdapterChangeListener listener) {
		mAdapterChangeListeners.remove(listener);
	}

	@Override
	public void setAdapter(com.android.internal.widget.PagerAdapter adapter) {
		PagerAdapter oldAdapter = getAdapter();
		super.setAdapter(adapter);
		for (OnAdapterChangeListener l : new ArrayList<OnAdapterChangeListener>(mAdapterChangeListeners)) {
			l.onAdapterChanged(this, oldAdapter, (PagerAdapter) adapter);
		}
	}

	@Override
	public PagerAdapter getAdapter() {
		return (PagerAdapter) super.getAdapter();
	}
}
