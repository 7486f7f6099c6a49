/*
 * Drives a setup screen that lays a dry speech recording over an optional background music track.
 * It decodes both files, draws their waveforms through the view, and tracks the music handles and
 * speech position as paired pixel and millisecond values. It previews mixes through the shared
 * PlayerService. Loading work runs on background posts that report back by sending view messages,
 * which onMessage handles. A hash of the settings from buildMixKey names the cached mix file and
 * decides whether earlier results can be reused. Saving chains a draft request, a synthesis
 * request and a pay-order request, each callback starting the next, before the output is mixed and
 * the pay screen opens.
 */
package com.iflytek.uvoice.res.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.iflytek.audio.wav.WavConverter;
import com.iflytek.system.StoragePaths;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.PcmUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.controlview.audio.SoundFile;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.b.UserManager;
import com.iflytek.mixer.AudioMixer;
import com.iflytek.mixer.MixTask;
import com.iflytek.musicplayer.FilePcmSource;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.create.AdvancedSetupActivity;
import com.iflytek.uvoice.create.BgMusicSelectActivity;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.EditNameDialog;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.helper.FfmpegConverter;
import com.iflytek.uvoice.helper.ObjectCloner;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.request.SynthRequestFactory;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.widget.TimeTooLongDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioMixPresenter implements PlayerContract.PlayerListener {

    /**
     * Single fixed scratch path for a WAV built from the speech PCM when no MP3 exists. Each
     * conversion in prepareTtsPlayer overwrites it, and onDestroy deletes it.
     */
    private static final String wavTempPath = StoragePaths.getInstance().getBgMusicDir() + "ttswavetemp.wav";

    private AnimationActivity activity;

    /**
     * Stays false while saved layout is being restored; onBoundsChanged sets it true 1500 ms after
     * its first restoring call. Until then, bounds changes skip refreshBgmRange and ask the view
     * for restore-mode track drawing.
     */
    public boolean animationReady;

    private SynthRequestFactory api;

    private AudioMixer mixer;

    private UserDrafts drafts;

    private DraftDao cacheHelper;

    private PlayStateReceiver playReceiver;

    private SynthInfo synthInfo;

    /**
     * Used only to run saveRunnable, so the local draft database write happens off the UI thread
     * after a successful server draft save.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Settings hash stored by prepareMixOutput. When the current buildMixKey value equals it,
     * cached output files and earlier server results still match the settings. It is null until
     * the first prepareMixOutput, so the first save never counts as a match.
     */
    private String lastMixKey;

    /**
     * Player item for the raw music file, used only for the short handle previews after a drag. It
     * is kept apart from bgmPlayerMedia, so the state checks can tell which preview is playing.
     * applyBgmState clears it so a newly chosen file gets a fresh track.
     */
    private NormalTrack bgmMediaSource;

    private UserDraftsSaveRequest draftCall;

    private WorksSynthAddRequest synthSaveCall;

    private PayOrderGenRequest payOrderCall;

    private Works_synth_addResult worksSynthResult;

    private Pay_order_genResult payOrderResult;

    private Tag tag, category;

    private BgMusic bgMusic;

    /**
     * Decoded music waveform handed to view.showBgmWave; loaded by loadBgmPlayer.
     */
    private SoundFile bgmPlayer;

    /**
     * Decoded speech waveform handed to the view in every refreshTtsLayout call. It stays null
     * until prepareTtsPlayer's background load succeeds.
     */
    private SoundFile ttsPlayer;

    private String bgmFilePath;

    private String ttsMp3Path;

    private String bgmPcmPath;

    private String ttsPcmPath;

    private String workName;

    /**
     * Speech volume in the range 0 to 1, taken from a 0–100 seek bar. It is part of the mix key,
     * so changing it forces a new mix.
     */
    private float fgVolume = 1.0F;

    /**
     * Music volume in the range 0 to 1; defaults to the track's own volume unless saved parameters
     * are restored.
     */
    private float bgVolume = 0.5F;

    private float touchStartX;

    /**
     * Gap in milliseconds between repetitions of the speech when looping. It moves in 1000 ms
     * steps and never goes below 0. The 3000 here is overwritten from advancedParams in
     * onRestoreState, and toggleLoop and reset set it back to 3000.
     */
    private long devideDurMs = 3000L;

    /**
     * Millisecond position on the music timeline of the start handle, derived from bgmStartPos by
     * updateStartPos.
     */
    private long bgmOffset;

    /**
     * Millisecond position where the speech starts. onBoundsChanged keeps it at or after
     * bgmOffset, or 2000 ms after it when fades are on.
     */
    private long ttsStartTime;

    /**
     * Despite its name, holds the millisecond position where the last speech repetition ends, as
     * computed and clamped in onBoundsChanged. getBgmDelay measures the trailing silence from it.
     */
    private long bgmStartTime;

    /**
     * Millisecond position of the end handle. updateEndPos caps it at one music length times
     * bgmCount.
     */
    private long bgmEndTime;

    /**
     * Music length in milliseconds, derived from the decoded PCM file size. A value of 0 means
     * there is no usable music. getDevideWidth, getTtsWaveWidth and computeBgmCount branch on it.
     */
    private long bgmPcmDuration;

    /**
     * Speech length in milliseconds from the PCM file size. It stays 0 when the PCM file is
     * missing, which makes computeLoopCount and computeBgmCount return 0.
     */
    private long ttsPcmDuration;

    /**
     * Seek-bar progress for the preview; playMixFile resumes from it when it is above 0.
     */
    private int playProgress;

    /**
     * Number of back-to-back copies of the music needed to cover the speech plus any fades. It
     * multiplies bgmPcmDuration for the drawn wave and for the end-handle cap.
     */
    private int bgmCount = 1;

    private int bgmDurationMs;

    private int progressWidth;

    /**
     * 1 when the mixer was started by onPlay for preview, 2 when started by startMixing for the
     * final output. SynthResultTask and MixErrorTask pick their follow-up from it.
     */
    private int mixMode;

    /**
     * Start, in milliseconds on the repeated music timeline, of the 2000 ms handle preview window.
     * It can exceed one music length; the receiver reduces it modulo bgmPcmDuration before
     * seeking.
     */
    private int seekFrom;

    /**
     * End of the handle preview window; refreshBgmRange stops playback once the position comes
     * within 50 ms of it.
     */
    private int seekTo;

    /**
     * Count of user edits on this screen, reset by onResetConfirmed and reported when leaving
     * through goCreateWork.
     */
    private int modifyCount;

    /**
     * Absolute pixel x of the start handle; updateStartPos turns it into bgmOffset.
     */
    private int bgmStartPos;

    /**
     * Pixel width of the 2000 ms fade margin when fades are on, otherwise 0. Handles keep this gap
     * on each side of the speech.
     */
    private int bgmAlphaWidth;

    private int handleWidth;

    /**
     * Number of speech repetitions from computeLoopCount. It is 1 unless loop mode fits more.
     */
    private int devideCount = 1;

    /**
     * Absolute pixel x of the end handle; updateEndPos turns it into bgmEndTime.
     */
    private int bgmEndPos;

    private int ttsDurationPx;

    private int ttsOffsetPx;

    private int ttsStartPos;

    private int ttsEndPos;

    private int handlePadding;

    /**
     * Preview progress saved when a volume slider is released. Message 16 moves it into
     * playProgress so the restarted preview resumes at the same point. While it is above 0,
     * stopProgressTimer leaves the view in its playing look.
     */
    private int pendingPlayProgress;

    private boolean loggedIn;

    /**
     * Set when toggling fades changes bgmCount. The reloaded waveform's message 11 then restarts
     * the preview, once the new layout exists.
     */
    private boolean pendingRefresh;

    /**
     * True when advanced parameters came from the intent or from draft JSON. Layout then takes
     * handle positions, speech position and volumes from savedParams instead of defaults.
     */
    private boolean restoreLastParams;

    /**
     * Set while the speech waveform loads. Message 11 leaves the loading dialog open while it is
     * true.
     */
    private boolean ttsPreparing;

    /**
     * Set while the music waveform loads. Message 13 leaves the loading dialog open while it is
     * true and music exists.
     */
    private boolean bgmPreparing;

    /**
     * Makes the receiver seek the raw music track only once per startBgmPlayback call. Without it,
     * every later PLAYING broadcast would jump back to seekFrom.
     */
    private boolean seekedToMix;

    private boolean seekBarTracking;

    /**
     * Set by the loading timeout. Background loaders check it after their work and then drop their
     * result messages.
     */
    private boolean cancelled;

    private ProgressTimer progressTimer;

    private Runnable progressUpdater;

    private Runnable saveRunnable;

    private String durationText;

    private AdvancedParams advancedParams;

    private Speaker anchor;

    private Scene scene;

    private Speaker_price_listResult priceResult;

    /**
     * Parameters passed in by the intent. advancedParams is a deep copy, so edits on this screen
     * do not change this object.
     */
    private AdvancedParams savedParams;

    /**
     * Player item for the mixed or dry-speech preview made by playMixFile. The state helpers and
     * the receiver compare the player's current item against it.
     */
    private MediaItem bgmPlayerMedia;

    private MixTask.Callback mixCallback;

    private HttpCallback draftSaveCallback, payOrderCallback, synthCallback;

    private EditNameDialog.NameCallback workNameCallback;

    private PlayerContract.PlayerPresenter view;

    public AudioMixPresenter(PlayerContract.PlayerPresenter view) {
        // Writes the draft to the local database; run on the executor after the server accepts the
        // draft.
        saveRunnable = new Runnable() {
            @Override
            public void run() {
                saveDraftLocally();
            }
        };
        // Runs on the UI thread, posted by postProgressUpdate on each timer tick. Percent is
        // position times 100 over duration, e.g. 15000 of 60000 ms gives 25. A zero duration
        // leaves percent at 0 and tells the view not to move the seek bar, as does an ongoing
        // seek-bar drag.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                int i1 = getPlayerService().getCurrentPosition();
                bgmDurationMs = getPlayerService().getDuration();
                int i = 0;
                if (bgmDurationMs != 0) {
                    i = i1 * 100 / bgmDurationMs;
                }

                AudioMixPresenter.this.view.updatePlayProgress(i1, bgmDurationMs != 0 && !AudioMixPresenter.this.seekBarTracking, i);
            }
        };

        // Mixer callbacks arrive off the UI thread, so results are handed to the activity's UI
        // thread. The error code becomes the task type, and the tasks act only when it equals 6.
        mixCallback = new MixTask.Callback() {

            @Override
            public void onMixComplete(String pcmPath, int errorCode) {
                // 合成结束的回调
                activity.runOnUiThread(new SynthResultTask(errorCode, pcmPath, AudioMixPresenter.this));
            }

            @Override
            public void onMixProgress(int resultCode, int seg, int progress) {
                // 合成处理中回调
            }

            @Override
            public void onMixError(int resultCode, int errorCode) {
                // 合成出错的回调
                activity.runOnUiThread(new AudioMixPresenter.MixErrorTask(errorCode, AudioMixPresenter.this));
            }
        };

        // A confirmed name is stored in both the draft and workName, so later saves skip the
        // dialog; then the save chain starts.
        workNameCallback = new EditNameDialog.NameCallback() {

            @Override
            public void onNameEntered(String name) {
                drafts.work_name = name;
                workName = name;
                saveDraft();
                SunflowerHelper.onEvent(activity, "0204005_01");
            }
        };

        // Second step of the save chain. On success the server draft id is stored and the local
        // copy is written in the background. saveDraftSynth runs whatever the status, so the
        // synthesis request is sent even when the draft save failed.
        draftSaveCallback = new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response, int status) {
                cancelDraftCall();
                if (status == 0) {
                    User_drafts_saveResult result = (User_drafts_saveResult) response;
                    if (result.requestSuccess()) {
                        drafts.drafts_id = result.drafts_id;
                        executor.execute(saveRunnable);
                    }
                }
                saveDraftSynth();
            }
        };
        // Last server step. Statuses 1 and 2 end the chain with a network message, and other
        // statuses are read as a pay-order result. A successful result is kept so a later save
        // with unchanged settings can skip straight to prepareMixOutput.
        payOrderCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int status) {
                cancelPayOrderCall();
                if (status == 1) {
                    dismissLoading();
                    ToastUtils.showShortToast(AudioMixPresenter.this.activity, AudioMixPresenter.this.activity.getResources().getString(com.aerotools.yqry.voicerecoder.R.string.network_exception_retry_later));
                } else if (status == 2) {
                    dismissLoading();
                    ToastUtils.showShortToast(AudioMixPresenter.this.activity, AudioMixPresenter.this.activity.getResources().getString(com.aerotools.yqry.voicerecoder.R.string.network_timeout));
                } else {
                    Pay_order_genResult result1 = (Pay_order_genResult) response;
                    if (result1.requestSuccess()) {
                        payOrderResult = result1;
                        prepareMixOutput();
                    } else {
                        dismissLoading();
                        ToastUtils.showShortToast(activity, result1.getMessage());
                    }
                }
            }
        };

        // Third step. A result counts only if it succeeded and carries a non-blank temporary work
        // id, because prepareMixOutput and openPayOrder use that id in file names and extras.
        synthCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int httpCode) {
                cancelSynthSaveCall();
                if (httpCode == 1) {
                    dismissLoading();
                    ToastUtils.showShortToast(activity, activity.getResources().getString(com.aerotools.yqry.voicerecoder.R.string.network_exception_retry_later));
                } else if (httpCode == 2) {
                    dismissLoading();
                    ToastUtils.showShortToast(activity, activity.getResources().getString(com.aerotools.yqry.voicerecoder.R.string.network_timeout));
                } else {
                    Works_synth_addResult result = (Works_synth_addResult) response;
                    if (result.requestSuccess() && StringUtils.isNotBlank(result.temp_works_id)) {
                        worksSynthResult = result;
                        submitSpeakerOrder();
                    } else {
                        dismissLoading();
                        ToastUtils.showShortToast(activity, result.getMessage());
                    }
                }
            }
        };

        // The view must be attached before anything else, since every handler calls back into it.
        this.view = view;
        // The view's context must be an AnimationActivity; any other context fails this cast.
        this.activity = (AnimationActivity) view.getContext();

        this.view.attach(this);
        api = new SynthRequestFactory(this.activity);
    }

    /**
     * Acts only when the raw music track is the player's current item and is opening, preparing,
     * playing or paused. The mixed preview is left alone. Position -1 hides the playback marker.
     */
    private void stopPlaying() {
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        if (playerService == null || bgmMediaSource == null || !bgmMediaSource.isSameAs(playerService.getCurrentItem())) {
            return;
        } else {
            MusicPlayer.PlayerState playerState = playerService.getPlayState();
            if (playerState == MusicPlayer.PlayerState.OPENING || playerState == MusicPlayer.PlayerState.PLAYING || playerState == MusicPlayer.PlayerState.PREPARE || playerState == MusicPlayer.PlayerState.PAUSED) {
                playerService.stop();
                this.view.setPlaybackPosition(-1);
            }
        }
    }

    /**
     * The output MP3 is named by the server's temporary work id, and the mix PCM by the settings
     * hash. With unchanged settings, either cached file is enough to go straight to payment;
     * otherwise the mix is rebuilt. The key is stored afterwards so the next call compares against
     * these settings.
     */
    private void prepareMixOutput() {
        synthInfo.cacheOutPutPath = StoragePaths.getInstance().getWorksCacheDir(activity) + worksSynthResult.temp_works_id + ".mp3";
        String mixKey = buildMixKey();
        synthInfo.cacheMixPath = StoragePaths.getInstance().getWorksCacheDir(activity) + mixKey;
        if (isSameMixKey(mixKey)) {
            if (!FileHelper.exists(synthInfo.cacheOutPutPath) && !FileHelper.exists(synthInfo.cacheMixPath)) {// Both cached files are missing
                startMixing();
            } else {
                openPayOrder();
            }
        } else {
            startMixing();
        }
        lastMixKey = mixKey;
    }

    /**
     * Both cached files are deleted first so stale output from older settings cannot be picked up.
     * Without music there is nothing to mix, and the flow goes straight to the pay screen.
     */
    private void startMixing() {
        FileHelper.delete(synthInfo.cacheOutPutPath);
        FileHelper.delete(synthInfo.cacheMixPath);
        if (hasBgMusic()) {
            startMixer(2);
            view.showLoadingDialog();
        } else {
            openPayOrder();
        }
    }

    private boolean hasBgMusic() {
        return bgMusic != null;
    }

    /**
     * Copies the current music choice into synthInfo for the pay screen. The PCM path uses the
     * same md5-of-source-path formula as prepareBgmPcm, so both point at the same decoded file.
     * Without music the fields are cleared but the speech volume is still recorded.
     */
    private void fillSynthBgm() {
        if (synthInfo == null) {
            return;
        }
        if (bgMusic != null) {
            synthInfo.bgmusic_no = bgMusic.getMusicId();
            synthInfo.bgmusic_name = bgMusic.music_name;
            synthInfo.mFgMVolume = fgVolume;
            synthInfo.mBgMHeaderTime = bgMusic.getBgMHeaderTime();
            synthInfo.mBgMEndTime = bgMusic.getBgMEndTime();
            synthInfo.mBgMVolume = bgMusic.getBgMVolume();
            synthInfo.mBgMusicUrl = bgMusic.audio_url;
            synthInfo.mBgMMp3Path = bgMusic.getFilePath();
            synthInfo.mBgMPcmPath = StoragePaths.getInstance().getBgMusicDir() + Md5Utils.md5(bgMusic.getFilePath());

        } else {
            synthInfo.bgmusic_no = null;
            synthInfo.bgmusic_name = null;
            synthInfo.mFgMVolume = fgVolume;
            synthInfo.mBgMHeaderTime = 0;
            synthInfo.mBgMEndTime = 0;
            synthInfo.mBgMVolume = 0;
            synthInfo.mBgMusicUrl = null;
            synthInfo.mBgMMp3Path = null;
            synthInfo.mBgMPcmPath = null;
        }
    }

    /**
     * Runs on start and after a new music pick. Outside restore, loop mode is switched off first
     * so layout starts from one repetition. Without music, the paths and length are cleared;
     * bgmPcmDuration 0 makes getTtsWaveWidth return -1 and getDevideWidth 0 for the relayout.
     */
    private void applyBgmState() {
        if (!restoreLastParams) {
            syncLoop(false);
        }
        if (bgMusic != null) {
            if (!restoreLastParams) {
                bgVolume = bgMusic.getBgMVolume();
            } else {
                bgVolume = savedParams.bgmusicVolume;
                fgVolume = savedParams.fgmusicVolume;
            }
            advancedParams.fgmusicVolume = fgVolume;
            advancedParams.bgmusicVolume = bgVolume;
            view.setVolumes(fgVolume, bgVolume);
            bgmFilePath = bgMusic.getFilePath();
            prepareBgmPcm();
        } else {
            bgmPcmPath = "";
            bgmFilePath = "";
            bgmPcmDuration = 0;
            refreshTtsLayout(false);
        }
        updateBgMusicName();
        // Forces startBgmPlayback to build a new track, since the music file may have changed.
        bgmMediaSource = null;
    }

    /**
     * Decoded PCM is cached under the md5 of the source path, so a track already converted skips
     * FFmpeg. Message 14 follows either at once or after the background conversion. If neither
     * file exists, no message is sent. The loading view is shown only outside restore.
     */
    private void prepareBgmPcm() {
        bgmPcmPath = StoragePaths.getInstance().getBgMusicDir() + Md5Utils.md5(bgMusic.getFilePath());
        if (FileHelper.exists(bgmPcmPath)) {
            view.sendEmptyMessage(14);
        } else if (FileHelper.exists(bgMusic.getFilePath())) {
            AppCache.post(new Runnable() {
                @Override
                public void run() {
                    FfmpegConverter.convertToPcm(AudioMixPresenter.this.bgMusic.getFilePath(), AudioMixPresenter.this.bgmPcmPath);
                    if (!AudioMixPresenter.this.cancelled) {
                        AudioMixPresenter.this.view.sendEmptyMessage(14);
                    }
                }
            });
        }
        if (!restoreLastParams) {
            setSeekMode(30000, false, 10);
        }
    }

    /**
     * Prefers the MP3. Otherwise it converts the PCM into the scratch WAV at 16000 Hz and 16 bits,
     * because the waveform loader is given a container format. Message 12 reports failure,
     * including an empty result, and message 13 reports success. The cancelled check drops results
     * of a timed-out load.
     */
    private void prepareTtsPlayer() {
        if (!FileHelper.exists(ttsMp3Path) && !FileHelper.exists(ttsPcmPath)) {
            showError("干声文件不存在");
        } else {
            ttsPreparing = true;
            cancelled = false;
            AppCache.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FileHelper.exists(ttsMp3Path)) {
                            ttsPlayer = SoundFile.load(ttsMp3Path, null, "mp3");
                        } else if (FileHelper.exists(ttsPcmPath)) {
                            FileHelper.delete(AudioMixPresenter.wavTempPath);
                            WavConverter.convert(ttsPcmPath, AudioMixPresenter.wavTempPath, 16000, 16);
                            ttsPlayer = SoundFile.load(AudioMixPresenter.wavTempPath, null, "wav");
                        }
                        if (cancelled) {
                            return;
                        }
                        if (ttsPlayer == null || ttsPlayer.getLength() == 0) {
                            view.sendEmptyMessage(12);
                            return;
                        }
                    } catch (Exception e1) {
                        view.sendEmptyMessage(12);
                        return;
                    }
                    view.sendEmptyMessage(13);
                }
            });
            // With music, prepareBgmPcm shows the loading view instead, so it is shown here only
            // when there is no music.
            if (!hasBgMusic()) {
                setSeekMode(30000, false, 10);
            }
        }
    }

    /**
     * Pauses rather than stops a playing preview, then sends every piece of state the pay screen
     * needs. Request code 13 comes back through onActivityResult with the output URLs. The chosen
     * music is also moved into the cached music list.
     */
    private void openPayOrder() {
        dismissLoading();
        stopPlayerForPay();
        Intent intent = new Intent(activity, PayOrderActivity.class);
        intent.putExtra("payorder", payOrderResult);
        intent.putExtra("sampleid", synthInfo.mSampleId);
        intent.putExtra("samplename", synthInfo.mSampleName);
        intent.putExtra("key_draft_id", drafts.drafts_id);
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        intent.putExtra("pre_login", loggedIn ? "1" : "0");
        intent.putExtra("fromtype", synthInfo.mFromType);
        intent.putExtra("workid", worksSynthResult.temp_works_id);
        if (synthInfo.mSpeakerLabel != null) {
            intent.putExtra("speakerlabel", synthInfo.mSpeakerLabel);
        }
        intent.putExtra("price", priceResult);
        intent.putExtra("synthinfo", synthInfo);
        intent.putExtra("advanced_setup_params", advancedParams);
        if (bgMusic != null) {
            intent.putExtra("bgmusic", bgMusic);
        }
        intent.putExtra("anchor", anchor);
        if (scene != null) {
            intent.putExtra(Scene.KEY, scene);
        }
        view.launchForResult(intent, 13, com.aerotools.yqry.voicerecoder.R.anim.push_left_in, com.aerotools.yqry.voicerecoder.R.anim.push_right_out);
        updateBgMusicCache();
    }

    /**
     * Builds a single order line from the speech settings. Pause markers in the text are converted
     * to delay markers, and the music id is added when music is chosen.
     */
    private void submitSpeakerOrder() {
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        if (synthInfo != null) {
            speaker.order_name = workName;
            speaker.speaker_id = synthInfo.speaker_no;
            speaker.speaker_name = synthInfo.speaker_name;
            speaker.speaker_poster = synthInfo.speaker_img_url;
            speaker.content = LrcTextHelper.convertPauseToDelay(synthInfo.speaking_text);
            speaker.speed = synthInfo.speaking_rate;
        }
        if (bgMusic != null) {
            speaker.bg_music_id = bgMusic.music_id;
        }
        speaker.sort = "";
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<>();
        speakers.add(speaker);
        submitPayOrder(speakers);
        view.showLoadingDialog();
    }

    /**
     * Sends a copy, so the delay markers that saveSynthesis adds land on the copy.
     * synthInfo.speaking_text keeps the plain text, and repeated saves do not stack markers.
     */
    private void saveDraftSynth() {
        ArrayList<SynthInfo> synthInfos = new ArrayList<>();
        // Copy the SynthInfo object
        synthInfos.add(new SynthInfo(synthInfo));
        saveSynthesis(synthInfos);
    }

    private PlayerService getPlayerService() {
        return PlayerServiceAccess.getPlayerService();
    }

    /**
     * The timer fires on its own thread, while view updates must run on the UI thread.
     */
    private void postProgressUpdate() {
        activity.runOnUiThread(progressUpdater);
    }

    /**
     * Entry point of saving. A ring scene rejects a selected music span longer than its maximum,
     * e.g. 45000 ms against a 40 s limit. With unchanged settings the chain resumes after its
     * furthest finished step; otherwise it restarts from the draft, asking for a name first when
     * none is set. Logged-out users are sent to login, and request 51 re-enters here on success.
     */
    private void handleSaveRequest() {
        if (UserManager.getInstance().isLoggedIn()) {// User already logged in
            long bgMusicDuration = bgmEndTime - bgmOffset;
            if (scene != null && scene.getIsRing() == 1 && bgMusic != null && bgMusicDuration > scene.getMaxTime() * 1000) {
                new TimeTooLongDialog(activity, bgMusicDuration, scene.getMaxTime(), null).show();
                dismissLoading();
            } else {
                if (isSameMixKey(buildMixKey())) {
                    if (payOrderResult != null) {
                        prepareMixOutput();
                    } else if (worksSynthResult != null) {
                        submitSpeakerOrder();
                    } else {
                        saveDraft();
                    }
                } else {
                    if (StringUtils.isNotBlank(workName)) {
                        saveDraft();
                    } else {
                        showWorkNameDialog();
                    }
                }
            }
        } else {// Not logged in yet
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("fromtype", 1);
            view.launchForResult(intent, 51, com.aerotools.yqry.voicerecoder.R.anim.push_left_in, com.aerotools.yqry.voicerecoder.R.anim.push_right_out);
        }
    }

    /**
     * The decoded PCM path is put on the music object so the creation screen receives it with the
     * extras. The current activity is finished before the next one starts.
     */
    private void goCreateWork() {
        activity.finish();
        Intent intent = new Intent(activity, CreateWorkActivity.class);
        if (bgMusic != null) {
            bgMusic.mPcmPath = bgmPcmPath;
            intent.putExtra("bgmusic", bgMusic);
        }
        intent.putExtra("advanced_setup_params", advancedParams);
        intent.putExtra("draft", drafts);
        activity.startActivity(intent);
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("prm_mdfy_cnt", String.valueOf(modifyCount));
        SunflowerHelper.onPageEnd(activity, "0204002_07", "0204001_06", extraParams);
    }

    /**
     * Drops earlier server results and the cached output MP3, so a new synthesis cannot be paired
     * with an old order or file.
     */
    private void resetSynthResult() {
        worksSynthResult = null;
        payOrderResult = null;
        synthInfo.outputUrl = null;
        synthInfo.bgMusicOutputUrl = null;
        FileHelper.delete(synthInfo.cacheOutPutPath);
        synthInfo.cacheOutPutPath = null;
    }

    /**
     * Keeps the chosen music at the end of the cached list stored under key "-1". A matching
     * cached entry is removed first so the music appears once. If the chosen music has no audio
     * URL, the one from that entry is copied. A new list with status "0" is created when none is
     * cached.
     */
    private void updateBgMusicCache() {
        if (bgMusic != null) {
            Bgmusics_qry_by_categResult musicResult = AppCache.getBgMusicResult("-1");
            if (musicResult != null && musicResult.size() > 0) {
                int i, count = musicResult.size();
                BgMusic item = null;

                for (i = 0; i < count; i++) {
                    item = musicResult.bgmusics.get(i);
                    if (item != null && item.music_id.equals(bgMusic.music_id)) {
                        musicResult.bgmusics.remove(i);
                        break;
                    }
                }

                if (item != null && item.music_id.equals(bgMusic.music_id) && StringUtils.isBlank(bgMusic.audio_url)) {
                    bgMusic.audio_url = item.audio_url;
                }

                musicResult.add(bgMusic);
            } else {
                musicResult = new Bgmusics_qry_by_categResult();
                musicResult.status = "0";
                musicResult.add(bgMusic);
            }

            AppCache.saveBgMusicResult(musicResult, "-1");
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only in-process broadcasts arrive. onReceive acts
     * on the state-change, completion and error actions among these.
     */
    private void registerPlayReceiver() {
        playReceiver = new PlayStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("com.iflytek.woting.phone");
        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, filter);
    }

    private void unregisterPlayReceiver() {
        if (playReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
        }
    }

    /**
     * Trailing silence between the end of the speech and the end handle, e.g. 30000 − 24000 = 6000
     * ms.
     */
    private long getBgmDelay() {
        long bgmDelayTime = bgmEndTime - bgmStartTime;
        AppLogger.log("cyli8", "BgmusicDelayTime = " + bgmDelayTime);
        return bgmDelayTime;
    }

    /**
     * Leading silence between the start handle and the speech, e.g. 7000 − 5000 = 2000 ms.
     */
    private long getTtsDelay() {
        long ttsDelayTime = ttsStartTime - bgmOffset;
        AppLogger.log("cyli8", "TTSDelayTime = " + ttsDelayTime);
        return ttsDelayTime;
    }

    /**
     * The fade margin is always 2000 ms, converted to pixels at the view's scale.
     */
    private int getBgAlphaWidth() {
        int bgmAlphaInWidth = 0;
        if (view.isBgAlphaOn()) {
            bgmAlphaInWidth = view.toPixel(2000);
        }
        AppLogger.log("cyli8", "mBgAlphaInWidth = " + bgmAlphaInWidth);
        return bgmAlphaInWidth;
    }

    private int getDevideWidth() {
        int devideWidth = 0;
        // Without decoded music there is no gap to draw, so the width stays 0.
        if (bgmPcmDuration > 0) {// Background music has valid PCM audio
            devideWidth = view.toPixel((int) devideDurMs);
            AppLogger.log("cyli8", "mDevideWidth = " + devideWidth);
        }

        return devideWidth;
    }

    private int getTtsWaveWidth() {
        int ttsWaveWidth;
        // -1 tells the view there is no music to lay the speech against.
        if (bgmPcmDuration <= 0) {
            ttsWaveWidth = -1;
        } else {
            ttsWaveWidth = view.toPixel((int) ttsPcmDuration);
            AppLogger.log("cyli8", "mTTSWaveWidth = " + ttsWaveWidth);
        }
        return ttsWaveWidth;
    }

    private boolean isMixCached() {
        return FileHelper.exists(synthInfo.cacheMixPath);
    }

    /**
     * Every setting that changes the mix goes into the md5 hash: paths, volumes, repetition count
     * and gap, start offset, leading and trailing delays, and fade state. The hash names the
     * cached mix file, so identical settings reuse it and any change produces a new file name.
     */
    private String buildMixKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(ttsPcmPath);
        sb.append(bgmPcmPath);
        sb.append(fgVolume);
        sb.append(bgVolume);
        sb.append(devideCount);
        sb.append(devideDurMs);
        sb.append(bgmOffset);
        sb.append(getTtsDelay());
        sb.append(getBgmDelay());
        sb.append(view.isBgAlphaOn() ? 2000L : 0L);
        sb.append(!view.isBgAlphaOn() ? 0L : 2000L);
        return Md5Utils.md5(sb.toString());
    }

    /**
     * Builds the intent that opens this setup screen. Its extras use the keys onRestoreState reads
     * back, and the scene is added only when present.
     */
    public static Intent newSetupIntent(Context context, Tag tag, BgMusic bgMusic, Tag category, SynthInfo synthInfo, Speaker anchor, Speaker_price_listResult priceResult, AdvancedParams advancedParams, Scene scene, UserDrafts userDrafts) {
        Intent intent = new Intent(context, AdvancedSetupActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("bgmusic", bgMusic);
        intent.putExtra("priceresult", priceResult);
        intent.putExtra("category", category);
        intent.putExtra("synthinfo", synthInfo);
        intent.putExtra("anchor", anchor);
        intent.putExtra("advanced_setup_params", advancedParams);
        intent.putExtra("draft", userDrafts);
        if (scene != null) {
            intent.putExtra(Scene.KEY, scene);
        }
        return intent;
    }

    /**
     * Any earlier order request is cancelled first, so only the latest one reaches
     * payOrderCallback. The scene number is -1 when there is no scene.
     */
    private void submitPayOrder(ArrayList<PayOrderSpeaker> arrayList) {
        cancelPayOrderCall();
        payOrderCall = api.createPayOrderRequest(payOrderCallback,
                workName, worksSynthResult.temp_works_id, synthInfo.mSynthType, arrayList, 2,
                scene != null ? scene.getSceneNo() : -1);
    }

    /**
     * Setting the mixer to null makes a second call do nothing.
     */
    private void releaseMixer() {
        if (mixer != null) {
            mixer.release();
            mixer = null;
        }
    }

    /**
     * Turning loop off restores the 3000 ms gap and relays out from defaults. Turning it on first
     * checks whether a second repetition fits; if not, the handles are stretched to the full wave
     * and the check runs again. If it still fits once, a toast is shown and the mode stays off.
     * Any change stops the preview and message 16 replays it after 100 ms.
     */
    private void toggleLoop() {
        if (view.isLoopOn()) {// Loop mode active
            // Disable loop mode
            view.disableLoop(devideDurMs);
            advancedParams.isTextLoop = false;
            devideDurMs = 3000L;
            advancedParams.ttsDevideDur = devideDurMs;
            updateBgmLayout(false);
            refreshTtsLayout(false);
        } else {// Loop mode inactive
            if (computeLoopCount(true) == 1) {// Text fits only once
                bgmStartPos = view.getWaveStart();
                updateStartPos();
                bgmEndPos = view.getWaveEnd();
                updateEndPos();
                if (computeLoopCount(true) == 1) {// Still fits only once
                    showMessage(com.aerotools.yqry.voicerecoder.R.string.advancedsetup_tts_cant_loop);
                    return;
                }
            }
            view.enableLoop(bgmAlphaWidth);
            // Enable loop mode
            advancedParams.isTextLoop = true;
            refreshTtsLayout(true);
            refreshBgmRange();
        }
        pausePlayer();
        view.sendEmptyMessageDelayed(16, 100L);
    }

    /**
     * Request code 50 brings the chosen music and category back to onActivityResult.
     */
    private void openBgMusicSelect() {
        Intent intent = new Intent(activity, BgMusicSelectActivity.class);

        if (this.tag != null) {
            intent.putExtra("tag", tag);
        }
        if (scene != null) {
            intent.putExtra("scene", scene);
        }
        if (category != null) {
            intent.putExtra("category", category);
        }
        if (bgMusic != null) {
            intent.putExtra("bgmusic", bgMusic);
        }

        intent.putExtra("from_type", 2);

        view.launchForResult(intent, 50, com.aerotools.yqry.voicerecoder.R.anim.push_left_in, com.aerotools.yqry.voicerecoder.R.anim.push_right_out);
    }

    private void openHelp() {
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlBuilder.buildUrl(activity.getString(com.aerotools.yqry.voicerecoder.R.string.help_url), activity));
        intent.putExtra("title", activity.getString(com.aerotools.yqry.voicerecoder.R.string.create_help));
        intent.putExtra("right_action", 2);
        intent.putExtra("righttv_text", "反馈");
        activity.startActivityWithAnim(intent);
        SunflowerHelper.onEvent(activity, "005002_01");
    }

    /**
     * Without music there is nothing left to count as modified, so the flag is cleared before the
     * track label updates.
     */
    private void updateBgMusicName() {
        if (bgMusic == null) {
            advancedParams.isModified = false;
        }
        view.showBgmTrack(bgMusic != null, bgMusic == null ? "" : bgMusic.music_name);
    }

    /**
     * Fades add 4000 ms to the music length needed, so bgmCount can change. If it does, the
     * waveform is reloaded at the new count and message 11 finishes the update through
     * pendingRefresh. Otherwise the layout is redone at once and loop mode is dropped after 100 ms
     * if only one repetition remains.
     */
    private void toggleBgAlpha() {
        advancedParams.isBgmusicAlpha = !view.isBgAlphaOn();
        view.setBgAlphaOn(!view.isBgAlphaOn());
        int computeCount = computeBgmCount();
        if (computeCount != bgmCount) {
            bgmCount = computeCount;
            loadBgmPlayer(bgmFilePath);
            pendingRefresh = true;
        } else {
            updateBgmLayout(false);
            refreshTtsLayout(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (devideCount == 1) {
                        syncLoop(false);
                    }
                }
            }, 100L);
            pausePlayer();
            view.sendEmptyMessageDelayed(16, 100L);
        }
    }

    /**
     * True only while the mixed or dry preview is opening, preparing or playing. Paused counts as
     * inactive, so onPlay resumes instead of pausing.
     */
    private boolean isPlayerActive() {
        boolean flag = false;
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        if (playerService == null || bgmPlayerMedia == null || !bgmPlayerMedia.isSameAs(playerService.getCurrentItem())) {
            return false;
        } else {
            MusicPlayer.PlayerState PlayerState = playerService.getPlayState();
            if (PlayerState == MusicPlayer.PlayerState.OPENING || PlayerState == MusicPlayer.PlayerState.PLAYING || PlayerState == MusicPlayer.PlayerState.PREPARE) {
                flag = true;
            }
            return flag;

        }
    }

    private boolean isPlayerPaused() {
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        if (playerService == null || bgmPlayerMedia == null || !bgmPlayerMedia.isSameAs(playerService.getCurrentItem()) || playerService.getPlayState() != MusicPlayer.PlayerState.PAUSED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Despite the name, this stops playback of the mixed preview, paused included, so the next
     * onPlay starts over with a new mix.
     */
    private void pausePlayer() {
        PlayerService aPlayerService = PlayerServiceAccess.getPlayerService();
        if (aPlayerService == null || bgmPlayerMedia == null || !bgmPlayerMedia.isSameAs(aPlayerService.getCurrentItem())) {
            return;
        } else {
            MusicPlayer.PlayerState PlayerState = aPlayerService.getPlayState();
            if (PlayerState == MusicPlayer.PlayerState.OPENING || PlayerState == MusicPlayer.PlayerState.PLAYING || PlayerState == MusicPlayer.PlayerState.PREPARE || PlayerState == MusicPlayer.PlayerState.PAUSED) {
                aPlayerService.stop();
            }
        }
    }

    /**
     * Pauses a playing preview so it can be resumed, and stops one that is still opening or
     * preparing. onPlay also uses it as the pause action.
     */
    private void stopPlayerForPay() {
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        if (playerService == null || bgmPlayerMedia == null || !bgmPlayerMedia.isSameAs(playerService.getCurrentItem())) {
            return;
        } else {
            MusicPlayer.PlayerState playerState = playerService.getPlayState();
            if (playerState == MusicPlayer.PlayerState.OPENING || playerState == MusicPlayer.PlayerState.PREPARE) {
                playerService.stop();
            } else if (playerState == MusicPlayer.PlayerState.PLAYING) {
                playerService.pause();
            }
        }
    }

    /**
     * True only when music exists and some setting differs from the defaults reset applies: fades
     * off, loop on, changed volumes, or handles moved from their default spots.
     */
    private boolean isParamsModified() {
        return hasBgMusic() && (!view.isBgAlphaOn() || view.isLoopOn() || bgVolume != bgMusic.getBgMVolume() || fgVolume != 1.0F || bgmStartPos != view.getWaveStart() || bgmEndPos != view.getWaveStart() + getTtsWaveWidth() + bgmAlphaWidth * 2);
    }

    /**
     * Converts the handle's offset from the wave start into milliseconds. It relays out the speech
     * because the allowed start time may change, and the label shows the selected length,
     * bgmEndTime − bgmOffset.
     */
    private void updateStartPos() {
        advancedParams.bgmusicStartPos = bgmStartPos;
        bgmOffset = view.toPosition(bgmStartPos - view.getWaveStart());
        refreshTtsLayout(advancedParams.isTextLoop);
        String formattedSeconds = DateUtils.formatSeconds(bgmEndTime - bgmOffset);
        view.updateBgmStart(bgmStartPos, bgmAlphaWidth, handlePadding, handleWidth, bgmOffset, formattedSeconds);
    }

    /**
     * The end time is capped at the music that actually exists, e.g. a 20000 ms track with
     * bgmCount 2 caps a 45000 ms handle at 40000. The trim icon flag compares the formatted
     * strings, so ends within the same displayed second count as equal.
     */
    private void updateEndPos() {
        advancedParams.bgmusicEndPos = bgmEndPos;
        int ttsDuration = ttsDurationPx;
        if (ttsDuration <= 0) {
            ttsDuration = getTtsWaveWidth();
        }

        bgmEndTime = view.toPosition(bgmEndPos - view.getWaveStart());
        long originalBgmDuration = bgmPcmDuration * bgmCount;
        if (bgmEndTime > originalBgmDuration) {// 背景音时间轴范围不能超过音频时长*循环次数
            bgmEndTime = originalBgmDuration;
        }
        refreshTtsLayout(advancedParams.isTextLoop);
        String formattedSeconds, formattedBgmDuration;
        formattedSeconds = DateUtils.formatSeconds(bgmEndTime);
        formattedBgmDuration = DateUtils.formatSeconds(bgmPcmDuration * bgmCount);
        boolean showTrimIcon = formattedSeconds.equals(formattedBgmDuration);
        view.updateBgmEnd(bgmEndPos - ttsDuration - bgmAlphaWidth - view.getWaveStart(), bgmEndPos + handlePadding - handleWidth, formattedSeconds, bgmEndPos, bgmEndTime, bgmOffset, showTrimIcon);
    }

    private void showWorkNameDialog() {
        if (drafts != null && !drafts.work_name.isEmpty()) {
            synthInfo.defaultWorkName = drafts.work_name;
        }
        new EditNameDialog(activity, synthInfo.defaultWorkName, workNameCallback).show();
    }

    /**
     * Runs only when logged in. Ids the server needs as numbers are parsed, and a non-numeric
     * music id is sent as -1. draftSaveCallback continues the chain.
     */
    private void saveDraft() {
        int bgmusicNo = -1;
        if (UserManager.getInstance().isLoggedIn()) { // User already logged in
            cancelDraftCall();
            int sampleNo = -1;
            if (drafts.speaker_no != null && !drafts.speaker_no.isEmpty()) {
                sampleNo = Integer.parseInt(drafts.speaker_no);
            }

            if (drafts.bgmusic_no != null && !drafts.bgmusic_no.isEmpty()) {
                if (isNumeric(drafts.bgmusic_no)) {
                    bgmusicNo = Integer.parseInt(drafts.bgmusic_no);
                }
            }

            draftCall = api.createDraftSaveRequest(draftSaveCallback,
                    drafts.drafts_id, drafts.work_name,
                    drafts.works_text, sampleNo, bgmusicNo, drafts.scene_no);
        }
    }

    private void cancelDraftCall() {
        if (draftCall != null) {
            draftCall.cancel();
            draftCall = null;
        }
    }

    private void cancelPayOrderCall() {
        if (payOrderCall != null) {
            payOrderCall.cancel();
            payOrderCall = null;
        }
    }

    private void cancelSynthSaveCall() {
        if (synthSaveCall != null) {
            synthSaveCall.cancel();
            synthSaveCall = null;
        }
    }

    /**
     * Runs on the executor. The current parameters are stored as JSON in the draft. An existing
     * row is updated; otherwise the new row id is kept, unless the insert returned -1.
     */
    private void saveDraftLocally() {
        if (UserManager.getInstance().isLoggedIn()) {// Already logged in
            drafts.advanced_params = JSON.toJSONString(advancedParams);
            if (cacheHelper.existsById(drafts.id)) {// Exists locally
                cacheHelper.updateDraft(drafts);
            } else {// Not saved locally yet, just insert
                long draftId = cacheHelper.insertDraft(drafts);
                if (draftId != -1) {
                    drafts.id = draftId;
                }
            }
        }
    }

    /**
     * Cancels any earlier request and clears old results before sending. buildTtsText reads the
     * original synthInfo text and writes into each copy.
     */
    private void saveSynthesis(ArrayList<SynthInfo> arrayList) {
        cancelSynthSaveCall();
        resetSynthResult();
        Iterator<SynthInfo> it = arrayList.iterator();
        while (it.hasNext()) {
            SynthInfo synInfo = it.next();
            synInfo.speaking_text = buildTtsText(synthInfo.speaking_text);
        }
        synthSaveCall = api.createWorksSynthRequest(synthCallback,
                arrayList, synthInfo.mSynthType, drafts.drafts_id, synthInfo.mSampleId, true,
                scene != null ? scene.getSceneNo() : -1);
        view.showLoadingDialog();
    }

    /**
     * Calls toggleBgAlpha only when the wanted state differs, so repeated calls are harmless.
     */
    public void syncBgAlpha(boolean enable) {
        if (enable && !view.isBgAlphaOn() || !enable && view.isBgAlphaOn()) {
            toggleBgAlpha();
        }
    }

    private boolean isSameMixKey(String mixKey) {
        return mixKey.equals(lastMixKey);
    }

    /**
     * Plays a 2000 ms window of raw music: from the start handle when useStartPoint is true, or
     * ending at the end handle, e.g. 28000 to 30000 for an end at 30000. The seek itself happens
     * in the receiver once the track reports PLAYING.
     */
    private void startBgmPlayback(boolean useStartPoint) {
        if (bgMusic == null) {
            return;
        }
        if (useStartPoint) {
            seekFrom = (int) bgmOffset;
            seekTo = seekFrom + 2000;
        } else {
            seekTo = (int) bgmEndTime;
            seekFrom = seekTo - 2000;
        }
        PlayerService player = PlayerServiceAccess.getPlayerService();
        if (player == null) {
            return;
        } else {
            view.setPlaybackPosition(-1);
            seekedToMix = false;
            if (bgmMediaSource == null) {
                bgmMediaSource = new NormalTrack(bgMusic.getFilePath());
            }
            player.play(bgmMediaSource);// Play the BGM track
            refreshBgmRange();
            stopProgressTimer();
        }
    }

    /**
     * Handles may not leave the drawn waveform.
     */
    private boolean isOutsideSelection(int ttsPositionX) {
        return ttsPositionX < view.getWaveStart() || ttsPositionX > view.getWaveEnd();
    }

    /**
     * Plays raw PCM at 16000 Hz, mono, 16 bits, the same format startMixer sets for mixes and
     * prepareTtsPlayer uses for speech. The watermark variant is used when the anchor requires it.
     * The item is remembered so the state helpers can recognise it.
     */
    private void playMixFile(String filePath) {
        PlayerService player = PlayerServiceAccess.getPlayerService();
        if (player != null) {

            FilePcmSource mediaItem = new FilePcmSource();
            mediaItem.setBitDepth(16);
            mediaItem.setChannels(1);
            mediaItem.setSampleRate(16000);
            mediaItem.openPath(filePath);
            mediaItem.setIdentity("0");
            if (anchor.watermark) {
                AppBaseConfigResult appBaseConfigResult = AppCache.getAppBaseConfig();
                player.playWithWatermark(mediaItem, appBaseConfigResult.wmurl, appBaseConfigResult.wmvolume);
            } else {
                player.play(mediaItem);
            }
            if (playProgress > 0) {
                player.setProgress(playProgress);
            }
            bgmPlayerMedia = mediaItem;
        }
    }

    /**
     * Returns 0 without speech and 1 outside loop mode unless the whole span is requested.
     * Otherwise it finds the largest count that fits the span between the speech start and the end
     * handle, with 4000 ms added when fades are on. E.g. speech 5000, gap 3000, span 20000 without
     * fades: 1 needs 5000, 2 need 13000, and 3 would need 21000, so 2.
     */
    private int computeLoopCount(boolean calcEntire) {
        boolean screenLocked;
        long ttsValidDuration;
        if (ttsPcmDuration <= 0) {
            return 0;
        }
        if (calcEntire || view.isLoopOn()) { // Compute entire length | Currently in loop mode
            screenLocked = view.isBgAlphaOn(); // Lock status
            // Determine available range
            if (calcEntire) { // Entire length
                ttsValidDuration = bgmEndTime - ttsStartTime;
            } else { // Looping range
                if (screenLocked) {
                    ttsValidDuration = bgmEndTime - ttsStartTime + 2000L;
                } else {
                    ttsValidDuration = bgmEndTime - ttsStartTime;
                }
            }
            // TTS longer than the available range -> single play
            if (screenLocked ? ttsPcmDuration + 4000L > ttsValidDuration : ttsPcmDuration > ttsValidDuration) {
                return 1;
            } else {
                long playLength;
                long nextPlayLength;
                // Loop count * TTS duration + (loop count - 1) * text spacing <= available range
                // Max loop count, effectively unlimited
                for (int i = 1; i < Integer.MAX_VALUE; i++) {
                    if (screenLocked) {
                        // Locked mode reserves 2000 ms at each end
                        playLength = i * ttsPcmDuration + (i - 1) * devideDurMs + 4000L;
                        nextPlayLength = (i + 1) * ttsPcmDuration + i * devideDurMs + 4000L;
                    } else {
                        playLength = i * ttsPcmDuration + (i - 1) * devideDurMs;
                        nextPlayLength = (i + 1) * ttsPcmDuration + i * devideDurMs;
                    }
                    if (playLength <= ttsValidDuration && nextPlayLength > ttsValidDuration) {
                        return i;
                    }
                }
                return 1;
            }
        }
        return 1;
    }

    /**
     * Mixes into synthInfo.cacheMixPath on a background post, with loop count, gap and delays
     * taken from the current layout. 2000 ms fade-in and fade-out are set only when fades are on.
     * mixCallback reports the result, and mixMode tells it what to do next.
     */
    private void startMixer(int mixMode) {
        this.mixMode = mixMode;
        mixer = new AudioMixer(ttsPcmPath, bgmPcmPath,
                synthInfo.cacheMixPath, fgVolume, bgVolume, mixCallback);
        mixer.setPcmFormat(16000, 1, 16);
        mixer.setLoopParams(devideCount, devideDurMs, bgmOffset, getTtsDelay(), getBgmDelay());
        mixer.setDampingPercent(bgMusic.damping_percent);
        mixer.setBgMusicAlpha(advancedParams.isBgmusicAlpha);
        if (view.isBgAlphaOn()) {
            mixer.setFadeDurations(2000L, 2000L);
        }
        AppCache.post(mixer);
    }

    /**
     * Same check as isPlayerActive, but for the raw music track used in handle previews.
     */
    public boolean isBgmPlayerActive() {
        boolean active = false;
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        if (playerService != null && this.bgmMediaSource != null && this.bgmMediaSource
                .isSameAs(playerService.getCurrentItem())) {
            MusicPlayer.PlayerState state = playerService.getPlayState();
            if (state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PLAYING || state == MusicPlayer.PlayerState.PREPARE) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Message 10 reports failure or an empty load, and 11 reports success. A load cancelled by the
     * timeout sends nothing.
     */
    private void loadBgmPlayer(final String filePath) {
        if (!FileHelper.exists(filePath)) {
            showError("背景音文件不存在");
        } else {
            bgmPreparing = true;
            cancelled = false;
            AppCache.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        bgmPlayer = SoundFile.load(filePath, null, "mp3");
                        if (cancelled) {
                            return;
                        }
                        if (bgmPlayer == null || bgmPlayer.getLength() == 0) {
                            view.sendEmptyMessage(10);
                            return;
                        }
                    } catch (Exception e1) {
                        view.sendEmptyMessage(10);
                        return;
                    }
                    view.sendEmptyMessage(11);
                }
            });
        }
    }

    /**
     * The repetition count is recomputed on every layout, and the flag is passed on as
     * computeLoopCount's calcEntire argument.
     */
    private void refreshTtsLayout(boolean skipComputeCount) {
        devideCount = computeLoopCount(skipComputeCount);
        view.layoutTtsWaves(skipComputeCount, devideCount, getTtsWaveWidth(), ttsDurationPx, getDevideWidth(), ttsOffsetPx, ttsPlayer);
    }

    private void showMessage(int messageId) {
        view.showToastRes(messageId);
    }

    private void showError(String errorMsg) {
        view.showToast(errorMsg);
    }

    /**
     * When restoring, the saved handle and speech positions are used. Otherwise the start handle
     * sits at the wave start and, outside loop mode with music, the end handle sits just far
     * enough to hold the speech plus two fades, e.g. 40 + 300 + 2 × 50 = 440 px. The scroll margin
     * places the speech after the start handle.
     */
    private void updateBgmLayout(boolean restoreParams) {
        bgmAlphaWidth = getBgAlphaWidth();
        if (restoreParams) {
            bgmStartPos = savedParams.bgmusicStartPos;
        } else {
            bgmStartPos = view.getWaveStart();
        }
        AppLogger.log("cyli8", "mStartPos = " + bgmStartPos);
        updateStartPos();
        // TTS start offset relative to the track start
        int offsetX = restoreParams ? savedParams.ttsStartPos - view.getWaveStart() : bgmAlphaWidth + bgmStartPos - view.getWaveStart();
        if (restoreParams) {
            bgmEndPos = savedParams.bgmusicEndPos;
            updateEndPos();
            refreshBgmRange();
        } else if (!view.isLoopOn() && hasBgMusic()) {
            bgmEndPos = view.getWaveStart() + getTtsWaveWidth() + bgmAlphaWidth * 2;
            updateEndPos();
            AppLogger.log("cyli8", "mEndPos = " + bgmEndPos);
            refreshBgmRange();
        }

        view.setAudioScrollMargin(offsetX);
    }

    private boolean isNumeric(String value) {
        boolean isNumeric = true;
        try {
            Integer.parseInt(value);
        } catch (Exception e) {
            isNumeric = false;
        }
        return isNumeric;
    }

    /**
     * Ticks every 500 ms for the track duration and shows the playing state, with the watermark
     * flag depending on the anchor and CreateWorkPresenter's state.
     */
    private void startProgressTimer() {
        progressTimer = new ProgressTimer(this);
        bgmDurationMs = getPlayerService().getDuration();
        durationText = DateUtils.formatSeconds(bgmDurationMs);
        progressTimer.start(500, bgmDurationMs, 0);
        view.showPlaying(!CreateWorkPresenter.stopped && anchor.watermark, durationText);
    }

    /**
     * The stopped state is shown only when no progress is waiting to resume, so a volume-triggered
     * replay does not flicker through it.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        if (pendingPlayProgress <= 0) {
            view.showStopped(seekBarTracking, !CreateWorkPresenter.stopped && anchor.watermark);
        }
    }

    private void onPlaybackError() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        view.showPlaybackError();
    }

    private void onPlaybackPaused() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        view.showPaused(!CreateWorkPresenter.stopped && anchor.watermark);
    }

    /**
     * Finds the smallest count of music copies covering the speech plus 4000 ms when fades are on,
     * e.g. 20000 ms music, 30000 ms speech, fades on: 34000 needed, so 2 (40000 ≥ 34000, 20000 <
     * 34000). Returns 0 when either length is unknown.
     */
    private int computeBgmCount() {
        if (bgmPcmDuration <= 0 || ttsPcmDuration <= 0) {
            return 0;
        }

        long totalDuration = ttsPcmDuration;
        if (view.isBgAlphaOn()) {
            totalDuration += 4000L;
        }

        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            if (i * bgmPcmDuration >= totalDuration && (i - 1) * bgmPcmDuration < totalDuration) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onCreate() {
    }

    /**
     * With music, the speech text gets delay markers so the server synthesis lines up with the
     * preview: leading delay, a gap between repetitions, and trailing delay. E.g. delays 2000 and
     * 1000, two repetitions with a 3000 gap: "[dd2000]text[dd3000]text[dd1000]". Zero delays add
     * no marker.
     */
    public String buildTtsText(String synthText) {
        String speakingText = LrcTextHelper.convertPauseToDelay(synthText);
        if (hasBgMusic()) {
            StringBuilder sb = new StringBuilder();
            // Leading delay before the speech
            long ttsDelayTime = getTtsDelay();
            if (ttsDelayTime > 0) {
                sb.append("[dd").append(ttsDelayTime).append("]");
            }
            // Iterate over each loop cycle
            for (int i = 0; i < devideCount; i++) {
                if (!(i == 0 || devideDurMs <= 0)) {
                    sb.append("[dd").append(devideDurMs).append("]");
                }
                sb.append(speakingText);
            }
            // Trailing delay after the speech
            long bgmDelayTime = getBgmDelay();
            if (bgmDelayTime > 0) {
                sb.append("[dd").append(bgmDelayTime).append("]");
            }
            speakingText = sb.toString();
        }
        return speakingText;
    }

    /**
     * Only tag 10 is handled. Marking the load cancelled makes late background results drop their
     * messages.
     */
    @Override
    public void onLoadingTimedOut(int tag) {
        switch (tag) {
            case 10:
                cancelled = true;
                showError("加载文件失败");
                break;
            default:
                break;
        }
    }

    /**
     * Start-handle gestures. Action 0 stops the raw preview and records the touch x. Action 2
     * moves the handle by the distance from that x, but only while room remains for the speech and
     * two fades before the end handle. Action 1 plays 2000 ms from the new start and records the
     * change, scrolling when the handle has reached the speech.
     */
    @Override
    public void onLeftDragTouch(int action, float x) {
        int previousWidth;
        switch (action) {
            case 0:
                stopPlaying();
                touchStartX = x;
                return;

            case 1:
                startBgmPlayback(true);
                onParamModified("2");
                if (bgmStartPos >= ttsStartPos) {
                    view.scrollAudioRight((int) ((x - touchStartX) + bgmAlphaWidth));
                    return;
                }
                return;
            case 2:
                previousWidth = (int) (x - touchStartX);
                int displacement = bgmStartPos + previousWidth;
                // The new start must stay inside the waveform and leave at least the speech width
                // plus both fade margins before the end handle.
                if (displacement <= bgmEndPos - ttsDurationPx - bgmAlphaWidth * 2 && !isOutsideSelection(displacement)) {
                    view.offsetRightDrag(previousWidth);
                    bgmStartPos = displacement;
                    updateStartPos();
                    AppLogger.log("cyli8", "mStartPos = " + bgmStartPos);
                    refreshBgmRange();
                    if (bgmStartPos >= ttsStartPos) {
                        view.scrollAudioRight(bgmAlphaWidth + previousWidth);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Called when the speech wave is moved or laid out; its first argument is the speech offset in
     * pixels from the wave start. The start time is clamped after the start handle and the end
     * time before the end handle, each by 2000 ms when fades are on. E.g. start 5000, fades on,
     * proposed 6000 becomes 7000. Two 5000 ms repetitions with a 3000 ms gap then end at 20000,
     * capped at 19000 when the end handle is at 21000.
     */
    @Override
    public void onBoundsChanged(int ttsWaveWidth, int ttsStartPosition, int ttsDuration, int ttsOffset) {
        // Convert the layout offset of the TTS wave to its timestamp
        ttsStartTime = view.toPosition(ttsWaveWidth);
        if (hasBgMusic()) {
            if (view.isBgAlphaOn()) {// In locked mode the speech starts at least 2000 ms after the start point
                if (ttsStartTime < bgmOffset + 2000L) {
                    ttsStartTime = bgmOffset + 2000L;
                }
            } else if (ttsStartTime < bgmOffset) {
                // The speech must start after the start point
                ttsStartTime = bgmOffset;
            }
        }
        // Record the TTS start position
        ttsStartPos = view.getWaveStart() + ttsWaveWidth;// Absolute position
        advancedParams.ttsStartPos = ttsStartPos;
        // Compute the TTS end timestamp
        if (devideCount > 1) {
            bgmStartTime = ttsStartTime + (ttsPcmDuration * devideCount) + (devideCount - 1) * devideDurMs;
        } else {
            // Single pass
            bgmStartTime = ttsStartTime + ttsPcmDuration;
        }

        if (hasBgMusic()) {
            if (view.isBgAlphaOn()) {// In locked mode the speech ends at least 2000 ms before the end point
                if (bgmStartTime > bgmEndTime - 2000L) {
                    bgmStartTime = bgmEndTime - 2000L;
                }
            } else if (bgmStartTime > bgmEndTime) {
                // The speech must end before the end point
                bgmStartTime = bgmEndTime;
            }

            ttsEndPos = view.toPixel((int) bgmStartTime) + view.getWaveStart();// Absolute position
        } else {
            ttsEndPos = view.getAudioWaveRight() - DensityUtils.dpToPx(3.0f, activity);// Absolute position
        }

        advancedParams.ttsEndPos = ttsEndPos;
        refreshTtsLayout(false);
        // During restore the timer is started only by the first call, since later calls see the
        // flag still false but skip nothing else. Restore drawing lasts about 1500 ms.
        if (restoreLastParams && !animationReady) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationReady = true;
                }
            }, 1500L);
        }
        if ((!restoreLastParams || animationReady) && devideCount > 1) {
            refreshBgmRange();
        }
        int startX = ttsStartPos + handlePadding - handleWidth;
        int endX = ttsEndPos + handlePadding - handleWidth;
        view.updateTtsTrack(hasBgMusic(), restoreLastParams && !animationReady, startX, endX, ttsStartTime, bgmStartTime, devideDurMs, devideCount, ttsWaveWidth, ttsDurationPx);
        // The layout changed, so any running preview no longer matches and is stopped.
        pausePlayer();
    }

    /**
     * Only successful results are handled. Code 50 applies a newly chosen music with default
     * parameters and copies it into the draft, and a different track clears the previous music
     * output URL. Code 13 stores the output URLs from the pay screen. Code 51 retries the save
     * after login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 50 && data != null) {
                BgMusic music = (BgMusic) data.getSerializableExtra("bgmusic");
                category = (Tag) data.getSerializableExtra("category");
                if (music != null && (bgMusic == null || !music.music_id.equals(bgMusic.music_id))) {
                    synthInfo.bgMusicOutputUrl = null;
                }

                bgMusic = music;
                fillSynthBgm();
                restoreLastParams = false;
                applyBgmState();
                if (bgMusic != null) {
                    drafts.bgmusic_name = bgMusic.music_name;
                    drafts.bgmusic_no = bgMusic.music_id;
                    drafts.bgmusic_url = bgMusic.audio_url;
                    drafts.bgmusic_local_location = bgMusic.getFilePath();
                } else {
                    drafts.bgmusic_name = "";
                    drafts.bgmusic_no = "";
                    drafts.bgmusic_url = "";
                    drafts.bgmusic_local_location = "";
                }

                pausePlayer();
            } else if (requestCode == 13 && data != null) {
                synthInfo.outputUrl = data.getStringExtra("url");
                synthInfo.bgMusicOutputUrl = data.getStringExtra("bgmusic_outputurl");
            } else if (requestCode == 51) {
                this.handleSaveRequest();
            }

        }
    }

    @Override
    public void onBgmSeekChanged(int progress, boolean fromUser) {
        if (fromUser) {
            playProgress = progress;
            view.setPlayProgress(playProgress);
        }
    }

    /**
     * Passes its arguments straight to the view's loading display.
     */
    public void setSeekMode(int progressStatus, boolean seeking, int touchPosition) {
        view.showLoading(progressStatus, seeking, touchPosition);
    }

    /**
     * synthInfo and anchor must be in the intent, because both are dereferenced at once.
     * Parameters come from the intent first, then from the draft's JSON, then from defaults, and
     * restore mode is on only for the first two. Lengths are derived from the PCM file sizes
     * before any layout, and the receiver is registered before playback can start.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        cacheHelper = new DraftDao(activity);
        handleWidth = DensityUtils.dpToPx(6, activity);
        handlePadding = DensityUtils.dpToPx(16, activity);

        Intent intent = activity.getIntent();

        tag = (Tag) intent.getSerializableExtra("tag");
        bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
        category = (Tag) intent.getSerializableExtra("category");
        synthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
        anchor = (Speaker) intent.getSerializableExtra("anchor");
        synthInfo.speaker_vip = anchor.is_vip;
        priceResult = (Speaker_price_listResult) intent.getSerializableExtra("priceresult");
        savedParams = (AdvancedParams) intent.getSerializableExtra("advanced_setup_params");
        scene = (Scene) intent.getSerializableExtra(Scene.KEY);
        drafts = (UserDrafts) intent.getSerializableExtra("draft");

        if (savedParams != null) {
            advancedParams = (AdvancedParams) ObjectCloner.deepCopy(savedParams);
            restoreLastParams = true;
        } else if (drafts != null && drafts.advanced_params != null && !drafts.advanced_params.isEmpty()) {
            advancedParams = JSON.parseObject(drafts.advanced_params, AdvancedParams.class);
            if (advancedParams == null) {// Parsing failed
                advancedParams = new AdvancedParams();
                restoreLastParams = false;
            } else {// Parsing succeeded
                restoreLastParams = true;
            }
        } else {
            advancedParams = new AdvancedParams();
            restoreLastParams = false;
        }

        devideDurMs = advancedParams.ttsDevideDur;
        AppLogger.log("cyli8", "mResetLastParams = " + restoreLastParams);
        if (synthInfo != null) {
            ttsMp3Path = synthInfo.mTTSMp3Path;
            ttsPcmPath = synthInfo.mTTSPcmPath;

            if (FileHelper.exists(ttsPcmPath)) {
                ttsPcmDuration = PcmUtils.durationOf(new File(ttsPcmPath).length());
                AppLogger.log("cyli8", "mTTSPcmDuration = " + ttsPcmDuration);
            }
            bgmFilePath = synthInfo.mBgMMp3Path;
            bgmPcmPath = synthInfo.mBgMPcmPath;

            if (FileHelper.exists(bgmPcmPath)) {
                bgmPcmDuration = PcmUtils.durationOf(new File(bgmPcmPath).length());
            }

            prepareTtsPlayer();
            applyBgmState();
        }
        registerPlayReceiver();
        SunflowerHelper.onPageStart(activity, "0204001_06");
        view.initControls(api.isAdvanceHelpShown(), 100, advancedParams.isTextLoop, advancedParams.isBgmusicAlpha, advancedParams.isModified);
    }

    /**
     * Results from background work and delayed requests arrive here on the view's thread. Messages
     * 10 and 12 report load failures, 11 and 13 report loaded waveforms, 14 reports decoded music,
     * and 16 replays the preview. The loading dialog closes only when neither waveform is still
     * pending.
     */
    @Override
    public void onMessage(Message message) {
        boolean flag = true;
        switch (message.what) {
            case 10:
                dismissLoading();
                bgmPreparing = false;
                showError("背景音加载失败");
                break;
            case 11:
                if (!ttsPreparing) {
                    dismissLoading();
                }

                bgmPreparing = false;
                view.showBgmWave(bgmPcmDuration * bgmCount, bgmPlayer != null, bgmCount, bgmPlayer);
                if (bgmPlayer != null) {
                    refreshTtsLayout(false);
                    updateBgmLayout(restoreLastParams);
                }
                if (pendingRefresh) {
                    pendingRefresh = false;
                    pausePlayer();
                    view.sendEmptyMessageDelayed(16, 100L);
                }
                break;
            case 12:
                dismissLoading();
                ttsPreparing = false;
                showError("干声加载失败");
                break;
            case 13:
                ttsPreparing = false;

                if (hasBgMusic() && bgmPreparing) {
                    flag = false;
                }
                if (flag) {
                    dismissLoading();
                }
                if (this.ttsPlayer != null) {
                    this.refreshTtsLayout(false);
                }
                break;
            case 14:
                // The decoded file now exists, so its length and the number of copies needed are
                // computed before the waveform loads at that count.
                bgmPcmDuration = PcmUtils.durationOf(new File(bgmPcmPath).length());
                AppLogger.log("cyli8", "BgmusicPcmDuration = " + bgmPcmDuration);
                bgmCount = computeBgmCount();
                AppLogger.log("cyli8", "BgmusicCount = " + bgmCount);
                loadBgmPlayer(bgmFilePath);
                break;
            case 16:
                // Progress saved at a volume change is used once and then cleared.
                if (pendingPlayProgress > 0) {
                    playProgress = pendingPlayProgress;
                    pendingPlayProgress = 0;
                }

                onPlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaySeekStart(SeekBar seekBar) {
        // While true, progress updates do not move the seek bar under the user's finger.
        seekBarTracking = true;
    }

    @Override
    public void onPlaySeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
        playProgress = progress;
        view.setBgmScrollProgress(playProgress);
    }

    public void syncLoop(boolean isLoop) {
        if (isLoop && !view.isLoopOn() || !isLoop && view.isLoopOn()) {
            toggleLoop();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDialogCancelled(int tag) {
        switch (tag) {
            case 10:
                bgmPreparing = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightDragTouch(int action, float x) {
        switch (action) {
            case 0:
                touchStartX = x;
                stopPlaying();
                break;
            case 1:
                startBgmPlayback(false);
                onParamModified("3");
                if (bgmEndPos <= ttsEndPos) {
                    view.scrollAudioRight((int) ((x - touchStartX) - bgmAlphaWidth));
                    break;
                }
                break;
            case 2:
                int previousWidth = (int) (x - touchStartX);
                int displacement = bgmEndPos + previousWidth;
                if (displacement >= (bgmStartPos + ttsDurationPx) + bgmAlphaWidth * 2 && !isOutsideSelection(displacement)) {
                    view.offsetRightDrag(previousWidth);
                    bgmEndPos = displacement;
                    updateEndPos();
                    refreshBgmRange();
                    if (bgmEndPos <= ttsEndPos) {
                        view.scrollAudioRight(previousWidth - bgmAlphaWidth);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The new position is applied only to the preview when it is playing or paused; the tracking
     * flag clears in every case.
     */
    @Override
    public void onPlaySeekStop(SeekBar seekBar) {
        PlayerService player = PlayerServiceAccess.getPlayerService();
        if (player != null && bgmPlayerMedia != null && bgmPlayerMedia.isSameAs(player.getCurrentItem())) {
            MusicPlayer.PlayerState state = player.getPlayState();
            if (state == MusicPlayer.PlayerState.PLAYING || state == MusicPlayer.PlayerState.PAUSED) {
                player.setProgress(playProgress);
            }
        }
        seekBarTracking = false;
    }

    @Override
    public void onFgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps the 0–100 slider to 0–1, e.g. 50 gives 0.5. The mix key changes with it, so the
        // next play remixes.
        fgVolume = progress / 100.0f;
        advancedParams.fgmusicVolume = fgVolume;
    }

    /**
     * Every edit raises the counter, but the reset button's visibility follows the actual
     * difference from defaults.
     */
    @Override
    public void onParamModified(String type) {
        modifyCount++;
        advancedParams.isModified = isParamsModified();
        view.setResetVisible(advancedParams.isModified);
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("type", type);
        SunflowerHelper.onEvent(activity, "0204006_08", extraParams);
    }

    @Override
    public void onFgVolumeSeekStart(SeekBar seekBar) {
        SunflowerHelper.onEvent(seekBar.getContext(), "0204007_01");
    }

    @Override
    public void onBgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
        bgVolume = progress / 100.0f;
        advancedParams.bgmusicVolume = bgVolume;
    }

    /**
     * Stops both previews, detaches the receiver and releases the mixer. Pending server calls are
     * cancelled so their callbacks do not run after the screen is gone.
     */
    @Override
    public void onDestroy() {
        FileHelper.delete(wavTempPath);
        this.stopPlaying();
        this.unregisterPlayReceiver();
        this.releaseMixer();
        this.pausePlayer();
        this.cancelSynthSaveCall();
        this.cancelPayOrderCall();
        this.cancelDraftCall();
    }

    @Override
    public void onBackKey() {
        pausePlayer();
        goCreateWork();
    }

    /**
     * Volume is mixed into the audio, so the preview is stopped and replayed by message 16 after
     * 100 ms with a new mix, resuming at the saved progress.
     */
    @Override
    public void onFgVolumeSeekStop(SeekBar seekBar) {
        pendingPlayProgress = playProgress;
        pausePlayer();
        view.sendEmptyMessageDelayed(16, 100L);
        onParamModified("6");
    }

    @Override
    public void onBgVolumeSeekStart(SeekBar seekBar) {
        SunflowerHelper.onEvent(seekBar.getContext(), "0204007_01");
    }

    /**
     * Synchronized because it is called from drag handlers and from layout code. During a raw
     * preview, the position on the repeated timeline is the player position plus the whole music
     * copies before seekFrom. E.g. seekFrom 45000 with 20000 ms music adds 40000, so 5500 becomes
     * 45500. Playback stops 50 ms before seekTo, and the marker shows only after the start handle.
     */
    @Override
    public synchronized void refreshBgmRange() {
        if (isBgmPlayerActive()) {
            PlayerService player = PlayerServiceAccess.getPlayerService();
            if (player == null) {
                return;
            }
            // Compute the approximate position on the physical timeline
            int actualPosition = (int) (player.getCurrentPosition() + (seekFrom / bgmPcmDuration) * bgmPcmDuration);
            if (actualPosition >= seekTo - 50) {
                this.stopPlaying();
            } else {
                if (actualPosition >= bgmOffset) {
                    int offsetX = view.toPixel(actualPosition);
                    view.setPlaybackPosition(view.getWaveStart() + offsetX);
                }
            }
        }
        progressWidth = view.getDragWidth();
        if (progressWidth <= 0) {
            // Falls back to 14 dp when the view has no drag width yet.
            progressWidth = DensityUtils.dpToPx(14.0f, activity);
        }
        view.setBgmRange(bgmStartPos, bgmEndPos, progressWidth);
    }

    @Override
    public void onBgVolumeSeekStop(SeekBar seekBar) {
        // Same restart as the speech slider, so the preview picks up the new music volume.
        this.pendingPlayProgress = this.playProgress;
        this.pausePlayer();
        this.view.sendEmptyMessageDelayed(16, 100L);
        this.onParamModified("6");
    }

    @Override
    public void onLoopClick() {
        toggleLoop();
        SunflowerHelper.onEvent(activity, "0204009_01");
        onParamModified("4");
    }

    /**
     * A raw handle preview is stopped first. A playing mix is paused, and a paused one resumes.
     * Otherwise a cached mix for the current settings is played, or a new preview mix is started
     * and played by SynthResultTask when it finishes. Without music, the dry speech PCM plays
     * directly.
     */
    @Override
    public void onPlay() {
        PlayerService playerService;
        this.stopPlaying();
        playerService = PlayerServiceAccess.getPlayerService();
        if (playerService == null) {
            return;
        }
        if (isPlayerActive()) {
            stopPlayerForPay();
        } else if (hasBgMusic()) {
            synthInfo.cacheMixPath = StoragePaths.getInstance().getWorksCacheDir(activity) + buildMixKey();
            if (isMixCached()) {
                if (isPlayerPaused()) {
                    playerService.resume();
                } else {
                    playMixFile(synthInfo.cacheMixPath);
                }
            } else {
                pausePlayer();
                startMixer(1);
                view.showPlayLoading();
            }
        } else if (isPlayerPaused()) {
            playerService.resume();
        } else {
            playMixFile(synthInfo.mTTSPcmPath);
        }
        SunflowerHelper.onEvent(activity, "0204011_01");
    }

    /**
     * The gap never drops below 0; from 1000 it goes to 0, and at 0 a toast is shown instead. The
     * change is still recorded either way.
     */
    @Override
    public void onDivideDecrease() {
        if (devideDurMs >= 1000) {
            devideDurMs -= 1000;
            advancedParams.ttsDevideDur = devideDurMs;
            view.setDivideText(String.format(Locale.getDefault(), "%1$ds", devideDurMs / 1000));
            refreshTtsLayout(false);
        } else {
            showError("间隔已经为0秒");
        }
        onParamModified("1");
    }

    @Override
    public void onDivideIncrease() {
        devideDurMs += 1000;
        advancedParams.ttsDevideDur = devideDurMs;
        view.setDivideText(String.format(Locale.getDefault(), "%1$ds", devideDurMs / 1000));
        refreshTtsLayout(false);
        onParamModified("1");
    }

    @Override
    public void onBackClick() {
        pausePlayer();
        goCreateWork();
    }

    @Override
    public void onHelp() {
        openHelp();
        SunflowerHelper.onEvent(activity, "0204010_01");
    }

    @Override
    public void onSave() {
        loggedIn = UserManager.getInstance().isLoggedIn();
        this.handleSaveRequest();
        SunflowerHelper.onEvent(activity, "0204004_01");
    }

    @Override
    public void onSelectBgMusic() {
        this.stopPlaying();
        this.pausePlayer();
        this.openBgMusicSelect();
        SunflowerHelper.onEvent(activity, "0204003_01");
    }

    @Override
    public void onBgAlphaClick() {
        toggleBgAlpha();
        SunflowerHelper.onEvent(activity, "0204008_01");
        onParamModified("5");
    }

    @Override
    public void onBgmSeekEnd() {
        PlayerService player = PlayerServiceAccess.getPlayerService();
        if (player == null || bgmPlayerMedia == null || !bgmPlayerMedia.isSameAs(player.getCurrentItem())) {
            return;
        } else {
            MusicPlayer.PlayerState state = player.getPlayState();
            if (state == MusicPlayer.PlayerState.PLAYING || state == MusicPlayer.PlayerState.PAUSED) {
                player.setProgress(playProgress);
                return;
            }
        }
    }

    @Override
    public int getPixelsPerSecond() {
        return view.toPixel(1000);
    }

    @Override
    public int getBgmStartPos() {
        return bgmStartPos;
    }

    /**
     * Restores the defaults isParamsModified checks against: fades on, loop off, a 3000 ms gap
     * and, with music, the track's own volume and full speech volume. updateBgmLayout then puts
     * the handles back at their default positions.
     */
    @Override
    public void onResetConfirmed() {
        syncBgAlpha(true);
        syncLoop(false);
        devideDurMs = 3000L;
        advancedParams.ttsDevideDur = devideDurMs;
        if (hasBgMusic()) {
            bgVolume = bgMusic.getBgMVolume();
            fgVolume = 1.0f;
        }

        updateBgmLayout(false);
        modifyCount = 0;
        advancedParams.isModified = false;
        pausePlayer();
        view.resetVolumes(fgVolume, bgVolume, hasBgMusic());
    }

    public void dismissLoading() {
        view.dismissLoading();
    }

    /**
     * Posted to the UI thread by mixCallback.onMixError. It holds the presenter through a
     * SoftReference and does nothing once that is cleared or the code is not 6. The message shown
     * depends on whether a preview or a final mix failed.
     */
    private static class MixErrorTask extends AudioMixPresenter.MixTaskBase {

        private SoftReference<AudioMixPresenter> presenterRef;

        private MixErrorTask(int taskType, AudioMixPresenter presenter) {
            super(taskType);
            presenterRef = new SoftReference<>(presenter);
        }

        @Override
        public void run() {
            AudioMixPresenter mixPresenter = presenterRef.get();
            if (mixPresenter != null && taskType == 6) {
                if (mixPresenter.mixMode == 1) {
                    mixPresenter.view.hidePlayLoading();
                    mixPresenter.showMessage(com.aerotools.yqry.voicerecoder.R.string.playback_error);
                    return;
                }

                if (mixPresenter.mixMode == 2) {
                    mixPresenter.dismissLoading();
                    mixPresenter.showMessage(com.aerotools.yqry.voicerecoder.R.string.works_synth_error);
                }
            }
        }
    }

    /**
     * Fixed-period countdown that asks the presenter for a progress update on each tick. The
     * presenter is held through a SoftReference, so the timer thread does not keep it strongly
     * reachable.
     */
    private static class ProgressTimer {
        protected Timer timer;
        protected TimerTask timerTask;
        protected int remaining = 0;
        protected int period = 1000;
        private boolean running = false;
        private int endValue;
        private SoftReference<AudioMixPresenter> presenterRef;

        public ProgressTimer(AudioMixPresenter presenter) {
            this.presenterRef = new SoftReference<>(presenter);
        }

        /**
         * Cancelling both the task and the Timer ends its thread, and clearing running lets start
         * be called again.
         */
        public void stop() {
            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }

            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            this.running = false;
        }

        /**
         * Ignored when the target is above 0, when it is already running, or when the presenter is
         * gone. Each tick subtracts the interval and stops at the target; otherwise it posts an
         * update. E.g. 60000 ms at 500 ms gives 119 updates, since the 120th tick reaches 0.
         */
        public void start(int intervalMs, int counter, int targetMs) {
            final AudioMixPresenter mixPresenter = this.presenterRef.get();
            if (mixPresenter != null) {
                if (targetMs <= 0) {
                    if (!this.running) {
                        this.running = true;
                        this.endValue = targetMs;
                        this.period = intervalMs;
                        this.remaining = counter;
                        this.timer = new Timer();
                        this.timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                AudioMixPresenter.ProgressTimer.this.remaining = AudioMixPresenter.ProgressTimer.this.remaining - AudioMixPresenter.ProgressTimer.this.period;
                                if (AudioMixPresenter.ProgressTimer.this.remaining <= AudioMixPresenter.ProgressTimer.this.endValue) {
                                    this.cancel();
                                } else {
                                    mixPresenter.postProgressUpdate();
                                }
                            }
                        };
                        this.timer.schedule(this.timerTask, 0L, (long) this.period);
                    }
                }
            }
        }
    }

    /**
     * Reacts only to events for this presenter's own preview items, compared by reference. A raw
     * music track that starts playing gets its single seek to the window start. The mixed preview
     * drives the progress timer on play, pause, completion and error.
     */
    private static class PlayStateReceiver extends BroadcastReceiver {
        private SoftReference<AudioMixPresenter> presenterRef;

        public PlayStateReceiver(AudioMixPresenter presenter) {
            presenterRef = new SoftReference<>(presenter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AudioMixPresenter mixPresenter = presenterRef.get();
            if (mixPresenter != null) {
                String action = intent.getAction();
                MediaItem mediaItem;
                PlayerService playerService = PlayerServiceAccess.getPlayerService();
                mediaItem = playerService != null ? playerService.getCurrentItem() : null;
                // With no action, player or current item, progress tracking is stopped so the
                // timer does not keep ticking.
                if (action == null || playerService == null || mediaItem == null) {
                    mixPresenter.stopProgressTimer();
                    return;
                } else if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    MusicPlayer.PlayerState playState = Enum.valueOf(MusicPlayer.PlayerState.class, intent.getStringExtra("playstate"));
                    switch (playState) {
                        case PAUSED:
                            if (mediaItem == mixPresenter.bgmPlayerMedia) {
                                mixPresenter.onPlaybackPaused();
                            }
                            break;
                        case PLAYING:
                            if (mediaItem == mixPresenter.bgmMediaSource) {
                                if (mixPresenter.isBgmPlayerActive() && !mixPresenter.seekedToMix) {
                                    // The track file holds one copy of the music, so the window
                                    // start is reduced to a position within it, e.g. 45000 with
                                    // 20000 ms music seeks to 5000.
                                    playerService.seekTo((int) (mixPresenter.seekFrom % mixPresenter.bgmPcmDuration));
                                    AppLogger.log("cyli8", "seekTo = " + mixPresenter.seekFrom);
                                    mixPresenter.seekedToMix = true;
                                }
                                break;
                            }
                            if (mediaItem == mixPresenter.bgmPlayerMedia) {
                                mixPresenter.startProgressTimer();
                            }
                            break;
                        default:
                            break;
                    }
                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    if (mediaItem == mixPresenter.bgmPlayerMedia) {
                        mixPresenter.stopProgressTimer();
                    }
                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    if (mediaItem == mixPresenter.bgmPlayerMedia) {
                        mixPresenter.onPlaybackError();
                    }
                }
            }
        }
    }

    /**
     * Posted to the UI thread when a mix completes, and only code 6 is acted on. A preview mix is
     * played at once. A final mix is checked against a ring scene's maximum length from its PCM
     * size; an over-long file is deleted before the dialog appears. Otherwise the pay screen
     * opens.
     */
    private static class SynthResultTask extends AudioMixPresenter.MixTaskBase {
        private final String resultPath;
        private SoftReference<AudioMixPresenter> presenterRef;

        private SynthResultTask(int taskType, String resultPath, AudioMixPresenter presenter) {
            super(taskType);
            this.resultPath = resultPath;
            this.presenterRef = new SoftReference<>(presenter);
        }

        @Override
        public void run() {
            AudioMixPresenter mixPresenter = presenterRef.get();
            if (mixPresenter != null && taskType == 6) {
                if (mixPresenter.mixMode == 1) {
                    mixPresenter.playMixFile(resultPath);
                    return;
                }
                if (mixPresenter.mixMode == 2) {
                    long pcmLength = PcmUtils.durationOf(new File(resultPath).length());
                    if (mixPresenter.scene != null && mixPresenter.scene.getIsRing() == 1 && pcmLength > mixPresenter.scene.getMaxTime() * 1000) {
                        FileHelper.delete(resultPath);
                        new TimeTooLongDialog(mixPresenter.activity, pcmLength, mixPresenter.scene.getMaxTime(), null).show();
                        mixPresenter.dismissLoading();
                    } else {
                        mixPresenter.openPayOrder();
                    }
                }
            }
        }
    }

    /**
     * Carries the code from the mixer callback that the subclasses check before acting.
     */
    private static abstract class MixTaskBase implements Runnable {
        protected final int taskType;

        private MixTaskBase(int type) {
            taskType = type;
        }
    }
}
