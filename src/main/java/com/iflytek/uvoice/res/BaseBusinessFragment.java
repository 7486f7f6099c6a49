/*
 * Base fragment that lets subclasses start and stop audio on a shared player service and hear
 * about playback events only for the track they started. startPlayback hands the player a new
 * track object and records it, along with the list kind and index the track came from. A locally
 * registered receiver compares the player's current item with that object by reference and routes
 * matching broadcasts to overridable hooks. The receiver is registered in onCreate and removed in
 * onDestroy, which also stops this fragment's track.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

public abstract class BaseBusinessFragment extends BaseFragment {
    private PlaybackReceiver playbackReceiver;
    /**
     * Each start creates a fresh NormalTrack, so reference equality with the player's current item
     * tells whether the player still holds this fragment's track.
     */
    protected MediaItem currentMedia;//当前待播放的音频
    protected int sourceKind;//正在播放的是哪个列表
    protected int sourceIndex;//所属列表的本地索引

    /**
     * 开始播放一个音频，并维护几个全局变量
     */
    protected int startPlayback(String url, int srcIndex, int srcKind) {
        // Returns -1 for a blank url or a missing service, 0 when the call stopped the track
        // already active from the same kind and index, and 1 when a new track was started.
        if (StringUtils.isBlank(url))
            return -1;
        PlayerService player = PlayerServiceAccess.getPlayerService();
        if (player == null)
            return -1;
        PlayerState playState = player.getPlayState();
        // Example: tapping index 3 of kind 1 while that track is opening, preparing or playing
        // stops it and returns 0, and tapping again starts a new track. A paused match falls
        // through and plays a new track from the start rather than resuming.
        if (player.getCurrentItem() == currentMedia && srcKind == sourceKind && srcIndex == sourceIndex) {
            if (playState == PlayerState.OPENING || playState == PlayerState.PREPARE || playState == PlayerState.PLAYING) {
                player.stop();//停止播放
                return 0;
            }
        } else {
            // Any mismatch of item, kind or index records the new source before playing.
            sourceIndex = srcIndex;
            sourceKind = srcKind;
        }
        currentMedia = new NormalTrack(url);
        player.play(currentMedia);
        return 1;
    }

    /**
     * Hook called when a matching broadcast reports PLAYING; it does nothing unless a subclass
     * overrides it.
     */
    protected void tryLazyLoad() {

    }

    /**
     * 播放发生错误
     */
    protected void onPlaybackError() {
        ToastUtils.showToast(getContext(), getString(R.string.playback_error));
    }

    /**
     * 播放完毕了
     */
    protected void onPlaybackComplete() {
    }

    /**
     * 播放流开始时
     */
    protected void onPlaybackOpening() {

    }

    /**
     * 播放暂停
     */
    protected void onPlaybackPaused() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPlaybackReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPlaybackReceiver();
        // Only the track this fragment started is stopped; playback started elsewhere is left
        // running.
        stopPlayback();
    }

    protected void stopPlayback() {
        PlayerService player = PlayerServiceAccess.getPlayerService();
        if (player == null)
            return;
        MediaItem currentMedia = player.getCurrentItem();
        PlayerState playState = player.getPlayState();
        // PAUSED counts here, unlike the stop-toggle in startPlayback, so a paused track of this
        // fragment is also stopped.
        if (currentMedia == this.currentMedia) {
            if (playState == PlayerState.OPENING || playState == PlayerState.PLAYING || playState == PlayerState.PREPARE || playState == PlayerState.PAUSED)
                player.stop();//停止播放
        }
    }

    /**
     * 处理播放盒返回的广播
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService player = PlayerServiceAccess.getPlayerService();
            // Broadcasts without an action, or that arrive while no service exists, are ignored.
            if (action == null || player == null)
                return;
            MediaItem mediaItem = player.getCurrentItem();
            //确保当前播放对象是本页面启动的
            if (mediaItem != null && currentMedia != null && mediaItem == currentMedia) {
                if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) { //播放状态变更在这里处理
                    // The extra holds the name of a PlayerState constant, which Enum.valueOf maps
                    // back to the enum.
                    String state = intent.getStringExtra("playstate");
                    PlayerState playerState = Enum.valueOf(PlayerState.class, state);
                    if (playerState == null) {
                        //播放完成了
                        onPlaybackComplete();
                    } else {
                        switch (playerState) {
                            case PLAYING://开始播放了
                                tryLazyLoad();
                                break;
                            case OPENING://流开始了
                                onPlaybackOpening();
                                break;
                            case PAUSED://暂停了
                                onPlaybackPaused();
                                break;
                            default:
                                break;
                        }
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    onPlaybackComplete();
                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    int volume = intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

                } else if ("com.iflytek.woting.phone".equals(action)) {

                }
            } else {
                // When the player holds some other item or none, any action that passes the
                // filter, including configuration changes, is reported through onPlaybackComplete.
                onPlaybackComplete();
            }
        }
    }

    private void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        // The filter decides which onReceive branches can run, and LocalBroadcastManager delivers
        // only broadcasts sent through it within this app's process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.somusicbeta.playstatechanged");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackerror");
        intentFilter.addAction("com.iflytek.somusicbeta.volchenged");
        intentFilter.addAction("com.iflytek.somusicbeta.buffering");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackprepare");
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        intentFilter.addAction("com.iflytek.woting.phone");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playbackReceiver, intentFilter);
    }

    private void unregisterPlaybackReceiver() {
        // Skips unregistering when no receiver was ever created.
        if (playbackReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playbackReceiver);
        }
    }
}
