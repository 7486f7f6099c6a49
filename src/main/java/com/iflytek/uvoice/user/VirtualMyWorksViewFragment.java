/*
 * Hosts a two-tab works screen, with audio at index 0 and video at index 1, inside a
 * NoScrollViewPager. onCreate reads scene, from_type and loc_video from the arguments.
 * onViewCreated binds the tab views, builds both child fragments and the pager adapter, and may
 * preselect a tab from AppState flags. onActivityCreated then calls onLoadData, which selects the
 * tab given by loc_video and, unless from_type is 10, resends cached offline synthesis results.
 * Tab clicks and page swipes both go through selectTab, which clears red points and flags, leaves
 * selection mode in both children and recolours the titles.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.create.OfflineQryParamHolder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.WorksSynthRetOfflineRequest;

import java.util.ArrayList;

public class VirtualMyWorksViewFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Runs from onActivityCreated, after onViewCreated has built the views and fragments. With
	 * locVideo still -1, neither branch runs. If arguments exist but lack loc_video, getInt yields
	 * 0 and the audio tab is chosen.
	 */
	protected void onLoadData() {
		if (locVideo == 0) {
			selectTab(0);
		} else if (locVideo == 1) {
			selectTab(1);
		}
		// 统一上传录音已合成作品的合成信息
		if (this.fromType != 10) {
			uploadOfflineWorks();
		}
	}

	private Scene scene;
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private NoScrollViewPager viewPager;
	private View tabLayout;
	private TextView[] tabTitles = new TextView[2];
	private View[] tabIndicators = new View[2];
	private View videoRedPoint;
	private View audioRedPoint;
	/**
	 * Starts at 0, matching the pager's first page.
	 */
	private int currentIndex = 0;
	/**
	 * 0,表示显示音频作品列表 1，表示显示视频作品列表
	 */
	private int locVideo = -1;
	private int fromType = -1;

	// 用于延迟显示toast的handler
	protected final Handler toastHandler = new Handler();

	private void selectTab(int index) {
		// The red point and AppState flag for the chosen tab are cleared even when that tab is
		// already current. That is why selectTab(0) at startup still clears active although
		// currentIndex is 0.
		if (index == 1) {
			this.videoRedPoint.setVisibility(View.GONE);
			AppState.getInstance().locked = false;
		} else if (index == 0) {
			this.audioRedPoint.setVisibility(View.GONE);
			AppState.getInstance().active = false;
		}
		// An already current tab needs no pager move or restyle, so the first selectTab(0) stops
		// here and keeps the layout's initial indicator state.
		if (currentIndex == index) {
			return;
		}
		((AudioWorksFragment) fragments.get(0)).exitSelectMode();
		((VideoWorksFragment) fragments.get(1)).exitSelectMode();
		// Restores the tab bar and swiping in case hideTabs turned them off.
		showTabs();

		viewPager.setCurrentItem(index);
		currentIndex = index;
		// Exactly one indicator is visible and one title coloured, both at index; the other tab is
		// greyed.
		for (int i = 0; i < 2; i++) {
			if (i == index) {
				tabIndicators[i].setVisibility(View.VISIBLE);
				tabTitles[i].setTextColor(activity.getResources().getColor(
						R.color.client_color));
			} else {
				tabIndicators[i].setVisibility(View.INVISIBLE);
				tabTitles[i].setTextColor(activity.getResources().getColor(
						R.color.gray));
			}

		}
	}

	// 初始化各个tab对应的fragment

	private void initFragments() {
		BaseFragment f = new AudioWorksFragment();
		VideoWorksFragment f2 = new VideoWorksFragment();
		// Only the audio fragment gets arguments, and only when a scene was passed in; the video
		// fragment always starts without arguments.
		if (scene != null) {
			Bundle d = new Bundle();
			d.putSerializable(Scene.KEY, scene);
			d.putSerializable("work_id", activity
					.getIntent().getStringExtra("work_id"));
			d.putBoolean(
					"qry_order_state",
					activity.getIntent().getBooleanExtra(
							"qry_order_state", false));
			d.putInt("qry_type", 1);
			d.putInt("from_type", fromType);
			f.setArguments(d);
		}

		// The casts elsewhere rely on this order: audio at 0 and video at 1.
		this.fragments.add(0, f);
		this.fragments.add(1, f2);

	}

	// 刷新当前tab的作品列表
	public void refreshCurrentWorks() {
		// If the current list has works, it is refreshed and the tab bar hidden; otherwise edit
		// mode on that child is switched off.
		if (currentIndex == 0) {
			if (((AudioWorksFragment) this.fragments.get(0)).hasWorks()) {
				((AudioWorksFragment) this.fragments.get(0)).refresh();
				this.hideTabs();
			} else {
				((AudioWorksFragment) this.fragments.get(0))
						.setActivityEditMode(false);
			}

		} else if (1 == currentIndex) {
			if (((VideoWorksFragment) this.fragments.get(1)).hasWorks()) {
				((VideoWorksFragment) this.fragments.get(1)).refresh();
				this.hideTabs();
			} else {
				((VideoWorksFragment) this.fragments.get(1))
						.setEditMode(false);
			}
		}
	}

	// 检查当前tab是否处于编辑模式中
	public Boolean isCurrentEditing() {
		// The tab bar is always shown first; the result comes from the current child, or is false
		// for any other index.
		this.showTabs();
		if (currentIndex == 0) {
			return ((AudioWorksFragment) this.fragments.get(0))
					.exitSelectModeIfActive();
		} else if (1 == currentIndex) {
			return ((VideoWorksFragment) this.fragments.get(1))
					.clearSelection();
		}
		return false;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Swipes route through selectTab so the flags and tab styling follow the pager.
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {
		if (v == tabTitles[1]) {
			selectTab(1);
		} else if (v == tabTitles[0]) {
			selectTab(0);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();
		// Without arguments, scene stays null and both ints keep -1, so onLoadData selects nothing
		// and still uploads offline works.
		if (b != null) {
			this.scene = (Scene) b.getSerializable(Scene.KEY);
			this.fromType = b.getInt("from_type");
			this.locVideo = b.getInt("loc_video");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		SunflowerHelper.onEvent(activity, "0801000_06");
		return inflater.inflate(R.layout.activity_myworks_virtual, container,
				false);
	}

	@Override
	public void onDestroy() {
		// onPageEnd pairs with the onEvent call in onCreateView.
		super.onDestroy();
		// 发送埋点
		SunflowerHelper.onPageEnd(this.activity,
				"0801000_07",
				"0801000_06");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle saveInstance) {

		tabLayout = view.findViewById(R.id.ll_tab);
		viewPager = (NoScrollViewPager) view
				.findViewById(R.id.viewpager_works);
		videoRedPoint = view.findViewById(R.id.iv_video_redpoint);
		audioRedPoint = view.findViewById(R.id.iv_audio_redpoint);
		tabTitles[0] = (TextView) view.findViewById(R.id.tv_audio);
		tabTitles[1] = (TextView) view.findViewById(R.id.tv_video);

		tabIndicators[0] = view.findViewById(R.id.audio_indicator);
		tabIndicators[1] = view.findViewById(R.id.video_indicator);

		// The fragment list must be filled before the adapter is built from it.
		initFragments();
		viewPager.addOnPageChangeListener(pageChangeListener);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				((FragmentActivity) this.activity).getSupportFragmentManager(),
				this.fragments, "myworks");
		viewPager.setAdapter(adapter);
		// Applies only when no loc_video was given. An active flag wins and selects audio, also
		// showing the video red point if locked is set as well; locked alone selects video.
		if (locVideo == -1) {
			if (AppState.getInstance().isActive()) {
				selectTab(0);
				if (AppState.getInstance().isLocked()) {
					// 新视频
					this.videoRedPoint.setVisibility(View.VISIBLE);
				}
			} else if (AppState.getInstance().isLocked()) {
				selectTab(1);
			}
		}

		for (int i = 0; i < 2; i++) {
			tabTitles[i].setOnClickListener(this);
		}
	}

	// 上传未能及时发送的离线合成信息
	private void uploadOfflineWorks() {
		// Each non-null entry is sent as its own request. The cache is cleared afterwards, even
		// when it held nothing.
		OfflineQryParamHolder works = AppCache.getOfflineWorks();
		if (works != null && !works.params.isEmpty()) {
			int count = works.params.size();
			for (int i = 0; i < count; i++) {
				OfflineQryParm p = works.params.get(i);
				if (p != null) {
					// A null callback means the results of these requests are not handled here.
					WorksSynthRetOfflineRequest req = new WorksSynthRetOfflineRequest(
							null, p.works_id, p.audio_url,
							p.audio_duration, p.bgmusic_url);
					req.send(activity);
				}
			}
		}
		// 上传之后清空记录的离线作品没上传的有关信息
		AppCache.clearOfflineWorks();
	}

	private void showTabs() {
		tabLayout.setVisibility(View.VISIBLE);
		viewPager.setNoScroll(false);
	}

	public void hideTabs() {
		tabLayout.setVisibility(View.GONE);
		viewPager.setNoScroll(true);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onLoadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1 with RESULT_OK, a toast is shown after 200 ms and the audio player is
		// paused.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			toastHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.qroutput_scan_success);
				}
			}, 200);
			AudioWorksFragment audioFragment = (AudioWorksFragment) this.fragments
					.get(0);
			audioFragment.pauseAudioPlayer();
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int id) {
	}
}
