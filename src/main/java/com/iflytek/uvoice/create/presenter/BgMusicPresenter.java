/*
 * Connects a LocalMusicSelector to a BgMusicView for choosing background music. Public methods
 * pass user actions (scan, play, select, delete, pause) to the selector. The selector's callbacks
 * then flow back through the overridden methods to the view. The constructor registers this object
 * as both scan listener and state listener, so scan results, selection, removal and playback
 * progress all arrive here. Call load to begin scanning, stop to unregister the state receiver,
 * and release to free the selector and cancel scanning.
 */
package com.iflytek.uvoice.create.presenter;

import android.content.Context;

import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.playback.PlaybackController;
import com.iflytek.uvoice.create.view.BgMusicView;
import com.iflytek.uvoice.create.localmusic.LocalMusicSelector;

import java.util.ArrayList;

/**
 * 配乐选择窗管理类
 * 
 */
public class BgMusicPresenter implements PlaybackController.StateListener, LocalMusicSelector.ScanListener
{
    private Context context;
    private LocalMusicSelector musicManager;
    private BgMusicView musicView;
    
    public BgMusicPresenter(Context context, BgMusicView view)
    {
        this.context = context;
        // The selector keeps this presenter as its scan listener, and setStateListener also routes
        // playback state here, where progress arrives in onStateChanged.
        this.musicManager = new LocalMusicSelector(context, this);
        this.musicManager.setStateListener(this);
        this.musicView = view;
    }
    
    public void stop()
    {
        if (musicManager != null)
        {
            musicManager.unregisterStateReceiver();
        }
    }
    
    public void load()
    {
        if (musicManager != null)
        {
            musicManager.startScan(context);
        }
    }
    
    /**
     * Plays the music's local file starting at offset when that file exists. When the path is set
     * but no file is there, the music is handed to the view through showMusic instead. Null music
     * or a blank path does nothing.
     */
    public void downloadMusic(BgMusic music, int offset)
    {
        if (musicManager != null && music != null
                && StringUtils.isNotBlank(music.mLocalSrcPath))
        {
            if (FileHelper.fileExists(music.mLocalSrcPath))
            {
                musicManager.play(music.mLocalSrcPath, offset, 0);
            }
            else
            {
                if (musicView != null)
                {
                    musicView.showMusic(music);
                }
            }
        }
    }
    
    public void deleteMusic(BgMusic music)
    {
        if (musicManager != null && music != null)
        {
            musicManager.removeMusic(music);
        }
    }
    
    public void selectMusic(BgMusic music)
    {
        if (musicManager != null && music != null)
        {
            musicManager.selectMusic(music);
        }
    }
    
    public void release()
    {
        if (musicManager != null)
        {
            // The selector is released first and its scan is cancelled after.
            musicManager.release();
            musicManager.cancelScan();
        }
    }
    
    public void pause()
    {
        if (musicManager != null)
        {
            musicManager.stopPlayback();
        }
    }
    
    /**
     * Each callback does nothing when the view is null.
     */
    @Override
    public void onMusicListReady(ArrayList<BgMusic> list)
    {
        if (musicView != null)
        {
            musicView.showMusicList(list);
        }
    }
    
    /**
     * The saved list goes to showFilteredMusic, apart from the full scan list that
     * onMusicListReady sends to showMusicList.
     */
    @Override
    public void onSavedMusicLoaded(ArrayList<BgMusic> list)
    {
        if (musicView != null)
        {
            musicView.showFilteredMusic(list);
        }
    }
    
    @Override
    public void onMusicSelected(BgMusic music)
    {
        if (musicView != null)
        {
            musicView.showMusic(music);
        }
    }
    
    @Override
    public void onStateChanged(int progress)
    {
        if (musicView != null)
        {
            musicView.showProgress(progress);
        }
    }
    
    @Override
    public void onScanStarted()
    {
        if (musicView != null)
        {
            musicView.showLoading();
        }
    }
    
    @Override
    public void onScanEnded()
    {
        if (musicView != null)
        {
            musicView.hideLoading();
        }
    }
    
    @Override
    public void onScanError(int error, String info)
    {
        if (musicView != null)
        {
            musicView.showError(error, info);
        }
    }
    
    /**
     * A removed entry is reported to the view through showDownloadFailed.
     */
    @Override
    public void onMusicRemoved(BgMusic music)
    {
        if (musicView != null)
        {
            musicView.showDownloadFailed();
        }
    }
}
