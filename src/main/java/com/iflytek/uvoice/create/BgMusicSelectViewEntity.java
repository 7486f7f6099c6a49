/*
 * Shows a background-music picker: a horizontally scrolling row of radio-button tabs, one per
 * music category, kept in step with a ViewPager of BgMusicFragment pages. On the delayed task,
 * cached categories are read on AppCache's runner and a message goes back to the handler. The
 * handler either builds tabs and pages from that cache or requests categories from the server. A
 * successful non-empty response replaces the list, prepends two fixed entries, rebuilds tabs and
 * pages, and selects the tab matching the tag given to the constructor. A failed or empty load
 * hides the tabs and shows a tappable failure view that resends the request.
 */
package com.iflytek.uvoice.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.CategoryQryRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;

import java.util.ArrayList;
import java.util.HashMap;

public class BgMusicSelectViewEntity extends AnimationPageBase implements
		ViewPager.OnPageChangeListener, View.OnClickListener, HttpCallback {
	/**
	 * Selection targets built from the constructor's tags; selectCurrentCategory matches the
	 * category by id first, then the sample by name.
	 */
	private Category category;
	private Prog prog;

	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Pages in tab order; the adapter is built over this same list, so items appended later show
	 * up after notifyDataSetChanged.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private View tabLayout;
	private RadioGroup tabGroup;
	private HorizontalScrollView tabScroll;
	private ViewPager pager;

	/**
	 * Either read from AppCache or taken from the last successful response; buildTabs inserts two
	 * fixed entries into it.
	 */
	private CategoryQryResult categoryResult;
	private CategoryQryRequest request;

	/**
	 * Copied into every fragment's arguments as "from_type".
	 */
	private int fromType;

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dropping the request nulls the field, so a late response fails the identity check in
		// onResponse and is ignored.
		cancelRequest();
	}

	@Override
	public CharSequence getTitle() {
		return "背景音乐";
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.bgmusic_select_layout, null);
		initViews(view);
		return view;
	}

	private void initViews(View rootView) {
		tabLayout = rootView.findViewById(R.id.tab_layout);
		tabScroll = (HorizontalScrollView) rootView
				.findViewById(R.id.tab_scroll);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.tab_group);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids are set to their index in buildTabs, so the checked id is also the page
				// index.
				pager.setCurrentItem(checkedId);

				if (categoryResult != null && categoryResult.categories != null
						&& categoryResult.categories.size() > checkedId) {
					Category category = categoryResult.categories.get(checkedId);
					if (category != null) {
						HashMap<String, String> kv = new HashMap<String, String>();
						kv.put("c_n", category.category_name);
						kv.put("c_id", category.category_id);
						kv.put("i", String.valueOf(checkedId));
						SunflowerHelper.onEvent(activity,
								"0203002_01", kv);
					}
				}
			}
		});

		queryFailedViewStub = (ViewStub) rootView
				.findViewById(R.id.query_failed_view_stub);
	}

	/**
	 * Passes a null activity to the base class.
	 */
	protected BgMusicSelectViewEntity() {
		super(null);
	}

	public BgMusicSelectViewEntity(AnimationActivity activity, Tag sampleTag, Tag categoryTag, int fromType) {
		super(activity);
		if (categoryTag != null) {
			category = new Category();
			// The category id is the tag's numeric type as text, so it can be compared with server
			// category ids.
			category.category_id = String.valueOf(categoryTag.getTagType());
			category.category_name = categoryTag.getTagName();
		}
		if (sampleTag != null) {
			prog = new Prog();
			prog.prog_name = sampleTag.getTagName();
		}
		this.fromType = fromType;
	}

	private ViewStub queryFailedViewStub;
	private View failedView;
	private TextView emptyText;

	private void showLoadResult(boolean showFailedView, boolean netFailed) {
		if (showFailedView) {
			inflateFailedView();
			if (emptyText != null && failedView != null) {
				// The tab row is hidden only if the failure view and its text view were actually
				// found.
				if (netFailed)
					emptyText.setText(R.string.net_fail_tip);
				else
					emptyText.setText(R.string.no_resource_try_click_again);

				tabLayout.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			if (failedView != null)
				failedView.setVisibility(View.GONE);
		}
	}

	private void selectTab(int index) {
		if (activity == null || tabGroup == null)
			return;

		int cnt = tabGroup.getChildCount();
		if (index < 0 || index >= cnt)
			return;

		// Assumes every child is a RadioButton, which holds because buildTabs adds only inflated
		// tab buttons.
		RadioButton rb = (RadioButton) tabGroup.getChildAt(index);
		rb.setChecked(true);

		int left = rb.getLeft();
		int width = rb.getMeasuredWidth();

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int metricsWidth = metrics.widthPixels; // 屏幕宽度

		// Scrolls so the tab's centre meets the screen centre; e.g. left 900, width 200, screen
		// 1080 gives 900 + 100 - 540 = 460.
		int scrolledDistance = (left + width / 2) - metricsWidth / 2; 

		tabScroll.smoothScrollTo(scrolledDistance, 0);
	}

	private void loadFragments(int startIndex) {
		if (categoryResult != null && categoryResult.size() > 0
				&& startIndex >= 0 && startIndex < categoryResult.size()) {
			int cnt = categoryResult.size();
			Category tag = null;

			Bundle bundle = null;
			BgMusicFragment f = null;
			// Null categories get no page, so in that case page positions would fall behind tab
			// indexes.
			for (int i = startIndex; i < cnt; i++) {
				tag = categoryResult.get(i);
				if (tag != null) {
					f = new BgMusicFragment();
					bundle = new Bundle();
					bundle.putInt("index", i);
					Tag fragmentTag = new Tag();
					fragmentTag.setTagName(tag.category_name);
					fragmentTag.setTagType(NumberUtils.parseInt(tag.category_id));
					bundle.putSerializable("tag", fragmentTag);
					bundle.putInt("from_type", fromType);
					f.setArguments(bundle);

					fragments.add(f);
				}
			}

			// From index 0 or with no adapter yet, a new adapter is set; otherwise the existing
			// adapter is told the list grew.
			if (startIndex == 0 || pagerAdapter == null) {
				pagerAdapter = new MyFragmentPagerAdapter(
						activity.getSupportFragmentManager(), fragments, "bgmusic");
				pager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	private void buildTabs() {
		if (categoryResult != null && categoryResult.size() > 0) {
			// 逐个添加Tab
			Category c = new Category();
			c.category_id = "-1";
			c.category_name = "常用";
			categoryResult.categories.add(0, c);
			// 本地音乐
			Category local = new Category();
			local.category_id = String.valueOf(BgMusicFragment.TAG_LOCAL);
			local.category_name = activity.getString(R.string.bgmusiclocal_select_title);
			categoryResult.categories.add(1, local);
			
			tabGroup.removeAllViews();

			// Inflated only to read the tab padding and text paint used to measure each label.
			final RadioButton sampleRb = (RadioButton) LayoutInflater.from(
					activity).inflate(R.layout.recommend_tab_rb, null);
			int leftPadding = sampleRb.getPaddingLeft();
			int rightPadding = sampleRb.getPaddingRight();

			TextPaint tp = sampleRb.getPaint();
			RadioGroup.LayoutParams layoutParams = null;
			RadioButton rb = null;
			// -2 is WRAP_CONTENT; it is kept when the labels together are wider than the screen.
			int width = -2;
			int len = categoryResult.size();
			float[] rbTpWidth = new float[len];

			float totalWidth = 0;// Tab总共占用宽度
			// Each slot holds the label's text width plus horizontal padding; a null category
			// leaves 0.
			for (int i = 0; i < len; i++) {
				if (tp != null && categoryResult.get(i) != null) {
					rbTpWidth[i] = tp
							.measureText(categoryResult.get(i).getCategory_name())
							+ leftPadding + rightPadding;
				}
				totalWidth += rbTpWidth[i];
			}

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int metricsWidth = metrics.widthPixels; // 屏幕宽度

			for (int i = 0; i < len; i++) {
				rb = (RadioButton) LayoutInflater.from(activity).inflate(
						R.layout.recommend_tab_rb, null);
				// The id equals the index so onCheckedChanged can pass it straight to the pager.
				rb.setId(i);
				if (categoryResult.get(i) != null)
					rb.setText(categoryResult.get(i).category_name);
				// When everything fits, the screen is shared in proportion to label width; e.g.
				// screen 1080 and widths 100, 200, 300 (total 600) give 180, 360 and 540.
				if (totalWidth <= metricsWidth)
					width = (int) ((rbTpWidth[i] / totalWidth) * metricsWidth); // 动态平均分配宽度
				layoutParams = new RadioGroup.LayoutParams(width,
						RadioGroup.LayoutParams.MATCH_PARENT);
				tabGroup.addView(rb, layoutParams);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == failedView) {
			requestCategories();
		}
	}

	private void inflateFailedView() {
		// A ViewStub can be inflated only once, so the stub is cleared and later calls reuse
		// failedView.
		if (failedView == null && queryFailedViewStub != null) {
			failedView = queryFailedViewStub.inflate();
			emptyText = (TextView) failedView.findViewById(R.id.empty_image);

			// Tapping the failure view reaches onClick, which retries requestCategories.
			failedView.setOnClickListener(BgMusicSelectViewEntity.this);

			queryFailedViewStub = null;
		}
	}

	private void requestCategories() {
		// Any earlier request is cancelled first, so only the newest one can pass the identity
		// check in onResponse.
		cancelRequest();

		request = new CategoryQryRequest(this, "4", null);
		request.send(activity);

		showLoadingDialog(-1, true, 0);
	}

	private void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResponse(HttpResponse2 response, int whichRequest) {
		dismissLoadingDialog();

		// Responses from cancelled or replaced requests no longer match the request field and are
		// dropped.
		if (response == null || response.getHttpRequest() != request)
			return;

		// Both 1 and 2 are treated as network failures.
		if (whichRequest == 1) {
			showLoadResult(true, true);
		} else if (whichRequest == 2) {
			showLoadResult(true, true);
		} else {
			CategoryQryResult result = (CategoryQryResult) response;
			if (result.requestSuccess()) {
				CategoryQryResult categoriesCache = new CategoryQryResult();
				// An empty successful list still saves an empty cache object and shows the "no
				// resource" message.
				if (result.size() > 0) {
					showLoadResult(false, false);
					
					this.categoryResult = result;
					// The cache object is filled before buildTabs runs, so it is built from the
					// server list before the two fixed entries are inserted.
					categoriesCache.merge(result);


					categoriesCache.addList(categoryResult.categories);
					
					buildTabs();
					loadFragments(0);
					selectCurrentCategory();// 选中匹配的分类
				} else
					showLoadResult(true, false);

				AppCache.saveBgMusicCategory(categoriesCache);
			} else {
				showLoadResult(true, false);
			}
		}
	}

	private void selectCurrentCategory() {
		if (category != null && StringUtils.isNotBlank(category.category_id)
				&& categoryResult != null && categoryResult.size() > 0) {
			int cnt = categoryResult.size();
			Category tag = null;
			for (int i = 0; i < cnt; i++) {
				tag = categoryResult.get(i);
				if (category.category_id.equals(tag.category_id)) {
					// Posted through messageHandler rather than called directly, so the tab is
					// selected in a later handler turn after the tabs were added.
					messageHandler.sendMessage(messageHandler.obtainMessage(
							EVENT_SELECT_CURRENT_TAB, i, 0));
					return;
				}
			}
		}

		if (prog != null && StringUtils.isNotBlank(prog.prog_name)
				&& categoryResult != null && categoryResult.size() > 0) {// 音频节目
			// The sample is matched by category name only when the "常用" music cache holds at most
			// one entry; otherwise the first tab is selected.
			Bgmusics_qry_by_categResult result = AppCache
					.getBgMusicResult("-1");
			if (result == null || result.size() <= 1) {
				int cnt = categoryResult.size();
				Category category = null;
				for (int i = 0; i < cnt; i++) {
					category = categoryResult.get(i);
					if (prog.prog_name.equals(category.category_name)) {
						messageHandler.sendMessage(messageHandler.obtainMessage(
								EVENT_SELECT_CURRENT_TAB, i, 0));
						return;
					}
				}
			}
			selectTab(0);
		} else {
			selectTab(0);
		}
	}

	private static final int EVENT_LOAD_CATEGORIES = 1501;
	private static final int EVENT_SELECT_CURRENT_TAB = 1502;

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case EVENT_LOAD_CATEGORIES:
			// A non-empty cache is used as is and no server request is made.
			if (categoryResult == null || categoryResult.size() <= 0) {
				requestCategories();
			} else {
				buildTabs();
				loadFragments(0);
				selectCurrentCategory();
			}
			break;
		case EVENT_SELECT_CURRENT_TAB:
			selectTab(msg.arg1);
			break;
		}
	}

	@Override
	protected void onDelayedTask() {
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				// Runs on AppCache's runner; the result goes back through the handler so tabs are
				// built in onMessage.
				categoryResult = AppCache.getBgMusicCategory();
				messageHandler.sendEmptyMessage(EVENT_LOAD_CATEGORIES);
			}
		});
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int timeoutCount) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the tab row in step when the user swipes pages, then logs the page change.
		selectTab(index);
		
		SunflowerHelper.onEvent(activity, "0203001_02");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (categoryResult != null && categoryResult.size() <= 0) {

		}
	}
	
}
