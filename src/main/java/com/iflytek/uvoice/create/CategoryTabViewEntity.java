/*
 * Abstract tabbed page that shows one pager fragment per tag, with subclasses supplying the tag
 * request, the cached tags, the fragment and the ready and loaded callbacks. After a delay it
 * posts a task through AppCache that calls loadTags and then sends EVENT_LOAD_TAGS to the message
 * handler. If no tags came back, it sends the network request under a loading dialog, and
 * onResponse either hands the result to onTagsLoaded or shows the failed view. If tags exist,
 * addFragments builds the pages and adapter, and selectTagByName posts a second message that moves
 * the pager to the requested tag. Every page change also stops active playback.
 */
package com.iflytek.uvoice.create;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.commonactivity.TagMyFragmentPagerAdapter;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.RequestManager;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Tag;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.TagsRequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签一级界面
 */
public abstract class CategoryTabViewEntity extends AnimationPageBase implements
		ViewPager.OnPageChangeListener, View.OnClickListener, HttpCallback {
	/**
	 * Only its name is used, to choose the page shown first; null means no preselection.
	 */
	private Tag tag;
	/**
	 * Optional; when set it fills the note text and is added to every fragment's arguments under
	 * Scene.KEY.
	 */
	private Scene scene;

	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Only grows: addFragments appends to it and nothing here removes entries.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private View tabLayoutView;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	/**
	 * Replaced wholesale by the loadTags result, so it can become null; every reader checks for
	 * that.
	 */
	protected List<Tag> tags = new ArrayList<Tag>();

	private RequestManager request;
	private View noteLayout;
	private TextView noteTips;
	private View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			noteLayout.setVisibility(View.GONE);
		}
	};

	public CategoryTabViewEntity(AnimationActivity activity, Tag tag, Scene scene) {
		super(activity);
		this.tag = tag;
		this.scene = scene;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelRequest();
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.anchor_tab_select_layout, null);
		initViews(view);
		return view;
	}

	private void initViews(View rootView) {
		tabLayoutView = rootView.findViewById(R.id.tab_layout);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_scroll);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.addOnPageChangeListener(this);

		tabLayout.setupWithViewPager(viewPager);

		// Kept until the first failure, when inflateFailedView consumes it.
		queryFailedViewStub = (ViewStub) rootView
				.findViewById(R.id.query_failed_view_stub);

		noteLayout = rootView.findViewById(R.id.create_work_note_layout);
		noteLayout.setVisibility(View.GONE);
		noteLayout.findViewById(R.id.btn_close).setOnClickListener(closeListener);
		noteTips = (TextView)rootView.findViewById(R.id.note_tips);
		noteTips.setGravity(Gravity.LEFT);
		if(scene != null) {
			// The scene's real amount is divided by 100 before being formatted into the note
			// string.
			noteTips.setText(activity.getString(R.string.choose_anchor_note,
					scene.getRealAmount() / 100 + ""));
			// The note banner appears only when getIsRing is 1; otherwise it stays hidden from the
			// earlier setVisibility call.
			if (1 == scene.getIsRing()) {
				noteLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private ViewStub queryFailedViewStub;
	private View failedView;
	private TextView emptyText;

	private void requestTags() {
		// Cancelling first means only the newest request is kept, which is what onResponse
		// compares replies against.
		cancelRequest();

		request = createRequest();
		request.send(activity);

		showLoadingDialog(-1, true, 0);
	}

	private void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	private void inflateFailedView() {
		// A ViewStub can be inflated only once, so the stub is nulled afterwards and later calls
		// reuse failedView.
		if (failedView == null && queryFailedViewStub != null) {
			failedView = queryFailedViewStub.inflate();
			emptyText = (TextView) failedView.findViewById(R.id.empty_image);

			// Tapping the failed view retries through onClick.
			failedView.setOnClickListener(this);

			queryFailedViewStub = null;
		}
	}

	public abstract RequestManager createRequest();
	public abstract List<Tag> loadTags();
	public abstract BaseFragment createFragment(Bundle bundle);

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		// With no usable tags the network request is sent; otherwise the pages are built from the
		// loaded list.
		case EVENT_LOAD_TAGS:
			if (tags == null || tags.size() <= 0) {
				requestTags();
			} else {
				addFragments(0);
				selectTagByName();
				onTagsReady();
			}
			break;
		case EVENT_SELECT_TAG_BY_NAME:
			// arg1 holds the tag's index in tags, set by selectTagByName.
			viewPager.setCurrentItem(msg.arg1);
			break;
		}
	}

	@Override
	protected void onDelayedTask() {
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				// The result goes back through messageHandler, so pages are built in onMessage
				// rather than inside this posted task.
				tags = loadTags();
				messageHandler.sendEmptyMessage(EVENT_LOAD_TAGS);
			}
		});
	}

	public abstract void onTagsReady();
	public abstract void onTagsLoaded(TagsRequestResult result);

	@Override
	public void onTimedOut(LoadingDialog dialog, int timeoutCount) {

	}

	@Override
	public void onResponse(HttpResponse2 response, int whichRequest) {
		dismissLoadingDialog();

		// Stale replies from a replaced or cancelled request are dropped here.
		if (response == null || response.getHttpRequest() != request)
			return;

		// Codes 1 and 2 both show the failed view with the network-failure text; any other code is
		// read as a TagsRequestResult.
		if (whichRequest == 1) {
			showLoadResult(true, true);
		} else if (whichRequest == 2) {
			showLoadResult(true, true);
		} else {
			TagsRequestResult result = (TagsRequestResult) response;
			if (result.requestSuccess()) {
				onTagsLoaded(result);
			} else {
				showLoadResult(true, false);
			}
		}
	}

	protected void selectTagByName() {
		// Returns silently when there is no name to match or nothing to search.
		if (tag == null || !StringUtils.isNotBlank(tag.getTagName()) || tags == null
				|| tags.size() <= 0){
			return;
		}

		int cnt = tags.size();
		Tag tag = null;
		for (int i = 0; i < cnt; i++) {
			tag = tags.get(i);
			// The first exact name match wins; for tags A, B, C and name "B", arg1 is 1 and the
			// pager moves to the second page.
			if (this.tag.getTagName().equals(tag.getTagName())) {
				messageHandler.sendMessage(messageHandler.obtainMessage(
						EVENT_SELECT_TAG_BY_NAME, i, 0));
				return;
			}
		}
	}

	protected void addFragments(int startIndex) {
		// startIndex must fall inside tags, so an empty or null list builds nothing.
		if (tags != null && tags.size() > 0 && startIndex >= 0
				&& startIndex < tags.size()) {
			int cnt = tags.size();
			Tag tag = null;

			Bundle bundle = null;
			BaseFragment f = null;
			for (int i = startIndex; i < cnt; i++) {
				tag = tags.get(i);
				// Null entries get no fragment, but "index" still records the position in tags.
				if (tag != null) {
					bundle = new Bundle();
					// createFragment receives the bundle empty; it is filled afterwards and
					// attached with setArguments.
					f = createFragment(bundle);
					bundle.putSerializable("tag", tag);
					bundle.putSerializable("index", i);
					if(scene != null) {
						bundle.putSerializable(Scene.KEY, scene);
					}
					f.setArguments(bundle);

					fragments.add(f);
				}
			}

			// A start of 0 or a missing adapter creates a fresh adapter; otherwise the appended
			// fragments are picked up by notifyDataSetChanged.
			if (startIndex == 0 || pagerAdapter == null) {
				pagerAdapter = new TagMyFragmentPagerAdapter(
						activity.getSupportFragmentManager(), fragments, "tab", tags);
				viewPager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v == failedView) {
			requestTags();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// An analytics event is logged on each page switch.
		SunflowerHelper.onEvent(activity, "0202001_02");

		PlayerService ps = PlayerServiceAccess.getPlayerService();
		if (ps != null) {
			MusicPlayer.PlayerState ss = ps.getPlayState();

			// Only these four states stop the player; other states leave it untouched.
			if (ss == MusicPlayer.PlayerState.OPENING || ss == MusicPlayer.PlayerState.PLAYING
					|| ss == MusicPlayer.PlayerState.PREPARE || ss == MusicPlayer.PlayerState.PAUSED) {
				ps.stop();
			}
		}
	}

	/**
	 * Showing the failed view hides the tabs and netFailed picks its text; false restores the tabs
	 * and hides the failed view.
	 */
	protected void showLoadResult(boolean showFailedView, boolean netFailed) {
		if (showFailedView) {
			inflateFailedView();
			// Both can still be null if the stub was never found, in which case the layout is left
			// unchanged.
			if (emptyText != null && failedView != null) {
				if (netFailed)
					emptyText.setText(R.string.net_fail_tip);
				else
					emptyText.setText(R.string.no_resource_try_click_again);

				tabLayoutView.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}
		} else {
			tabLayoutView.setVisibility(View.VISIBLE);
			if (failedView != null)
				failedView.setVisibility(View.GONE);
		}
	}

	/**
	 * Message codes handled in onMessage.
	 */
	private static final int EVENT_LOAD_TAGS = 1501;
	private static final int EVENT_SELECT_TAG_BY_NAME = 1502;
}
