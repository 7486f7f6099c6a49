/*
 * Runs a PlayerManager inside a bound and started Android service, relays its listener callbacks
 * as local broadcasts, and can loop an extra audio file through a MediaPlayer alongside the main
 * playback. play opens a MediaItem in the manager, and the manager then calls onStart, onPaused,
 * onResumed and onStopped, which repeat those state changes on the MediaPlayer when
 * playWithWatermark has set hasSource. Phone call changes save and later restore playback through
 * resumeState, and inCall and blocked stop play and resume from acting. A Handler message sent 60
 * seconds later stops the service if it is unbound, not user-paused, and the player is READY or
 * PREPARE.
 */
package com.iflytek.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayerState;

import java.io.IOException;

public class PlayerService extends Service implements MusicPlayer.PlayerListener{

	/**
	 * Set by onBind and onRebind and cleared by onUnbind; the idle checks stop the service only
	 * while this is false.
	 */
	private boolean bound = false;
	/**
	 * Read by both idle checks, and while it is true the service is not stopped for idleness.
	 */
	private boolean userPaused = false;
	/**
	 * True from a ringing or off-hook state until the call goes idle; while it is true, play and
	 * resume do nothing.
	 */
	private boolean inCall = false;

	/**
	 * Last music stream volume applied by setVolume, and saved under the "volume" preference.
	 */
	private int streamVolume = 0;
	private int sdkVersion;

	private PlayerManager player = null;
	private PowerManager.WakeLock wakeLock = null;
	private MediaItem currentSource = null;

	private PhoneCallListener phoneListener;

	private LocalBinder binder = new LocalBinder();
	/**
	 * Latest start id, passed to stopSelf so the stop has no effect if a newer start request has
	 * arrived.
	 */
	private int startId = -1;

	private Handler idleHandler;

	private PlaybackCallback callback;

	/**
	 * Last telephony state seen, so repeated reports of the same state are ignored.
	 */
	private int callState = TelephonyManager.CALL_STATE_IDLE;
	private static final int RESUME_NONE = 0;
	/**
	 * Holds 0 at first and -1 once a save or restore has run; both allow a new save. Values 1 to 3
	 * mean a state is waiting to be restored: 1 reopens resumeSource, 2 resumes a paused player,
	 * and 3 is the seekable case that uses pendingResume.
	 */
	private int resumeState = RESUME_NONE;
	private MediaItem resumeSource = null;

	
	/**
	 * Created as looping in onCreate and released in onDestroy; it plays the extra looping audio.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set by playWithWatermark after its call to play, which clears it, so only that path drives
	 * the MediaPlayer.
	 */
	private boolean hasSource;		
	/**
	 * When set during OPENING, onStart pauses right after playback begins; onStopped clears it.
	 */
	private boolean pendingResume = false;
	/**
	 * Gain from 0 to 1, computed in playWithWatermark and applied in onStart.
	 */
	private float volume;
	
	/**
	 * Provides a binder for use with the service.
	 */
	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	/**
	 * Interface for classes that wish to receive notifications about media
	 * eject and airplane mode events.
	 */
	public interface PlaybackCallback {
		void onAirplaneMode();

		void onMediaEjected();
	}//end-interface

	/**
	 * Ringing and off-hook both count as a call start. For example, going from ringing to off-hook
	 * calls onCallStarted twice, and the second saveResumeState returns early because a state is
	 * already saved.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == callState)
				return;

			callState = state;

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				onCallEnded();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				onCallStarted();
				break;
			default:
				break;
			}
		}//end-method
	}//end-class

	/**
	 * Called when an outgoing or incoming call has started.
	 */
	private void onCallStarted() {
		inCall = true;
		saveResumeState();
	}//end-method

	/**
	 * Called when a call has ended.
	 */
	private void onCallEnded() {
		inCall = false;
		restoreResumeState();
	}//end-method

	private final BroadcastReceiver mediaEjectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			System.out.println("Service\u951f\u77eb\u7889\u62f7\u951f\u65a4\u62f7action\u951f\u65a4\u62f7  "+intent.getAction());
			// The callback is notified first; playback stops only if the current item is prepared.
			if ( intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) ) {
				if (callback != null) { 
					callback.onMediaEjected();
				}

				if (currentSource != null && currentSource.isPrepared()) {
						stop();
				}
			}//end-if
		}//end-method
	}; //end-receiver

	private final BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {

				// A nonzero setting means airplane mode is on, so the callback fires only when the
				// mode turns on, not when it turns off.
				boolean inAirplaneMode = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) != 0;

				if (inAirplaneMode && (callback != null)) {
					callback.onAirplaneMode();

				}//end-if
			}//end-if
		}//end-method
	}; //end-receiver

	private void registerReceivers() {
		final IntentFilter eject = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		// Eject intents carry a file URI, and a filter with no data scheme would not match an
		// intent that has data.
		eject.addDataScheme("file");
		registerReceiver(mediaEjectReceiver, eject);

		final IntentFilter airplaneMode = 
				new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		registerReceiver(airplaneReceiver, airplaneMode);

	}//end-method

	private void unregisterReceivers() {
		unregisterReceiver(mediaEjectReceiver);
		unregisterReceiver(airplaneReceiver);
	}

	/**
	 * Equality is tested against the cached value, which the worker thread updates only after the
	 * AudioManager call returns.
	 */
	public void setVolume(final int vol) {
		if (vol != streamVolume) {
			new Thread(new Runnable() {
				public void run() {
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
					streamVolume = vol;
					saveVolume();	                
				}					
			}).start();
		}
	}

	private void saveVolume() {
		// commit writes to disk at once; this runs on the setVolume worker thread.
		getSharedPreferences("com.iflytek.somusicbeta", Context.MODE_PRIVATE).edit().putInt("volume",getVolume()).commit();
	}

	public int getVolume() {
		return streamVolume;
	}

	private void stopIfIdle() {
		Log.e("PlayerService", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u505c\u6b62\u951f\u7686\u7877\u62f7");
		// With startId still -1 because no start request has come, stopSelf(-1) does not match a
		// real start id.
		stopSelf(startId);
	}

	private void scheduleIdleStop() {
		// Clearing pending messages first keeps only one timer alive, so each call restarts the
		// full 60-second countdown.
		idleHandler.removeCallbacksAndMessages(null);

		Message msg = idleHandler.obtainMessage();
		idleHandler.sendMessageDelayed(msg, 60000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bind cancels any pending idle stop.
		idleHandler.removeCallbacksAndMessages(null);
		bound = true;
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sdkVersion = Build.VERSION.SDK_INT;

		MusicPlayer.init(this);
		player = new PlayerManager(true);
		player.attach(this);
		this.setEngineListener(this);

		SharedPreferences prefs = getSharedPreferences("com.iflytek.somusicbeta", Context.MODE_PRIVATE);

		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// -1 marks that no volume was ever saved, so the stored volume is restored only when one
		// exists.
		int vol = prefs.getInt("volume", -1);

		if (vol >= 0)
			setVolume(vol);

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Without reference counting, one release undoes any number of acquire calls, such as
		// repeated ones from onCompletion.
		wakeLock.setReferenceCounted(false);

		registerReceivers();

		// Runs on the thread that created it, here the service's main thread. It also accepts
		// PREPARE, whereas onUnbind checks only READY.
		idleHandler = new Handler() {
			public void handleMessage(Message msg) {
				if ((player.getState() == PlayerState.READY || 
						player.getState() == PlayerState.PREPARE) && !userPaused && !bound) {
					stopIfIdle();
				}
			}
		};

		// Starts the first countdown, so a service that is created but never started or bound can
		// still stop itself.
		Message msg = idleHandler.obtainMessage();
		idleHandler.sendMessageDelayed(msg, 60000);

		phoneListener = new PhoneCallListener();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
		.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(true);
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		mediaPlayer = null;
		// This branch only logs; playback is stopped by the stop call further down.
		if (getPlayState() == PlayerState.PLAYING
				|| getPlayState() == PlayerState.OPENING) {
			Log.i("somusic", "stop service when is playing");
		}
		if (phoneListener != null) {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		stop();
		wakeLock.release();
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		idleHandler.removeCallbacksAndMessages(null);
		bound = true;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Records the start id and restarts the idle countdown.
		startId = startid;
		scheduleIdleStop();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;

		// Returning true makes Android call onRebind on later binds, which cancels the idle timer
		// again.
		if ((player.getState() == PlayerState.READY) && !userPaused) {
			stopIfIdle();
		}
		return true;
	}

	public MediaItem getCurrentItem() {
		return currentSource;
	}

	public void setEngineListener(MusicPlayer.PlayerListener engineListener) {
		player.setListener(engineListener);
	}

	public void setSource(MediaItem source) {
		//用新的资源替换老的资源，并将资源关闭
		if (currentSource != null) {	
			try {
				// An IOException on close is printed and replacement continues; the broadcast
				// after it carries the player state current at that moment.
				currentSource.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		currentSource = source;
		sendAction("com.iflytek.somusicbeta.playstatechanged");
	}

	public void stop() {
		// Clears the item, stops the player and restarts the idle countdown.
		currentSource = null;
		player.stop();
		scheduleIdleStop();
	}

	/**
	 * 播放某个资源
	 */
	public void play(MediaItem source) {
		// The stop happens before the checks, so a request that is blocked, in a call or null
		// still ends the current playback.
		player.stop();
		synchronized (this) {
			if (blocked || inCall || source == null) {
				return;
			}
			setSource(source);//给当前播放的资源赋值
			player.open(source);
		}
		hasSource = false;
	}

	//切换播放状态
	public void handlePlayToggle(boolean isDriven) {
		// In READY the current item is replayed. In OPENING a driven toggle flips pendingResume so
		// onStart pauses at once. togglePlayback passes false, so OPENING ignores it.
		synchronized (this) {
			switch (getPlayState()) {
			case PLAYING:
				//暂停播放
				pause();
				break;

			case PAUSED:
				//如果执行此方法时引擎处于暂停状态，则恢复播放
				resume();
				break;

			case READY:
				//如果执行此方法时引擎处于准备播放状态，则开始播放
				play(currentSource);
				break;
			case OPENING:
				if (isDriven) {
					pendingResume = !pendingResume;
				}
				break;
			}
		} // end synchronized
	}

	/**
	 * 切换暂停状态
	 */
	public void togglePlayback() {
		synchronized (this) {
			handlePlayToggle(false);
		}
	}

	public void setProgress(int percentage) {
		if (player != null) {
			player.seekPercent(percentage);
		}
	}
	
	public int getCurrentPosition() {
		// Both position and duration read 0 unless the state is PLAYING or PAUSED.
		return isActive() ? player.getPosition() : 0;
	}
	
	public int getDuration() {
		return isActive() ? player.getDuration() : 0;
	}

	public void seekTo(int ms) {
		if(player != null) {
			player.seekTo(ms);
		}
	}
	
	//%%%%%%%%%%%% Player Listener %%%%%%%%%%%%//
	
	@Override
	public void onPrepared() {
		sendAction("com.iflytek.somusicbeta.playbackprepare");
	}	

	@Override
	public void onBuffering(int percent) {
		Intent intent=new Intent("com.iflytek.somusicbeta.buffering");
		intent.putExtra("buffervalue",percent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


	@Override
	public void onError(int errorCode) {
		switch (errorCode) {
		default:
		    broadcastError(errorCode);
			break;
		}
	}

	@Override
	public void onSeek(int progress) {
	    Intent intent = new Intent("com.iflytek.somusicbeta.streamdata_playingindex");
	    intent.putExtra("playing_index", progress);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	public void onCompletion() {
		// A wake lock with a 10,000 ms timeout keeps the CPU awake while the completion broadcast
		// is handled; the looping MediaPlayer is then stopped.
		wakeLock.acquire(1000 * 10);
		sendAction("com.iflytek.somusicbeta.playbackcomplete");			
		
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
	
	@Override
	public void onInterrupted() {
		Intent intent = new Intent("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private boolean blocked = false;

	public boolean pause() {
		return player.pause();
	}

	public boolean resume() {
		// Returns false without calling the player while blocked or in a call.
		return !blocked && !inCall ? player.resume() : false;
	}

	public MusicPlayer.PlayerState getPlayState() {
		return player.getState();
	}

	public boolean isActive() {
		return (getPlayState() == PlayerState.PLAYING || getPlayState() == PlayerState.PAUSED);
	}

	public void saveResumeState() {
		if (resumeState > RESUME_NONE)
			return;

		resumeState = -1; //default case

		// The seekable case is only marked, with no pause.
		if (player.isSeekable()) {
			resumeState = 3;          
			pendingResume = true;
		} else {
			switch (getPlayState()) {
			case PLAYING:
				// A playing stream is paused and resumed later. For OPENING or PREPARE the source
				// is saved before stop, because stop sets currentSource to null. Any other state
				// leaves -1, so nothing is restored.
				resumeState = 2;
				player.pause();
				break;

			case OPENING:
			case PREPARE:
				resumeState = 1;
				resumeSource = currentSource;
				stop();
				break;
			}
		}
	}

	public void restoreResumeState() {
		if (inCall || resumeState <= RESUME_NONE)
			return;

		switch (resumeState) {
		case 3: //暂停->播放再恢复
			// Returns without resetting resumeState, so it stays 3 and later saves are skipped.
			if (player.isSeekable()) {
				return;
			}
			// If onStart has not yet used pendingResume, clearing it is enough; otherwise the
			// player is resumed.
			if (pendingResume) {
				pendingResume = false;
			} else {
				player.resume();
			}
			break;

		case 2: //正在播放时
			player.resume();
			break;

		case 1: //请求播放时
			// Reopens the saved item directly, so setSource's close and broadcast are not run.
			currentSource = resumeSource;
			resumeSource = null;
			player.open(currentSource);
			break;

		default:
			break;
		}
		resumeState = -1;
	}

	private void sendAction(String action) {
		Intent i = new Intent(action);
		// Only the playstatechanged action carries the playstate extra.
		if(action.equals("com.iflytek.somusicbeta.playstatechanged")){
			i.putExtra("playstate", getPlayState().toString());
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);//发送广播通知外部
	}//end-method
	
	
	private void broadcastError(int errCode) {
	    Intent intent = new Intent("com.iflytek.somusicbeta.playbackerror");
	    intent.putExtra("playerrorcode", errCode);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}//end-method


	@Override
	public void onIdle() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.iflytek.somusicbeta.streamdata_end"));
	}

	@Override
	public void onOpening() {
		sendAction("com.iflytek.somusicbeta.playstatechanged");
		
	}

	@Override
	public void onPaused() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		sendAction("com.iflytek.somusicbeta.playstatechanged");
	}

	@Override
	public void onResumed() {
		// The MediaPlayer restarts only when playback came from playWithWatermark.
		if (hasSource) {
			mediaPlayer.start();
		}
		sendAction("com.iflytek.somusicbeta.playstatechanged");
	}

	@Override
	public void onStart() {
		if (hasSource) {
			// Preparing runs synchronously; on any failure it is logged and the main playback goes
			// on without the loop.
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(sourceUrl);
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
				mediaPlayer.setVolume(volume, volume);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "onStarted: ", e);
			}
		}
		sendAction("com.iflytek.somusicbeta.playstatechanged");
		// A pending toggle is applied only after the state broadcast.
		if (pendingResume) {
	        pendingResume = false;
	        pause();
		}
	}

	@Override
	public void onStopped(boolean justStopped) {
		if(mediaPlayer.isPlaying()){
			// Looping is turned off before stop. justStopped alone decides whether the current
			// item is cleared.
			mediaPlayer.setLooping(false);
			mediaPlayer.stop();
		}
	
		if (justStopped) {
			currentSource = null;
		}
		sendAction("com.iflytek.somusicbeta.playstatechanged");				
		pendingResume = false;
	}
	
	private String sourceUrl;		
	/**
	 * 播放资源，同时用系统播放器循环播放 url 指向的音频。
	 */
	public void playWithWatermark(MediaItem source, String url, float startVolume) {
		play(source);
		
		hasSource = true;
		sourceUrl = url;
		
		// Values above 1 up to 100 are read as a percentage, for example 50 gives 0.5. Values
		// between 0 and 1 are used as given, for example 0.3. Exactly 1, anything at or below 0,
		// or above 100 gives 1.
		if (startVolume > 1 && startVolume <= 100) {
            volume = startVolume / 100f;
        } else if (startVolume > 0 && startVolume < 1) {
            volume = startVolume;
        } else {
            volume = 1;
        }
	}

}//end-class
