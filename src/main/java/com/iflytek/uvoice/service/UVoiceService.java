/*
 * Runs app background work through a started Service: each start intent carries an action string
 * that onStartCommand maps to one private task. Static start helpers build those intents. Network
 * tasks keep their request in a field and get their reply through onResponse, which finds the
 * request by reference identity, clears the field and saves successful results to AppCache or
 * UserManager. Synthesis polling tasks are kept in two lists so the same work id is never polled
 * twice. Their listeners report progress, success and errors as local broadcasts, and
 * cancelAllSynthTasks stops every poller, both on request and in onDestroy.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.system.AppVersionUtils;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.commonbizhelper.d.ShareSdkInitializer;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.create.export.SynthProgressTask;
import com.iflytek.uvoice.create.export.VideoSynthPoller;
import com.iflytek.uvoice.create.video.media.FontDownloader;
import com.iflytek.uvoice.helper.SpeakerListLoader;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.helper.pay.PollingTask.PollingListener;
import com.iflytek.uvoice.http.request.LocationQryRequest;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.request.config.AppSynthServerConfigRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.user.UserDetailQryRequest;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UVoiceService extends Service implements HttpCallback {
	
	/**
	 * Intent extra key that holds the action string; every static start helper writes it and
	 * onStartCommand reads it.
	 */
	private static final String KEY_ACTION = "action";
	
	/**
	 * Pending base-config request; held so a new load can cancel the old one and onResponse can
	 * recognise its reply by identity.
	 */
	private AppBaseConfigRequest appBaseConfigRequest;
	
	/**
	 * 请求定位信息、初始化分享并拉取应用基础配置
	 */
	private static final String ACTION_REQUEST_LOCATION = "request_atstart";
	
	/**
	 * 初始化资源（更新虚拟人）
	 */
	private static final String ACTION_REQUEST_RES = "request_res_atstart";
	
	/**
	 *清除本地数据
	 */
	private static final String ACTION_CLEAR_DATA = "cleardata";
	
	/**
	 * 查询充值获得的虚拟币总数并更新用户信息
	 */
	private static final String ACTION_USER_EXT_INFO = "requestuserextinfo";
	
	/**
	 * 请求指定省份的合成服务器地址
	 */
	private static final String ACTION_SYNTH_SERVER = "requestsynthserver";
	
	/**
	 * 刷新用户信息
	 */
	private static final String ACTION_REFRESH_USERINFO = "refresh_userinfo";
	
	/**
	 * 轮询未完成的视频合成任务
	 */
	private static final String ACTION_QRY_VIDEO_SYNTH = "qry_video_synth";
	
	/**
	 * 轮询语音合成的播音作品
	 */
	private static final String ACTION_QRY_AUDIO_SYNTH = "qry_audio_synth";
	
	/**
	 * 轮询语音合成的主播作品
	 */
	private static final String ACTION_QRY_AUDIO_SYNTH_ANCHOR = "qry_audio_synth_anchor";
	
	/**
	 * 取消所有合成查询任务
	 */
	private static final String ACTION_CANCEL_QRY_ALL_SYNTH = "cancel_qry_allwork_synth";
	
	/**
	 * 下载ttf字体
	 */
	private static final String ACTION_DOWNLOAD_TTF = "download_ttf";
	
	/**
	 * 更新虚拟人
	 */
	private static final String ACTION_UPDATE_VIRTUAL_SPEAKER = "update_virtaulspeakers";
	
	/**
	 * Pending location request; unlike the other request fields, onResponse does not null it after
	 * the reply arrives.
	 */
	private LocationQryRequest locationRequest;
	
	/**
	 * 以下三个节目查询请求本类不发起，仅在回调中比对
	 */
	private ProgQryRequest audioProgressRequest;
	
	private ProgQryRequest videoProgressRequest;
	
	private ProgQryRequest anchorProgressRequest;
	
	/**
	 * Pending user-detail request; replaced, after cancelling the old one, on each refresh and
	 * cleared in onResponse.
	 */
	private UserDetailQryRequest userDetailRequest;
	
	/**
	 * Pending recharge-coin total request; loadRechargeCoins overwrites it without cancelling the
	 * previous one, so only the newest request is matched in onResponse.
	 */
	private RechargeOrderTotalCoinsRequest rechargeCoinsRequest;
	
	/**
	 * Pending synth-server request for one province; cancelled and replaced on each new province
	 * request.
	 */
	private AppSynthServerConfigRequest synthServerRequest;
	
	/**
	 * Points at the list inside the cached video works result after queryVideoWorksSynth runs, not
	 * at a private copy.
	 */
	private ArrayList<VideoWorks> videoWorksList = new ArrayList<VideoWorks>();
	
	/**
	 * Active video pollers, used to skip a second poller for the same work id; entries stay here
	 * after a poller stops, until cancelAllSynthTasks clears the list.
	 */
	private List<VideoSynthPoller> videoSynthTasks = new ArrayList<VideoSynthPoller>();
	
	/**
	 * Points at the cached works list of the last audio query, own works or anchor works,
	 * whichever ran last.
	 */
	private ArrayList<UserWorks> userWorksList = new ArrayList<UserWorks>();
	
	/**
	 * Active audio pollers keyed by workId; like the video list, stopped tasks stay here until
	 * cancelAllSynthTasks clears it.
	 */
	private List<SynthProgressTask> audioSynthTasks = new ArrayList<SynthProgressTask>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is used only through startService, never bound.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops every poller so none keeps calling back into a destroyed service.
		cancelAllSynthTasks();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action and is ignored.
		if (intent != null) {
			String action = intent.getStringExtra(KEY_ACTION);
			if (ACTION_REQUEST_LOCATION.equals(action)) {
				initAtStart();
			} else if (ACTION_REQUEST_RES.equals(action)) {
				initResources();
			} else if (ACTION_CLEAR_DATA.equals(action)) {
				clearLocalData();
			} else if (ACTION_USER_EXT_INFO.equals(action)) {
				loadRechargeCoins();
			} else if (ACTION_SYNTH_SERVER.equals(action)) {
				String province = intent.getStringExtra("province");
				// The province extra is passed as is, even when it is absent and so null.
				loadSynthServer(province);
			} else if (ACTION_REFRESH_USERINFO.equals(action)) {
				loadUserDetail();
			} else if (ACTION_QRY_VIDEO_SYNTH.equals(action)) {
				queryVideoWorksSynth();
			} else if (ACTION_CANCEL_QRY_ALL_SYNTH.equals(action)) {
				cancelAllSynthTasks();
			} else if (ACTION_QRY_AUDIO_SYNTH.equals(action)) {
				queryAudioSynthWorks(true);
			} else if (ACTION_QRY_AUDIO_SYNTH_ANCHOR.equals(action)) {
				queryAudioSynthWorks(false);
			} else if (ACTION_DOWNLOAD_TTF.equals(action)) {
				downloadTtf();
			} else if (ACTION_UPDATE_VIRTUAL_SPEAKER.equals(action)) {
				updateVirtualSpeakers();
			}
		}
		// Returns whatever restart mode the base Service class gives by default.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void loadSynthServer(String province) {
		// Cancels any earlier province request so only one reply can match synthServerRequest.
		releaseSynthServerRequest();
		synthServerRequest = new AppSynthServerConfigRequest(this, province);
		synthServerRequest.send(this);
	}
	
	private void releaseSynthServerRequest() {
		if (synthServerRequest != null) {
			synthServerRequest.cancel();
			synthServerRequest = null;
		}
	}
	
	private void loadRechargeCoins() {
		rechargeCoinsRequest = new RechargeOrderTotalCoinsRequest(this);
		rechargeCoinsRequest.send(this);
	}
	
	private void releaseRechargeCoins() {
		if (rechargeCoinsRequest != null) {
			rechargeCoinsRequest.cancel();
			rechargeCoinsRequest = null;
		}
	}
	
	private void clearLocalData() {
		AppCache.clearBgMusicCategory();
		StoragePaths sp = StoragePaths.getInstance();
		// Removes the works cache and cropped-image directories recursively, then the temporary
		// video directory, after clearing the cached background-music categories.
		sp.deleteRecursively(new File(sp.getWorksCacheDir(this)));
		sp.deleteRecursively(new File(sp.getCropImgDir()));
		FileHelper.deleteDir(sp.getVideoTempDir(this));
	}
	
	private void downloadTtf() {
		FontDownloader fd = FontDownloader.getInstance();
		// Starts a download only when the font is not ready yet; the null argument means no caller
		// gets a completion callback.
		if (!fd.isFontReady()) {
			fd.ensureFont(getApplicationContext(), null);
		}
	}
	
	private void initAtStart() {
		// 初始化本地定位
		requestLocation();
		// 初始化第三方分享
		ShareSdkInitializer.initQqAndWeixin(getApplicationContext());
		// Runs third, after location and sharing setup; its reply is handled in onResponse by the
		// appBaseConfigRequest branch.
		loadAppBaseConfig();
	}
	
	private void initResources() {
		updateVirtualSpeakers();
	}
	
	private void updateVirtualSpeakers() {
		SpeakerListLoader loader = new SpeakerListLoader(null);
		// The loader gets no listener, so the service does not learn the result.
		loader.load(this, 1);
	}
	
	/**
	 * 初始化本地城市位置信息
	 */
	private void requestLocation() {
		releaseLocationRequest();
		// The second constructor argument is a fixed 1 whose meaning the shown code does not
		// explain.
		locationRequest = new LocationQryRequest(this, 1);
		locationRequest.send(this);
	}
	
	private void releaseLocationRequest() {
		if (locationRequest != null) {
			locationRequest.cancel();
			locationRequest = null;
		}
	}
	
	private void loadUserDetail() {
		releaseUserDetail();
		userDetailRequest = new UserDetailQryRequest(this);
		userDetailRequest.send(this);
	}
	
	private void releaseUserDetail() {
		if (userDetailRequest != null) {
			userDetailRequest.cancel();
			userDetailRequest = null;
		}
	}
	
	private void queryVideoWorksSynth() {
		// Does nothing when logged out, because the cached list is keyed by user id.
		if (UserManager.getInstance().isLoggedIn()) {
			VideoWorksListResult result = AppCache.getVideoWorksList(UserManager.getInstance().getUserId());
			if (result != null) {
				videoWorksList = result.workses;
				int size = videoWorksList.size();
				for (int i = 0; i < size; i++) {
					// Only works still synthesising or not yet started get a poller; finished ones
					// are skipped.
					if (videoWorksList.get(i).isSynthing() || videoWorksList.get(i).isSynthNoStart()) {
						startVideoSynth(videoWorksList.get(i));
					}
				}
			}
		}
	}
	
	private void queryAudioSynthWorks(boolean isOwnWorks) {
		if (UserManager.getInstance().isLoggedIn()) {
			// Selects the cached list by type: own works use 1, anchor works use 2, and the same
			// code is passed on to each SynthProgressTask.
			Qry_user_works_listResult result = AppCache.getMyWorks(UserManager.getInstance().getUserId(),
					isOwnWorks ? 1: 2);
			if (result != null) {
				userWorksList = result.userWorksList;
				if (userWorksList != null && !userWorksList.isEmpty()) {
					int size = userWorksList.size();
					for (int i = 0; i < size; i ++) {
						// Only works still synthesising are polled.
						if (userWorksList.get(i).synthIng()) {
							startAudioSynth(userWorksList.get(i), isOwnWorks);
						}
					}
				}
			}
		}
	}
	
	private void startVideoSynth(VideoWorks works) {
		if (works != null) {
			// Dedup by work id: if a poller for this id is already listed, even a stopped one,
			// nothing new starts.
			if (videoSynthTasks != null) {
				int size = videoSynthTasks.size();
				for (int i = 0; i < size; i ++) {
					if (videoSynthTasks.get(i).worksId.equals(works.id)) {
						return;
					}
				}
			}
			VideoSynthPoller poller = null;
			// Synthesising works are polled every 30000 ms and not-started works every 300000 ms;
			// any other state creates no poller.
			if (works.isSynthing()) {
				poller = new VideoSynthPoller(works.id, 30000L);
			} else if (works.isSynthNoStart()) {
				poller = new VideoSynthPoller(works.id, 300000L);
			}
			if (poller != null) {
				// Added to the list before start so a second call made during startup already sees
				// it.
				videoSynthTasks.add(poller);
				poller.start(this, new PollingListener() {
					
					@Override
					public void onWait(int status, long intervalMill, PollingTask task) {
						// Status 0 keeps polling at the server interval with a 30000 ms floor:
						// 10000 becomes 30000, while 60000 stays 60000.
						if (status == 0) {
							task.setIntervalMillis(intervalMill < 30000L ? 30000L : intervalMill);
						} else if (status == 2){
							stopSynthTask(task);
							Intent intent = new Intent("action_video_synth_error");
							if (task != null) {
								intent.putExtra("key_video_synth_result_workid", ((VideoSynthPoller) task).worksId);
							}
							LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
						}
					}
					
					@Override
					public void onTimeout(PollingTask task) {
						// After a timeout the poller backs off to 180000 ms.
						task.setIntervalMillis(180000L);
					}
					
					@Override
					public void onSuccess(BaseResult result, PollingTask task) {
						// Stops the poller first, then caches the finished detail for the current
						// user before listeners are told.
						stopSynthTask(task);
						VideoWorksDetailResult detailResult = (VideoWorksDetailResult) result;
						AppCache.saveVideoWorksDetail(detailResult, UserManager.getInstance().getUserId());
						Intent intent = new Intent("action_video_synth_success");
						Bundle bundle = new Bundle();
						bundle.putSerializable("key_video_synth_result", detailResult);
						intent.putExtras(bundle);
						LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
					}
					
					@Override
					public void onProgress(int percent, int state, PollingTask task) {
					}
					
					@Override
					public void onFailed(BaseResult result, PollingTask task) {
						// A failed query keeps polling, retrying after 30000 ms.
						task.setIntervalMillis(30000L);
					}
				});
			}
		}
	}
	
	private void startAudioSynth(UserWorks works, final boolean isOwnWorks) {
		if (works != null) {
			// Same work-id dedup as for video; the id is compared with works.id on the left.
			if (audioSynthTasks != null && !audioSynthTasks.isEmpty()) {
				int size = audioSynthTasks.size();
				for (int i = 0; i < size; i ++) {
					if (works.id.equals(audioSynthTasks.get(i).workId)) {
						return;
					}
				}
			}
			SynthProgressTask synthTask = new SynthProgressTask(works.id, isOwnWorks ? 1 : 2);
			audioSynthTasks.add(synthTask);
			synthTask.start(UVoiceService.this, new PollingListener() {
				
				@Override
				public void onProgress(int percent, int state, PollingTask task) {
					// Each progress tick is broadcast with the work id and percent so the UI can
					// update a single item.
					Intent intent = new Intent("action_audio_synth_percent");
					intent.putExtra("key_audio_synth_result_workid", ((SynthProgressTask) task).workId);
					intent.putExtra("key_audio_synth_percent", percent);
					LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
				}
				
				@Override
				public void onWait(int status, long intervalMill, PollingTask task) {
					// The server interval is multiplied by 100 (times 1000, divided by 10) with a
					// 3000 ms floor: 20 gives 2000, raised to 3000, while 50 gives 5000.
					if (intervalMill * 1000L / 10L < 3000L) {
						task.setIntervalMillis(3000L);
					} else {
						task.setIntervalMillis(intervalMill * 1000L / 10L);
					}
					// In audio polling, status 0 means an error: the poller stops and the failure
					// is broadcast. The interval set above still runs first.
					if (status == 0) {
						stopSynthTask(task);
						Intent intent = new Intent("action_audio_synth_error");
						intent.putExtra("key_audio_synth_result_workid", ((SynthProgressTask) task).workId);
						LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
					}
				}
				
				@Override
				public void onTimeout(PollingTask task) {
					task.setIntervalMillis(180000L);
				}
				
				@Override
				public void onSuccess(BaseResult result, PollingTask task) {
					// Stops the poller, then broadcasts the single-work result with its work id;
					// unlike the video path, nothing is saved to AppCache here.
					stopSynthTask(task);
					User_works_qry_singleResult res = (User_works_qry_singleResult) result;
					Intent intent = new Intent("action_audio_synth_success");
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_audio_synth_result", res);
					if (task != null) {
						bundle.putString("key_audio_synth_result_workid", ((SynthProgressTask) task).workId);
					}
					intent.putExtras(bundle);
					LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
				}
				
				@Override
				public void onFailed(BaseResult result, PollingTask task) {
					task.setIntervalMillis(30000L);
				}
			});
		}
	}
	
	/**
	 * 取消所有的合成查询任务
	 */
	private void cancelAllSynthTasks() {
		// Stops every video poller before clearing the list, so the dedup check lets these work
		// ids poll again later.
		if (!videoSynthTasks.isEmpty()) {
			int size = videoSynthTasks.size();
			for (int i = 0; i < size; i ++) {
				stopSynthTask(videoSynthTasks.get(i));
			}
			videoSynthTasks.clear();
		}
		// Does the same for audio pollers.
		if (!audioSynthTasks.isEmpty()) {
			int size = audioSynthTasks.size();
			for (int i = 0; i < size; i ++) {
				stopSynthTask(audioSynthTasks.get(i));
			}
			audioSynthTasks.clear();
		}
	}
	
	private void stopSynthTask(PollingTask task) {
		// Null-tolerant because listener callbacks may pass a null task.
		if (task != null) {
			task.stop();
		}
	}
	
	public static void startAtStart(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_REQUEST_LOCATION);
		context.startService(intent);
	}
	
	public static void startResAtStart(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_REQUEST_RES);
		context.startService(intent);
	}
	
	public static void startClearData(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_CLEAR_DATA);
		context.startService(intent);
	}
	
	public static void startUserExtInfo(Context context) {
		// Sends no intent at all when logged out, since the coin total belongs to a user.
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(context, UVoiceService.class);
			intent.putExtra(KEY_ACTION, ACTION_USER_EXT_INFO);
			context.startService(intent);
		}
	}
	
	public static void startSynthServerRequest(Context context, String province) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_SYNTH_SERVER);
		intent.putExtra("province", province);
		context.startService(intent);
	}
	
	public static void startRefreshUserInfo(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_REFRESH_USERINFO);
		context.startService(intent);
	}
	
	public static void startQueryVideoSynth(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_QRY_VIDEO_SYNTH);
		context.startService(intent);
	}
	
	public static void startQueryAudioSynth(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_QRY_AUDIO_SYNTH);
		context.startService(intent);
	}
	
	public static void startCancelQueryAllWorkSynth(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_CANCEL_QRY_ALL_SYNTH);
		context.startService(intent);
	}
	
	public static void startDownloadTtf(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_DOWNLOAD_TTF);
		context.startService(intent);
	}
	
	public static void startUpdateVirtualSpeakers(Context context) {
		Intent intent = new Intent(context, UVoiceService.class);
		intent.putExtra(KEY_ACTION, ACTION_UPDATE_VIRTUAL_SPEAKER);
		context.startService(intent);
	}
	
	private void loadAppBaseConfig() {
		clearAppBaseConfigRequest();
		// Sends the installed version name so the server can return config for this app version.
		appBaseConfigRequest = new AppBaseConfigRequest(this, AppVersionUtils.getAppVersionName(this, getPackageName()));
		appBaseConfigRequest.send(this);
	}
	
	private void clearAppBaseConfigRequest() {
		if (appBaseConfigRequest != null) {
			appBaseConfigRequest.cancel();
			appBaseConfigRequest = null;
		}
	}
	
	@Override
	public void onResponse(HttpResponse2 result, int tag) {
		if (result != null) {
			// Each branch matches by reference against the request field, so a reply from a
			// cancelled or replaced request matches no branch and is dropped.
			if (result.getHttpRequest() == audioProgressRequest) {
				// Only tag 0 replies are processed; other tags are ignored.
				if (tag == 0) {
					ProgQryResult tempResult = (ProgQryResult) result;
					if (tempResult.requestSuccess()) {
						AppCache.saveRecommendProgram(tempResult);
					}
				}
			} else if (result.getHttpRequest() == videoProgressRequest) {
				if (tag == 0) {
					ProgQryResult tempResult = (ProgQryResult) result;
					if (tempResult.requestSuccess()) {
						AppCache.saveVideoProgram(tempResult);
					}
				}
			} else if (result.getHttpRequest() == anchorProgressRequest) {
				if (tag == 0) {
					ProgQryResult tempResult = (ProgQryResult) result;
					if (tempResult.requestSuccess()) {
						AppCache.saveTextSampleProgram(tempResult);
					}
				}
			} else if (result.getHttpRequest() == rechargeCoinsRequest) {
				// Clears the field before handling, so a repeat call can start a fresh request.
				releaseRechargeCoins();
				if (tag == 0) {
					Recharge_order_total_coinsResult tempResult = (Recharge_order_total_coinsResult) result;
					if (tempResult.requestSuccess()) {
						UserInfo userInfo = UserManager.getInstance().userInfo;
						// Changes the shared UserInfo in place, persists it, and then broadcasts
						// reqcoins_success so screens can reread the coin count.
						userInfo.coins = tempResult.getCoins();
						UserManager.getInstance().saveUserInfo(this, userInfo);
						Intent intent = new Intent("reqcoins_success");
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}
				}
			} else if (result.getHttpRequest() == appBaseConfigRequest) {
				clearAppBaseConfigRequest();
				if (tag == 0) {
					AppBaseConfigResult tempResult = (AppBaseConfigResult) result;
					if (tempResult.requestSuccess()) {
						AppCache.saveAppBaseConfig(tempResult);
					}
				}
			} else if (result.getHttpRequest() == synthServerRequest) {
				releaseSynthServerRequest();
				if (tag == 0) {
					App_cfg_synth_serverResult tempResult = (App_cfg_synth_serverResult) result;
					if (tempResult.requestSuccess()) {
						AppCache.saveSynthServer(tempResult);
					}
				}
			} else if (result.getHttpRequest() == userDetailRequest) {
				releaseUserDetail();
				if (tag == 0) {
					User_detail_qryResult tempResult = (User_detail_qryResult) result;
					if (tempResult.requestSuccess()) {
						// The user info is saved only when the request succeeded and the result
						// also passes isValid.
						if (tempResult.isValid()) {
							UserManager.getInstance().saveUserInfo(this, tempResult.userInfo);
						}
					}
				}
			} else if (result.getHttpRequest() == locationRequest && tag == 0) {
				LocationQryResult tempResult = (LocationQryResult) result;
				if (tempResult.requestSuccess()) {
					AppCache.saveLocation(tempResult);
				}
			}
		}
	}
	
}
