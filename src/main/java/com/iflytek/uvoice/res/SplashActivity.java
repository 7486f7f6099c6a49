/*
 * Runs the launch screen: onCreate shows either a first-launch guide pager or a splash image, then
 * posts message 0 so initialization runs on the main thread. The startupHandler drives every later
 * step by message code: 0 initializes services and the user session, 1 opens the home tab, 2 opens
 * home plus a push target. A delayed 1 is queued only on the splash path. A push extra clears
 * pending messages and queues 2 instead, so a push overrides both the splash wait and the guide.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.b.UserManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppConfigInitializer;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.push.PushMessage;
import com.iflytek.uvoice.service.UVoiceService;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AnimationActivity implements View.OnClickListener {

	/**
	 * Dispatches by msg.what: 0 runs initApp, 1 goHome, 2 launchHomeWithPush with the PushMessage
	 * carried in msg.obj; other codes are ignored.
	 */
	private Handler startupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initApp();
				break;
			case 1:
				goHome();
				break;
			case 2:
					launchHomeWithPush((PushMessage)msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Guide pages in display order; the adapter reads this list directly, so it must be filled
	 * before setAdapter.
	 */
	private List<View> guideViews = new ArrayList<View>();

	private ViewPager guideViewPager;

	/**
	 * 带有push的首页启动;
	 */
	private void launchHomeWithPush(final PushMessage pm) {
		// Slot 0 always holds the home tab; slot 1 stays null unless the push yields a jump
		// intent.
		final Intent[] intents = new Intent[2];
		// 跳转页
		intents[0]=new Intent(this, HometabActivity.class);
		
		if (pm != null) {
			Intent intent=pm.getJumpIntent(this);
			if (intent != null) {
				intents[1]=intent;
			}
		} 
		// Starting home first and the jump target second puts the target on top, so backing out of
		// it lands on the home tab.
		if (intents[1]!=null) {
			startActivity(intents[0]);
			startActivity(intents[1]);
		}else{
			startActivity(intents[0]);
		}
		finish();
	}
	

	/**
	 * 初始化 {@link FlowerCollector} 统计
	 */
	private void initFlowerCollector() {
		FlowerCollector.setChannel(AppConstants.channelName);
		FlowerCollector.setSessionContinueMillis(60 * 1000L);
		// 是否捕获程序崩溃信息
		FlowerCollector.setCaptureUncaughtException(true);
		// 开启页面流统计
		FlowerCollector.openPageMode(true);
		FlowerCollector.updateOnlineConfig(getApplicationContext(), null);
		FlowerCollector.setAutoLocation(false);
	}

	private View createGuidePage(int pageNo) {
		SimpleDraweeView page = new SimpleDraweeView(this);
		page.getHierarchy().setActualImageScaleType(
				ScalingUtils.ScaleType.FIT_XY);
		page.getHierarchy().setFadeDuration(0);
		page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Resolves the drawable by name, one-based: pageNo 0 gives user_guide1, pageNo 2 gives
		// user_guide3. getIdentifier returns 0 when no such drawable exists, and the page is then
		// left without an image.
		int pageImgResId = getResources().getIdentifier(
				String.format("user_guide%s", pageNo + 1), "drawable",
				getPackageName());
		if (pageImgResId != 0) {
			page.setImageURI(Uri.parse("res:///" + pageImgResId));
		}
		return page;
	}

	private View createLastGuidePage() {
		View pageView = LayoutInflater.from(this).inflate(
				R.layout.user_guide_last_page, null);

		View btnStart = pageView.findViewById(R.id.guide_start_btn);

		btnStart.setOnClickListener(this);

		SimpleDraweeView ivLastPage = (SimpleDraweeView) pageView
				.findViewById(R.id.guide_last_page_iv);
		// The last page uses user_guide4 directly, continuing the numbering after the three
		// generated pages.
		ivLastPage.setImageResource(R.drawable.user_guide4);
		return pageView;
	}

	/**
	 * 用户登录
	 */
	private void initUserSession() {
		UserManager.getInstance().loadUserInfo(this);
	}

	/**
	 * The push check comes last so its delayed message replaces any goHome already scheduled by
	 * showSplashOrGuide.
	 */
	private void initApp() {
		CacheManager.init(getApplication());
		UVoiceApplication.getInstance().reset();
		// 启动清理应用所有缓存;
		UVoiceService.startClearData(getApplicationContext());

		initUserSession();

		// 初始化手机设备信息
		DeviceInfo.getInstance().init(getApplication(), true);

		// 接口服务启动
		UVoiceService.startAtStart(this);
		UVoiceService.startQueryVideoSynth(this);
		UVoiceService.startQueryAudioSynth(this);
		//设置ttf
		UVoiceService.startDownloadTtf(this);

		handlePushIntent();
	}

	private void handlePushIntent() {
		Intent intent = getIntent();
		final PushMessage pm = (PushMessage) intent
				.getSerializableExtra("from_msg_start_msg");
		if (pm != null) {
			// Drops the pending 1.5-second goHome so home is not opened twice; the push route then
			// fires after 1000 ms.
			startupHandler.removeCallbacksAndMessages(null);
			Message msg = startupHandler.obtainMessage(2, pm);
			startupHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * 首次启动显示引导页，否则显示闪屏页
	 */
	private void showSplashOrGuide() {
		// Defaults to true, so a fresh install or cleared preferences shows the guide.
		boolean isFirstLaunch = PrefsUtils.getSharedPreferences(this,
				"splash_launch_version3").getBoolean(
				"key_first_launch", true);
		final SimpleDraweeView ivSplash = (SimpleDraweeView) findViewById(R.id.splash_imageview);
		if (isFirstLaunch) {// 显示引导页
			ivSplash.setVisibility(View.GONE);
			guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
			guideViewPager.setVisibility(View.VISIBLE);
			LinearLayout dCon = (LinearLayout) findViewById(R.id.dot_container);
			dCon.setVisibility(View.VISIBLE);
			// Builds three image pages (indexes 0 to 2) followed by the button page, four pages in
			// all.
			for (int i = 0, l = 3; i < l; i++) {
				View page = createGuidePage(i);
				guideViews.add(page);
			}
			View lastPage = createLastGuidePage();
			guideViews.add(lastPage);
			GuidePagerAdapter adapter = new GuidePagerAdapter();
			guideViewPager.setAdapter(adapter);
		} else {
			// Uses the first server-configured splash picture when the cached config has one,
			// otherwise the bundled splash_bg_2 drawable.
			AppBaseConfigResult cfg = AppCache.getAppBaseConfig();
			if (cfg != null && cfg.splash_pics != null
					&& cfg.splash_pics.length > 0) {
				ivSplash.setImageURI(Uri.parse(cfg.splash_pics[0]));
			} else {
				ivSplash.setImageURI(Uri.parse("res:///"
						+ R.drawable.splash_bg_2));
			}
			// Only the splash path schedules automatic navigation; the guide waits for the start
			// button.
			startupHandler.sendEmptyMessageDelayed(1, 1500);
			
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Positions at or beyond the list size return null without adding a view.
			if (container != null && guideViews != null
					&& position < guideViews.size()) {
				container.addView(guideViews.get(position));
				view = guideViews.get(position);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private void goHome() {

		Intent gotoHome = new Intent(this, HometabActivity.class);
		startActivityWithAnimForResult(gotoHome, R.anim.push_left_in, -1);
		// finish removes the splash from the back stack, so Back from home does not return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_start_btn:
			// Clearing the flag makes later launches take the splash path; apply writes
			// asynchronously and goHome does not wait for it.
			PrefsUtils.getSharedPreferences(this, "splash_launch_version3")
					.edit()
					.putBoolean("key_first_launch", false).apply();
			goHome();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		AppConfigInitializer.initConfig(this);
		showSplashOrGuide();
		initFlowerCollector();
		// Posting the message defers initApp until after onCreate returns, still on the main
		// thread.
		startupHandler.obtainMessage(0).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued navigation so a delayed goHome or push launch cannot fire after the
		// activity is gone.
		startupHandler.removeCallbacksAndMessages(null);
		if (guideViewPager != null) {
			guideViewPager.removeAllViews();
			guideViewPager = null;
		}
		if (guideViews != null) {
			guideViews.clear();
			guideViews = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onPagePause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
	}

}
