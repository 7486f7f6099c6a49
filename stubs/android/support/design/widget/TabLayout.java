/*
 * Replacement for android.support.design.widget.TabLayout (design support library): a horizontal strip of
 * TextView tabs, one per page title of the ViewPager it is set up with; a tap selects the page and the
 * selected page marks its tab.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library TabLayout, this stub draws no selection indicator, ignores attributes such as
 * tabTextColor and tabSelectedTextColor, and has no addTab, newTab or tab-selected listeners; tabs
 * come only from setupWithViewPager.
 */
public class TabLayout extends HorizontalScrollView {
	private final LinearLayout mTabStrip;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;

	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateFromPagerAdapter();
		}

		@Override
		public void onInvalidated() {
			populateFromPagerAdapter();
		}
	};

	private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
		@Override
		public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
			if (mViewPager == viewPager) {
				setPagerAdapter(newAdapter);
			}
		}
	};

	public TabLayout(Context context) {
		this(context, null);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setHorizontalScrollBarEnabled(false);
		mTabStrip = new LinearLayout(context);
		mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(mTabStrip, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setupWithViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
			mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageChangeListener);
			viewPager.addOnAdapterChangeListener(mAdapterChangeListener);
			setPagerAdapter(viewPager.getAdapter());
		} else {
			setPagerAdapter(null);
		}
	}

	public int getTabCount() {
		return mTabStrip.getChildCount();
	}

	public int getSelectedTabPosition() {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			if (mTabStrip.getChildAt(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	private void setPagerAdapter(PagerAdapter adapter) {
		if (mPagerAdapter != null) {
			mPagerAdapter.unregisterDataSetObserver(mAdapterObserver);
		}
		mPagerAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mAdapterObserver);
		}
		populateFromPagerAdapter();
	}

	private void populateFromPagerAdapter() {
		mTabStrip.removeAllViews();
		if (mPagerAdapter == null) {
			return;
		}
		int count = mPagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(mPagerAdapter.getPageTitle(i));
			// Padding and both text colours are fixed here, where the library reads them from the
			// tabPadding and tabTextColor style attributes.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			// the selected tab stands out in the app's colour (client_color)
			tab.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
					new int[] {0xFFFF6A3D, 0xFF999999}));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(position);
					}
					selectTab(position);
				}
			});
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mViewPager != null && count > 0) {
			selectTab(mViewPager.getCurrentItem());
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setSelected(i == position);
		}
	}
}
