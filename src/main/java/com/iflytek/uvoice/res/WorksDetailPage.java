/*
 * Shows one work, either a case sample (type 1) or a user work (types 2 and 4), plays its audio
 * and offers favorite, repeat, share, export, ringtone and create actions around it. onDelayedTask
 * swaps in any cached detail and posts message 1504. onMessage then builds the title and player
 * view, plays at once if the work already has text, and always sends loadWork for fresh detail.
 * Every HTTP reply arrives in the single onResponse, which routes it by comparing the reply's
 * request with the stored request fields. Player callbacks switch the play button and start or
 * stop a ProgressTimer that polls PlayerService to move the time text and seek bar. Actions that
 * need login save pendingAction and run it again when the login activity returns RESULT_OK.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.BrowserLauncher;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.RequestManager;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.uvoice.create.export.WorksExporter;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.WorksQryRequest;
import com.iflytek.uvoice.http.user.UserFavoriteQryRequest;
import com.iflytek.uvoice.http.user.UserFavoritesRemoveRequest;
import com.iflytek.uvoice.http.user.UserFavoriteSaveRequest;
import com.iflytek.uvoice.http.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.launch.PageLauncher;
import com.iflytek.uvoice.share.WorksShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.widget.RingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own seek bar listener and as the HTTP callback for detail, favorite, store and
 * unstore requests, so every reply must be told apart by identity in onResponse.
 */
public class WorksDetailPage extends BasePlayerTab implements SeekBar.OnSeekBarChangeListener, HttpCallback {
	// 作品
	protected BaseWorks works;

	/**
	 * Null until works carries mHasInfo. Once created it is reused, and only the works it shows is
	 * updated.
	 */
	private BaseWorksView playerController;

	private RelativeLayout rootLayout;

	private TextView nameText;
	private TextView bgMusicText;
	private View leftView;
	private ImageView leftIcon;
	private TextView leftText;
	protected ImageView playButton;
	private View rightView;
	private ImageView rightIcon;
	private TextView rightText;
	private ProgressBar loadingBar;
	private TextView warningText;
	private TextView sensitiveText;

	// 操作区
	private SeekBar seekBar;
	// 开始时间
	private TextView startTimeText;
	// 结束时间
	private TextView endTimeText;
	// 创建按钮
	private TextView createButton;

	/**
	 * Total length in milliseconds read from PlayerService. It converts the 0-100 seek bar value
	 * to a position and is refreshed on each progress tick.
	 */
	private int duration;
	/**
	 * Formatted mm:ss end time. It is only recomputed while blank or "00:00", so in practice it is
	 * set on the first start.
	 */
	private String durationText;

	/**
	 * Set to true in onPause and false in onResume. onPlayerStop replays a repeat only while it is
	 * false.
	 */
	private boolean visible = false;

	// 是否重复播放
	private boolean repeatEnabled = false;
	
	// 保存待操作命令
	private int pendingAction;

	/**
	 * Target position in milliseconds, recomputed on every bar change but applied only when the
	 * drag ends.
	 */
	private int seekPosition;

	/**
	 * Detail request for the current works. onResponse treats a reply as a detail reply only when
	 * its request is this same object.
	 */
	private RequestManager currentRequest;

	/**
	 * Kept so a reply can be matched and the query cancelled when the user toggles the favorite or
	 * the page is destroyed.
	 */
	private UserFavoriteQryRequest favoriteRequest;

	// 1已收藏
	// 0未收藏
	// -1未知或已取消收藏
	private int storeState = -1;
	/**
	 * The save and remove requests are each stored so onResponse can route their replies and
	 * onDestroy can cancel them.
	 */
	private UserFavoriteSaveRequest storeRequest;

	private UserFavoritesRemoveRequest unstoreRequest;

	// 导出工具
	private WorksExporter synthTask;
	// 播放进度定时器
	private ProgressTimer progressTimer;
	/**
	 * works cast to UserWorks each time a sensitive-word dialog is shown.
	 */
	private UserWorks userWorks;
	
	private UserVipInfoRequest detailRequest;
	private FreeWorksQueryRequest sceneRequest;

	// 创建作品
	private View.OnClickListener createClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// getWorksType() 3 opens the customer service dialog instead of the editor; the
			// statistics event below fires in both cases.
			if (works.getWorksType() != 3) {
				startCreate();
			} else {
				CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(activity, "");
				customerServiceDialog.show();
			}
			// 统计
			if(works != null){
				// Case samples and all other types report different event ids.
				onEvent(works.getType() == 1 ? "0502002_01" : "0812001_01");
			}
		}
	};

	/**
	 * Runs when a LoadingDialog is cancelled, and its tag picks what to abort: 0 cancels the
	 * detail load and 10 cancels the sensitive-word helper's request.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		switch (loadingDialog.getTag()) {
		case 0: {
			cancelLoad();
		}
			break;
		
		case 10: {
			if (sensitiveDialog != null) {
				sensitiveDialog.cancelRequest();
			}
		}
			
		default:
			break;
		}
	}

	// 定时器
	private class ProgressTimer {
		/**
		 * Repeating java.util.Timer that counts remaining down from the full duration by interval,
		 * asking updateProgress to refresh the UI on each tick until remaining reaches
		 * stopPosition.
		 */
		protected Timer timer;
		protected TimerTask timerTask;
		protected int remaining = 0; // 剩时间
		protected int interval = 1000; // 毫秒
		private boolean running = false;
		private int stopPosition;

		public ProgressTimer() {
		}

		/**
		 * Cancels the task and the timer, nulls both and clears running, so a later start can
		 * begin again; a second call finds nothing to cancel.
		 */
		public void stop() {
			if (this.timerTask != null) {
				this.timerTask.cancel();
				this.timerTask = null;
			}
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
			this.running = false;
		}

		/**
		 * Returns without doing anything when position is positive, when already running, or when
		 * the activity is gone or finishing. Example: start(500, 180000, 0) fires every 500 ms;
		 * the first run leaves 179500 and updates, and the 360th run reaches 0 and cancels the
		 * task.
		 */
		public void start(int tick, int time, int position) {
			if (position > 0 || this.running || activity == null || activity.isFinishing()) {
				return;
			}

			this.running = true;
			this.stopPosition = position;
			this.interval = tick;
			this.remaining = time;
			this.timer = new Timer();

			this.timerTask = new TimerTask() {
				public void run() {
					// Runs on the Timer's own thread, which is why updateProgress hops to the UI
					// thread.
					ProgressTimer.this.remaining -= ProgressTimer.this.interval;
					// 计时结束
					if (ProgressTimer.this.remaining <= ProgressTimer.this.stopPosition) {
						// This cancels only the TimerTask; the Timer object itself is released by
						// stop().
						cancel();
					} else {
						updateProgress();
					}
				}
			};
			// A delay of 0 makes the first tick run immediately, already one interval into the
			// countdown.
			this.timer.schedule(this.timerTask, 0L, tick);
		}
	}

	/**
	 * Seeks only while the player is playing or paused; dragging while stopped just moves the bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		PlayerService remoteService = getPlayerService();
		if (remoteService != null) {
			PlayerState state = remoteService.getPlayState();
			if (PlayerState.PLAYING == state || PlayerState.PAUSED == state) {
				this.seekTo(this.seekPosition);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Converts percent to milliseconds: duration 180000 and progress 25 give 45000. The
		// multiply comes first to keep precision, and it exceeds int range only for durations
		// above about 21474836 ms.
		this.seekPosition = this.duration * progress / 100;
	}
	
	/**
	 * 彩铃对话框
	 */
	private void showAntiAddictDialog(String reason, boolean isVip) {
		// The RingDialog's confirm button runs RingGenClickListener, which starts the ringtone
		// link generation with the given text.
		if (activity != null) {
			new RingDialog(activity, new RingGenClickListener(reason), isVip).show();
		}
	}

	/**
	 * Holds the text for generateRingUrl until the ring dialog is confirmed, then records the
	 * ringtone request event.
	 */
	private class RingGenClickListener implements View.OnClickListener {
		private final String text;

		private RingGenClickListener(String text) {
			this.text = text;
		}

		@Override
		public void onClick(View view) {
			generateRingUrl(text);
			// 统计申请彩铃
			if (activity != null) {
				SunflowerHelper.onEvent(activity, "0803007_01");
			}
		}
	}

	public WorksDetailPage(AnimationActivity activity, BaseWorks works, Prog prog) {
		// Only works is stored here; the views are built later in createView.
		super(activity);
		this.works = works;
	}

	/**
	 * Hides the background-music line when its name is blank so the title area collapses.
	 */
	private void updateTitle() {
		if (works != null) {
			nameText.setText(works.getWorksName());
			if (StringUtils.isNotBlank(works.getBgMusicName())) {
				bgMusicText.setVisibility(View.VISIBLE);
				bgMusicText.setText(works.getBgMusicName());
			} else {
				bgMusicText.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			// A true "gohomepage" extra from the editor is passed up to the caller and this page
			// finishes.
			if (data != null && data.getBooleanExtra("gohomepage", false)) {
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		} else if (requestCode == 51 && resultCode == Activity.RESULT_OK) {
			runPendingAction();
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			messageHandler.postDelayed(new Runnable() {
				public void run() {
					showToastId(R.string.qroutput_scan_success);
				}
			}, 200L);
			this.dismissSynthDialogs();
		}
	}
	
	/**
	 * Replays the action saved by requireLogin: 8 stores the favorite and 9 restarts the export;
	 * any other value does nothing.
	 */
	private void runPendingAction() {
		switch (pendingAction) {
		case 8:{
			storeSample();
		}
			break;
		case 9: {
			startSynth();
		}
		default:
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case 1504: {
				updateTitle();
				setupPlayer();
				if (canPlayLocally()) {
					this.playWork(works, 0, 0);
				}
				// The fresh detail is requested even when local text is already playing, so the
				// cache gets refreshed.
				this.loadWork();
			}
				break;

			case 1505: {
				if (works != null) {
					this.playWork(works, 0, 0);
				}
			}
				break;
			
			default:
				break;
			}
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dlg, int tag) {
	}

	@Override
	public void onResponse(HttpResponse2 req, int tio) {
		if (req.getHttpRequest() == currentRequest) {
			dismissLoadingDialog();
			if (tio == 1) {
				if (!canPlayLocally()) {
					showToastId(R.string.network_exception_retry_later);
				}
				return;
			}

			if (tio == 2) {
				if (!canPlayLocally()) {
					showToastId(R.string.network_timeout);
				}
				return;
			}
			
			// Type 1 replies are cast to WorksQryResult and type 2 replies to
			// User_works_qry_singleResult, matching the request loadWork sent for that type.
			if (works.getType() == 1) {
				WorksQryResult rep = (WorksQryResult) req;
				if (rep.requestSuccess() && rep.works != null) {
					// works is replaced only when it had no local text; otherwise the current
					// object and player stay and only the cache is updated.
					if (!canPlayLocally()) {
						works = rep.works;
						// 更新标题
						updateTitle();
						// 创建播放器
						setupPlayer();
						// 延迟播放
						this.messageHandler.sendEmptyMessageDelayed(1505, 100L);
					}
				
					// Saved under the works id so the next onDelayedTask can show it without
					// waiting for the network.
					AppCache.saveWorks(rep, works.getWorksId());
				} else {
					if (!canPlayLocally()) {
						showToast(rep.getMessage());
					}
				}
			} else if (works.getType() == 2) {
				//获取详情数据
				User_works_qry_singleResult rep = (User_works_qry_singleResult) req;
				if (rep.requestSuccess() && rep.user_works != null) {
					if (!canPlayLocally()) {
						works = rep.user_works;
						// 更新标题
						updateTitle();
						// 创建播放器
						setupPlayer();
						// 延迟播放
						this.messageHandler.sendEmptyMessageDelayed(1505, 100L);
					}
					
					// A blank audio URL means the audio is not ready. synth_stauts 2 or -1 gives
					// the still-synthesizing toast, 0 gives the failure toast, and any other value
					// shows nothing.
					if (StringUtils.isBlank(rep.user_works.getAudioUrl())) { // 作品合成
						if (rep.user_works.synth_stauts == 2
								|| rep.user_works.synth_stauts == -1) {
							showToast("作品正在合成中，请稍等...");
						} else if (rep.user_works.synth_stauts == 0) {
							showToast("很抱歉，作品合成失败");
						}
					}
					
					AppCache.saveUserWorks(rep, works.getWorksId());
				} else {
					if (!canPlayLocally()) {
						showToast(rep.getMessage());
					}
				}
			}
		} else if (req.getHttpRequest() == favoriteRequest) {
			// The query field is cleared before parsing, and storeState becomes 1 or 0 only on a
			// successful reply, so a failure leaves it at -1.
			cancelFavoriteQuery();
			if (tio == 0) {
				User_favorite_qryResult rep = (User_favorite_qryResult) req;
				if (rep != null && rep.requestSuccess()) {
					this.storeState = rep.isStored() ? 1 : 0;
					this.updateStoreButtons();
				}
			}
		} else if (req.getHttpRequest() == storeRequest) {
			// 收藏的回调事件
			this.onStoreResult((BaseResult) req, tio);
		} else if (req.getHttpRequest() == this.unstoreRequest) {
			// 取消收藏的回调事件
			this.onUnstoreResult((BaseResult) req, tio);
		}
	}

	/**
	 * Does nothing until works has mHasInfo. The view is created and added only once, so the
	 * choice between multi- and one-anchor is fixed by the first works seen; later calls only push
	 * the new works in.
	 */
	private void setupPlayer() {
		if(works != null && works.mHasInfo) {
			if(playerController == null) {
				if (works.hasMultiSpeaker()) {
					playerController = new MultiAnchorTextView(activity);
				} else {
					playerController = new OneAnchorTextView(activity);
				}
				
				addPlayerView(playerController.createView());
			}
			
			playerController.setWorks(works);
		}
	}
	
	/**
	 * With local text the tap toggles playback. Otherwise it reloads the detail, and playback
	 * starts from message 1505 after the reply.
	 */
	private void togglePlay() {
		if(canPlayLocally()) {
			this.playWork(works, 0, 0);
		} else {
			this.loadWork();
		}
	}
	
	/**
	 * Single-speaker works need non-blank text and multi-speaker works need at least one text
	 * portion; only text is checked here, not the audio.
	 */
	private boolean canPlayLocally() {
		return works != null && ((!works.hasMultiSpeaker() && StringUtils.isNotBlank(works.getWorksText())) ||
								 (works.hasMultiSpeaker() && works.textPortionSize() > 0));
	}
	
	/**
	 * Forwards each progress tick to the player view so it can follow the position.
	 */
	public void onPlayProgress(int currentPosition, int duration) {
		if (playerController != null) {
			playerController.updateProgress(currentPosition, duration);
		}
	}

	@Override
	protected void onDelayedTask() {
		AppCache.post(new Runnable() {
			public void run() {
				if (works != null) {
					if (works.getType() == 1) {
						WorksQryResult rep = AppCache.getWorks(works.getWorksId());
						if (rep != null && rep.works != null) {
							works = rep.works;
						}
					} else if (works.getType() == 2) {
						User_works_qry_singleResult rep = AppCache.getUserWorks(works.getWorksId());
						if (rep != null && rep.user_works != null) {
							works = rep.user_works;
						}
					}
				}

				messageHandler.sendEmptyMessage(1504);
			}
		});

		this.queryFavorite();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.visible = true;
		// Pausing the page also toggles playback through the inherited togglePlayback.
		this.togglePlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.visible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.cancelLoad();
		this.cancelFavoriteQuery();
		this.cancelStore();
		this.cancelUnstore();
		this.cancelSynth();
		this.cancelDetailRequest();
		this.cancelSceneRequest();
		
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	/**
	 * Fills the space between title_layout and operate_layout, so both ids must exist in either
	 * inflated layout.
	 */
	private void addPlayerView(View playerView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.operate_layout); // 显示在操作区上面
		params.addRule(RelativeLayout.BELOW, R.id.title_layout); // 显示标题下面
		this.rootLayout.addView(playerView, params);
	}

	/**
	 * User works (type 2) go through the sensitive-word dialog, whose callback opens sharing;
	 * other types share directly and record an event.
	 */
	public void onShareClick() {
		if (works != null) {
			if(works.getType() == 2){
				showSensitiveDialog(1);
			} else {
				// 分享作品
				this.showShareDialog();
				
				if(works != null) {
					onEvent(works.getType() == 1 ? "0502001_01" : "0812004_01");
				}
			}
		}
	}

	@Override
	protected View createView() {
		View v = this.inflateLayout();
		this.rootLayout = (RelativeLayout) v.findViewById(R.id.rootview);
		this.nameText = (TextView) v.findViewById(R.id.name);
		this.bgMusicText = (TextView) v.findViewById(R.id.bgmusic);

		// 收藏(案例)或重复播放(用户作品)
		this.leftView = v.findViewById(R.id.work_play_left);
		this.leftView.setOnClickListener(this.leftClickListener);
		this.leftIcon = (ImageView) v.findViewById(R.id.work_play_left_icon);
		this.leftText = (TextView) v.findViewById(R.id.work_play_left_text);
		// 播放按钮
		this.playButton = (ImageView) v.findViewById(R.id.play);
		this.playButton.setOnClickListener(this.playClickListener);
		this.loadingBar = (ProgressBar) v.findViewById(R.id.loadingbar);

		this.rightView = v.findViewById(R.id.work_play_right);
		this.rightView.setOnClickListener(this.rightClickListener);
		this.rightIcon = (ImageView) v.findViewById(R.id.work_play_right_icon);
		this.rightText = (TextView) v.findViewById(R.id.work_play_right_text);

		// 进度
		this.seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		// The bar works in percent; onProgressChanged and updateProgress convert to and from
		// milliseconds.
		this.seekBar.setMax(100);
		this.seekBar.setOnSeekBarChangeListener(this);
		// 开始时间
		this.startTimeText = (TextView) v.findViewById(R.id.starttime);
		// 共结束时间
		this.endTimeText = (TextView) v.findViewById(R.id.endtime);
		this.createButton = (TextView) v.findViewById(R.id.create_btn);
		this.createButton.setOnClickListener(createClickListener);

		this.warningText = (TextView) v.findViewById(R.id.warning_message);

		this.updateTitle();
		this.setupPlayer();

		// Case samples only need the favorite state; other types get the sensitive notice, repeat,
		// ring and export controls that their layout holds.
		if (works != null && works.getType() == 1) {
			// 案例试听统计
			this.onEvent("0502000_06");

			this.updateStoreButtons();
		} else {
			//检测敏感内容
			if (works instanceof UserWorks) {
				sensitiveText = (TextView) v.findViewById(R.id.sensitive_text);
				// sensitive_level 1 shows the notice that the content is under review or blocked.
				if (((UserWorks) works).sensitive_level == 1) {
					sensitiveText.setVisibility(View.VISIBLE);
					sensitiveText.setText("根据监管部门要求，内容正在审核或者已被屏蔽。如有问题，请联系客服处理。");
				}
			}
			
			// 更新重复播放按钮
			this.updateRepeatButton(this.repeatEnabled);
			this.updateRingButton();

			v.findViewById(R.id.work_export).setOnClickListener(this.exportClickListener);
		}
		return v;
	}

	@Override
	public CharSequence getTitle() {
		// Case samples are titled as a listening preview and all other types as work details.
		return (works != null && works.getType() == 1) ? "案例试听" : "作品详情";
	}

	@Override
	public Intent getResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("stored", this.storeState);
		return intent;
	}

	private View inflateLayout() {
		// Types 2 and 4 inflate the user layout, and every other type inflates the sample layout.
		if (works.getType() == 2 || works.getType() == 4) {
			return LayoutInflater.from(this.activity).inflate(R.layout.works_play_layout_user, null);
		}

		return LayoutInflater.from(this.activity).inflate(R.layout.works_play_layout, null);
	}

	/**
	 * 分享对话框
	 */
	private void showShareDialog() {
		WorksShareDialog mShareDialog = new WorksShareDialog(this.activity, this.works);
		mShareDialog.show();
	}

	/**
	 * Name and id added to every event sent through onEvent; the map is empty when works is null.
	 */
	private HashMap<String, String> buildEventParams() {
		HashMap<String, String> params = new HashMap<>();
		if (works != null) {
			params.put("au_tp_n", works.getWorksName());
			params.put("au_tp_id", works.getWorksId());
		}
		return params;
	}

	/**
	 * 加载作品
	 */
	private void loadWork() {
		// The previous detail request is cancelled first so only one reply can match
		// currentRequest. Only types 1 and 2 build a request; for other types currentRequest stays
		// null and nothing is sent.
		if (works != null) {
			this.cancelLoad(); // 先取消请求
			// 加载作品资源
			if (works.getType() == 1) {
				this.currentRequest = new WorksQryRequest(this, works.getWorksId());
			} else if (works.getType() == 2) {
				this.currentRequest = new UserWorksQrySingleRequest(this, works.getWorksId());
			}
			// 执行请求
			if (this.currentRequest != null) {
				this.currentRequest.send(activity);
			}
			
			//非本地播放
			if(!canPlayLocally()) {
				// The loading dialog appears only when there is nothing to show locally.
				this.showLoadingDialog(-1, true, 0);
			}
		}
	}
	
	/**
	 * 取消请求
	 **/
	private void cancelLoad() {
		if (this.currentRequest != null) {
			this.currentRequest.cancel();
			this.currentRequest = null;
		}
	}
	
	/**
	 * 查询收藏状态
	 */
	private void queryFavorite() {
		// Only case samples with a non-blank id have a favorite state to query.
		if (works != null && works.getType() == 1 && StringUtils.isNotBlank(works.getWorksId())) {
			this.cancelLoad();
			this.favoriteRequest = new UserFavoriteQryRequest(this, works.getWorksId(), 0);
			this.favoriteRequest.send(activity);
		}
	}

	private boolean isStored() {
		return this.storeState == 1;
	}

	private void cancelFavoriteQuery() {
		if (this.favoriteRequest != null) {
			this.favoriteRequest.cancel();
			this.favoriteRequest = null;
		}
	}

	/**
	 * Any storeState other than 1 shows the unfavorited icon, so 0 and -1 look the same.
	 */
	private void updateStoreButtons() {
		if (this.isStored()) {
			this.leftIcon.setImageResource(R.drawable.sample_store);
			this.leftText.setText("已收藏");
		} else {
			this.leftIcon.setImageResource(R.drawable.sample_unstore);
			this.leftText.setText("收藏");
		}
	}

	/**
	 * 收藏作品
	 */
	private void storeSample() {
		// storeState is set to 1 and the button updated before the reply arrives; onStoreResult
		// sets it back to -1 on any failure.
		if (works != null) {
			this.cancelStore();
			
			//进行收藏
			this.storeRequest = new UserFavoriteSaveRequest(this, works.getWorksId());
			this.storeRequest.send(activity);
			//保存收藏成功标志
			this.storeState = 1;
			
			this.updateStoreButtons();
		}
	}

	private void cancelStore() {
		if (this.storeRequest != null) {
			this.storeRequest.cancel();
			this.storeRequest = null;
		}
	}

	/**
	 * 取消收藏
	 */
	private void unstoreSample() {
		// Sends a one-id list and shows the work as unstored at once (-1); onUnstoreResult
		// restores 1 on any failure.
		if (works != null) {
			this.cancelUnstore();

			ArrayList<String> list = new ArrayList<String>();
			list.add(works.getWorksId());
			this.unstoreRequest = new UserFavoritesRemoveRequest(this, list);
			this.unstoreRequest.send(activity);
			this.storeState = -1;
			this.updateStoreButtons();
		}
	}

	private void cancelUnstore() {
		if (this.unstoreRequest != null) {
			this.unstoreRequest.cancel();
			this.unstoreRequest = null;
		}
	}

	/**
	 * Called from the Timer thread, and the Runnable does the work on the UI thread. Example:
	 * position 125000 ms gives second 125, minute 2, second 5 and the text "02:05", and with
	 * duration 250000 the bar goes to 50. Positions of 0 or less only reset the start text.
	 */
	private void updateProgress() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int position = getPlayerService().getCurrentPosition();
				duration = getPlayerService().getDuration();

				if (position <= 0) {
					startTimeText.setText("00:00");
				} else {
					String time = null;
					int second = position / 1000;
					int minute = second / 60;
					second = second % 60;

					if (minute > 9) {
						time = String.valueOf(minute);
					} else {
						time = "0" + minute;
					}

					time += ":";
					if (second > 9) {
						time += second;
					} else {
						time += "0" + second;
					}

					startTimeText.setText(time);

					if (duration != 0) {
						int progress = position * 100 / duration;
						seekBar.setProgress(progress);
					}

					onPlayProgress(position, duration);
				}
			}
		});
	}

	/**
	 * Shared service from PlayerServiceAccess; playWork and onStopTrackingTouch check it for null.
	 */
	private PlayerService getPlayerService() {
		return PlayerServiceAccess.getPlayerService();
	}
	
	/**
	 * Releases the exporter's receiver and drops it, so the next startSynth builds a fresh one.
	 */
	private void cancelSynth() {
		if (this.synthTask != null) {
			this.synthTask.releaseReceiver();
			this.synthTask = null;
		}
	}

	/**
	 * type 1 is share and any other value is export. The helper is created once and reused, and
	 * onCancel uses it for tag 10. A works that is not a UserWorks makes the cast throw, and the
	 * catch logs it without showing a dialog.
	 */
	private void showSensitiveDialog(int type) {
		try {
			if (sensitiveDialog == null) {
				sensitiveDialog = new SensitiveWordAuditHelper(activity, null);
			}

			userWorks = (UserWorks) works;
			if (type == 1) {
				sensitiveDialog.showWarningDialog("分享失败", userWorks.getWorksText(), userWorks.sensitive_level,
						userWorks.sensitive_words, 1, new SensitiveWordAuditHelper.OnAuditResultListener() {
							@Override
							public void onAuditResult(boolean isSuccess) {
								showShareDialog();
							}
						});
			} else {
				sensitiveDialog.showWarningDialog("导出失败", userWorks.getWorksText(), userWorks.sensitive_level,
						userWorks.sensitive_words, 0, new SensitiveWordAuditHelper.OnAuditResultListener() {
							@Override
							public void onAuditResult(boolean isSuccess) {
								exportWork();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开始合成
	 */
	private void startSynth() {
		// Nothing happens when the audio URL is blank. Exporter type is 3 for works type 4, 0 for
		// type 2 and 2 otherwise. Logged-out users are sent to login with pending action 9.
		if (StringUtils.isNotBlank(works.getAudioUrl())) {
			if (UserManager.getInstance().isLoggedIn()) {
				this.cancelSynth();
				int type = 2;
				if (4 == works.getType()) {
					type = 3;
				} else if (2 == works.getType()) {
					type = 0;
				}

				this.synthTask = new WorksExporter(this.activity, type);
				// The exporter fields are filled from works before loadWorks starts the export.
				this.synthTask.saveDir = this.works.getWorksName();
				this.synthTask.shareTitle = this.works.getSpeakerName();
				this.synthTask.shareContent = this.works.getSpeakerImgUrl();

				// 加载作品后执行合成动作
				this.synthTask.loadWorks(works);

			} else {
				// 要求登录
				this.requireLogin(9);
			}
		}
	}

	/**
	 * 作品导出
	 */
	private void exportWork() {
		// The event is recorded even when startSynth returned early or sent the user to login.
		this.startSynth();
		if (works != null) {
			this.onEvent(works.getType() == 1 ? "0502004_01" : "0812003_01");
		}
	}

	/**
	 * Only works whose getIsRing() is 1 show the ring button, and its event is recorded each time
	 * this runs for such a work.
	 */
	private void updateRingButton() {
		if (this.works.getIsRing() == 1) {
			SunflowerHelper.onEvent(this.activity, "0812002_01");
			this.rightIcon.setImageResource(R.drawable.work_set_ring);
			this.rightText.setText("设彩铃");
			this.rightView.setVisibility(View.VISIBLE);
		} else {
			this.rightView.setVisibility(View.GONE);
		}
	}

	// 相同则暂停播放,不同则开始播放
	private int playWork(BaseWorks work, int sourceType, int sourceId) {
		// Returns -1 with no work or no player service, 0 for stop, 1 for play and 2 for pause;
		// resuming leaves -1. A tap counts as the same track when the service's current item is
		// this.player and both sourceId and sourceType match.
		int ret = -1;
		if (work != null) {
			PlayerService playerService = PlayerServiceAccess.getPlayerService();
			if (playerService != null) {
				PlayerState state = playerService.getPlayState();
				if (playerService.getCurrentItem() == this.player
						&& sourceId == this.sourceId && sourceType == this.sourceType) {
					if (state == PlayerState.OPENING || state == PlayerState.PREPARE) { // 打开中
						playerService.stop();
						ret = 0; // 命令:停止
					} else if (PlayerState.PLAYING == state) { // 播放中
						playerService.pause();
						if (work.getType() == 1) {
							this.onEvent("0502003_04");
						}
						ret = 2; // 命令:暂停
					} else if (PlayerState.PAUSED == state) { // 暂停中
						playerService.resume();
						if (work.getType() == 1) {
							this.onEvent("0502003_03");
						}
					} else {
						// 如果文件存在，则使用本地的文件播放
						String filePath = this.buildAudioPath(works.getWorksName(), works.getAudioUrl());
						File file = new File(filePath);
						if (file.exists() && file.length() > 0) {
							NormalTrack track = new NormalTrack(filePath);
							this.player = track;
						} else {
							NormalTrack track = new NormalTrack(works.getAudioUrl());
							this.player = track;
						}
						playerService.play(this.player);
						if (work.getType() == 1) {
							this.onEvent("0502003_03");
						}
						ret = 1; // 命令:播放
					}

				} else { // 播放
					// A different track or source starts fresh and remembers sourceType and
					// sourceId for the next toggle.
					final String filePath = buildAudioPath(works.getWorksName(), works.getAudioUrl());
					File file = new File(filePath);
					if (file.exists() && file.length() > 0) {
						NormalTrack track = new NormalTrack(filePath);
						this.player = track;
					} else {
						NormalTrack track = new NormalTrack(works.getAudioUrl());
						this.player = track;
					}
					playerService.play(this.player);
					this.sourceType = sourceType;
					this.sourceId = sourceId;
					if (work.getType() == 1) {
						this.onEvent("0502003_03");
					}
					ret = 1; // 命令:播放
				}
			}
		}

		return ret;
	}

	/**
	 * Joins the works directory, the title and the file name taken from the URL, with no separator
	 * added between title and file name.
	 */
	private String buildAudioPath(String worksTitle, String audioUrl) {
		// 合成文件路径
		return StoragePaths.getInstance().getWorksDir() + worksTitle + PathUtils.getFileNameFromUrl(audioUrl);
	}

	/**
	 * Every failure resets storeState to -1. Success sets 1, shows a one-time dialog tracked by
	 * the first_store flag in common_sp_name preferences (a toast after that), and raises
	 * AppState's pending count.
	 */
	private void onStoreResult(BaseResult rep, int tio) {
		this.dismissLoadingDialog();

		if (tio == 1) {
			this.showToast(this.activity.getString(R.string.network_exception_retry_later));
			this.storeState = -1;
		} else if (tio == 2) {
			this.showToast(this.activity.getString(R.string.network_timeout));
			this.storeState = -1;
		} else if (rep.requestSuccess()) {
			this.storeState = 1;

			boolean isFirst = PrefsUtils.getSharedPreferences(this.activity, "common_sp_name").getBoolean("first_store",
					true);
			if (isFirst) {
				MessageDialog messageDialog = new MessageDialog(this.activity, this.activity.getString(R.string.store_sample_success),
						this.activity.getString(R.string.store_sample_success_desc), "知道了", "", false);
				messageDialog.showSingleButton();
				messageDialog.show();
				PrefsUtils.getSharedPreferences(this.activity, "common_sp_name").edit().putBoolean("first_store", false).apply();
			} else {
				this.showToastId(R.string.store_sample_success);
			}

			AppState.getInstance().pendingCount++; // 通知界面刷新用户相关信息
		} else {
			this.storeState = -1;
			this.showToast(rep.getMessage());
		}

		this.updateStoreButtons();
	}

	/**
	 * A failure restores 1 because unstoreSample already showed the work as unstored; success sets
	 * 0 and lowers the pending count.
	 */
	private void onUnstoreResult(BaseResult rep, int tio) {
		this.dismissLoadingDialog();

		if (tio == 1) {
			this.showToast(this.activity.getString(R.string.network_exception_retry_later));
			this.storeState = 1;
		} else if (tio == 2) {
			this.showToast(this.activity.getString(R.string.network_timeout));
			this.storeState = 1;
		} else if (rep.requestSuccess()) {
			this.storeState = 0;
			AppState.getInstance().decrementPending(); //通知界面刷新用户相关信息
			this.showToastId(R.string.unstore_sample_success);
		} else {
			this.showToast(rep.getMessage());
			this.storeState = 1;
		}
		
		this.updateStoreButtons();
	}

	/**
	 * Hides the repeat warning. toggleRepeat removes any queued copy before posting again, so
	 * repeated taps restart the one-second window.
	 */
	private Runnable hideWarningTask = new Runnable() {
		public void run() {
			warningText.setVisibility(View.GONE);
		}
	};

	/**
	 * Favorite toggle for case samples and repeat toggle for every other type.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (works.getType() == 1) {
				// 收藏或取消收藏
				toggleFavorite();
			} else {
				// 用户作品的点击事件
				toggleRepeat();
			}
		}
	};

	/**
	 * 重复播放功能
	 */
	private void toggleRepeat() {
		// Free works (pay amount 0 or less) show a one-second warning to non-VIP users. Paid
		// works, or VIP users, flip repeatEnabled, which onPlayerStop reads.
		if (works.getPayAmount() <= 0 && !UserManager.getInstance().isVip()) {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText("仅付费作品支持循环播放功能");
			this.messageHandler.removeCallbacks(this.hideWarningTask);
			this.messageHandler.postDelayed(this.hideWarningTask, 1000L);
		} else {
			this.repeatEnabled = !this.repeatEnabled;
			
			//更新按钮状态
			this.updateRepeatButton(this.repeatEnabled);
			Toast.makeText(this.activity.getApplicationContext(), this.repeatEnabled ? "已打开重复播放" : "已关闭重复播放",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the icon and text colour change; the label is the same in both states.
	 */
	private void updateRepeatButton(boolean repeat) {
		if (repeat) {
			this.leftIcon.setImageResource(R.drawable.repeat_checked);
			this.leftText.setTextColor(Color.parseColor("#38a9f7"));
			this.leftText.setText("重复播放");
		} else {
			this.leftIcon.setImageResource(R.drawable.repeat_unchecked);
			this.leftText.setTextColor(Color.parseColor("#999999"));
			this.leftText.setText("重复播放");
		}
	}

	// 收藏或取消收藏
	public void toggleFavorite() {
		// The event records the state before the change. The pending query is cancelled so a late
		// reply cannot overwrite the new state. Removing needs no login, but adding needs one,
		// else pending action 8 is saved.
		HashMap<String, String> params = this.buildEventParams();
		params.put("fav_state", this.isStored() ? "1" : "0");
		SunflowerHelper.onEvent(this.activity, "0502005_01", params);
		this.cancelFavoriteQuery();
		
		if (this.isStored()) {
			// 取消收藏，无需登录
			this.unstoreSample();
		} else if (UserManager.getInstance().isLoggedIn()) {
			// 已经登录,执行收藏操作
			this.storeSample();
		} else {
			//保存登陆成功后的动作
			requireLogin(8);
		}
	}

	/**
	 * Runs when a scan returns with request code 1.
	 */
	public void dismissSynthDialogs() {
		if (this.synthTask != null) {
			this.synthTask.dismissDialogs();
		}
	}

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			WorksDetailPage.this.togglePlay();
		}
	};
	
	// 场景查询成功后打开编辑界面
	private HttpCallback sceneListener = new HttpCallback() {
		// Any failure shows the network-error toast and the editor stays closed; success passes
		// the scene to openEditor.
		public void onResponse(HttpResponse2 req, int tio) {
			dismissLoadingDialog();

			SceneQry2Result result = (SceneQry2Result) req;
			if (tio == 0 && result.requestSuccess()) {
				openEditor(works, result.scene);
			} else {
				ToastUtils.showToast(activity, "网络出错，请稍候重试！");
			}
		}
	};
	
	// 彩铃链接生成监听器
	private HttpCallback ringGenListener = new HttpCallback() {
		// After a successful generation it waits 5 s and then starts polling with 5 attempts.
		public void onResponse(HttpResponse2 req, int tio) {
			RingH5UrlGenResult rep = (RingH5UrlGenResult) req;
			if (tio != 0 || !rep.requestSuccess()) {
				ToastUtils.showToast(activity, "网络出错，请稍候重试！");
				dismissLoadingDialog();
			} else {
				messageHandler.postDelayed(new DelayedRingQuery(rep.gen_id, 5), 5000L);
			}
		}
	};
	
	/**
	 * Polls for the generated ringtone page. Starting from 5, failures wait 4, 3, 2 and 1 s before
	 * the next query, and the fifth failure gives up with a toast, so there are at most 5 queries.
	 */
	private class RingUrlResultListener implements HttpCallback {
		private final int retryCount;
		private final String genId;

		private RingUrlResultListener(String genId, int retryCount) {
			this.retryCount = retryCount;
			this.genId = genId;
		}

		@Override
		public void onResponse(HttpResponse2 req, int tio) {
			RingH5UrlGetResult rep = (RingH5UrlGetResult) req;
			if (tio == 0 && rep.requestSuccess()) {
				dismissLoadingDialog();

				// 打开内置浏览器
				Intent intent = new Intent(activity, CommonH5Activity.class);
				intent.putExtra("link_url", rep.url);
				intent.putExtra("informThirdExitOpenability", true);
				intent.putExtra("title", "设置彩铃");
				activity.startActivityWithAnim(intent);
				
			} else {
				if (retryCount - 1 > 0) {
					messageHandler.postDelayed(new DelayedRingQuery(genId, retryCount - 1), 
							(retryCount - 1) * 1000L);
				} else {
					dismissLoadingDialog();
					ToastUtils.showToast(activity, "网络出错，请稍候重试！");
				}
			}
		}
	}

	/**
	 * Posted on messageHandler; each run sends one query bound to a new listener that carries the
	 * remaining attempt count.
	 */
	private class DelayedRingQuery implements Runnable {
		private final String genId;
		private final int retryCount;

		private DelayedRingQuery(String genId, int retryCount) {
			this.genId = genId;
			this.retryCount = retryCount;
		}

		@Override
		public void run() {
			RingH5UrlGetRequest ringUrlGetRequest = new RingH5UrlGetRequest(new RingUrlResultListener(genId, retryCount), genId);
			ringUrlGetRequest.send(activity);
		}
	}
	
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Case samples export directly; other types open the ring dialog with the works id as
			// its text.
			if (works != null) {
				if (works.getType() == 1) {
					// 导出作品
					WorksDetailPage.this.exportWork();
				} else {
					// 设置彩铃
					showAntiAddictDialog(works.getWorksId(), false);
				}
			}
		}
	};
	
	private View.OnClickListener exportClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The export button in the user layout always goes through the sensitive-word dialog
			// with type 0.
			showSensitiveDialog(0);
		}
	};

	private View.OnClickListener routeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Records the event with so_ty 1 before launching through PageLauncher.
			if (activity != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("so_ty", "1");
				SunflowerHelper.onEvent(activity, "1102001_01", params);
			}
			PageLauncher.launch(v.getContext());
		}
	};

	@Override
	protected void showPlaybackError() {
		if (this.progressTimer != null) {
			this.progressTimer.stop();
			this.progressTimer = null;
		}

		this.playButton.setImageResource(R.drawable.works_play_start);
		this.loadingBar.setVisibility(View.GONE);
		this.seekBar.setProgress(0);
		this.startTimeText.setText("00:00");
		
		if(playerController != null) {
			playerController.onRelease();
		}
	}
	
	@Override
	protected void onPlayerPause() {
		if (this.progressTimer != null) {
			this.progressTimer.stop();
			this.progressTimer = null;
		}
		
		this.playButton.setImageResource(R.drawable.works_play_start);
		this.loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 播放结束，回到初始状态，
	 * 将进度重置，开启重复播放时重新播放
	 */
	@Override
	protected void onPlayerStop() {
		if (this.progressTimer != null) {
			this.progressTimer.stop();
			this.progressTimer = null;
		}

		this.playButton.setImageResource(R.drawable.works_play_start);
		this.loadingBar.setVisibility(View.GONE);
		this.seekBar.setProgress(0);
		this.startTimeText.setText("00:00");
		
		if (playerController != null) {
			playerController.onStop();
		}

		// togglePlay restarts the audio, or reloads the detail when there is no local text.
		if (this.repeatEnabled) {
			// 重复播放
			if (!this.visible) {
				this.togglePlay();
			}
		}
	}

	@Override
	protected void onPlayerStart() {
		super.onPlayerStart();

		this.playButton.setImageResource(R.drawable.works_play_pause);
		this.loadingBar.setVisibility(View.GONE);

		this.duration = getPlayerService().getDuration();
		if (StringUtils.isBlank(durationText) || "00:00".equals(durationText)) {
			int second = this.duration / 1000;
			int minute = second / 60;
			second = second % 60;

			if (minute > 9) {
				durationText = String.valueOf(minute);
			} else {
				durationText = "0" + minute;
			}
			durationText += ":";
			if (second > 9) {
				durationText += second;
			} else {
				durationText += "0" + second;
			}

			this.endTimeText.setText(durationText);
		}

		this.progressTimer = new ProgressTimer();
		// Position 0 is the only value start accepts, so the countdown cancels its task after
		// duration/500 ticks.
		this.progressTimer.start(500, this.duration, 0);
		
		if (playerController != null) {
			playerController.onShow();
		}
	}


	@Override
	protected void onPlayerBuffering() {
		this.playButton.setImageResource(R.drawable.works_play_pause);
		this.loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Multi-speaker works cannot be edited here. Their dialog opens the website from the app
	 * config, or the string resource when that is blank, after toggling playback. Single-speaker
	 * works with text open the editor, and blank text does nothing.
	 */
	private void startCreate() {
		if (works == null) {
			return;
		}
		
		if(works.hasMultiSpeaker()) {
			MessageDialog mMessageDialog = new MessageDialog(this.activity, 
					this.activity.getString(R.string.unsupport_multianchor_tips), 
					null,
					this.activity.getString(R.string.enter_web_tips),
					null,
					false);
			mMessageDialog.setListener(new MessageDialog.ButtonListener() {
				
				@Override
				public void onConfirm() {
					AppBaseConfigResult result = AppCache.getAppBaseConfig();
					String websiteUrl = null;
					if(result != null && StringUtils.isNotBlank(result.website)) {
						websiteUrl = result.website;
					}
					
					if(StringUtils.isBlank(websiteUrl)) {
						websiteUrl = activity.getString(R.string.website);
					}
					
					togglePlayback();
					 
					BrowserLauncher.openUrl(activity, websiteUrl);
				}
				
				@Override
				public void onCancel() {
				}
			});
			mMessageDialog.showSingleButton();
			mMessageDialog.show();
		} else if (StringUtils.isNotBlank(this.works.getWorksText())) {
			this.openWork(works); //默认是案例，可以编辑
		}
	}
	
	private void cancelDetailRequest() {
		if (detailRequest != null) {
			detailRequest.cancel();
		}
	}
	
	private void cancelSceneRequest() {
		if (sceneRequest != null) {
			sceneRequest.cancel();
		}
	}

	/**
	 * 打开作品
	 */
	private void openWork(BaseWorks works) {
		//开始查询场景
		if(works.getSceneNo() > 0) {
			// A positive scene number fetches the scene first and sceneListener opens the editor;
			// otherwise the editor opens with no scene. Playback is toggled at once either way,
			// before any reply.
			this.showLoadingDialog(-1, false, 0);
			new SceneQryRequest(this.sceneListener, works.getSceneNo()).send(activity);
		} else {
			//打开编辑界面
			openEditor(works, null);
		}
		
		this.togglePlayback();
	}
	
	private void openEditor(BaseWorks works, Scene scene) {
		// The text passes through removeMatches with the [sdN] pattern and then convertDelayTags
		// before going to the editor.
		SynthInfo synthInfo = new SynthInfo();
		synthInfo.speaker_no = works.getSpeakerNo();
		synthInfo.bgmusic_no = works.getBgMusicNo();
		synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
		synthInfo.speaking_text = works.getWorksText();
		synthInfo.speaking_text = LrcTextHelper.removeMatches(synthInfo.speaking_text, "\\[sd([0-9]+)\\]");
		synthInfo.speaking_text = LrcTextHelper.convertDelayTags(synthInfo.speaking_text);

		Speaker speaker = new Speaker();
		speaker.speaker_no = works.getSpeakerNo();
		speaker.speaker_name = works.getSpeakerName();
		speaker.img_url = works.getSpeakerImgUrl();
		speaker.is_vip = works.getSpeakerVip();
		
		BgMusic bg = null;
		// Background music is passed only when both its number and audio URL are non-blank;
		// otherwise bg stays null.
		if (StringUtils.isNotBlank(works.getBgMusicNo()) && StringUtils.isNotBlank(works.getBgMusicAudioUrl())) {
			bg = new BgMusic();
			bg.music_id = works.getBgMusicNo();
			bg.music_name = works.getBgMusicName();
			bg.audio_url = works.getBgMusicAudioUrl();
		}

		Intent intent = CreateWorkPresenter.buildCreateIntent(activity, synthInfo, speaker, bg, works.getSpeakerRate(),
				works.getWorksId(), works.getWorksName(), null, null, scene);
		
		// fromtype is 1 for case samples and 3 for user works; other types send no extra.
		if (works.getType() == 1) {
			// 案例新建作品
			intent.putExtra("fromtype", 1);
		} else if (works.getType() == 2) {
			// 复用作品重新编辑
			intent.putExtra("fromtype", 3);
		}
		
		// Request code 10 comes back to onActivityResult, which may finish this page.
		activity.launchForResult(intent, 10, R.anim.push_left_in,
				R.anim.push_right_out);
	}
	
	/**
	 * The loading dialog stays up through generation and all polling; each failure path and the
	 * final success dismiss it.
	 */
	private void generateRingUrl(String text) {
		this.showLoadingDialog(-1, false, 0);
		RingH5UrlGenRequest ringH5UrlGenRequest = new RingH5UrlGenRequest(ringGenListener, text);
		ringH5UrlGenRequest.send(activity);
	}

	/**
	 * The action goes out as fromtype, and request code 51 with RESULT_OK replays it through
	 * runPendingAction. A cancelled login keeps the action until the next call replaces it.
	 */
	private void requireLogin(int action) {
		this.pendingAction = action;
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("fromtype", pendingAction);
		activity.launchForResult(intent, 51, R.anim.push_left_in,
				R.anim.push_right_out);
	}
	
	/**
	 * Every event carries the works name and id from buildEventParams.
	 */
	private void onEvent(String id) {
		SunflowerHelper.onEvent(activity, id, buildEventParams());
	}
	
	/**
	 * Created on first use in showSensitiveDialog; onCancel cancels its request for tag 10.
	 */
	private SensitiveWordAuditHelper sensitiveDialog;

}
