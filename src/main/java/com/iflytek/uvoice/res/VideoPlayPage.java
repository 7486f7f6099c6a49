/*
 * Plays a video in a header view that has a play overlay, a seek bar, a remaining-time label and a
 * full-screen toggle, and drives a VideoPlayer whose events come back through PlayerCallback.
 * createHeaderView must run first, since most methods use the views it finds. setVideoUrl or
 * loadVideoUrl builds a fresh player and a one-second progress Timer. startPlayback starts
 * playback only once the surface exists, and otherwise surfaceCreated repeats it later. Timer
 * token 1001 ends a 20 s load, token 1002 hides the controls after 5 s, and onTimedOut handles
 * both. The shared music service is paused before video plays, and subclasses supply onVideoEmpty.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.system.NetworkUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.player.PlayerCallback;
import com.iflytek.uvoice.player.VideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放
 *
 */
public abstract class VideoPlayPage extends AnimationPageBase implements SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		PlayerCallback {

	/**
	 * Message codes for messageHandler, dispatched in onMessage: HIDE_PROGRESS hides the cover
	 * image and START_FW_PLAYING calls startPlayback.
	 */
	private static final int HIDE_PROGRESS = 1504;
	private static final int START_FW_PLAYING = 1503;
	/*屏幕的宽高*/
	private int screenWidth;
	/**
	 * Height of the inline player, fixed in createHeaderView at 5/9 of the screen width; a 1080 px
	 * wide screen gives 600 px.
	 */
	private int playerHeight;
	/**
	 * Frame size read in onPrepared. Both stay 0 until then, which onClick treats as still
	 * loading, and onKeyDown compares them to choose how to leave full screen.
	 */
	private int videoWidth;
	private int videoHeight;
	/*价格和分享*/
	protected View shareButton;
	protected TextView priceText;
	protected TextView originalPriceText;
	private View descLayout;
	private View headerView;
	/*视频视图*/
	private View playLayout;
	private SurfaceView surfaceView;
	private View playVideoLayout;
	private View playVideoButton;
	private View networkErrorTip;
	private View loadingView;
	private View controlProgressLayout;
	private ImageView playButton;
	private ImageView fullScreenButton;
	private SeekBar progressBar;
	private SimpleDraweeView coverImage;
	private TextView timeText;
	protected TextView useTimesText;
	private VideoPlayer videoPlayer;
	/*当前视频是否全屏*/
	private boolean fullScreen = false;	
	/*屏幕开关监听*/
	private ScreenReceiver screenReceiver;
	/*点亮屏幕*/
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/*视频资源地址*/
	protected String videoUrl;
	private SurfaceHolder surfaceHolder;
	/**
	 * Runs ProgressTask every second once a URL is set. It is replaced together with progressTask
	 * for each new URL, and releasePlayer cancels and nulls it.
	 */
	private Timer progressTimer = new Timer();
	/**
	 * Set by startPlayback when the surface is not ready yet, then cleared and acted on in
	 * surfaceCreated.
	 */
	private boolean pendingPlay = false;
	/**
	 * Last nonzero duration seen by progressHandler; onCompletion and onStopTrackingTouch reuse it
	 * to print times.
	 */
	private int totalDuration;
	/*视频播放定时器*/
	private TimerTask progressTask = new ProgressTask();
	/*SeekBar变化位置*/
	private int seekPosition;
	/**
	 * Set once surfaceCreated accepts a surface; until then startPlayback defers playback.
	 */
	private boolean surfaceReady = false;
	/*播放进度时间变化*/
	@SuppressLint("HandlerLeak") 
	private Handler progressHandler = new Handler() {
		
		@Override
		public void handleMessage(final Message msg) {			
			
			// ProgressTask posts here from the Timer thread, so the view updates run on this
			// handler's thread. The isPlaying check drops ticks that arrive after a pause.
			if (videoPlayer != null && videoPlayer.isPlaying() && timeText != null) {
				
				int currentPosition = videoPlayer.getCurrentPosition();
				int duration = videoPlayer.getDuration();
				
				//更新剩余时间
				timeText.setText(formatTime(duration - currentPosition));
				
				if (duration > 0) {
					// Maps elapsed time onto the bar's range: with max 100 and position 30000 ms
					// of 120000 ms the result is 25. The duration check avoids dividing by zero
					// before the length is known.
					long pos = progressBar.getMax() * currentPosition / duration;
					progressBar.setProgress((int) pos);
					totalDuration = duration;		
				}				
			}			
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public VideoPlayPage(AnimationActivity activity) {
		super(activity);
	}
	
	/**
	 * 注册屏幕开关监听
	 */
	private void registerScreenReceiver() {		
		
		// The null check keeps a second call from registering twice; unregisterScreenReceiver
		// nulls the field so the pair can repeat.
		if(screenReceiver == null){
			
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(screenReceiver, filter);
		}
	}
	
	/**
	 * 注销屏幕开关监听
	 */
	private void unregisterScreenReceiver() {
		
		if(screenReceiver != null){

			activity.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	private class ProgressTask extends TimerTask {

		@Override
		public void run() {
			
			// Skips the tick while the user holds the seek bar, so the handler does not pull the
			// thumb away mid-drag.
			if (videoPlayer != null && videoPlayer.isPlaying() && progressBar != null && !progressBar.isPressed()) {
				progressHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Release the mediaplayer resource.
	 */
	private void releaseVideo() {

		/* pause current music player */
		pauseMusicPlayer();
		// Called from both onBackKey and onDestroy. The receiver and player steps are
		// null-guarded, so the second call skips them.
		unregisterScreenReceiver();

		if (surfaceView != null && Build.VERSION.SDK_INT >= 14) {
			surfaceView.getHolder().getSurface().release();
		}
		
		releasePlayer();
	}

	private void showPlayButton() {

		playButton.setImageResource(R.drawable.kuring_detail_video_play_start);
		playVideoLayout.setVisibility(View.VISIBLE);
		networkErrorTip.setVisibility(View.GONE);
	}

	private void updateVideoSize() {		

		// Only the surface size is written, keeping the video's aspect ratio: with playerHeight
		// 600 and a 1280x720 video the width becomes 600*1280/720 = 1066. Nothing changes while
		// videoHeight is still 0.
		if (videoHeight > 0) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

			if (fullScreen) {
				params.height = ScreenUtils.getScreenHeight(activity);
				params.width = params.height * videoWidth / videoHeight;
			} else {
				params.height = playerHeight;
				params.width = playerHeight * videoWidth / videoHeight;
			}
		}
	}

	/**
	 * Resizes playLayout to the whole screen or back to the inline size and sets or clears the
	 * window's full-screen and no-limits flags to match. It then swaps the toggle icon and refits
	 * the surface, and hides the page title and create buttons while full screen.
	 */
	private void setFullScreen(boolean isFullScreen) {
		
		RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();

		if (isFullScreen) {
			
			playLayoutParams.width = ScreenUtils.getScreenWidth(activity);
			playLayoutParams.height = ScreenUtils.getScreenHeight(activity);
			fullScreen = true;
			if (fullScreenButton != null) {
				fullScreenButton.setImageResource(R.drawable.btn_exit_full_screen);
			}
			
			WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
	        activity.getWindow().setAttributes(attr);  
	        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  			
		} else {
			
			playLayoutParams.width = screenWidth;
			playLayoutParams.height = playerHeight;
			
			fullScreen = false;   
			if (fullScreenButton != null) {
				fullScreenButton.setImageResource(R.drawable.btn_kuring_detail_full_screen);
			}
			WindowManager.LayoutParams attr = activity.getWindow().getAttributes();  
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        activity.getWindow().setAttributes(attr);  
	        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// The params object was changed in place, so setLayoutParams is what makes the new size
		// take effect.
		playLayout.setLayoutParams(playLayoutParams);
		updateVideoSize();

		// 全屏时使其余UI不可见，非全屏时可见
		setTitleVisible(!fullScreen);
	}
	
	/**
	 * 设置标题view 是否可见
	 * 
	 * @param visibility
	 */
	private void setTitleVisible(boolean visibility) {
		
		// 刷新界面
		if (activity instanceof Activity) {
			
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			View mpTitleView = decorView.findViewById(R.id.mp_title_layout);
			// create_btn_layout and create_btn may be absent from the window, so these two are
			// null-checked before use.
			View createBtnLayout = decorView.findViewById(R.id.create_btn_layout);
			View createBtn = decorView.findViewById(R.id.create_btn);					
			if (visibility) {				
				mpTitleView.setVisibility(View.VISIBLE);
				
				if(createBtnLayout != null){					
					createBtnLayout.setVisibility(View.VISIBLE);
				}				
				
				if(createBtn != null){					
					createBtn.setVisibility(View.VISIBLE);				
				}
			} else {
				mpTitleView.setVisibility(View.GONE);
				
				if(createBtnLayout != null){
					createBtnLayout.setVisibility(View.GONE);
				}				
				
				if(createBtn != null){
					createBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 毫秒数转为播放格式
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(int time) {
		
		if (time == 0) {
			return "00:00";
		} else {
			float fsecond = time / 1000.0f;
			int min = (int) (fsecond / 60);
			float sec = fsecond % 60;
			// Rounds to the nearest second: 61500 ms is 61.5 s, that is 1 min and 1.5 s, which
			// rounds up to "01:02".
			int second = (sec % 1 < 0.5) ? (int)sec : ((int)sec) + 1;

			// A nonzero time under half a second shows "00:01" rather than "00:00". 59700 ms
			// rounds to 60 s, which carries into the minute as "01:00".
			if (second == 0 && min == 0) {
				second = 1;
			} else if (second == 60) {
				second = 0;
				min++;
			}

			String minStr = String.valueOf(min);
			String secondStr = String.valueOf(second);

			if (min < 10) {
				minStr = "0" + min;
			}

			// Pads each part to two digits; minutes above 99 simply print wider.
			if (second < 10 && secondStr.length() == 1) {
				secondStr = "0" + second;
			}
			return minStr + ":" + secondStr;
		}
	}
	
	private void acquireWakeLock() {    	
        if (activity != null) {

        	powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        	// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the page is resumed, and
        	// ON_AFTER_RELEASE keeps it lit briefly after release.
        	wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "CreateAcitivty");

        	// Not reference counted, so the acquire in each onResume is undone by the single
        	// release in onPause.
        	wakeLock.setReferenceCounted(false);
        	wakeLock.acquire();
        }		
    }

	private void releaseWakeLock() {
		
		if (wakeLock != null) {
			wakeLock.release();
			powerManager = null;
			wakeLock = null;
		}		
    }	
	
	private int sdkVersion() {
		int sdk = 0;

		try {
			// surfaceCreated uses this to accept surfaces on releases below 14 without a validity
			// check.
			sdk = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return sdk;
	}
	
	/**
	 * Registered in onViewCreated for screen on and off. Only the off event has an effect, because
	 * onReady is empty.
	 */
	private class ScreenReceiver extends BroadcastReceiver {

		private String action = null;  

		@Override
		public void onReceive(Context context, Intent intent) {
			
			action = intent.getAction();
			
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				//点亮屏幕
				onReady();
				
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				//关闭屏幕
				onScreenOff();			
			}
		}
	}
	
	/**
	 * 屏幕点亮
	 */
	private void onReady() {
	}	

	/**
	 * 屏幕关闭
	 */
	private void onScreenOff() {
		
		// Pauses only an active playback and clears the 20 s loading timeout, leaving the player
		// paused for togglePlay to resume.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			
			videoPlayer.pause();
			//暂停播放
			showPlayButton();
			removeTimer(1001);
		}
	}
	
	/**
	 * Aligns the UI with the player: state 4 is paused and shows the play button, and state 2
	 * hides the loading view and shows the play button. Other states are left as they are.
	 */
	protected void syncPlayState() {		

		if (videoPlayer != null) {

			int state = videoPlayer.getState();

			if (state == 4) {

				videoPlayer.pause();
				showPlayButton();
			} else if (state == 2) {

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				showPlayButton();
			}
		}
	}

	// 暂停音乐播放器
	protected final void pauseMusicPlayer() {

		// Runs before video starts and when the page is released, so video and the shared music
		// service do not play together.
		PlayerService musicPlayer =  PlayerServiceAccess.getPlayerService();

		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}	

	public int getDuration() {		
		
		// Returns 0 while no player exists.
		return videoPlayer != null ? videoPlayer.getDuration() : 0;
	}

	public View createHeaderView(LayoutInflater infalter) {
				
		// header layout
		headerView = infalter.inflate(R.layout.video_play_header_layout, null);
		playLayout = headerView.findViewById(R.id.play_layout);
		surfaceView = (SurfaceView) headerView.findViewById(R.id.surfaceview);
		// Adding this page as the holder callback is what lets surfaceCreated mark the surface
		// ready and hand it to the player.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		surfaceView.setOnClickListener(this);	
		surfaceView.setBackgroundResource(R.drawable.transparent_background);

		/*视频播放布局*/
		playVideoLayout = headerView.findViewById(R.id.play_video_layout);
		playVideoButton = headerView.findViewById(R.id.play_video);
		playVideoButton.setOnClickListener(this);
		
		networkErrorTip = headerView.findViewById(R.id.network_error_tip);
		
		loadingView = headerView.findViewById(R.id.loading);
		
		controlProgressLayout = headerView.findViewById(R.id.video_control_progress_layout);
		playButton = (ImageView) headerView.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		
		fullScreenButton = (ImageView) headerView.findViewById(R.id.full_screen);
		fullScreenButton.setOnClickListener(this);
		progressBar = (SeekBar) headerView.findViewById(R.id.progress);
		progressBar.setOnSeekBarChangeListener(this);
		timeText = (TextView) headerView.findViewById(R.id.time_tv);
		coverImage = (SimpleDraweeView) headerView.findViewById(R.id.video_pic);

		/* 初始化高宽，高为宽的5/9 */
		screenWidth = ScreenUtils.getScreenWidth(activity);
		// Inline player is 5/9 as tall as the screen is wide; setFullScreen(false) returns to
		// these same values.
		playerHeight = screenWidth * 5 / 9;
		
		RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
		playLayoutParams.width = screenWidth;
		playLayoutParams.height = playerHeight;

		playLayout.setLayoutParams(playLayoutParams);

		descLayout = headerView.findViewById(R.id.desc_layout);			
		
		/*价格*/
		priceText = (TextView) headerView.findViewById(R.id.price);
		originalPriceText = (TextView) headerView.findViewById(R.id.tv_souce_price);
		// The strike-through marks the original price. ANTI_ALIAS_FLAG is set again because
		// setFlags replaces all paint flags.
		originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);				
		/*分享*/
		shareButton = headerView.findViewById(R.id.share);		
		/*使用次数*/
		useTimesText = (TextView) headerView.findViewById(R.id.usetimes);
				
		shareButton.setOnClickListener(this);		
		
		return headerView;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
		if (surfaceView != null) {
		
			// Landscape means full screen, so orientation changes requested for wide videos in
			// onClick and onKeyDown end up resized here. The surfaceView check skips calls made
			// before createHeaderView.
			setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}		
	}

	public void setCoverImage(Bitmap bitmap) {
		
		if (bitmap != null) {
			coverImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * 资源准备完成
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		
		// The frame size is only known now, so the surface is refitted to the aspect ratio here.
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		updateVideoSize();

		PlayerService musicPlayer = PlayerServiceAccess.getPlayerService();

		if (musicPlayer != null) {
			
			MusicPlayer.PlayerState state = musicPlayer.getPlayState();

			// If the shared music service is preparing, opening or playing, the video is not
			// started. Loading stops and the play button is shown, so the user chooses.
			if (state == MusicPlayer.PlayerState.PREPARE || state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PLAYING) {
				removeTimer(1001);
				showPlayButton();
				loadingView.setVisibility(View.GONE);
				return;
			}
		}
		
		if (videoPlayer != null) {

			/* pause current music player */
			pauseMusicPlayer();			
			
			videoPlayer.start();
			playVideoLayout.setVisibility(View.GONE);
			playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
			loadingView.setVisibility(View.GONE);					
			// The cover image stays over the video until 300 ms after start, when HIDE_PROGRESS
			// removes it.
			messageHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, 300);			
			
			// Clears the 20 s loading timeout and restarts the 5 s controls-hide timer.
			removeTimer(1001);
			removeTimer(1002);				
						
			/*5s之后自动隐藏播放进度条布局*/
			startTimer(1002, 5000);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int arg1) {
		progressBar.setSecondaryProgress(arg1);
	}
	
	/**播放完成
	 * 
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
		showPlayButton();
		// Controls stay visible and the bar resets to 0. The label shows the full length from
		// totalDuration instead of a remaining time.
		controlProgressLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		timeText.setText(formatTime(totalDuration));
	}	
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {

		showPlayButton();
		
		// With no network an inline tip is shown; otherwise a toast reports a generic play error.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			if (networkErrorTip != null) {
				networkErrorTip.setVisibility(View.VISIBLE);
			}
		} else {
			showToastAndLog(R.string.video_play_error, "KuRingDetailFragment::2");
		}
		
		controlProgressLayout.setVisibility(View.VISIBLE);		
		loadingView.setVisibility(View.GONE);	
		removeTimer(1001);
		
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {

	}
	
	/**
	 * 更换视频播放地址
	 * @param videoUrl
	 * @return 返回播放地址是否更新
	 */
	public boolean setVideoUrl(String videoUrl, boolean pendingPlay) {		
		
		/*如果播放地址不同，则更新*/
		if (!StringUtils.isBlank((CharSequence) videoUrl) && (this.videoUrl == null || !this.videoUrl.equals(videoUrl))) {

			this.videoUrl = videoUrl;
			if (videoPlayer != null) {
				videoPlayer.release();
			}
			videoPlayer = new VideoPlayer();
			videoPlayer.setListener(this);

			// A cancelled Timer or TimerTask cannot be scheduled again, so both are recreated
			// here.
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			if (progressTask != null) {
				progressTask.cancel();
			}
			progressTask = new ProgressTask();
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 0, 1000);

			// The pendingPlay parameter, not the field, decides whether START_FW_PLAYING is queued
			// 500 ms later to call startPlayback.
			if (pendingPlay) {
				messageHandler.sendEmptyMessageDelayed(START_FW_PLAYING, 500);
			}
			
			return true;
		}
		
		return false;
	}	

	/**
	 * 加载视频地址
	 * @param videoUrl
	 * @return 
	 */
	public boolean loadVideoUrl(String videoUrl) {		
		
		/*如果播放地址不同，则更新*/
		if (!StringUtils.isBlank((CharSequence) videoUrl) && (this.videoUrl == null || !this.videoUrl.equals(videoUrl))) {

			this.videoUrl = videoUrl;
			if (videoPlayer != null) {
				videoPlayer.release();
			}
			videoPlayer = new VideoPlayer();
			videoPlayer.setListener(this);

			if (progressTimer != null) {
				progressTimer.cancel();
			}
			if (progressTask != null) {
				progressTask.cancel();
			}
			progressTask = new ProgressTask();
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 0, 1000);
			// Behaves like setVideoUrl with pendingPlay true: playback is always queued 500 ms
			// after the new player is made.
			messageHandler.sendEmptyMessageDelayed(START_FW_PLAYING, 500);
						
			return true;
		}
		
		return false;
	}	
	
	@Override
	protected void onMessage(Message msg) {

		switch (msg.what) {
		case START_FW_PLAYING:
			startPlayback();
			break;
		case HIDE_PROGRESS:
			coverImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimedOut(LoadingDialog loadingDialog, int token) {
		
		// Token 1001 is the 20 s loading timeout started by startPlayback and togglePlay; the
		// player is reset and the play overlay shown again. Token 1002 is the 5 s timer that hides
		// the controls.
		if (token == 1001) {
			if (videoPlayer != null) {
				
				videoPlayer.reset();
				
				if (playVideoLayout != null) {					
					controlProgressLayout.setVisibility(View.VISIBLE);	
					loadingView.setVisibility(View.GONE);
					playVideoLayout.setVisibility(View.VISIBLE);
					networkErrorTip.setVisibility(View.GONE);
				}
				
				showToastAndLog(R.string.video_play_timeout, "KuRingDetailFragment::9");
			}
		} else if (token == 1002) {
			
			if (controlProgressLayout != null) {
				controlProgressLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In full screen, back leaves full screen instead of the page. A tall or square video
		// exits directly; a wide one requests portrait and leaves the resize to
		// onConfigurationChanged.
		if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {

			if (videoWidth <= videoHeight) {
				setFullScreen(false);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// onPause clears the listener; this restores it so player callbacks reach the page again.
		if (videoPlayer != null && videoPlayer.getListener() == null) {
			videoPlayer.setListener(this);
		}
		acquireWakeLock();
	}

	public void loadCoverImage(String pic) {
		
		if (StringUtils.isNotBlank(pic)) {
			ImageLoader.loadUrl(coverImage, pic);
		}
	}

	public void releasePlayer() {

		// Stops the progress ticks and releases the player. The fields are nulled so a second call
		// skips them and setVideoUrl finds nothing left to cancel.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
	}		

	@Override
	public void onPause() {
		
		super.onPause();

		if (videoPlayer != null) {
			
			// Clears the loading timeout and detaches the listener, so no callback updates hidden
			// views while the page is away; onResume reattaches it.
			removeTimer(1001);
			/*当播放界面不可见时，将停止播放*/
			videoPlayer.pause();
			videoPlayer.setListener((PlayerCallback)null);
		}
		
		showPlayButton();
		
		if (loadingView != null) {			
			controlProgressLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		
		// Lets the screen sleep again; pairs with acquireWakeLock in onResume.
		releaseWakeLock();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		/*释放视频资源占用的内存*/
		releaseVideo();
	}
	
	@Override
	protected boolean onBackKey() {
		
		// Releases video before the base class handles back, so the player and the screen receiver
		// do not outlive the page.
		releaseVideo();
		return super.onBackKey();
	}

	@Override
	public void onClick(View v) {

		if (playButton == v || playVideoButton == v) {

			togglePlay();
		} else if (v == fullScreenButton) {

			// Full screen is refused until onPrepared has supplied a frame size.
			if (videoWidth == 0 && videoHeight == 0) {
				Toast.makeText(activity.getApplicationContext(), "视频加载中...", Toast.LENGTH_SHORT).show();
			} else {
				// Wide videos rotate the activity and leave resizing to onConfigurationChanged;
				// tall or square ones stay portrait and are resized in place.
				if (videoWidth > videoHeight) {
					if (fullScreen) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();

					if (fullScreen) {
						setFullScreen(false);
					} else {
						setFullScreen(true);
					}
				}
			}
		} else if (v == surfaceView) {

			// Tapping the video toggles the controls; showing them restarts the 5 s hide timer.
			if (controlProgressLayout.getVisibility() == View.VISIBLE) {
				controlProgressLayout.setVisibility(View.GONE);
			} else {
				controlProgressLayout.setVisibility(View.VISIBLE);
				removeTimer(1002);
				startTimer(1002, 5000);
			}
		} else if (v == shareButton) {
			onShare();
		}
	}

	public void onShare() {
	}

	/**
	 * 播放器未创建时点击播放
	 */
	public abstract void onVideoEmpty();

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (videoPlayer != null) {

			int state = videoPlayer.getState();
			if (state == 5 
					|| state == 4 
					|| state == 7) {

				// Only in states 5, 4 and 7 is the thumb position turned into a time: a 120000 ms
				// duration at progress 50 of max 100 gives 60000 ms.
				seekPosition = videoPlayer.getDuration() * progress / seekBar.getMax();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		if (videoPlayer != null) {

			int state = videoPlayer.getState();

			if (state == 5 || state == 4
					|| state == 7) {

				// The seek runs once, when the drag ends. The remaining time uses the
				// totalDuration cached by progressHandler.
				videoPlayer.seekTo(seekPosition);
				if (timeText != null) {
					timeText.setText(formatTime(totalDuration - videoPlayer.getCurrentPosition()));
				}
			}
		}
	}

	public void onPlaying() {
	}

	public void onPaused() {
	}

	@Override
	protected void onViewCreated() {
		
		super.onViewCreated();
		// The screen receiver lives from view creation until releaseVideo.
		registerScreenReceiver();		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Surface surface = holder.getSurface();

		if (surface != null) {

			// Below API 14 the surface is accepted without checking isValid.
			boolean isSdkVersionSmall14 = sdkVersion() < 14;
			boolean isSurfaceInValid = !surface.isValid();
			
			if (!isSurfaceInValid || isSdkVersionSmall14) {
				
				surfaceReady = true;
				
				// If a player already exists, the surface is attached to it and the controls-hide
				// timer is cleared so the controls stay up.
				if (videoPlayer != null) {
					
					videoPlayer.setDisplay(holder);
					removeTimer(1002);

					if (controlProgressLayout != null) {
						controlProgressLayout.setVisibility(View.VISIBLE);
					}
				}
				
				// Carries out a play request that startPlayback deferred because the surface was
				// not ready.
				if (pendingPlay) {
					pendingPlay = false;
					startPlayback();
				}
			}				
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			
			videoPlayer.pause();
			//暂停播放
			showPlayButton();
			removeTimer(1001);
		}
	}
	
	/**
	 * 开始播放
	 */
	private void startPlayback() {
		
		try {
			
			// Without a surface the request is stored, and surfaceCreated repeats it.
			if (!surfaceReady) {				
				pendingPlay = true;				
			} else if (videoPlayer != null) {
										
				videoPlayer.setDataSource(videoUrl);	
				
				if (playVideoLayout != null) {
					loadingView.setVisibility(View.VISIBLE);
					playVideoLayout.setVisibility(View.GONE);
				}																				
				
				// Starts the 20 s loading timeout. onPrepared and onError clear it, and onTimedOut
				// handles it if it fires.
				startTimer(1001, 20000);
				videoPlayer.setDisplay(surfaceHolder);					
			}
			
		} catch (Exception e) {			
			// A failure while setting the data source or display is shown as the generic play
			// error toast.
			e.printStackTrace();
			showToastId(R.string.video_play_error);
		}
	}	
	
	protected int getPlayState() {
		// Returns 0 while no player exists.
		return videoPlayer != null ? videoPlayer.getState() : 0;
	}	
	
	protected void hideDescription() {
		
		descLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 播放/暂停切换
	 */
	public void togglePlay() {		
		
		// With no player yet, the subclass decides what happens through onVideoEmpty.
		if (videoPlayer == null) {			
			
			onVideoEmpty();
		} else {
			
			/* pause current music player */
			pauseMusicPlayer();						
			
			int state = videoPlayer.getState();					
			
			//需要重新加载资源
			if (state == 8 || state == 1 
					|| state == 6) {					
				
				// States 8, 1 and 6 need the source loaded again, so this repeats the loading
				// steps of startPlayback and starts the same 20 s timeout.
				videoPlayer.setDataSource(videoUrl);	
				
				if (playVideoLayout != null) {
					loadingView.setVisibility(View.VISIBLE);
					playVideoLayout.setVisibility(View.GONE);
				}																				
				
				startTimer(1001, 20000);
				onPlaying();
			} else if (state == 4) {

				videoPlayer.pause();
				showPlayButton();
				onPaused();
			} else if (state == 5 || state == 7
					|| state == 3) {

				// States 5, 7 and 3 resume with start(), and the 5 s controls-hide timer restarts.
				videoPlayer.start();
				if (playVideoLayout != null) {
					
					playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
					playVideoLayout.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				}
				
				removeTimer(1002);
				startTimer(1002, 5000);
				onPlaying();
			} else if (state == 2) {

				// State 2 only shows the loading view again and hides the play overlay.
				if (playVideoLayout != null) {
										
					loadingView.setVisibility(View.VISIBLE);
					playVideoLayout.setVisibility(View.GONE);
				}			
			}
		}
	}	
}
