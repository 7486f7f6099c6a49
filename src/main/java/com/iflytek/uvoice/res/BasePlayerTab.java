/*
 * Base for pages that play a single audio URL through the shared PlayerService and react to its
 * state. The constructor registers a local broadcast receiver for player events and onDestroy
 * unregisters it, so each instance listens for its whole lifetime. playUrl starts or toggles
 * playback and remembers the track, source id and type it started. The receiver compares the
 * service's current item with that track and turns matching events into onPlayer hooks that
 * subclasses override; events for any other item are reported as a stop. pausePlayback and
 * togglePlayback act on the service directly.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

public abstract class BasePlayerTab extends AnimationPageBase{
	/**
	 * sourceId and sourceType record what the current track was started for; playUrl compares them
	 * to recognise a repeated request.
	 */
	protected int sourceId;
	protected int sourceType;
	/**
	 * The track this tab last handed to the service, compared by reference with the service's
	 * current item.
	 */
	protected MediaItem player;
	private PlayerStateReceiver receiver;
	
	private class PlayerStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			PlayerService playerService = PlayerServiceAccess.getPlayerService();
			if(action != null && playerService != null){
				MediaItem sourceItem = playerService.getCurrentItem();
				// While the service holds another item, or none, every action makes this tab
				// report a stop.
				if(sourceItem == null || player == null || sourceItem != player){
					onPlayerStop();
				}else{
					if("com.iflytek.somusicbeta.playstatechanged".equals(action)){
						String playstatexml = intent.getStringExtra("playstate");
						// The playstate extra holds a PlayerState constant name; states other than
						// PLAYING, PAUSED and OPENING pass through the switch without calling a
						// hook.
						PlayerState playState = Enum.valueOf(PlayerState.class,
								playstatexml);
						if (playState == null) {
							onPlayerStop();
						} else {
							switch (playState) {
							case PLAYING:
								onPlayerStart();
								break;
							case PAUSED:
								onPlayerPause();
								break;
							case OPENING:
								onPlayerBuffering();
								break;
							}
						}
					}else if("com.iflytek.somusicbeta.buffering".equals(action)){
					}else if("com.iflytek.somusicbeta.playbackcomplete".equals(action)){
						onPlayerStop();
					}else if("com.iflytek.somusicbeta.playbackerror".equals(action)){
						// Playback errors show a toast only when the current item is this tab's
						// track.
						showPlaybackError();
					}else if("com.iflytek.somusicbeta.volchenged".equals(action)){
						int volume_value = intent.getIntExtra("volumevalue", 0);
						;
					}else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {
						;
					}else if ("com.iflytek.woting.phone".equals(action)) {
						;
					}
				}
			}
		}
	}
	
	private void registerPlayerStateReceiver(){
		receiver = new PlayerStateReceiver();
		IntentFilter iF = new IntentFilter();
		iF.addAction("com.iflytek.somusicbeta.playstatechanged");
		iF.addAction("com.iflytek.somusicbeta.playbackcomplete");
		iF.addAction("com.iflytek.somusicbeta.playbackerror");
		iF.addAction("com.iflytek.somusicbeta.volchenged");
		iF.addAction("com.iflytek.somusicbeta.buffering");
		iF.addAction("com.iflytek.somusicbeta.playbackprepare");
		// Configuration changes reach only the item check above, so they can trigger onPlayerStop
		// but no other hook.
		iF.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		iF.addAction("com.iflytek.woting.phone");
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, iF);
	}
	
	private void unregisterPlayerStateReceiver(){
		if(receiver != null){
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		}
	}
	
	public BasePlayerTab(AnimationActivity activity) {
		super(activity);
		registerPlayerStateReceiver();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Returns -1 for a blank URL or when no service is available, 1 when it starts playback and 0
	 * when it stops playback. Example: the first call with id 5 and type 2 starts a track and
	 * returns 1. If a second identical call comes while the service still holds that track and is
	 * opening, preparing or playing, it stops playback and returns 0.
	 */
	protected int playUrl(String url, int sourceId, int sourceType){
		int result = -1;
		if(StringUtils.isBlank(url)){
			return result;
		}
		
		PlayerService playerService = PlayerServiceAccess.getPlayerService();
		if(playerService != null){
			PlayerState playerState = playerService.getPlayState();
			MediaItem playSource = playerService.getCurrentItem();
            if(playSource == player && sourceType == this.sourceType && sourceId == this.sourceId){
                if(playerState != PlayerState.OPENING
                		&& playerState != PlayerState.PREPARE
                				&& playerState != PlayerState.PLAYING){
                    // The same source in any other state is replayed with a fresh NormalTrack
                    // rather than resumed.
                    player = new NormalTrack(url);
                    playerService.play(player);
                    result = 1;
                }
                else{
                    playerService.stop();
                    result = 0;
                }
            }else{
                // A different source, or another item now held by the service, replaces the
                // remembered ids and always starts playback.
                this.sourceId = sourceId;
                this.sourceType = sourceType;
                player = new NormalTrack(url);
                playerService.play(player);
                result = 1;
            }
        }
		return result;
	}

	protected void seekTo(int progress) {
		PlayerService playerService = PlayerServiceAccess.getPlayerService();
		if(playerService != null){
			playerService.seekTo(progress);
		}
	}
	
	@Override
	protected boolean onBackKey() {
		// Back stops this tab's own playback before returning false.
		pausePlayback();
		return false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterPlayerStateReceiver();
		pausePlayback();
	}

	/**
	 * These default hooks only log; subclasses override them.
	 */
	protected void onPlayerPause() {
		Log.e("", "onPlayerPause");
	}

	protected void onPlayerStop() {
		Log.e("", "onPlayerStop");
	}

	protected void onPlayerStart() {
		Log.e("", "onPlayerStart");
	}

	protected void showPlaybackError() {
		ToastUtils.showToast(activity, activity.getString(R.string.playback_error));
	}

	protected void onPlayerBuffering() {
		Log.e("", "onPlayerBuffering");
	}

	/**
	 * Stops playback rather than pausing it. It acts only when the service's current item is this
	 * tab's track and that track is opening, preparing, playing or paused, so another tab's
	 * playback is left alone.
	 */
	protected void pausePlayback(){
		PlayerService playerService = PlayerServiceAccess.getPlayerService();
		if(playerService != null){
				MediaItem sourceItem = playerService.getCurrentItem();
				if(sourceItem == player){
					PlayerState state = playerService.getPlayState();
					if(state == PlayerState.OPENING 
							|| state == PlayerState.PLAYING
							|| state == PlayerState.PREPARE
							|| state == PlayerState.PAUSED){
						playerService.stop();
					}
				}
		}
	}

	/**
	 * Unlike pausePlayback, this does not check that the current item belongs to this tab. PLAYING
	 * is paused, OPENING or PREPARE is stopped, and a paused track is not resumed.
	 */
	protected void togglePlayback() {
		PlayerService playerService = PlayerServiceAccess.getPlayerService();
		if(playerService != null){
				PlayerState state = playerService.getPlayState();
				if(state == PlayerState.PLAYING) {
					playerService.pause();
				}else if(state == PlayerState.OPENING
						|| state == PlayerState.PREPARE){
					playerService.stop();
				}
		}
	}
}
