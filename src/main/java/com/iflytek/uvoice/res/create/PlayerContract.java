/*
 * Defines the two sides of a player screen with a speech track and a background music track:
 * PlayerPresenter is the view side and, through ViewAttacher, accepts a PlayerListener via attach.
 * The listener takes touch, seek bar, button and activity events plus handler messages. It is also
 * queried for values, such as pixels per second and the background music start position. Its
 * responses come back as presenter calls that lay out waveforms, move drag handles, set volumes
 * and show playback state.
 */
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
        /**
         * toPosition takes pixels and toPixel takes milliseconds, so the pair converts between
         * screen offsets and track time in both directions.
         */
        public int toPosition(int px);
        public Context getContext();
        public boolean isBgAlphaOn();
        public int getAudioWaveRight();
        public int toPixel(int ms);
        public int getDragWidth();
        public int getWaveStart();
        public int getWaveEnd();

        public void sendEmptyMessage(int what);
        public void setPlaybackPosition(int x);
        public void setVolumes(float fgVolume, float bgVolume);

        public void hidePlayLoading();
        public void showPlaybackError();
        public void showLoadingDialog();
        public void launchForResult(Intent intent, int requestCode, int enterId, int exitId);
        public void showToast(String message);
        /**
         * Receives pixel widths and paddings alongside a millisecond offset and a ready-made
         * duration string, so the label text is formatted before this call.
         */
        public void updateBgmStart(int startPos, int alphaWidth, int handlePadding, int handleWidth, long bgmOffset, String duration);

        /**
         * Waveform layout is driven entirely by the arguments: the copy count, each copy's width,
         * the divider width and the total width, with the SoundFile as the wave source.
         */
        public void layoutTtsWaves(boolean loop, int audioCounts, int audioWidth, int waveformWidth, int dividerWidth, int layoutWith, SoundFile soundFile);
        public void offsetLeftDrag(int dx);
        public void showPaused(boolean hideNote);
        public void resetVolumes(float fgVolume, float bgVolume, boolean hasBgMusic);
        /**
         * Pixel bounds and millisecond times arrive side by side, so a caller must keep each pair
         * consistent, for example by deriving the pixels with toPixel.
         */
        public void updateTtsTrack(boolean hasBgMusic, boolean restoring, int startX, int endX, long ttsStartTime, long ttsEndTime, long divideDuration, int divideCount, int ttsWaveWidth, int ttsDurationPx);
        public void initControls(boolean showGuide, int seekMax, boolean textLoop, boolean bgAlpha, boolean modified);
        public void dismissLoading();
        public void showPlayLoading();
        public void showLoading(int tag, boolean cancelable, int cancelTag);
        public void setBgmRange(int startPos, int endPos, int dragWidth);
        public void showBgmWave(long duration, boolean loaded, int count, SoundFile soundFile);
        public void showStopped(boolean seeking, boolean hideNote);
        /**
         * enableLoop takes a position while disableLoop takes a divide duration; isLoopOn lets the
         * listener read the current state back.
         */
        public void enableLoop(int position);
        public void updatePlayProgress(int position, boolean valid, int percent);
        public void showPlaying(boolean showNote, String duration);
        public void setBgAlphaOn(boolean on);
        public void showBgmTrack(boolean loaded, String name);
        public void showToastRes(int resId);
        public void scrollAudioRight(int dx);
        public void sendEmptyMessageDelayed(int what, long delay);
        public void setPlayProgress(int progress);
        public void setBgmScrollProgress(int progress);
        public void disableLoop(long divideDuration);
        /**
         * Together with sendEmptyMessageDelayed, this gives the listener a second way to defer
         * work, using a Runnable instead of a what code.
         */
        public void postDelayed(Runnable action, long delay);
        public void offsetRightDrag(int dx);
        public void setDivideText(String text);
        public void setAudioScrollMargin(int dx);
        public boolean isLoopOn();
        public void updateBgmEnd(int audioMaxMargin, int bgmMaxMargin, String endText, int endPos, long bgmEndTime, long bgmOffset, boolean hideEnd);
        public void setResetVisible(boolean visible);
    }


    /**
     * 播放器事件回调
     */
    public interface PlayerListener extends ActivityLifecycle {

        public void onRightDragTouch(int action, float x);

        public void onBoundsChanged(int x, int y, int startX, int startY);

        public void onLoopClick();

        public void refreshBgmRange();

        public void onDivideDecrease();

        public void onPlay();

        public void onBgmSeekEnd();

        public void onBgAlphaClick();

        public void onBackKey();

        public void onSelectBgMusic();

        public void onHelp();

        public void onSave();

        public void onDivideIncrease();

        public void onBackClick();

        public void onResetConfirmed();

        public void onLeftDragTouch(int action, float x);

        public void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Each seek bar reports a start, change and stop event; by the Android SeekBar convention,
         * fromUser in the change events separates user drags from programmatic updates.
         */
        public void onPlaySeekStart(SeekBar seekBar);

        /**
         * Identified by an int tag of the same kind showLoading accepts, so several loading states
         * can be told apart.
         */
        public void onLoadingTimedOut(int tag);

        public void onDialogCancelled(int tag);

        public void onBgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser);

        public void onFgVolumeSeekStart(SeekBar seekBar);

        public void onFgVolumeSeekStop(SeekBar seekBar);

        public void onFgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser);

        public void onBgVolumeSeekStop(SeekBar seekBar);

        public void onBgVolumeSeekStart(SeekBar seekBar);

        public void onPlaySeekStop(SeekBar seekBar);

        public void onMessage(Message msg);

        /**
         * Unlike most listener members this returns a value, so the presenter can ask the listener
         * for the timeline scale; getBgmStartPos below works the same way.
         */
        public int getPixelsPerSecond();

        public void onBgmSeekChanged(int progress, boolean fromUser);

        public void onPlaySeekChanged(SeekBar seekBar, int progress, boolean fromUser);

        public void onParamModified(String type);

        public int getBgmStartPos();
    }

}
