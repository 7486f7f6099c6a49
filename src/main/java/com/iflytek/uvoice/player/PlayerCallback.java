/*
 * Receives MediaPlayer events for preparation, buffering percentage, errors, seek completion and
 * playback end; only onError returns a value, a boolean, to its caller.
 */
package com.iflytek.uvoice.player;

import android.media.MediaPlayer;

public interface PlayerCallback {

    /**
     * 播放准备就绪
     */
    public void onPrepared(MediaPlayer mp);

    /**
     * 缓存进度更新
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent);

    /**
     * 播放发生错误
     */
    public boolean onError(MediaPlayer mp, int what, int extra);

    /**
     * 定位完成
     */
    public void onSeekComplete(MediaPlayer mp);

    /**
     * 播放完成
     */
    public void onCompletion(MediaPlayer mp);

}
