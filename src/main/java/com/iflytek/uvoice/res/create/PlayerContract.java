package com.iflytek.uvoice.res.create;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.SeekBar;

import com.iflytek.controlview.audio.SoundFile;
import com.iflytek.uvoice.res.callback.ViewAttacher;

/*
 *
 *功能：播放器契约类
 */
public class PlayerContract {

    /**
     * 表示layout 的view
     */
    public interface PlayerPresenter extends ViewAttacher<PlayerListener> {
        public int resolveLayout(int screenType);
        public Context getContext();
        public boolean isScreenLocked();
        public int getIndex();
        public int getOffset(int index);
        public int getDuration();
        public int getPosition();
        public int getBufferedPercent();

        public void setAlpha(int alpha);
        public void setRotation(int rotation);
        public void setScale(float sx, float sy);

        public void hideOverlay();
        public void dismissLoading();
        public void refresh();
        public void launchIntent(Intent intent, int requestCode, int flags, int options);
        public void showToast(String message);
        public void showNotification(int type, int progress, int max, int percent, long position, String title);

        public void setLayout(boolean visible, int gravity, int mode, int size, int margin, int position, SoundFile model);
        public void setBrightness(int level);
        public void setLoading(boolean visible);
        public void setScaleAnimated(float sx, float sy, boolean animated);
        public void applyConfig(boolean hasIndex, boolean hasProgress, int volume, int brightness, long currentTime, long totalTime, long extra, int speedLevel, int rotation, int cacheSize);
        public void setControlsEnabled(boolean repeat, int duration, boolean fullscreen, boolean visualizer, boolean controller);
        public void dismissLoading2();
        public void release();
        public void showLoading(int stage, boolean retry, int progress);
        public void setRange(int level, int messageId, int actionId);
        public void showControls(long duration, boolean visible, int screenType, SoundFile model);
        public void setEnabledFlags(boolean position, boolean seek);
        public void setSpeedLevel(int position);
        public void setSpeedOption(int position, boolean enabled, int level);
        public void setMessage(boolean visible, String message);
        public void setFullscreen(boolean isFullscreen);
        public void showError(boolean visible, String message);
        public void showToastRes(int resId);
        public void setCurrentIndex(int index);
        public void setDuration(int index, long duration);
        public void setLoopCount(int position);
        public void setCacheSize(int volume);
        public void setPosition(long playTime);
        public void postDelayed(Runnable runnable, long delayMillis);
        public void setVolumeLevel(int level);
        public void setSubtitle(String title);
        public void setSeekOffset(int rotation);
        public boolean isBuffering();
        public void updateTrack(int rotation, int duration, String seekOffset, int buffer, long index, long total, boolean enabled);
        public void setShowing(boolean showing);
    }


    /**
     * 播放器事件回调
     */
    public interface PlayerListener extends ActivityLifecycle {

        public void onVolumeChanged(int direction, float from);

        public void onBoundsChanged(int x, int y, int startX, int startY);

        public void onStart();

        public void onStop();

        public void onPause();

        public void onPlay();

        public void onRetry();

        public void onError();

        public void onPrepared();

        public void onReset();

        public void onRepeat();

        public void onShuffle();

        public void onNext();

        public void onPrevious();

        public void onRelease();

        public void onSpeedUpdated(int direction, float from);

        public void onActivityResult(int requestCode, int resultCode, Intent data);

        public void onSeekStarted(SeekBar seekBar);

        public void onPositionUpdated(int position);

        public void onIndexChanged(int index);

        public void onSeekUpdated(SeekBar seekBar, int progress, boolean fromUser);

        public void onSeekPaused(SeekBar seekBar);

        public void onSeekReleased(SeekBar seekBar);

        public void onSeekCompleted(SeekBar seekBar, int progress, boolean fromUser);

        public void onSeekFinished(SeekBar seekBar);

        public void onSeekCancelled(SeekBar seekBar);

        public void onSeekStopped(SeekBar seekBar);

        public void onMessage(Message msg);

        public int getState();

        public void onFlagChanged(int flag, boolean enabled);

        public void onSeekProgressed(SeekBar seekBar, int progress, boolean fromUser);

        public void showToast(String message);

        public int getMode();
    }

}
