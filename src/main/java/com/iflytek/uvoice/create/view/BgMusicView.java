/*
 * Callbacks a background music screen implements to show one track, filtered or full music lists,
 * download progress, loading state, errors and download failure.
 */
package com.iflytek.uvoice.create.view;

import com.iflytek.domain.bean.BgMusic;

import java.util.ArrayList;

public interface BgMusicView
{
    void showMusic(BgMusic music);
    
    void showFilteredMusic(ArrayList<BgMusic> list);
    
    void showProgress(int progress);
    
    void showError(int error, String info);
    
    void showMusicList(ArrayList<BgMusic> list);
    
    void showLoading();
    
    void hideLoading();
    
    void showDownloadFailed();
}
