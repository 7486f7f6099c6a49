/*
 * Wraps one Android MediaPlayer for video playback, registering itself as all five of that
 * player's event listeners, tracking a numeric state code and forwarding events to a single
 * PlayerCallback. Callers set a callback and display surface, then call setDataSource, which
 * prepares the player on a worker thread, and call start once onPrepared reports the player ready.
 * The reset and release methods take the same instance lock, so a queued reset never runs on a
 * player that release has already freed.
 */
package com.iflytek.uvoice.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.iflytek.common.util.StringUtils;

/**
 * 视频播放器代理
 */
public class VideoPlayer implements OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnPreparedListener,
        OnSeekCompleteListener {
    public VideoPlayer() {
        initPlayer();
    }

    private MediaPlayer player;
    private PlayerCallback listener;

    /**
     * State code, as the inline comments name it: 1 idle, 2 preparing, 3 prepared, 4 playing, 5
     * paused, 7 completed, 8 error, 9 released.
     */
    private int state;

    /**
     * Runs from the constructor, so every instance starts with its own MediaPlayer in the idle
     * state (1).
     */
    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);

        state = 1; // 空闲

    }

    public int getState() {
        return state;
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null && player != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public PlayerCallback getListener() {
        return listener;
    }

    public void setDataSource(final String path) {
        if (StringUtils.isBlank(path)) {
            return;
        }

        // Setting the source and starting async preparation run off the calling thread; on success
        // the state only becomes preparing (2), and readiness arrives later through onPrepared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        player.setDataSource(path);
                        player.prepareAsync();
                        state = 2; // 准备中
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    state = 8; // 出错
                    // Reports failures to the listener on the main thread as MEDIA_ERROR_UNKNOWN
                    // with extra 0, the same callback shape a player error uses.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && player != null) {
                                listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void start() {
        if (player != null) {
            player.start();
            state = 4; // 播放中
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            state = 5; // 已暂停
        }
    }

    public void reset() {
        if (player != null) {
            // Captures the current player so that the worker resets it only if release has not
            // nulled it by the time the lock is taken.
            final MediaPlayer mp = player;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (VideoPlayer.this) {
                        if (player == mp) {
                            mp.reset();
                            state = 1; // 空闲
                        }
                    }
                }
            }).start();

        }
    }

    public void release() {
        // Shares the lock with the reset worker, so a release and a pending reset never operate on
        // the player at the same time.
        synchronized (this) {
            if (player != null) {
                player.release();
                player = null;
            }

            state = 9; // 已释放
        }
    }

    /**
     * Reads the tracked state instead of querying the MediaPlayer, so this is true only from start
     * until another state is set.
     */
    public boolean isPlaying() {
        return state == 4;
    }

    public int getDuration() {
        // Returns 0 after release instead of calling a null player.
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After an unhandled error, Android follows with onCompletion; in that case the state
        // returns to idle (1) and the listener does not get a completion event.
        if (state == 8) { // 出错后的完成回调
            state = 1;
        } else {
            state = 7; // 播放完成

            if (listener != null) {
                listener.onCompletion(mp);
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Starts a background reset and marks the error state (8), so the completion call that
        // follows is recognised as coming from the error.
        if (player != null) {
            reset();
            state = 8; // 出错
        }
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        // Returning false leaves the error unhandled, which makes MediaPlayer call onCompletion
        // next.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 3; // 准备就绪

        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

}
