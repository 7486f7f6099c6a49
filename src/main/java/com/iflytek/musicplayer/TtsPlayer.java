/*
 * Plays an IflytekTrack by coordinating a speech engine (TtsPlayer2) with a MusicPlayer that plays
 * the track URL, and reports both to one outer listener. attach must run before open, since it
 * creates both players. For a "local" path, open plays the URL first and speech starts after the
 * start delay; otherwise speech starts first and the URL opens once the engine is prepared. Two
 * inner listeners route engine and player events, and handler messages 1 and 2 delay the start of
 * speech and the final completion.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

public class TtsPlayer extends BasePlayer {

	private TtsPlayer2 engine;

	private MusicPlayer player;

	private IflytekTrack request;

	private PlayerListener listener;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 starts speech; playerListener.onStart posts it after the start delay.
			case 1:
				engine.play(request);
				break;
			// Message 2 ends playback after the stop delay: it reports completion and stops the
			// music player.
			case 2:
				if (listener != null) {
					listener.onCompletion();
				}
				stopPlayer();
				break;
			default:
				break;
			}
		}
	};

	private PlayerListener engineListener = new PlayerListener() {

		@Override
		public void onStopped(boolean interrupted) {
			if (listener != null) {
				// Forwards false whatever flag the engine passed.
				listener.onStopped(false);
			}
		}

		@Override
		public void onPrepared() {
			if (listener != null) {
				listener.onPrepared();
			}
			// For non-local tracks, the URL opens only once speech is prepared.
			if (usesPlayer() && request.path != "local") {
				player.open(request.getUrl());
			}
		}

		@Override
		public void onPaused() {
			// While the music player is in use, its own listener reports pauses, so engine pauses
			// are forwarded only without it.
			if (!usesPlayer() && listener != null) {
				listener.onPaused();
			}
		}

		@Override
		public void onOpening() {

		}

		@Override
		public void onInterrupted() {
		}

		@Override
		public void onIdle() {
		}

		@Override
		public void onError(int what) {
			if (listener != null) {
				listener.onError(what);
			}
			stopPlayer();
		}

		@Override
		public void onBuffering(int percentage) {
		}

		@Override
		public void onStart() {
			if (!usesPlayer() && listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onResumed() {
			if (!usesPlayer() && listener != null) {
				// An engine resume reaches the outer listener as onStart.
				listener.onStart();
			}
		}

		@Override
		public void onCompletion() {
			if (usesPlayer()) {
				// With the music player in use, completion waits for the stop delay so the URL
				// keeps playing after speech ends.
				handler.sendEmptyMessageDelayed(2, request.getStopDelay());
			} else if (listener != null) {
				listener.onCompletion();
			}
			if (listener != null) {
				// Every engine completion also sends onInterrupted, after the direct onCompletion
				// or before the delayed message 2.
				listener.onInterrupted();
			}
		}

		@Override
		public void onSeek(int progress) {
			if (listener != null) {
				listener.onSeek(progress);
			}
		}
	};

	private PlayerListener playerListener = new PlayerListener() {

		@Override
		public void onStopped(boolean interrupted) {
		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onPaused() {
			if (listener != null) {
				listener.onPaused();
			}
		}

		@Override
		public void onOpening() {
		}

		@Override
		public void onInterrupted() {
		}

		@Override
		public void onIdle() {
		}

		@Override
		public void onError(int what) {
		}

		@Override
		public void onBuffering(int percentage) {
		}

		@Override
		public void onStart() {
			if (listener != null) {
				listener.onStart();
			}
			if (usesPlayer() && request.path == "local") {
				if (!engine.isSpeaking()) {
					// Speech starts one second after the track's start delay, e.g. a 500 ms delay
					// gives 1500 ms; this is skipped when the engine is already speaking.
					handler.sendEmptyMessageDelayed(1, request.getStartDelay() + 1000);
				}
			}
		}

		@Override
		public void onResumed() {
			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onCompletion() {
			// While speech continues, the URL is reopened at the track's volume each time it ends,
			// so it repeats until speech finishes.
			if (engine != null && engine.isSpeaking()) {
				player.stop(true);
				float speed = request.getBackgroundVolume();
				player.setVolume(speed, speed);
				player.open(request.getUrl());
			}
		}

		@Override
		public void onSeek(int progress) {

		}
	};

	private boolean usesPlayer() {
		// request is read without a null check, so once player exists, open must have set request
		// before this runs.
		return player != null && StringUtils.isNotBlank(request.getUrl());
	}

	private void stopPlayer() {
		if (player != null) {
			player.stop(true);
		}
	}

	@Override
	public int seekTo(int msec) {
		return 0;
	}

	@Override
	public int open(MediaItem item) {
		int result = 0;
		// Returns -2 for a type other than TypeIFLYTTS and -5 when attach was not called; 0 means
		// playback was started asynchronously.
		if (!supports(item.getPlayerType())) {
			result = -2;
			Log.e("TTSMediaPlayer", "播放器不兼容");
		} else if (engine == null) {
			result = -5;
			Log.e("TTSMediaPlayer", "你还没有调用create方法，不能使用");
		} else {
			// The cast assumes every TypeIFLYTTS item is an IflytekTrack.
			request = (IflytekTrack) item;
			if (usesPlayer()) {
				// The background volume is applied to both channels before either path starts.
				float speed = request.getBackgroundVolume();
				player.setVolume(speed, speed);
				if (request.path == "local") {
					player.open(request.getUrl());
				} else {
					engine.play(request);
				}
			} else {
				engine.play(request);
			}
		}
		return result;
	}

	@Override
	public void attach(Context context) {
		// Re-attaching replaces the engine but keeps any existing music player.
		if (engine != null) {
			engine.release();
			engine = null;
		}
		engine = new TtsPlayer2(context);
		engine.setListener(engineListener);
		if (this.player == null) {
			player = new MusicPlayer();
			player.setListener(this.playerListener);
		}
	}

	@Override
	public void setListener(PlayerListener mp) {
		listener = mp;
	}

	@Override
	public boolean isSeekable() {
		return false;
	}

	@Override
	public boolean supports(PlayerType type) {
		return type == PlayerType.TypeIFLYTTS;
	}

	@Override
	public int seekPercent(int percent) {
		if (engine != null) {
			// The music player resumes only when the engine accepted the seek and the player is
			// not already playing.
			if (engine.seekTo(percent)) {
				if (this.usesPlayer() && !this.player.isPlaying()) {
					this.player.resume();
				}
			}
		}
		return 0;
	}

	@Override
	public void release() {
		// After release, open returns -5 until attach runs again.
		if (engine != null) {
			engine.release();
			engine = null;
		}
		if (player != null) {
			player.stop(true);
			player.release();
			player = null;
		}
	}

	@Override
	public boolean pause() {
		// If the music player is active but speech is not playing, pausing stops both instead and
		// reports onStopped(true).
		if (usesPlayer()
				&& (player.getState() == PlayerState.PLAYING
						|| player.getState() == PlayerState.OPENING || player.getState() == PlayerState.PREPARE)
				&& engine != null && engine.getState() != PlayerState.PLAYING) {
			engine.stop();
			player.stop(true);
			handler.removeCallbacksAndMessages(null);
			if (this.listener != null) {
				listener.onStopped(true);
			}
			return true;
		}
		// Otherwise each side pauses only if it is playing; a side that is not playing counts as
		// success.
		boolean result = true;
		if (engine != null && engine.getState() == PlayerState.PLAYING) {
			result = engine.pause();
		}

		boolean pcmResult = true;
		if (usesPlayer() && player.getState() == PlayerState.PLAYING) {
			pcmResult = player.pause();
		}
		return result && pcmResult;
	}

	@Override
	public boolean resume() {
		boolean result = true;
		if (engine != null && engine.getState() == PlayerState.PAUSED) {
			result = engine.resume();
		}

		boolean pcmResult = true;
		if (usesPlayer() && player.getState() == PlayerState.PAUSED) {
			pcmResult = player.resume();
		}
		return result && pcmResult;
	}

	@Override
	public int stop() {
		if (engine != null) {
			engine.stop();
		}
		if (usesPlayer()) {
			player.stop(true);
		}
		// Cancels any pending delayed speech start and completion.
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	@Override
	public PlayerState getState() {
		// The music player's state wins while it is opening, preparing, playing or paused;
		// otherwise the engine's state applies, or UNINIT before attach.
		if (usesPlayer()
				&& (player.getState() == PlayerState.OPENING
						|| player.getState() == PlayerState.PREPARE
						|| player.getState() == PlayerState.PLAYING || player.getState() == PlayerState.PAUSED)) {
			return player.getState();
		}
		if (engine != null) {
			return engine.getState();
		}
		return PlayerState.UNINIT;
	}

	@Override
	public int getDuration() {
		// No duration or position is tracked; both getters report 0.
		return 0;
	}

	@Override
	public int getPosition() {
		return 0;
	}

}
