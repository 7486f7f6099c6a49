/*
 * Plays a local track's source through one MusicPlayer, while a second MusicPlayer can play a
 * background URL at the track's background volume. If the track has a non-blank URL, open starts
 * the background first and uses handler message 1 to open the main source after 5000 ms plus the
 * start delay; otherwise it opens the source at once. When the main source completes, message 2 is
 * sent after the stop delay; it reports completion and stops the background. Events from both
 * inner players go to one outer listener, attach must run before open, and release nulls both
 * players.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

public class LocalTtsPlayer extends BasePlayer{
	
	/**
	 * The item from the most recent open; the handler and both inner listeners read it when they
	 * run, not when a message was sent.
	 */
	private LocalTrack params;
	private MusicPlayer localPlayer;
	private MusicPlayer streamPlayer;
	private Context context;
	private MusicPlayer.PlayerListener listener;

	/**
	 * True only when a background player exists and the current track has a non-blank URL; every
	 * background step checks this first.
	 */
	private boolean isStreamReady() {
		return null != streamPlayer && null != params && StringUtils.isNotBlank(params.getUrl());
	}

	private void stopStream() {
		if (null != streamPlayer) {
			streamPlayer.stop(true);
		}
	}
 

    private MusicPlayer createPlayer(MusicPlayer.PlayerListener l){
    	MusicPlayer p=new MusicPlayer();
    	p.setListener(l);
    	return p;
    }
    
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the creating
	 * thread. Message 1 opens the delayed main source and message 2 ends a track after the stop
	 * delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				localPlayer.open(params.getSource());
				break;
			case 2:
				if (null != listener) {
					listener.onCompletion();
				}
				// Completion is reported to the outer listener before the background is stopped.
				stopStream();
				break;
			}
		}
	};
	@Override
	public void attach(Context context) {
		this.context = context;
		// Only missing players are created, so calling attach again keeps the existing players and
		// their state.
		if (null == localPlayer) {
			localPlayer=createPlayer(new LocalPlayerListener());
		}
		if (null == streamPlayer) {
			streamPlayer=createPlayer(new StreamPlayerListener());
		}
	}

	@Override
	public int open(MediaItem item) {
		// Returns -2 for an unsupported type and -5 when attach has not created the players yet.
		if (!supports(item.getPlayerType())) {
			Log.e("CacheStreamPlayer", "播放器不兼容");
			return -2;
		}
		if (null == localPlayer) {
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}

		// The cast assumes that every item typed TypeLOCALTTS is a LocalTrack.
		params = (LocalTrack) item;
		if (isStreamReady()) {
			float volume = params.getBackgroundVolume();
			streamPlayer.setVolume(volume, volume);
			streamPlayer.open(params.getUrl());
			// For example, a start delay of 2000 ms makes the main source open 7000 ms after the
			// background starts opening.
			handler.sendEmptyMessageDelayed(1, 5000L+params.getStartDelay());
		} else {
			final String uri = params.getSource();
			localPlayer.open(uri);		
		}
		return 0;
	}
	
	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isSeekable() {
		return false;
	}

	@Override
	public boolean supports(PlayerType type) {
		boolean ret = false;
		if (null != type) {
			switch (type) {
			case TypeLOCALTTS:
				ret = true;
				break;
			default:
				break;
			}
		}
		return ret;
	}

	@Override
	public int seekTo(int msec) {
		if (null != localPlayer) {
			localPlayer.seekTo(msec, true);	
			// After the main seek, a background player that is not currently playing is resumed.
			if (isStreamReady() && !streamPlayer.isPlaying()) {
                streamPlayer.resume();
            }
		}
		return 0;
	}

	@Override
	public int seekPercent(int vol) {

		// The argument is ignored and nothing moves.
		return 0;
	}

	@Override
	public void release() {
		// Removing message 1 keeps a pending delayed open from running after localPlayer is set to
		// null below.
		handler.removeMessages(1);
		if (null != localPlayer) {
			localPlayer.stop(true);
			localPlayer.release();
			localPlayer = null;
		}
		if (null != streamPlayer) {
			streamPlayer.stop(true);
			streamPlayer.release();
			streamPlayer = null;
		}
	}

	@Override
	public boolean pause() {
		boolean ret;

		// A player that is not PLAYING counts as a success, so the result is false only if an
		// actual pause() call returned false. The background result is ANDed with the main one.
		ret = null == localPlayer || localPlayer.getState() != PlayerState.PLAYING ? true : localPlayer.pause();
		ret = (!isStreamReady() || streamPlayer.getState() != PlayerState.PLAYING ? true : streamPlayer.pause()) && ret;
		return ret;
	}

	@Override
	public boolean resume() {
		boolean ret  = null == localPlayer || localPlayer.getState() != PlayerState.PAUSED ? true : localPlayer.resume();
		// Unlike pause, this checks only for a null background player, not for isStreamReady.
		ret = (null == streamPlayer || streamPlayer.getState() != PlayerState.PAUSED ? true : streamPlayer.resume()) && ret;
		return ret;
	}

	@Override
	public int stop() {
		// Only the delayed open is cancelled; a queued message 2 can still report completion after
		// stop.
		handler.removeMessages(1);
		if (null != localPlayer) {
			localPlayer.stop(true);			
		}
		if (isStreamReady()) {
		
			streamPlayer.stop(true);
		
		}
		return 0;
	}

	@Override
	public PlayerState getState() {
		// While the background is opening, preparing, playing or paused, its state is reported. As
		// a result, during the start delay the player already shows as active before the main
		// source opens.
		if (isStreamReady()
				&& (streamPlayer.getState() == PlayerState.OPENING || streamPlayer.getState() == PlayerState.PREPARE || streamPlayer.getState() == PlayerState.PLAYING || streamPlayer
						.getState() == PlayerState.PAUSED)) {
			return streamPlayer.getState();
		}
		return null != localPlayer ? localPlayer.getState() : PlayerState.UNINIT;
	}

	@Override
	public int getDuration() {
		// Returns 0 unless the main player is currently playing.
		return null != localPlayer && localPlayer.isPlaying() ? localPlayer.getDuration() : 0;
	}

	@Override
	public int getPosition() {
		return null != localPlayer ? localPlayer.getPosition() : 0;
	}

	
	@Override
	public void onProgress(int to,int position){
		super.onProgress(to, position);		
	}
	
	/**
	 * Receives events from the main player and forwards start, pause, resume, stop and error to
	 * the outer listener.
	 */
	private class LocalPlayerListener implements MusicPlayer.PlayerListener{

		@Override
		public void onStopped(boolean prepare) {
			if (null != listener) {
					// Always reports onStopped(false), whatever value the inner player passed.
					listener.onStopped(false);
				}

			
		}

		@Override
		public void onBuffering(int progress) {
			

		}

		@Override
		public void onError(int what) {
			if (null != listener) {
				listener.onError(what);
			}
			// A main-player error also stops the background.
			stopStream();

		}

		@Override
		public void onSeek(int position) {
			

		}

		@Override
		public void onStart() {
			if (null != listener) {
				listener.onStart();
			}

		}

		@Override
		public void onOpening() {
			

		}

		@Override
		public void onCompletion() {
			// With a background, outer completion waits for the stop delay through message 2.
			// Without one, it is reported at once.
			if (isStreamReady()) {
				handler.sendEmptyMessageDelayed(2, params.getStopDelay());
			} else {
				if (null != listener) {
					listener.onCompletion();
				}
			}

		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onPaused() {
			if (null != listener) {
				listener.onPaused();
			}

		}

		@Override
		public void onResumed() {
			if (null != listener) {
				listener.onResumed();
			}

		}

		@Override
		public void onIdle() {

		}

		@Override
		public void onInterrupted() {

		}
		
	}
	/**
	 * Receives events from the background player. Only start, pause and resume reach the outer
	 * listener; its errors and completion are not forwarded.
	 */
	private class StreamPlayerListener implements MusicPlayer.PlayerListener{

		@Override
		public void onStopped(boolean prepare) {

		}

		@Override
		public void onBuffering(int progress) {

		}

		@Override
		public void onError(int what) {

		}

		@Override
		public void onSeek(int position) {

		}

		@Override
		public void onStart() {
			if (null != listener) {
				listener.onStart();
			}

		}

		@Override
		public void onOpening() {

		}

		@Override
		public void onCompletion() {
			// The background repeats: when it ends while the main player is still playing, the URL
			// is reopened at the background volume. If the main player has finished, the
			// background stays stopped.
			if (null != localPlayer && localPlayer.isPlaying()) {
				streamPlayer.stop(true);
				float volume =params.getBackgroundVolume();
				streamPlayer.setVolume(volume, volume);
				streamPlayer.open(params.getUrl());
			}

		}

		@Override
		public void onPrepared() {

		}

		@Override
		public void onPaused() {
			if (null != listener) {
				listener.onPaused();
			}

		}

		@Override
		public void onResumed() {
			if (null != listener) {
				listener.onResumed();
			}

		}

		@Override
		public void onIdle() {

		}

		@Override
		public void onInterrupted() {

		}
		
	}
}
