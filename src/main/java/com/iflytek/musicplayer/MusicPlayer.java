/*
 * Wraps one android MediaPlayer, keeps its own PlayerState and broadcasts lifecycle events to
 * PlayerListeners. open sets OPENING, notifies and feeds the URL to setDataSource and
 * prepareAsync; the prepared callback notifies and calls start, which sets PLAYING. pause and
 * resume act only from PLAYING and PAUSED respectively. stop and reset swap in a fresh MediaPlayer
 * via createPlayer and release the old one on a background thread. MediaPlayer errors and setup
 * exceptions are turned into numeric codes for onError. init should run before the first instance
 * is built, since createPlayer reads appContext.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer {

public enum PlayerState {
	UNINIT, READY, REQUEST_PLAY_URL, PREPARE, OPENING, PLAYING, PAUSED
}

public interface PlayerListener {
	public void onStopped(boolean isErrer);

	public void onBuffering(int bufferPercent);

	public void onError(int errorResId);

	public void onSeek(int position);

	public void onStart();

	public void onOpening();

	public void onCompletion();

	public void onPrepared();

	public void onPaused();

	public void onResumed();
	
	public void onIdle();
	
	public void onInterrupted();
}


public static abstract interface SkipCallback {
	public void onSkip();
}

    private static Context appContext = null;
    private static MusicPlayer instance = null;
    /**
     * While false, the default, a prepared source is started at once.
     */
    private boolean autoStart;
	private MediaPlayer player = null;
	/**
	 * setListener replaces the whole list with a single entry.
	 */
	private List<PlayerListener> listeners = new ArrayList<>();
	/**
	 * Tracked by this class, not read back from MediaPlayer; it starts as READY.
	 */
	private PlayerState state = PlayerState.READY;
	/**
	 * Written by seekTo and read by the seek-complete callback.
	 */
	private boolean playAfterSeek = true;
    /**
     * The last position read, or 0 when the read failed.
     */
    private int position = 0;
  	private String currentUrl = null;
    /**
     * One-shot flag: the next open clears it and calls skipCallback instead of opening anything.
     */
    private boolean skipOpen = false;
    private MusicPlayer.SkipCallback skipCallback = null;

	public MusicPlayer() {
		createPlayer();
	}

	/**
	 * this.player is replaced before the old one is released, so it is never null afterwards. Only
	 * hardStop changes the state (to READY), while the release thread starts in both cases.
	 */
	private void releasePlayer(boolean hardStop) {
		final MediaPlayer oldPlayer = this.player;
		createPlayer();
		if (hardStop)
			setState(PlayerState.READY);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
					  oldPlayer.release();
					} catch (Exception ex) {
					  ex.printStackTrace();
					}
				}
			});
	        thread.start();
		}

	private void createPlayer() {
		this.player = new MediaPlayer();
		this.player.setWakeMode(appContext, 1);
		this.player.setAudioStreamType(3);
		this.player
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// The state is set to READY before listeners are told, so they already see
						// it.
						MusicPlayer.this.setState(MusicPlayer.PlayerState.READY);
						MusicPlayer.this.notifyCompletion();
					}
				});
		this.player
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int arg1) {
						MusicPlayer.this.notifyBufferingUpdate(arg1);
					}
				});
		this.player
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						MusicPlayer.this.notifyPrepared();
						if (!MusicPlayer.this.autoStart) {
							MusicPlayer.this.start();
						}
					}
				});
		this.player
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					public void onSeekComplete(MediaPlayer mp) {
						// Playback restarts after a seek unless seekTo was called with playAfter
						// false.
						if (MusicPlayer.this.playAfterSeek)
							MusicPlayer.this.start();
					}
				});
		this.player
				.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
		this.player
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Unknown errors reset and pass code 8, a dead media server passes 9 after
						// rebuilding the player, and anything else resets and passes -1. Returning
						// true marks the error as handled, so MediaPlayer does not also call the
						// completion listener.
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:
							Log.i("somusic", "player error unknown");
							MusicPlayer.this.reset();
							MusicPlayer.this.notifyError(8);
							break;
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							Log.i("somusic", "player error died");
							MusicPlayer.this.player.release();
							try
							{
								Thread.sleep(300L);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							MusicPlayer.this.player = new MediaPlayer();
							MusicPlayer.this.createPlayer();
							MusicPlayer.this.notifyError(9);
							break;
						default:
							MusicPlayer.this.reset();
							MusicPlayer.this.notifyError(-1);
						}
						return true;
					}
				});
	}

	/**
	 * Listeners are called in list order on whatever thread raised the event.
	 */
	private void notifyBufferingUpdate(int percent) {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onBuffering(percent);
	}

	private void notifyError(int errorResId) {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onError(errorResId);
	}

	private void notifyStart() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onStart();
	}

	private void notifyPrepared() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onPrepared();
	}

	private void notifyCompletion() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onCompletion();
	}

	private void notifyPaused() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onPaused();
	}

	private void notifyResumed() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onResumed();
	}

	private void notifyStopped() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onStopped(false);
	}

	private void notifyOpening() {
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onOpening();
	}

	public static void init(Context context) {
		// Only the application context is kept, not the caller's context.
		appContext = context.getApplicationContext();
	}

	public PlayerState getState() {
		return this.state;
	}

	public void setVolume(float left, float right) {
		if (this.player != null)
			this.player.setVolume(left, right);
	}

	/**
	 * The player is paused first (its exceptions are swallowed) and then seeks; the tracked state
	 * is not changed here.
	 */
	public void seekTo(int position, boolean playAfter) {
		if (this.player != null) {
			try {
				this.player.pause();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.player.seekTo(position);
			this.playAfterSeek = playAfter;
		}
	}

	public void setState(PlayerState state) {
		this.state = state;
	}

	public void setListener(PlayerListener l) {
		this.listeners.clear();
		this.listeners.add(l);
	}

	public void open(String name) {
		if (this.skipOpen) {
			this.skipOpen = false;
			if (this.skipCallback != null)
				this.skipCallback.onSkip();
			return;
		}
		this.currentUrl = name;
		Log.i("somusic", name);
		// OPENING is set before listeners are notified, so they observe it.
		setState(PlayerState.OPENING);
		notifyOpening();
		prepareSource(name);
	}

	/**
	 * IllegalArgumentException resets and passes 10, IllegalStateException passes 11 and
	 * IOException passes 8, each with onStopped reported before onError. Any other exception is
	 * only printed and leaves the state at OPENING.
	 */
	private void prepareSource(String path) {
		try {
			this.player.setDataSource(path);
			this.player.prepareAsync();
		} catch (IllegalArgumentException e1) {
			reset();
			notifyError(10);
			e1.printStackTrace();
			Log.i("somusic", "player error IllegalArgumentException");
		} catch (IllegalStateException e2) {
			reset();
			notifyError(11);
			e2.printStackTrace();
			Log.i("somusic", "player error IllegalStateException");
		} catch (IOException e3) {
			reset();
			notifyError(8);
			e3.printStackTrace();
			Log.i("somusic", "player error ioexception");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Listeners get onStopped(false) for both hard and soft stops.
	 */
	public void stop(boolean hardStop) {
		releasePlayer(hardStop);
		notifyStopped();
	}

	/**
	 * Returns 0 when the call throws, including when release has set the player to null.
	 */
	public int getDuration() {
		int duration = 0;
		try {
			duration = this.player.getDuration();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return duration;
	}

	public int getPosition() {
		try {
			this.position = this.player.getCurrentPosition();
		} catch (Exception ex) {
			this.position = 0;
		}
		return this.position;
	}

	/**
	 * A soft release: a fresh player is built but the tracked state is left as it was.
	 */
	public void reset() {
		releasePlayer(false);
		notifyStopped();
	}

	/**
	 * The tracked state becomes PAUSED even if MediaPlayer.pause throws.
	 */
	public boolean pause() {
		boolean ret = false;
		if (getState() == PlayerState.PLAYING) {
            try {
                player.pause();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
		    setState(PlayerState.PAUSED);
			notifyPaused();
			ret = true;
		}
		return ret;
	}

	/**
	 * The tracked state becomes PLAYING even if MediaPlayer.start throws.
	 */
	public boolean resume() {
		boolean ret = false;
		if (getState() == PlayerState.PAUSED) {
			try {
				this.player.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			setState(PlayerState.PLAYING);
			notifyResumed();
			ret = true;
		}
		return ret;
	}

	public boolean isPlaying() {
		boolean playing = false;
		try {
			playing = this.player.isPlaying();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return playing;
	}

	/**
	 * Unlike releasePlayer this leaves player null, so later null-guarded calls do nothing and the
	 * others fall to their catch blocks.
	 */
	public void release() {
		final MediaPlayer oldPlayer = this.player;
		this.player = null;
		setState(PlayerState.READY);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
				  oldPlayer.release();
				} catch (Exception ex) {
				  ex.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Does not check the state first, and exceptions from MediaPlayer.start are not caught here.
	 * It is called from the prepared and seek-complete callbacks.
	 */
	public void start() {
		if (this.player != null) {
			this.player.start();
 			Log.v("app", "在播放器内部设置了播放的状态");
			setState(PlayerState.PLAYING);
			notifyStart();
		}
	}

}
