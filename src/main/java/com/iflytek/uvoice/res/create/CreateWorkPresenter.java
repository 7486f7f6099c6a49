/*
 * Runs the text-to-speech work editor: it loads speaker, background music, scene, speech rate,
 * text and any saved draft from the launch intent, keeps the editor view in step with them, and
 * turns the text into either a preview or a final synthesis. A preview goes through
 * prepareSynthesis, then the server-config, speaker-detail or text-segmentation requests, then
 * segment parsing off the UI thread, then message 20, and finally playSynthesized, which hands a
 * track to the shared player service. That service answers through local broadcasts handled by
 * PlayerStateReceiver, which drive highlighting, progress and the play buttons. Confirming audits
 * the text, runs SynthTask behind a cancellable dialog and on success opens the mixing screen.
 * Drafts are filled from the current fields and saved to the server, then to a local database on a
 * background executor. Fields such as intent and draftDao stay null until onRestoreState sets
 * them, so it must run before back, draft or save handling.
 */
package com.iflytek.uvoice.res.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.PcmUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.musicplayer.IflytekTrack;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.NetTrack;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.TtsMediaItem;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.BgMusicSelectActivity;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.SpeedAdjustDialog;
import com.iflytek.uvoice.create.StringFilter;
import com.iflytek.uvoice.create.TextSampleSelectActivity;
import com.iflytek.uvoice.create.VirtualAnchorSelectActivity;
import com.iflytek.uvoice.create.WaitingDialog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.Draft;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.helper.LrcParser;
import com.iflytek.uvoice.helper.ObjectCloner;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.SynthTask;
import com.iflytek.uvoice.helper.SynthesisPlayer;
import com.iflytek.uvoice.http.BaseHttpCallback;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.config.AppSynthServerConfigRequest;
import com.iflytek.uvoice.http.user.UserDraftsDelRequest;
import com.iflytek.uvoice.http.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.TextSegmentResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.request.CreateRequestFactory;
import com.iflytek.uvoice.user.DraftDialog;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.widget.TimeTooLongDialog;
import com.iflytek.widget.VipDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presenter for audio creation workflow
 */
public class CreateWorkPresenter implements LengthInputFilter.FilterListener, SynthTask.SynthListener,
        SensitiveWordAuditHelper.AuditResponseListener, EditorContract.EditorListener {

    /**
     * Static map shared by every instance of this presenter; clearCache empties it.
     */
    private static HashMap<String, String> cache = new HashMap<>();
    /**
     * Static, so once onNoteClosed sets it the value holds for every later instance in the
     * process; while true the pause and play states hide the watermark hint and showStopped gets
     * false as its second argument.
     */
    public static boolean stopped = false;
    private CreateRequestFactory requestHelper;
    private EditorContract.EditorView view;
    private DraftDao draftDao;

    private WaitingDialog waitingDialog;
    private SensitiveWordAuditHelper textAudit;
    private ArrayList<Segment> segments;
    private boolean wasPlaying;
    private long startTime;
    private boolean uvoiceUnsupported = false;
    /**
     * Integer.MIN_VALUE means the rate is not known yet: validateSpeechRate then calls
     * initSpeechRate instead of range-checking, and fillDraft and the rate dialog store 50 in its
     * place.
     */
    private int speechRate = 50;
    private AdvancedParams advancedParams;
    private Activity activity;
    private SynthTask synthesizer;
    private BgMusic bgMusic;
    private Scene scene;
    private String defaultText;
    /**
     * Length above which updateWordCount switches lengthStatus from 1 to 2; that status is copied
     * into each SynthInfo as mSynthType.
     */
    private int maxLength = 450;
    private SynthInfo synthInfo;
    private HttpCallback sceneCallback;
    private PlayerStateReceiver playerReceiver;
    private Tag sampleTag;
    private Tag category;
    private Tag anchorTag;
    private UserDrafts draft;
    private String sampleId;
    private String sampleName;
    /**
     * Built by prepareSynthesis and read later by loadSegments, onServerConfigResult and message
     * 20, so it carries the synthesis request across the asynchronous steps.
     */
    private SynthInfo pendingSynthInfo;
    private String lastAuditText;
    private String lastText;
    /**
     * Last successful audit response; onTitleCheck reuses it instead of auditing again while the
     * editor text still equals lastAuditText.
     */
    private CommAduitTextResult auditResult;
    private Speaker speaker;
    private Speaker initialSpeaker;
    Intent intent;
    /**
     * Track most recently handed to the player service; every play-state check compares it with
     * the service's current item, so states of other items are never taken as this screen's.
     */
    private MediaItem musicPlayer;
    /**
     * Number of segments that fit within the synthesis length limit, computed by
     * getSegmentLimitIndex; getTotalSegments prefers it over the full segment count when it is
     * above zero.
     */
    private int playedSegments;
    private int highlightIndex;
    /**
     * True while the user drags the seek bar, so highlightSegment keeps the thumb where the user
     * holds it.
     */
    private boolean progressSuppressed = false;
    /**
     * Set by getSegmentLimitIndex when the text was cut to the length limit; onPlaybackComplete
     * shows the max-length dialog once and clears it.
     */
    private boolean truncated;
    private HttpCallback priceCallback;
    private HttpCallback speakerCallback;
    /**
     * Selection end captured before each edit; afterTextChanged treats a cursor that ended up left
     * of it as a deletion.
     */
    private int textLengthBefore;
    private SpeakerPriceListRequest priceRequest;
    /**
     * Price lists keyed by speaker number, filled from the launch intent, the anchor-selection
     * result and price responses, so reselecting a speaker needs no new request.
     */
    private Map<String, Speaker_price_listResult> speakerPrices = new HashMap<>();
    /**
     * False from the moment playSynthesized starts a track; onPlayerStopped sets it back to true
     * and refreshes the editor, and it is also raised when a parameter change stops playback.
     */
    private boolean needResynth = true;
    private App_cfg_synth_serverResult synthServerConfig;
    private HttpCallback saveCallback;
    private HttpCallback serverConfigCallback;
    private AppSynthServerConfigRequest serverConfigRequest;
    /**
     * Recomputed from the app config (20000 when no config is cached) by both getSegmentLimitIndex
     * and isOverMaxLength; a value of zero or below disables truncation.
     */
    private int maxSynthLength;
    /**
     * Chosen by loadSpeakerDetail: true means the speaker response only refreshes the displayed
     * speaker, false means it is part of a preview and must continue into prepareSynthesis or
     * report errors.
     */
    private boolean speakerFromUser = true;
    private TextSegmentRequest segmentRequest;
    private SpeakerQryRequest speakerRequest;
    private SceneQryRequest sceneRequest;
    private UserVipInfoRequest vipRequest;
    private FreeWorksQueryRequest freeWorksRequest;
    /**
     * Deep copy taken when a saved draft is opened; onBackPressed compares it with the refilled
     * draft to skip the save dialog when nothing changed.
     */
    private UserDrafts originalDraft;
    private int progressPercent;
    /**
     * Cleared when a seek starts and set again by message 18 two seconds after it stops, so
     * buffering caused by seeking raises no slow-network tips.
     */
    private boolean slowNetTipEnabled = true;
    /**
     * Text the work started with; when the editor text differs at save or open time, advanced
     * params are reset because they belong to the old text.
     */
    private String originalText = "";
    private UserDraftsSaveRequest saveRequest;
    private UserDraftsDelRequest deleteDraftRequest;
    public int fromType;
    private TextWatcher textWatcher;
    /**
     * 1 or 2 as set by updateWordCount against maxLength.
     */
    private int lengthStatus = 1;
    private DraftDialog.DraftDialogListener loginCallback;
    private View.OnClickListener emptyClickListener;
    private View.OnClickListener vipClickListener;
    private HttpCallback deleteDraftCallback;
    /**
     * Counts buffering broadcasts: the first two show a toast, the third a dialog, and any later
     * ones show nothing.
     */
    private int tipCount = 0;
    /**
     * When both stream paths are set, the streamdata_end broadcast deletes the file at this path,
     * renames the temp file onto it and clears both.
     */
    private String streamFilePath;
    private String streamTempPath;
    /**
     * Runs the draft database save and delete runnables off the UI thread; a cached pool creates
     * threads as tasks arrive.
     */
    private ExecutorService executor;
    private Runnable saveDraftTask;
    private Runnable deleteDraftTask;
    private HttpCallback segmentCallback;

    /**
     * Constructor
     * 
     * @param view
     */
    public CreateWorkPresenter(EditorContract.EditorView view) {
        executor = Executors.newCachedThreadPool();

        // Lets a backspace remove a whole pause tag. For example, with text ab[1秒] and the cursor
        // at 6, deleting the closing bracket leaves ab[1秒 with the cursor at 5; 5 is below the
        // recorded 6 and the text before the cursor ends with [1秒, so characters 2 to 5 are
        // deleted and ab remains.
        textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    updateWordCount("");
                } else {
                    String str = s.toString();
                    int x = view.getSelectionStart();
                    if (x < textLengthBefore) {
                        String currStr = str.substring(0, x);
                        // The 0.5-second tag leaves five characters before the cursor, the 1- and
                        // 2-second tags leave three, hence the different delete widths.
                        if (currStr.endsWith("[0.5秒")) {
                            s.delete(x - 5, x);
                        } else if (currStr.endsWith("[1秒") || currStr.endsWith("[2秒")) {
                            s.delete(x - 3, x);
                        }
                    }
                    // The count is taken after any tag removal so it matches what stays in the
                    // editor.
                    updateWordCount(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

                textLengthBefore = CreateWorkPresenter.this.view
                        .getSelectionEnd();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        };

        // Answers the draft dialog shown on back: saving goes to the server only when the dialog
        // and the user manager both report a login, and otherwise the screen just closes with
        // RESULT_OK.
        loginCallback = new DraftDialog.DraftDialogListener() {
            @Override
            public void onSaveDraft(boolean isLoggedIn) {
                if (isLoggedIn && UserManager.getInstance().isLoggedIn()) {
                    CreateWorkPresenter.this.saveDraftAndNavigate(true);
                } else {
                    activity.setResult(-1, intent);
                    activity.finish();
                }
            }

            @Override
            public void onExitDraft(boolean bYes) {
                // Unless the screen was opened from a draft and the user chose yes, a draft with a
                // server id is deleted on the server and deleteDraftCallback closes the screen; in
                // every other case the local row is removed in the background and the screen
                // closes at once.
                if (!(hasDraftExtra() && bYes) && draft != null
                        && draft.drafts_id.length() != 0) {
                    deleteDraftAndFinish(draft.drafts_id);
                } else {
                    if (draft != null) {
                        executor.execute(deleteDraftTask);
                    }
                    activity.setResult(-1, intent);
                    activity.finish();
                }
            }
        };

        // Logs the VIP click as an analytics event, then opens the VIP center from the clicked
        // view's context.
        vipClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("so_ty", "1");
                SunflowerHelper.onEvent(CreateWorkPresenter.this.activity,
                        "1102001_01", param);
                VipHelper.openVipCenter(view.getContext());
            }
        };
        // No-op listener handed to the ring-duration dialog.
        emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        sceneCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int code) {
                onSceneResult(response, code);
            }
        };

        this.speakerCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response,
                    int code) {
                onSpeakerQueried((SpeakerQryResult) response, code);
            }
        };

        this.priceCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int code) {
                onPriceResult(response, code);
            }
        };

        // Codes 1 and 2 are the failure and timeout codes, as the other handlers treat them. On
        // failure, or when the server returns no segments, loadSegments splits the text locally
        // instead; otherwise the server segments are converted on a new thread and message 20
        // starts playback on the UI thread.
        this.segmentCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response,
                    int code) {
                // Dropping the request reference first lets a later segmentText start cleanly and
                // lets other code see that nothing is pending.
                cancelSegmentRequest();
                if (1 != code && 2 != code) {
                    final TextSegmentResult result = (TextSegmentResult) response;
                    if (result.size() != 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                segments = LrcParser.toLrcItems(result.segments);
                                CreateWorkPresenter.this.view.sendEmptyMessage(20, 0L);
                            }
                        }).start();
                    } else {
                        loadSegments();
                    }
                } else {
                    loadSegments();
                }
            }
        };

        // Wrappers that let the executor run the database work off the UI thread.
        saveDraftTask = new Runnable() {
            @Override
            public void run() {
                saveDraftToDb();
            }
        };
        deleteDraftTask = new Runnable() {
            @Override
            public void run() {
                deleteDraftFromDb();
            }
        };
        // Closes the screen with RESULT_OK whatever the outcome; the local database row is deleted
        // only when the server reports success, and network failures just show a toast first.
        deleteDraftCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int code) {
                CreateWorkPresenter.this.view.hideLoading();
                if (1 == code) {
                    CreateWorkPresenter.this.view
                            .showToast(CreateWorkPresenter.this.activity
                                    .getString(R.string.network_exception_retry_later));
                } else if (2 == code) {
                    CreateWorkPresenter.this.view
                            .showToast(CreateWorkPresenter.this.activity
                                    .getString(R.string.network_timeout));
                } else if (((BaseResult) response)
                        .requestSuccess()) {
                    CreateWorkPresenter.this.executor.execute(deleteDraftTask);
                }
                CreateWorkPresenter.this.activity
                        .setResult(-1, intent);
                CreateWorkPresenter.this.activity.finish();
            }
        };
        this.serverConfigCallback = new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int code) {
                onServerConfigResult(response, code);
            }
        };

        // The callbacks above reach the view through the field, so it only needs setting before
        // any of them fire.
        this.view = view;
        // The view's context must be an Activity; results, finishing, dialogs and resources all go
        // through it.
        activity = (Activity) view.getContext();
        view.attach(this);
        requestHelper = new CreateRequestFactory(activity);
    }

    /**
     * Called when the force-complete broadcast arrives
     */
    private void onForceComplete() {
    }

    /**
     * Handle completion of TTS playback
     */
    private void onPlaybackComplete() {
        // The max-length dialog appears only after a preview that getSegmentLimitIndex had to cut
        // short.
        if (truncated) {
            truncated = false;
            showMaxLengthTips();
        }
        // Sets the seek bar to 20000, then message 17 resets it to zero after 500 ms.
        view.setSeekProgress(20000);
        view.sendEmptyMessage(17, 500L);
    }

    /**
     * Show dialog indicating maximum text length reached
     */
    private void showMaxLengthTips() {
        // The limit shown is the maxSynthLength last computed from the config.
        MessageDialog dialog = new MessageDialog(activity, null,
                String.format(activity.getString(R.string.synth_maxlength_tips),
                        maxSynthLength), "我知道了", null, false);
        dialog.showSingleButton();
        dialog.show();
    }

    /**
     * Check if draft extra exists in intent
     * 
     * @return true if draft exists
     */
    private boolean hasDraftExtra() {
        // Relies on the intent field set in onRestoreState; before that it is null.
        return intent.getSerializableExtra("draft") != null;
    }

    /**
     * Report text source to analytics
     */
    private void reportSource() {
        // Source 1 adds the template id and name and source 3 the work id and name under different
        // keys; other sources send only the source value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("sour", String.valueOf(fromType));
        if (sampleTag != null) {

        }
        if (1 == fromType) {
            hashMap.put("au_tp_id", sampleId);
            hashMap.put("au_tp_n", sampleName);
        } else if (3 == fromType) {
            hashMap.put("au_w_id", sampleId);
            hashMap.put("au_w_n", sampleName);
        }
        SunflowerHelper.onEvent(activity, "005000_06", hashMap);
    }

    /**
     * Refresh speaker from cache
     */
    private void refreshSpeaker() {
        // Replaces the speaker with the full cached record carrying the same speaker_no; when the
        // cache is empty or has no match, a silent detail request fills it in later through
        // onSpeakerQueried.
        if (speaker == null) {
            return;
        }
        boolean found = false;
        SpeakersQryByCategResult speakersQryByCategResult = AppCache.getVirtualAnchorList();
        if (speakersQryByCategResult != null && speakersQryByCategResult.size() > 0) {
            for (int i = 0; i < speakersQryByCategResult.size(); ++i) {
                if (StringUtils.isNotBlank(speaker.speaker_no)
                        && speaker.speaker_no
                                .equals(speakersQryByCategResult.speakers.get(i).speaker_no)) {
                    found = true;
                    speaker = speakersQryByCategResult.speakers.get(i);
                    break;
                }
            }
        }
        if (!found) {
            loadSpeakerDetail(true);
        }
    }

    /**
     * Refresh background music from cache
     */
    private void refreshBgMusic() {
        if (bgMusic == null) {
            return;
        }
        // Looks only in the cache under key -1; without a match the music object passed in is kept
        // as it is.
        Bgmusics_qry_by_categResult bgmusics_qry_by_categResult = AppCache.getBgMusicResult("-1");
        if (bgmusics_qry_by_categResult != null && bgmusics_qry_by_categResult.size() > 0) {
            for (BgMusic bgm : bgmusics_qry_by_categResult.bgmusics) {
                if (bgm != null && bgm.music_id.equals(bgMusic.music_id)) {
                    bgMusic = bgm;
                    break;
                }
            }
        }
    }

    /**
     * Show ring tone hint
     */
    private void showRingHint() {
        // Ring scenes show a limit of 80 percent of the scene's maximum text, so a maximum of 100
        // is shown as 80, and the ring-specific hint replaces the editor hint.
        if (scene != null) {
            if (scene.getIsRing() == 1) {
                view.showLimitHint(
                        activity.getString(R.string.ring_text_limit_hint, scene.getMaxTime(),
                                (int) (scene.getMaxText() * 0.8f)));
                Spanned styledText = Html.fromHtml(
                        activity.getString(R.string.create_audio_work_ring_hint,
                                scene.getMaxTime()));
                view.setEditHint(styledText);
                // defaultText keeps the hint's plain text so a blank editor can still be
                // previewed, through buildSynthInfo and resetSynthResult.
                defaultText = styledText + "";
            }
        }
    }

    /**
     * Initialize views
     */
    private void initViews() {
        // Scenes without a name fall back to the normal-scene string as the title.
        String sceneName = scene == null ? activity.getString(R.string.normal_scene)
                : scene.getSceneName();
        view.setTitleText(sceneName);
        if (scene != null) {
            if (scene.getIsRing() == 1) {
                String hint = activity.getString(R.string.ring_text_limit_hint, scene.getMaxTime(),
                        (int) (scene.getMaxText() * 0.8f));
                view.showLimitHint(hint);
            }
        }
        // Text is set up before speaker, price and music so the word count and hint exist when the
        // rest is shown.
        setupTextInput();

        showSpeaker();
        showPriceInfo();
        showBgMusicName();

        // Captured last, so it holds whatever setupTextInput or a restored draft put in the
        // editor.
        originalText = view.getText();
    }

    /**
     * Setup text input view, word count and hints
     */
    private void setupTextInput() {
        // Registers this presenter as the length-filter listener together with the pause-tag
        // watcher.
        view.bindText(3, 20000, this, textWatcher);

        // Prefills text passed in with synthinfo and places the cursor at its end.
        if (synthInfo != null && StringUtils.isNotBlank(synthInfo.speaking_text)) {
            view.setText(synthInfo.speaking_text);
            view.setSelection(synthInfo.speaking_text.length());
        }
        Spanned styledText;
        // Here any non-zero ring flag selects the ring hint, while showRingHint and initViews
        // require exactly 1.
        if (scene != null && scene.getIsRing() != 0) {
            styledText = Html
                    .fromHtml(activity.getString(R.string.create_audio_work_ring_hint,
                            scene.getMaxTime()));
        } else {
            styledText = Html.fromHtml(activity.getString(R.string.create_audio_work_hint));
        }
        view.setEditHint(styledText);
        defaultText = styledText + "";

        updateWordCount(view.getText());
    }

    /**
     * Show speaker name and avatar
     */
    private void showSpeaker() {
        if (speaker != null) {
            view.setAnchorName(speaker.speaker_name);
            if (StringUtils.isNotBlank(speaker.img_url)) {
                view.setAnchorImage(speaker.img_url);
            }

            // Every time a speaker is shown its rate is checked again, because offline and cloud
            // speakers accept different ranges.
            validateSpeechRate();
        }
    }

    /**
     * Show background music name
     */
    private void showBgMusicName() {
        if (bgMusic != null) {
            view.setBgMusicName(bgMusic.music_name);
        } else {
            view.setBgMusicName(activity.getResources().getString(R.string.bgmusic_default_name));
        }
    }

    /**
     * Show price information for speaker
     */
    private void showPriceInfo() {
        // The label is hidden first so a stale label never remains while a price request is
        // pending; a cache hit shows the price at once and a miss requests it.
        view.setLabelVisible(false);
        if (speaker != null) {
            // 尝试获取缓存数据
            Speaker_price_listResult result = speakerPrices.get(speaker.speaker_no);
            if (result != null && result.size() > 0) {
                showPrice(result);
            } else {
                requestPrice();
            }
        }

    }

    /**
     * Initialize speech rate from config
     */
    private void initSpeechRate() {
        // Posted through AppCache so the cached per-speaker rate is read away from the caller. An
        // Integer.MIN_VALUE result means nothing is stored; the rate then defaults to 50 when the
        // cloud voice is unsupported or the speaker is offline, and to 0 otherwise.
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                if (speaker != null) {
                    int ratelocal = AppCache
                            .getCachedSpeakerId(speaker);
                    if (ratelocal != Integer.MIN_VALUE) {
                        speechRate = ratelocal;
                    }
                }
                if (speechRate == Integer.MIN_VALUE) {
                    boolean unsupport = false;
                    AppBaseConfigResult appBaseConfigResult = AppCache.getAppBaseConfig();

                    if (appBaseConfigResult != null) {
                        unsupport = !appBaseConfigResult.supportUVoice();
                    }
                    uvoiceUnsupported = unsupport;
                    boolean using_mode = speaker != null && speaker.isOfflineSpeaker();
                    if (uvoiceUnsupported || using_mode) {
                        speechRate = 50;
                    } else {
                        speechRate = 0;
                    }
                }
            }
        });

    }

    /**
     * Parse speaker from intent URI
     */
    private void parseIntentSpeaker() {
        // Only used when the intent carried neither synthinfo nor anchor, that is for deep links
        // with speakerid and text query parameters.
        if (synthInfo == null && speaker == null) {
            Uri intentUri = activity.getIntent().getData();
            String speakerno = getUriParam(intentUri, "speakerid");
            String text = getUriParam(intentUri, "text");
            Log.e("creatework", "speakerid = " + speakerno + "text = " + text);
            if (StringUtils.isNotBlank(speakerno)) {
                SpeakersQryByCategResult speakersQryByCategResult = AppCache.getVirtualAnchorList();
                if (speakersQryByCategResult != null && speakersQryByCategResult.size() > 0) {
                    for (Speaker sp : speakersQryByCategResult.speakers) {
                        if (speakerno.equals(sp.speaker_no)) {
                            speaker = sp;
                            break;
                        }
                    }
                }
                // A speaker missing from the cache becomes a placeholder with only speaker_no;
                // later code fetches its details when it needs them.
                if (speaker == null) {
                    speaker = new Speaker();
                    speaker.speaker_no = speakerno;
                }
            }
            if (StringUtils.isNotBlank(text)) {
                synthInfo = new SynthInfo();
                synthInfo.speaking_text = text;
            }
        }
    }

    /**
     * Validate speech rate is within range
     */
    private void validateSpeechRate() {
        // Offline speakers and unsupported cloud voice accept 30 to 70 and reset to 50 outside it;
        // cloud speakers accept -200 to 200 and reset to 0. For example, 100 becomes 50 for an
        // offline speaker but stays 100 for a cloud speaker.
        if (speechRate != Integer.MIN_VALUE) {

            boolean unsupport = false;
            AppBaseConfigResult appBaseConfigResult = AppCache.getAppBaseConfig();
            if (appBaseConfigResult != null) {
                unsupport = !appBaseConfigResult.supportUVoice();
            }
            uvoiceUnsupported = unsupport;
            boolean using_mode = speaker != null && speaker.isOfflineSpeaker();
            if (uvoiceUnsupported || using_mode) {
                if (speechRate < 30 || speechRate > 70) {
                    speechRate = 50;
                }
            } else {
                if (speechRate < -200 || speechRate > 200) {
                    speechRate = 0;
                }
            }
        } else {
            initSpeechRate();
        }
    }

    /**
     * Open text sample selection activity
     */
    private void openTextSample() {
        // Result comes back to onActivityResult as request code 14.
        Intent intent = new Intent(activity,
                TextSampleSelectActivity.class);
        view.launchForResult(intent, 14, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    /**
     * Hide the create tip and remember that it was shown
     */
    private void showSynthProgress() {
        // Also run through message 19 and after opening anchor selection.
        view.hideCreateTip();
        requestHelper.markAudioCreateTipShown();
    }

    /**
     * Toggle play/stop preview playback
     */
    private void togglePreview() {

        // One play button covers three states: a playing track is paused or stopped by stopPlayer,
        // a paused one resumes, and an idle one starts a new preview.
        if (isPlaying()) {
            stopPlayer();
            SunflowerHelper.onEvent(activity, "005017_04");
        } else if (isPaused()) {
            PlayerService service = PlayerServiceAccess.getPlayerService();
            if (service != null)
                service.resume();
        } else {
            // A tap while a config or speaker request is still pending cancels it instead of
            // starting another preview.
            if (serverConfigRequest != null || speakerRequest != null) {
                cancelServerConfigRequest();
                cancelSpeakerRequest();
                hideWaiting();
            } else if (validateInput(true)) {
                prepareSynthesis();
            }

            // The analytics event is sent for both the cancel and the start branches.
            HashMap<String, String> map = new HashMap<String, String>();
            if (speaker != null) {
                map.put("sp_id", speaker.speaker_no);
                map.put("sp_name", speaker.speaker_name);
            }
            if (bgMusic != null) {
                map.put("bg_au_id", bgMusic.music_id);
                map.put("bg_au_n", bgMusic.music_name);
                if (category != null) {
                    map.put("bg_au_c_id", String.valueOf(category.getTagType()));
                    map.put("bg_au_c_n", category.getTagName());
                }
            }

            map.put("sp_val", String.valueOf(speechRate));
            SunflowerHelper.onEvent(activity, "005017_03", map);
        }
    }

    /**
     * Audit the text, then synthesize or open the next page
     */
    private void onTitleCheck() {
        // Strict validation comes first; without text or speaker nothing is audited or
        // synthesized.
        if (!validateInput(false)) {
            return;
        }

        showSynthDialog();

        textAudit = new SensitiveWordAuditHelper(activity, this);

        SynthInfo info = buildSynthInfo(false);
        // Same parameters and audio files still on disk mean the earlier synthesis can be reused,
        // so the cached audit goes straight to the mixing screen.
        if (info.isSame(synthInfo) && isAudioReady()) {
            textAudit.handleAuditResult(
                    "", auditResult, new SensitiveWordAuditHelper.OnAuditResultListener() {

                        @Override
                        public void onAuditResult(boolean confirmingPartial) {
                            openCreateWork(true);
                        }
                    });
        } else if (StringUtils.isNotBlank(lastAuditText) &&
                lastAuditText.equals(view.getText()) &&
                auditResult != null) {
            // Same text as the last audit but changed parameters: the audit result is reused and
            // only synthesis runs again.
            textAudit.handleAuditResult(
                    "", auditResult, new SensitiveWordAuditHelper.OnAuditResultListener() {

                        @Override
                        public void onAuditResult(boolean confirmingPartial) {
                            retrySynthesis();
                        }
                    });
        } else {
            // A fresh audit answers in onAuditResponse; the loading dialog's tag 10 lets
            // onDialogCancelled cancel the audit.
            auditResult = null;
            textAudit.startAudit(view.getText());
            lastAuditText = view.getText();

            view.showLoading(-1, true, 10);
        }

    }

    /**
     * Log synthesis statistics
     */
    private void showSynthDialog() {
        // Time since onCreate, in whole seconds: 95400 ms gives 95.
        long ms = System.currentTimeMillis() - startTime;
        long seconds = ms / 1000;
        HashMap<String, String> map = new HashMap<String, String>();

        // The template id and name are sent even when null.
        map.put("au_tp_id", sampleId);
        map.put("au_tp_n", sampleName);
        boolean isload = UserManager.getInstance().isLoggedIn();
        map.put("has_pre_login", String.valueOf(isload));
        if (speaker != null) {
            map.put("sp_id", speaker.speaker_no);
            map.put("sp_n", speaker.speaker_name);
        }

        map.put("sour", String.valueOf(fromType));
        map.put("dur", String.valueOf(seconds));

        SunflowerHelper.onEvent(activity, "005018_01",
                map);
    }

    /**
     * Open virtual anchor selection activity
     */
    private void openAnchorSelect() {
        Intent anchor_select = new Intent(
                activity,
                VirtualAnchorSelectActivity.class);
        // The selector gets text without time tags plus a SynthInfo built with the hint text when
        // the editor is blank.
        anchor_select.putExtra("content", stripTimeTags(view.getText()));
        anchor_select.putExtra("synthinfo", buildSynthInfo(true));
        anchor_select.putExtra("bgmusic", bgMusic);
        anchor_select.putExtra("tag", anchorTag);
        anchor_select.putExtra("tag_sample", sampleTag);
        anchor_select.putExtra(Scene.KEY, scene);
        view.launchForResult(anchor_select, 10, R.anim.push_left_in,
                R.anim.push_right_out);
        // Remembered so playback state at the moment of leaving is known; callers stop playback
        // right after.
        wasPlaying = isPlaying();
    }

    /**
     * Open background music selection activity
     */
    private void openBgMusicSelect() {
        // Only non-null selections are attached; request code 11 returns through onActivityResult.
        Intent intent = new Intent(activity,
                BgMusicSelectActivity.class);
        if (sampleTag != null) {
            intent.putExtra("tag", sampleTag);
        }
        if (category != null) {
            intent.putExtra("category", category);
        }
        if (scene != null) {
            intent.putExtra("scene", scene);
        }
        if (bgMusic != null) {
            intent.putExtra("bgmusic", bgMusic);
        }
        intent.putExtra("from_type", 1);
        view.launchForResult(intent, 11, R.anim.push_left_in,
                R.anim.push_right_out);
        wasPlaying = isPlaying();
    }

    /**
     * Open help page
     */
    private void openHelp() {
        // The help page opens in the shared web activity with a feedback action on the right.
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url",
                H5UrlBuilder.buildUrl(
                        activity
                                .getString(R.string.help_url),
                        activity));
        intent.putExtra("title", activity.getString(R.string.create_help));
        intent.putExtra("right_action", 2);
        intent.putExtra("righttv_text", "反馈");
        view.launchIntent(intent);
        SunflowerHelper.onEvent(activity, "005002_01");
    }

    /**
     * Open speed rate adjustment dialog
     */
    private void openRateDialog() {
        // Offline speakers use the narrow rate range, as in validateSpeechRate.
        boolean using_mode = false;
        if (speaker != null && speaker.isOfflineSpeaker()) {
            using_mode = true;
        }

        SpeedAdjustDialog speedAdjustDialog = new SpeedAdjustDialog(activity, speechRate,
                (uvoiceUnsupported || using_mode), new SpeedAdjustDialog.OnSpeedChangeListener() {
                    @Override
                    public void onSpeedChanged(int value) {
                        // Only a real change drops advanced params and resynthesizes; the draft's
                        // rate is updated either way, storing 50 for an unknown rate.
                        if (speechRate != value) {
                            speechRate = value;
                            if (draft != null) {
                                draft.advanced_params = "";
                            }
                            advancedParams = null;
                            resetSynthResult();
                        }
                        if (draft != null) {
                            draft.rate = speechRate == Integer.MIN_VALUE ? 50 : speechRate;
                        }
                    }
                });
        speedAdjustDialog.show();
        wasPlaying = isPlaying();
    }

    /**
     * Reset synthesis result when parameters change
     */
    private void resetSynthResult() {
        // A blank editor falls back to the hint text so there is always something to synthesize.
        String text = view.getText();
        if (StringUtils.isBlank(text)) {
            text = defaultText;
        }
        // 过滤非法字符
        String filterChar = StringFilter.removeInvalidChars(text);
        // Invalid characters are removed from the editor itself, not only from the synthesized
        // copy.
        if (!text.equals(filterChar)) {
            view.setText(filterChar);
        }
        String convertText = stripTimeTags(filterChar);
        // Nothing is resynthesized when the text without time tags is blank or the text before the
        // cursor is over the limit.
        if (StringUtils.isNotBlank(convertText) && !isOverMaxLength(filterChar)) {
            // A playing track is stopped and prepareSynthesis runs 100 ms later through message
            // 16, giving the player time to stop before the new preview starts.
            if (isPlaying()) {
                stopPlaybackAll();
                view.setSeekProgress(0);
                needResynth = true;
                view.sendEmptyMessage(16, 100L);
            } else {
                prepareSynthesis();
            }
        }
    }

    /**
     * Build the intent that opens the create work screen
     *
     * @param context Context
     * @param synthinfo SynthInfo
     * @param anchor Speaker
     * @param bgmusic BgMusic
     * @param rate int
     * @param sampleid String
     * @param samplename String
     * @param tag Tag
     * @param price Prices
     * @param scene Scene
     * @return Intent for creation work
     */
    public static final Intent buildCreateIntent(Context context, SynthInfo synthinfo, Speaker anchor,
            BgMusic bgmusic, int rate, String sampleid, String samplename, Tag tag, Speaker_price_listResult price, Scene scene) {
        // Opens CreateWorkActivity with the extras onRestoreState reads; tag, price and scene are
        // attached only when present, price only when it has entries.
        Intent intent = new Intent(context, CreateWorkActivity.class);

        intent.putExtra("synthinfo", synthinfo);
        intent.putExtra("anchor", anchor);
        intent.putExtra("bgmusic", bgmusic);
        intent.putExtra("rate", rate);
        intent.putExtra("sampleid", sampleid);
        intent.putExtra("samplename", samplename);
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        if (price != null && price.size() > 0) {
            intent.putExtra("price", price);
        }
        if (scene != null) {
            intent.putExtra(Scene.KEY, scene);
        }
        return intent;
    }

    /**
     * Find scene for draft from cache
     * @param draft UserDrafts
     * @return Scene
     */
    private Scene findSceneForDraft(UserDrafts draft) {
        // Linear match on scene_no against the cached scene list.
        List<Scene> sceneList = AppCache.getSceneList();
        if (sceneList != null) {
            for (Scene aSceneList : sceneList) {
                if (draft.scene_no == aSceneList.getSceneNo()) {
                    return aSceneList;
                }
            }
        }
        // When the scene is not cached and has a number, it is requested; onSceneResult sets it
        // later, so null is returned for now.
        if (draft.scene_no != 0)
            loadSceneDetail(draft.scene_no);
        return null;
    }

    /**
     * Parse parameter from URI
     * @param intentUri Uri
     * @param param String
     * @return String
     */
    private String getUriParam(Uri intentUri, String param) {
        // Handles URIs whose parameters are not in a query part: when the text after the scheme
        // separator is speakerid=5&text=hi there is no query, so it is parsed again with query?
        // inserted after the separator and speakerid then yields 5.
        String paramValue = null;
        if (intentUri != null) {
            paramValue = intentUri.getQueryParameter(param);
            if (paramValue == null) {
                String sourceUri = intentUri.getScheme() + "://";
                intentUri = Uri.parse(sourceUri + "query?" +
                        intentUri.toString().substring(sourceUri.length()));
                paramValue = intentUri.getQueryParameter(param);
            }
        }
        return paramValue;
    }

    /**
     * Build cache key for audio file
     * @param text String
     * @param speakerno String
     * @param rate String
     * @return String
     */
    public static String buildCacheKey(String text, String speakerno, String rate) {
        // Equal text, speaker and rate give the same path, because the name is the MD5 of
        // text_speaker_rate appended to the works cache directory, which onDestroy deletes.
        String path = StoragePaths.getInstance().getWorksCacheDir(UVoiceApplication.getInstance());
        return path + Md5Utils.md5(text + "_" + speakerno + "_" + rate);
    }

    /**
     * Handle scene query result
     * @param response HttpResponse2
     * @param code int
     */
    private void onSceneResult(HttpResponse2 response, int code) {
        // The request is released first so a new one can start even from inside the toast paths.
        cancelSceneRequest();
        if (code == 1) {
            ToastUtils.showShortToast(activity, "场景信息请求失败");
        } else if (code == 2) {
            ToastUtils.showShortToast(activity, "场景信息请求超时");
        } else {
            SceneQry2Result result = (SceneQry2Result) response;
            if (result.requestSuccess()) {
                scene = result.scene;
                showRingHint();
            } else {
                ToastUtils.showShortToast(activity, result.getMessage());
            }
        }
    }

    /**
     * Check VIP status for speaker
     * @param anchor Speaker
     */
    private void checkVipStatus(Speaker anchor) {
        // Only VIP speakers trigger the check; VipCheckCallback may then query free works and show
        // the VIP dialog.
        if (VipHelper.isSpeakerVip(anchor)) {
            view.showLoading(-1, false, 1);
            cancelVipCheck();
            vipRequest = requestHelper.createUserVipInfoRequest(new VipCheckCallback(anchor));
        }
    }

    /**
     * Handle speaker query result
     * @param speakerQryResult SpeakerQryResult
     * @param code int
     */
    private void onSpeakerQueried(SpeakerQryResult speakerQryResult, int code) {
        cancelSpeakerRequest();

        // Silent mode only refreshes the shown speaker on success and ignores failures.
        if (speakerFromUser) {
            if (code == 0 && speakerQryResult.requestSuccess() &&
                    speakerQryResult.speaker != null) {
                speaker = speakerQryResult.speaker;

                showSpeaker();
            }
            return;
        }

        if (code == 1) {
            hideWaiting();
            ToastUtils.showShortToast(activity,
                    activity.getResources().getString(R.string.network_exception_retry_later));
        } else if (code == 2) {
            hideWaiting();
            ToastUtils.showShortToast(activity,
                    activity.getResources().getString(R.string.network_timeout));
        } else {
            // A speaker_code is required because buildSynthInfo uses it as the engine voice name;
            // with it, prepareSynthesis runs again with the completed speaker.
            if (speakerQryResult.requestSuccess() && speakerQryResult.speaker != null &&
                    StringUtils.isNotBlank(speakerQryResult.speaker.speaker_code)) {
                speaker = speakerQryResult.speaker;
                showSpeaker();
                prepareSynthesis();
            } else {
                hideWaiting();
                ToastUtils.showShortToast(activity, speakerQryResult.getMessage());
            }
        }
    }

    /**
     * Show price information for speaker
     * @param speakerPriceListResult Speaker_price_listResult
     */
    private void showPrice(Speaker_price_listResult speakerPriceListResult) {
        // VIP speakers get a fixed VIP-free label, free speakers show their first label if they
        // have one, and paid speakers show no label.
        if (VipHelper.isSpeakerVip(
                speaker)) {
            view.setLabelText("VIP免费", -10892989);
            view.setLabelVisible(true);
        } else if (speakerPriceListResult.free()) {
            if (speaker.labels != null && speaker.labels.size() > 0) {
                view.setLabelVisible(true);
                view.showLabel(speaker.labels.get(0));
            } else {
                view.setLabelVisible(false);
            }
        } else {
            view.setLabelVisible(false);
        }
    }

    /**
     * Save draft to the server
     * @param isExit boolean
     * @param drafts_id String
     * @param worksname String
     * @param text String
     * @param speaker_no int
     * @param bgmusic_no int
     * @param scene_no int
     */
    private void saveDraft(boolean isExit, String drafts_id, String worksname, String text, int speaker_no, int bgmusic_no, int scene_no) {
        // Logged-out users get no request, so no callback follows and no navigation happens.
        boolean logged = UserManager.getInstance().isLoggedIn();
        if (logged) {
            cancelSaveRequest();
            saveCallback = new SaveDraftCallback(isExit);
            saveRequest = requestHelper.createDraftsSaveRequest(saveCallback, drafts_id, worksname, text, speaker_no, bgmusic_no, scene_no);
        }
    }

    /**
     * Cancel server configuration request
     */
    private void cancelServerConfigRequest() {
        // Each cancel helper here also nulls its field, so a null field means nothing is pending;
        // togglePreview relies on this for the config and speaker requests.
        if (serverConfigRequest != null) {
            serverConfigRequest.cancel();
            serverConfigRequest = null;
        }
    }

    /**
     * Request speaker pricing information
     */
    private void requestPrice() {
        // Needs a non-null speaker; callers check before calling.
        cancelPriceRequest();
        priceRequest = requestHelper.createSpeakerPriceListRequest(priceCallback, speaker.speaker_no);
    }

    /**
     * Cancel price request
     */
    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    /**
     * Cancel speaker query request
     */
    private void cancelSpeakerRequest() {
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }
    }

    /**
     * Cancel segment request
     */
    private void cancelSegmentRequest() {
        if (segmentRequest != null) {
            segmentRequest.cancel();
            segmentRequest = null;
        }
    }

    /**
     * Cancel save draft request
     */
    private void cancelSaveRequest() {
        if (saveRequest != null) {
            saveRequest.cancel();
            saveRequest = null;
        }
    }

    /**
     * Cancel delete draft request
     */
    private void cancelDeleteRequest() {
        if (deleteDraftRequest != null) {
            deleteDraftRequest.cancel();
            deleteDraftRequest = null;
        }
    }


    /**
     * Fill draft with current data
     */
    private void fillDraft() {
        // Creates the draft on first use and copies all current selections into it, so it must run
        // before any save, delete or comparison.
        if (draft == null) {
            draft = new UserDrafts();
        }
        draft.works_text = view.getText();
        draft.rate = speechRate == Integer.MIN_VALUE ? 50 : speechRate;
        draft.speaker_no = speaker == null ? "" : speaker.speaker_no;
        draft.speaker_name = speaker == null ? "" : speaker.speaker_name;
        draft.speaker_url = speaker == null ? "" : speaker.img_url;
        // Local music (mType 1) is stored with an empty number; onRestoreState reads an empty
        // music id back as local music.
        draft.bgmusic_no = bgMusic == null ? "" :
                (bgMusic.mType != 1 ? bgMusic.getMusicId() : "");
        draft.bgmusic_url = bgMusic == null ? "" : bgMusic.audio_url;
        draft.bgmusic_name = bgMusic == null ? "" : bgMusic.music_name;
        draft.bgmusic_local_location = bgMusic == null ? "" : bgMusic.getFilePath();
        // Without a speaker the draft keeps volume 20 and pitch 50, the same defaults
        // buildSynthInfo uses.
        draft.default_volume = speaker == null ? "20" : speaker.default_volume;
        draft.default_pitch = speaker == null ? 50 : speaker.default_pitch;
        if (scene != null) {
            draft.scene_no = scene.getSceneNo();
            draft.scene_name = scene.getSceneName();
            draft.scene_url = scene.getIcon();
        }
        // Advanced params are stored as JSON and parsed back in onRestoreState.
        draft.advanced_params = JSON.toJSONString(advancedParams);
    }

    /**
     * Save draft to database locally
     */
    private void saveDraftToDb() {
        // Runs on the executor thread; only logged-in users have local drafts.
        boolean logged = UserManager.getInstance().isLoggedIn();
        if (logged) {
            fillDraft();
            // Advanced params belong to the text they were set for, so an edited text clears them.
            if (!originalText.equals(draft.works_text)) {
                draft.advanced_params = "";
            }
            // An existing local id is updated; otherwise a new row is inserted and its id kept,
            // unless insertion returned -1.
            if (draftDao.existsById(draft.id)) {
                draftDao.updateDraft(draft);
            } else {
                long jid = draftDao.insertDraft(draft);
                if (jid != -1) {
                    draft.id = jid;
                }
            }
        }
    }

    /**
     * Delete draft from database
     */
    private void deleteDraftFromDb() {
        // Deletes by the local row id that fillDraft leaves on the draft.
        boolean logged = UserManager.getInstance().isLoggedIn();
        if (logged) {
            fillDraft();
            draftDao.deleteById(draft.id);
        }
    }

    /**
     * Get current segment index based on cursor position
     * @return int
     */
    private int getCurrentSegmentIndex() {
        // Maps the cursor to a segment by walking running sums of segment content lengths. With
        // lengths 4, 6 and 5 and the cursor at 7, the first range is 0 to 4 and the second 4 to
        // 10, so index 1 is returned.
        if (segments == null || segments.isEmpty()) {
            return 0;
        }

        int selectionStart = view.getSelectionStart();

        int posThreshold = 0;
        int segmentSize = segments.size();
        for (int i = 0; i < segmentSize; ++i) {
            if (selectionStart >= posThreshold
                    && selectionStart < (posThreshold + segments.get(i).content.length())) {
                return i;
            }

            posThreshold = posThreshold + segments.get(i).content.length();
        }
        // 如果光标在最末尾
        if (selectionStart == posThreshold) {
            // A cursor at the very end restarts from the first segment instead of the last,
            // matching isOverMaxLength, which treats that position as 0.
            return 0;
        }
        // A cursor beyond the summed lengths falls on the last segment.
        return segments.size() - 1;
    }

    /**
     * Prepare for synthesis
     */
    private void prepareSynthesis() {
        // Built with isInit true, so a blank editor synthesizes the hint text.
        pendingSynthInfo = buildSynthInfo(true);

        // The in-memory config comes first, then the cached one; only when both are empty is it
        // requested, and onServerConfigResult then carries the flow on.
        if (synthServerConfig == null || synthServerConfig.size() <= 0) {
            synthServerConfig = AppCache.getSynthServer();
        }
        if (synthServerConfig == null || synthServerConfig.size() <= 0) {
            requestSynthServerConfig(null);
        } else if (uvoiceUnsupported || isLocalEngine(pendingSynthInfo)) {
            // The on-device engine needs a voice name; when it is missing a detail request in
            // non-silent mode completes the speaker and calls prepareSynthesis again.
            if (StringUtils.isBlank(pendingSynthInfo.speaker_mscname)) {
                loadSpeakerDetail(false);
                return;
            }
            // An empty editor means the hint text is being previewed, which is split locally; real
            // text goes to the server for segmentation.
            if (view.getText().isEmpty()) {
                loadSegments();
            } else {
                synthesizeText();
            }
        } else {
            if (view.getText().isEmpty()) {
                loadSegments();
            } else {
                synthesizeText();
            }
        }
    }

    /**
     * Load segments from pending synth info
     */
    private void loadSegments() {
        // Parsing runs on a plain thread and message 20 brings playback back to the UI thread;
        // segments are ready once that message arrives.
        showWaiting();
        new Thread(new Runnable() {
            @Override
            public void run() {
                segments = LrcParser.parseLrc(pendingSynthInfo.speaking_text);
                view.sendEmptyMessage(20, 0L);
            }
        }).start();
    }

    /**
     * Request text segmentation for the current text
     */
    private void synthesizeText() {
        // Sends the editor text, not the pending text, for segmentation; the response arrives in
        // segmentCallback.
        showWaiting();
        segmentText(view.getText());
    }

    /**
     * Show waiting indicator
     */
    private void showWaiting() {
        view.showProgress();
    }

    /**
     * Hide waiting indicator
     */
    private void hideWaiting() {
        view.hideProgress();
    }

    /**
     * Get work name from text
     * @return String
     */
    private String getWorkNameFromText() {
        // Builds a default work name from the first 10 characters left after removing time tags
        // and anything outside the allowed character class, such as emoji. For example,
        // [1秒]今天天气真好啊我们去公园吧 gives 今天天气真好啊我们去.
        String validText = LrcTextHelper.removeMatches(view.getText().trim(), "\\[(\\d+\\.*\\d*)秒\\]");
        Pattern emoji = Pattern.compile(
                "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]");

        Matcher emojiMatcher = emoji.matcher(validText);
        validText = emojiMatcher.replaceAll("");

        int limit = 10;
        if (validText.length() > limit) {
            return validText.substring(0, limit);
        } else {
            return validText;
        }
    }

    /**
     * Rebuild synth info and start synthesis
     */
    private void retrySynthesis() {
        // Rebuilt without the hint fallback, so the final work uses exactly the editor text.
        synthInfo = buildSynthInfo(false);
        stopPlaybackAll();
        showSynthDialogWidget();
    }

    /**
     * Register player state receiver
     */
    private void registerPlayerReceiver() {
        // Local broadcasts from the player service; unregistered in onDestroy.
        playerReceiver = new PlayerStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.somusicbeta.playstatechanged");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackerror");
        intentFilter.addAction("com.iflytek.somusicbeta.volchenged");
        intentFilter.addAction("com.iflytek.somusicbeta.buffering");
        intentFilter.addAction("com.iflytek.somusicbeta.playbackprepare");
        // System configuration changes are also received; onReceive then handles them like any
        // other broadcast about the current item.
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        intentFilter.addAction("com.iflytek.woting.phone");
        intentFilter.addAction("com.iflytek.somusicbeta.streamdata_end");
        intentFilter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        intentFilter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playerReceiver,
                intentFilter);
    }

    /**
     * Unregister player state receiver
     */
    private void unregisterPlayerReceiver() {
        if (playerReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playerReceiver);
        }
    }

    /**
     * Check if player is playing
     * @return boolean
     */
    private boolean isPlaying() {
        // Opening and preparing count as playing so a tap during loading does not start a second
        // preview.
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null && musicPlayer != null && musicPlayer.isSameAs(service.getCurrentItem())) {
            PlayerState state = service.getPlayState();
            return state == PlayerState.OPENING ||
                    state == PlayerState.PLAYING ||
                    state == PlayerState.PREPARE;
        }
        return false;
    }

    /**
     * Check if player is paused
     * @return boolean
     */
    private boolean isPaused() {
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null && musicPlayer != null && musicPlayer.isSameAs(service.getCurrentItem())) {
            PlayerState state = service.getPlayState();
            return state == PlayerState.PAUSED;
        }
        return false;
    }

    /**
     * Stop all playback
     */
    private void stopPlaybackAll() {
        // Stops the track in any active state, paused included; stopPlayer below instead pauses a
        // playing track so it can resume.
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null && musicPlayer != null && musicPlayer.isSameAs(service.getCurrentItem())) {
            PlayerState state = service.getPlayState();
            if (state == PlayerState.OPENING ||
                state == PlayerState.PLAYING ||
                state == PlayerState.PREPARE ||
                state == PlayerState.PAUSED) {
                service.stop();
            }
        }
    }

    /**
     * Stop player
     */
    private void stopPlayer() {
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null && musicPlayer != null && musicPlayer.isSameAs(service.getCurrentItem())) {
            PlayerState state = service.getPlayState();
            if (state == PlayerState.OPENING || state == PlayerState.PREPARE) {
                service.stop();
            } else if (state == PlayerState.PLAYING) {
                service.pause();
            }
        }
    }

    /**
     * Handle back button press
     */
    private void onBackPressed() {
        // On back, logged-in users are offered a server draft when there is text or an opened
        // draft, and logged-out users have text, speaker, music and rate cached locally before the
        // screen closes.
        SunflowerHelper.onEvent(activity, "005001_01");
        stopPlaybackAll();
        boolean logged = UserManager.getInstance().isLoggedIn();
        if (logged) {
            String text = view.getText();
            fillDraft();
            // The draft is filled first so it can be compared and saved with current values.
            if (!text.isEmpty()
                    || hasDraftExtra()) { // 输入框有内容或者有草稿数据
                // A draft with a real server id that equals the opened copy, by UserDrafts.equals,
                // closes without asking.
                if (hasDraftExtra()
                        && originalDraft != null
                        && draft.drafts_id != null
                        && !draft.drafts_id.equals("-1")) {
                    if (originalDraft.equals(draft)) { // 修改前修改后草稿内容相同
                        activity.setResult(-1, intent);
                        activity.finish();
                        return;
                    }
                }

                // The flag tells the dialog whether the editor holds non-blank text.
                DraftDialog draftDialog = new DraftDialog(activity, loginCallback,
                        StringUtils.isNotBlank(text));
                draftDialog.show();

            } else {
                // Empty text with no opened draft removes any server draft and closes.
                if (draft != null && draft.drafts_id != null && !draft.drafts_id.equals("-1")) {
                    deleteDraftAndFinish(draft.drafts_id);
                }
                activity.setResult(-1, intent);
                activity.finish();
            }
        } else {
            SynthInfo synthInfo = new SynthInfo();
            synthInfo.speaking_text = view.getText();
            Draft draft = new Draft(speaker, bgMusic, synthInfo, speechRate);
            AppCache.saveDraft(draft);

            activity.setResult(-1, intent);
            activity.finish();
        }
    }

    /**
     * Reset editor view
     */
    private void resetEditor() {
        // Runs when playback stops after starting, or fails, through onPlayerStopped and
        // onPlayerError.
        view.refreshText();
    }

    /**
     * Get segment limit index based on max length
     * @return int
     */
    private int getSegmentLimitIndex() {
        // Finds how many segments fit within the length limit, counting characters without [pN]
        // pause tags, and trims the last partial segment's label in place. With limit 10 and
        // labels of 4, 5 and 3 characters, the running total is 4 and then 9; the third would
        // reach 12, so its label is cut to 1 character, truncated becomes true and 3 is returned.
        truncated = false;
        if (segments == null) {
            return 0;
        }

        // Limit comes from the config, 20000 when none is cached; zero or less means no limit.
        AppBaseConfigResult appBaseConfigResult = AppCache.getAppBaseConfig();
        maxSynthLength = appBaseConfigResult != null
                ? appBaseConfigResult.temp_worsk_synth_max_len
                : 20000;

        int length = 0;
        int segmentSize = segments.size();
        if (maxSynthLength <= 0) {
            return segmentSize;
        } else {
            for (int i = 0; i < segmentSize; ++i) {
                Segment segment = segments.get(i);
                String content = segment.label;
                int textLength = LrcTextHelper.removeMatches(content, "\\[p([0-9]+)\\]")
                        .length();
                // An exact fit ends here; truncated is set only when later segments are dropped.
                if (length + textLength == maxSynthLength) {
                    if (i < segmentSize - 1) {
                        truncated = true;
                    }
                    return i + 1;
                } else {
                    boolean changed = false;
                    // Trims from the end: a trailing pause tag goes as a whole and otherwise one
                    // character at a time, until the visible length fits.
                    while (length + textLength > maxSynthLength) {
                        changed = true;
                        if (content.endsWith("[p500]")) {
                            content = content.substring(0, content
                                    .length() - "[p500]".length());
                        } else if (content.endsWith("[p1000]")
                                || content.endsWith("[p2000]")) {
                            // The 1000 and 2000 tags have the same seven-character width, so one
                            // length serves both.
                            content = content.substring(0, content
                                    .length() - "[p1000]".length());
                        } else {
                            content = content.substring(0, content
                                    .length() - 1);
                        }
                        textLength = LrcTextHelper.removeMatches(
                                content, "\\[p([0-9]+)\\]").length();
                    }
                    if (changed) {
                        segment.label = content;
                        truncated = true;
                        return i + 1;
                    } else {
                        // Untouched segments only add to the running total.
                        length += textLength;
                    }
                }
            }
        }
        return segmentSize;
    }

    /**
     * Show synthesis dialog and start synthesis
     */
    private void showSynthDialogWidget() {
        // Cancelling the waiting dialog asks for confirmation: confirming cancels SynthTask and
        // drops the dialog, declining shows it again.
        waitingDialog = new WaitingDialog(activity, "");
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MessageDialog messageDialog = new MessageDialog(activity, "终止合成？", "",
                        false);
                messageDialog.setListener(
                        new MessageDialog.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                cancelSynthesis();
                                if (waitingDialog != null) {
                                    waitingDialog = null;
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (waitingDialog != null) {
                                    waitingDialog.show();
                                }
                            }
                        });
                messageDialog.show();
            }
        });
        waitingDialog.show();
        // Old output paths are cleared first, so isAudioReady stays false until onSuccess stores
        // the new ones.
        clearAudioPaths();
        // SynthTask reports back through onProgress, onSuccess and onError, which move to the UI
        // thread themselves.
        synthesizer = new SynthTask(activity, synthInfo, bgMusic, this);
        synthesizer.startSynthesis(uvoiceUnsupported);
    }

    /**
     * Cancel synthesis
     */
    private void cancelSynthesis() {
        if (synthesizer != null) {
            synthesizer.cancel();
            synthesizer = null;
        }
    }

    /**
     * Check if audio is ready for use
     * @return boolean
     */
    private boolean isAudioReady() {
        // Ready means the speech PCM exists and, when music is chosen, both of its files exist as
        // well.
        return synthInfo != null &&
                FileHelper.exists(synthInfo.mTTSPcmPath) &&
                ((bgMusic != null && FileHelper.exists(synthInfo.mBgMMp3Path) &&
                FileHelper.exists(synthInfo.mBgMPcmPath)) || bgMusic == null);
    }

    /**
     * Clear audio paths
     */
    private void clearAudioPaths() {
        if (synthInfo != null) {
            synthInfo.mTTSMp3Path = null;
            synthInfo.mTTSPcmPath = null;
            synthInfo.mBgMMp3Path = null;
            synthInfo.mBgMPcmPath = null;
        }
    }

    /**
     * Dismiss synthesis dialog
     */
    private void dismissSynthDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * Cancel VIP check request
     */
    private void cancelVipCheck() {
        // Unlike the cancel helpers above, this one and cancelFreeWorksRequest keep the request
        // reference after cancelling.
        if (vipRequest != null) {
            vipRequest.cancel();
        }
    }

    /**
     * Cancel free works request
     */
    private void cancelFreeWorksRequest() {
        if (freeWorksRequest != null) {
            freeWorksRequest.cancel();
        }
    }


    /**
     * Show network interruption dialog
     */
    private void showNetworkInterrupt() {
        MessageDialog messageDialog = new MessageDialog(activity, "网络中断",
                "当前主播需要在网络通畅状态下使用", "关闭", "", false);
        messageDialog.showSingleButton();
        messageDialog.show();
    }

    /**
     * Cancel scene request
     */
    private void cancelSceneRequest() {
        if (sceneRequest != null) {
            sceneRequest.cancel();
            sceneRequest = null;
        }
    }

    /**
     * Request free works for speaker
     * @param anchor Speaker
     */
    private void requestFreeWorks(Speaker anchor) {
        // The speaker is captured in the callback so the answer is checked against the speaker it
        // was asked for.
        cancelFreeWorksRequest();
        freeWorksRequest = requestHelper
                .createFreeWorksQueryRequest(new FreeWorksCallback(anchor));
    }

    /**
     * Play synthesized audio
     * @param info SynthInfo
     */
    private void playSynthesized(SynthInfo info) {
        // Builds a track for the current segments and plays it, or toggles pause and resume when
        // the same track is already loaded.
        if (speaker == null) {
            return;
        }
        // Cleared so the next stop broadcast refreshes the editor and marks the preview as needing
        // synthesis again.
        needResynth = false;
        String url = getServerUrl(info.speaker_no);
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null) {
            // Truncation is computed first so the track only covers segments within the length
            // limit.
            playedSegments = getSegmentLimitIndex();
            // A local background track whose file was removed is dropped from both the screen and
            // the request.
            if (bgMusic != null && bgMusic.mType == 1) {
                if (!FileHelper.exists(bgMusic.getFilePath())) {
                    view.showToast("本地背景乐已被删除");
                    this.bgMusic = null;
                    showBgMusicName();
                    info.mBgMusicUrl = null;
                }
            }
            TtsMediaItem track;
            // Offline speakers and unsupported cloud voice synthesize on the device with the
            // segments, the cursor segment passed to setEnd and the playable count passed to
            // setStart.
            if (isLocalEngine(info) || uvoiceUnsupported) {
                IflytekTrack item = new IflytekTrack(
                        null, activity,
                        info.mBgMusicUrl,
                        StoragePaths.getInstance().getBgMusicRelativePath(),
                        bgMusic != null ?
                                bgMusic.getFileName() : null,
                        info.speaking_text,
                        info.speaker_mscname,
                        info.speaking_rate,
                        info.engineType,
                        info.ttsResPath,
                        info.speaking_volumn,
                        info.default_pitch);
                track = item;
                item.setSegments(segments);

                item.setEnd(getCurrentSegmentIndex());
                item.setStart(playedSegments);
            } else {
                // Cloud speakers stream from the server chosen for the speaker, with a
                // SynthesisPlayer providing each segment from the synthesis info, playable count
                // and start index.
                NetTrack netTrack = new NetTrack(url, activity,
                        info.mBgMusicUrl,
                        StoragePaths.getInstance().getBgMusicRelativePath(),
                        bgMusic != null ? bgMusic
                                .getFileName() : null);
                track = netTrack;
                netTrack.setSegments(segments);

                SynthesisPlayer synthesizedAudioGetter = new SynthesisPlayer(
                        activity);
                synthesizedAudioGetter.setSynthInfo(info);
                synthesizedAudioGetter.setMaxItems(playedSegments);
                synthesizedAudioGetter.setIndex(getCurrentSegmentIndex());
                netTrack.setKeyProvider(synthesizedAudioGetter);
            }

            // Music trim points and volume are applied to either kind of track.
            if (bgMusic != null) {
                track.setRange(bgMusic.getBgMHeaderTime(), bgMusic.getBgMEndTime(),
                        bgMusic.getBgMVolume());
            }

            PlayerState state = service.getPlayState();
            MediaItem currentMediaItem = service.getCurrentItem();
            // Only when both the new track and the stored track match the service's current item
            // is the play tap treated as a pause or resume.
            if (track.isSameAs(currentMediaItem)
                    && this.musicPlayer != null
                    && this.musicPlayer.isSameAs(currentMediaItem)) {
                if (state == PlayerState.OPENING
                        || state == PlayerState.PREPARE
                        || state == PlayerState.PLAYING) {
                    service.pause();
                    return;
                }
                if (state == PlayerState.PAUSED) {
                    service.resume();
                    return;
                }
            }
            // Cloud tracks show the waiting indicator 200 ms later via message 15; onPlayerError
            // removes that message.
            if (!"local".equals(info.engineType)) {
                view.sendEmptyMessage(15, 200L);
            }
            musicPlayer = track;
            // Watermarked speakers are played only when a config with the watermark URL and volume
            // is cached; without it no play call is made.
            if (speaker.watermark) {
                AppBaseConfigResult appBaseConfigResult = AppCache.getAppBaseConfig();
                if (appBaseConfigResult != null) {
                    service.playWithWatermark(musicPlayer, appBaseConfigResult.wmurl,
                            appBaseConfigResult.wmvolume);
                }

            } else {
                service.play(musicPlayer);
            }
        }
    }

    /**
     * Validate user input
     * @param isAuto boolean
     * @return boolean
     */
    private boolean validateInput(boolean isAuto) {
        // isAuto true is the lenient preview mode, false the confirm mode. Both write filtered
        // text back, require a speaker and, for scenes with a positive maximum, reject longer
        // text: a maximum of 50 and 60 characters shows a toast and returns false.
        String text = view.getText();
        // 过滤非法字符
        String filterChar = StringFilter.removeInvalidChars(text);
        if (!text.equals(filterChar)) {
            view.setText(filterChar);
        }
        String convertText = stripTimeTags(filterChar);
        // Confirming rejects any text that is blank once time tags are removed.
        if (!isAuto) {
            if (StringUtils.isBlank(convertText)) {
                ToastUtils.showShortToast(activity, "请输入文本");
                return false;
            }
        } else {
            // In preview mode the cursor moves to the end; a non-zero end means the editor holds
            // only tags or spaces and is rejected, while a truly empty editor passes so the hint
            // can play.
            if (StringUtils.isBlank(convertText)) {
                view.setSelection(view.getTextLength());
                if (view.getSelectionEnd() != 0) {
                    ToastUtils.showShortToast(activity, "请输入文本");
                    return false;
                }
            }
            // Moving the cursor to 0 after the tip makes the next isOverMaxLength return false.
            if (isOverMaxLength(filterChar)) {
                showMaxLengthTips();
                view.setSelection(0);
                return false;
            }
        }

        if (speaker == null) {
            ToastUtils.showShortToast(activity,
                    activity.getResources().getString(R.string.anchor_error));
            return false;
        } else if (scene != null) {
            if (!TextUtils.isEmpty(convertText) && scene.getMaxText() > 0) {
                if (convertText.length() > scene.getMaxText()) {
                    ToastUtils.showShortToast(activity,
                            String.format("“%s”作品文字不能超过%s个", scene.getSceneName(),
                                    scene.getMaxText()));
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Build new SynthInfo from current state
     * @param isInit boolean
     * @return SynthInfo
     */
    private SynthInfo buildSynthInfo(boolean isInit) {
        // isInit true substitutes the hint text for a blank editor, for previews; false keeps the
        // editor text exactly, for the final work.
        String text = view.getText();
        if (isInit && StringUtils.isBlank(text)) {
            text = defaultText;
        }
        String filterChar = StringFilter.removeInvalidChars(text);

        SynthInfo tempSynthInfo = new SynthInfo();
        tempSynthInfo.speaker_no = speaker != null ? speaker.speaker_no : null;
        tempSynthInfo.bgmusic_no = bgMusic != null ? bgMusic.getMusicId() : null;
        // Pause tags are converted before the text is used both for synthesis and for the cache
        // key.
        tempSynthInfo.speaking_text = LrcTextHelper.convertPauseTags(filterChar);
        tempSynthInfo.speaking_rate = String.valueOf(speechRate);
        tempSynthInfo.speaker_name = speaker != null ? speaker.speaker_name : null;
        tempSynthInfo.speaker_img_url = speaker != null ? speaker.img_url : null;

        tempSynthInfo.bgmusic_name = bgMusic != null ? bgMusic.music_name : null;
        tempSynthInfo.mBgMHeaderTime = bgMusic != null ? bgMusic.getBgMHeaderTime() : 0;
        tempSynthInfo.mBgMEndTime = bgMusic != null ? bgMusic.getBgMEndTime() : 0;
        tempSynthInfo.mBgMVolume = bgMusic != null ? bgMusic.getBgMVolume() : 0;

        tempSynthInfo.mBgMusicUrl = bgMusic != null ? bgMusic.audio_url : null;
        tempSynthInfo.cacheFilePath = buildCacheKey(
                tempSynthInfo.speaking_text,
                tempSynthInfo.speaker_no,
                tempSynthInfo.speaking_rate);

        // Without a speaker the voice defaults to xiaoyan, volume 20 and pitch 50.
        tempSynthInfo.speaker_mscname = speaker != null ? speaker.speaker_code : "xiaoyan";
        tempSynthInfo.speaking_volumn = speaker != null ? speaker.default_volume : "20";
        tempSynthInfo.default_pitch = speaker != null ? speaker.default_pitch : 50;
        // using_mode 1 selects the on-device engine, anything else the cloud; isLocalEngine reads
        // this value.
        if (speaker != null && 1 == speaker.using_mode) {
            tempSynthInfo.engineType = "local";
        } else {
            tempSynthInfo.engineType = "cloud";
        }
        // Resource path for the on-device engine is built even for cloud speakers.
        tempSynthInfo.ttsResPath = buildResourcePath(tempSynthInfo.speaker_mscname);
        tempSynthInfo.mSynthType = lengthStatus;

        tempSynthInfo.mSampleId = sampleId;
        tempSynthInfo.mSampleName = sampleName;

        if (speaker != null && speaker.labels != null && !speaker.labels.isEmpty()) {
            tempSynthInfo.mSpeakerLabel = speaker.labels.get(0);
        }

        tempSynthInfo.mFromType = fromType;

        return tempSynthInfo;
    }

    /**
     * Strip time tags from text
     * @param text String
     * @return String
     */
    public static String stripTimeTags(String text) {
        // Removes tags such as [0.5秒] or [2秒]: 你好[0.5秒]世界 becomes 你好世界.
        return LrcTextHelper.removeMatches(text, "\\[(\\d+\\.*\\d*)秒\\]");
    }

    /**
     * Highlight segment at specified index
     * @param count int
     */
    private void highlightSegment(int count) {
        // While this screen's track is opening or preparing, highlighting waits; states of other
        // items do not block it.
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null && musicPlayer != null && musicPlayer.isSameAs(service.getCurrentItem())) {
            PlayerState state = service.getPlayState();
            if (state != PlayerState.PAUSED &&
                    state != PlayerState.PLAYING) {
                return;
            }
        }
        // Indexes outside the playable segments are ignored.
        if (segments == null || count < 0 || count >= getTotalSegments()) {
            return;
        }
        if (!progressSuppressed) {
            // Progress is the share of segments passed: segment 3 of 12 gives 25.
            int percent = count * 100 / getTotalSegments();
            view.setSeekProgress(percent);
        }
        Segment segment = segments.get(count);
        String text = view.getText();
        if (StringUtils.isNotBlank(text) && StringUtils.isNotBlank(segment.content)) {
            // The span starts at the summed content lengths of the earlier segments, so segment
            // contents must line up with the editor text.
            int start = 0;
            for (int i = 0, size = count; i < size; ++i) {
                start += segments.get(i).content.length();
            }

            int end = start + segment.content.length();
            // When the span would run past the current text, the text has changed under playback
            // and the track is stopped.
            if (end <= view.getText().length()) {
                SpannableString spanString = new SpannableString(text);
                spanString.setSpan(
                        new ForegroundColorSpan(activity.getResources()
                                .getColor(R.color.highlight_client_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setStyledText(spanString, end, count);
            } else {
                stopPlaybackAll();
            }
        }
    }

    /**
     * Handle server configuration result
     * @param response HttpResponse2
     * @param code int
     */
    private void onServerConfigResult(HttpResponse2 response, int code) {
        // Released first so a new config request can start from the handlers below.
        cancelServerConfigRequest();

        if (code == 1) {
            hideWaiting();
            ToastUtils.showShortToast(activity,
                    activity.getResources().getString(R.string.network_exception_retry_later));
        } else if (code == 2) {
            hideWaiting();
            ToastUtils.showShortToast(activity,
                    activity.getResources().getString(R.string.network_timeout));
        } else {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
            // A good config is cached for later screens and kept here, then the voice-name check
            // from prepareSynthesis is repeated before segmentation.
            if (result.requestSuccess()) {
                AppCache.saveSynthServer(result);
                synthServerConfig = result;

                boolean unsupport = uvoiceUnsupported;
                if (unsupport || isLocalEngine(pendingSynthInfo)) {
                    if (StringUtils.isBlank(pendingSynthInfo.speaker_mscname)) {
                        loadSpeakerDetail(false);
                        return;
                    }
                }
                synthesizeText();
            } else {
                hideWaiting();
                ToastUtils.showShortToast(activity, result.getMessage());
            }
        }
    }


    /**
     * Set progress value
     * @param value int
     */
    private void setProgress(int value) {
        view.setSeekProgress(value);
    }

    /**
     * Handle speaker price result
     * @param response HttpResponse2
     * @param code int
     */
    private void onPriceResult(HttpResponse2 response, int code) {
        // Only a first entry whose speaker_id matches the current speaker is cached and shown, so
        // a late answer for an earlier speaker is discarded.
        cancelPriceRequest();
        if (code == 0) {
            Speaker_price_listResult result = (Speaker_price_listResult) response;
            if (result.requestSuccess() && result.size() > 0) {
                SpeakerPrice price = result.speakerPrices.get(0);
                if (price != null && price.speaker_id != null && price.speaker_id.equals(speaker.speaker_no)) {
                    speakerPrices.put(speaker.speaker_no, result);
                    showPrice(result);
                }
            }
        }
    }

    /**
     * Insert text content
     * @param content String
     */
    private void setTextContent(String content) {
        // Used for text templates and pause marks.
        view.insertText(content);
    }


    /**
     * Open create work activity with synth info
     * @param needAudit boolean
     */
    private void openCreateWork(boolean needAudit) {
        // Stops preview, names the work from its text and opens the mixing screen as request 15.
        stopPlaybackAll();
        if (synthInfo != null) {
            synthInfo.defaultWorkName = getWorkNameFromText();
        }
        // Edited text invalidates advanced params in both the presenter and the draft.
        if (!originalText.equals(view.getText())) { // 文本有修改，重置合成参数
            advancedParams = null;
            if (draft != null) {
                draft.advanced_params = "";
            }
        }
        // The price for the current speaker comes from the cache and may be null.
        Intent intent = AudioMixPresenter.newSetupIntent(
                activity, sampleTag, bgMusic, category,
                synthInfo, speaker,
                speakerPrices.get(speaker.speaker_no),
                advancedParams, scene, draft);
        view.launchForResult(intent, 15, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    /**
     * Show VIP dialog widget
     * @param count int
     */
    private void showDialogWidget(int count) {
        // The count from the free-works query is passed to the dialog; its button runs
        // vipClickListener.
        VipDialog dialog = new VipDialog(
                activity, null, vipClickListener, count);
        dialog.show();
    }

    /**
     * Update word count display
     * @param text String
     */
    private void updateWordCount(String text) {
        // Counts characters without time tags: 你好[1秒] counts as 2.
        String convertText = stripTimeTags(text);
        int total = convertText == null ? 0 : convertText.length();
        String formattedStr = "字数%1$s";
        view.setCounterText(String.format(formattedStr, String.valueOf(total)));

        // Above maxLength the synthesis is marked with status 2.
        if (total > maxLength) {
            lengthStatus = 2;
        } else {
            lengthStatus = 1;
        }
    }

    /**
     * Load speaker details
     * @param isAuto boolean
     */
    private void loadSpeakerDetail(boolean isAuto) {
        // The mode is stored before sending so onSpeakerQueried knows how to treat the answer;
        // without a speaker nothing is sent.
        this.speakerFromUser = isAuto;
        if (speaker != null) {
            cancelSpeakerRequest();
            speakerRequest = requestHelper
                    .createSpeakerQueryRequest(speakerCallback, speaker.speaker_no);
        }
    }

    /**
     * Load scene details
     * @param sceneNo int
     */
    private void loadSceneDetail(int sceneNo) {
        cancelSceneRequest();
        sceneRequest = requestHelper.createSceneQueryRequest(sceneCallback, sceneNo);
    }

    /**
     * Save the draft to the server
     * @param isExit boolean
     */
    private void saveDraftAndNavigate(boolean isExit) {
        // Draft numbers go to the server as integers, with -1 for none, so they must be numeric
        // when not empty.
        fillDraft();
        saveDraft(isExit, draft.drafts_id, draft.work_name, draft.works_text,
                draft.speaker_no != null && !draft.speaker_no.isEmpty() ? Integer.parseInt(draft.speaker_no) : -1,
                draft.bgmusic_no != null && !draft.bgmusic_no.isEmpty() ? Integer.parseInt(draft.bgmusic_no) : -1,
                draft.scene_no);
    }

    /**
     * Check if text before the cursor exceeds maximum length
     * @param content String
     * @return boolean
     */
    private boolean isOverMaxLength(String content) {
        // Measures only the text before the cursor, time tags removed, since preview starts at the
        // cursor segment. With limit 100 and 300 characters, a cursor at 150 gives 150 and true.
        int selectionStart = view.getSelectionStart();
        // A cursor at the end counts as 0, because getCurrentSegmentIndex plays from the start
        // there.
        if (selectionStart == content.length()) {
            selectionStart = 0;
        }
        int convertLength = selectionStart > 0
                ? stripTimeTags(content.substring(0, selectionStart)).length()
                : selectionStart;
        AppBaseConfigResult appBaseConfigResult = AppCache.getAppBaseConfig();
        maxSynthLength = appBaseConfigResult != null
                ? appBaseConfigResult.temp_worsk_synth_max_len
                : 20000;
        return convertLength > maxSynthLength;
    }

    /**
     * Build TTS resource path
     * @param speakerCode String
     * @return String
     */
    private String buildResourcePath(String speakerCode) {
        // Two asset paths joined with a semicolon: the common resource and the one for this voice
        // code.
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append(ResourceUtil.generateResourcePath(activity,
                ResourceUtil.RESOURCE_TYPE.assets,
                "tts_res/tts/common.jet"));
        tempBuffer.append(";");
        tempBuffer.append(ResourceUtil.generateResourcePath(activity,
                ResourceUtil.RESOURCE_TYPE.assets,
                "tts_res/tts/" + speakerCode + ".jet"));
        return tempBuffer.toString();
    }

    /**
     * Get server URL for speaker
     * @param speaker_no String
     * @return String
     */
    private String getServerUrl(String speaker_no) {
        // Uses the server the config assigns to this speaker, with the string resource as
        // fallback.
        String serverUrl = null;
        if (StringUtils.isNotBlank(speaker_no)) {
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                synthServerConfig = AppCache.getSynthServer();
            }
            if (synthServerConfig != null && synthServerConfig.size() > 0) {
                serverUrl = synthServerConfig.getServer(speaker_no);
            }
        }
        if (StringUtils.isBlank(serverUrl)) {
            serverUrl = activity.getString(R.string.default_synth_serverurl);
        }
        return serverUrl;
    }

    /**
     * Request synth server config
     * @param cacheText String
     */
    private void requestSynthServerConfig(String cacheText) {
        // Any earlier config request is replaced; the waiting indicator covers the round trip.
        cancelServerConfigRequest();
        serverConfigRequest = requestHelper
                .createSynthServerRequest(serverConfigCallback, cacheText);
        showWaiting();
    }

    /**
     * Request text segmentation
     * @param text String
     */
    private void segmentText(String text) {
        cancelSegmentRequest();
        segmentRequest = requestHelper.createTextSegmentRequest(segmentCallback, text);
    }

    /**
     * Delete draft and finish activity
     * @param drafts_id String
     */
    private void deleteDraftAndFinish(String drafts_id) {
        // Deletes one server draft behind a loading dialog with tag 0; deleteDraftCallback then
        // closes the screen.
        cancelDeleteRequest();
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList(drafts_id));
        deleteDraftRequest = requestHelper.createDraftsDeleteRequest(deleteDraftCallback,
                ids);
        view.showLoading(-1, true, 0);
    }

    /**
     * Send event enter analytics
     * @param event String
     */
    private void onEventEnter(String event) {
        // Maps the source code to a readable label for analytics; unknown codes send an empty
        // label.
        String fromType = "";
        switch (this.fromType) {
            case 0:
                fromType = "首页";
                break;
            case 1:
                fromType = "模板";
                break;
            case 2:
                fromType = "虚拟主播";
                break;
            case 3:
                fromType = "作品";
                break;
            default:
                break;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("fromtype", fromType);
        SunflowerHelper.onEvent(activity, event, map);
    }

    /**
     * Clear the static cache
     */
    public static void clearCache() {
        // Static, so it affects every instance.
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Show slow network tips while buffering
     */
    private void showNetSlowTips() {
        if (slowNetTipEnabled) {
            tipCount++;
            // First two tips are toasts, the third a dialog; after that tips stop until a new
            // presenter starts counting.
            if (tipCount < 3) {
                ToastUtils.showShortToast(activity,
                        activity.getResources().getString(R.string.netslow_pleasewait));
            } else if (tipCount == 3) {
                final MessageDialog dialog = new MessageDialog(activity, "",
                        activity.getResources().getString(R.string.not_affect_work_result),
                        activity.getResources().getString(R.string.know_that), "", false);
                dialog.setListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.showSingleButton();
                dialog.show();
            }
        }
    }

    /**
     * Shows the VIP dialog with the free count only for a successful answer while the captured
     * speaker is still VIP; any other answer shows the network-interrupt dialog.
     */
    private class FreeWorksCallback extends BaseHttpCallback {
        FreeWorksCallback(Speaker speaker) {
            super(speaker);
        }

        @Override
        public void onResponse(HttpResponse2 response,
                int code) {
            view.hideLoading();
            FreeWorksQueryResult result = (FreeWorksQueryResult) response;
            if (code == 0 && result.requestSuccess()
                    && VipHelper.isSpeakerVip(
                        getSpeaker())) {
                showDialogWidget(result.count);
            } else {
                showNetworkInterrupt();
            }
        }
    }

    /**
     * Answers a server draft save. With isExit the local cache is updated and the screen closes
     * whatever the outcome; without it the flow continues into onTitleCheck.
     */
    private class SaveDraftCallback implements HttpCallback {
        boolean isExit = false;

        public SaveDraftCallback(boolean isExit) {
            this.isExit = isExit;
        }

        @Override
        public void onResponse(HttpResponse2 response, int code) {
            cancelSaveRequest();
            // A timeout while not exiting still reaches the result branch below.
            if (1 == code || (2 == code && isExit)) {
                view.showToast("网络中断,保存失败");
            } else {
                User_drafts_saveResult result = (User_drafts_saveResult) response;
                if (result.requestSuccess()) {
                    if (isExit) {
                        view.showToast("保存成功");
                    }
                    // The server id is copied into the draft before the local save so both stores
                    // share it.
                    draft.drafts_id = result.drafts_id;
                    executor.execute(saveDraftTask);
                } else if (isExit) {
                    view.showToast("网络中断,保存失败");
                }
            }
            if (isExit) {
                SynthInfo synthInfo = new SynthInfo();
                synthInfo.speaking_text = view.getText();
                Draft draft = new Draft(speaker, bgMusic, synthInfo, speechRate);
                AppCache.saveDraft(draft);

                activity.setResult(-1, intent);
                activity.finish();
            } else {
                onTitleCheck();
            }
        }
    }

    /**
     * Only non-VIP users choosing a VIP speaker go on to the free-works query; everyone else just
     * has the loading hidden.
     */
    private class VipCheckCallback extends BaseHttpCallback {
        VipCheckCallback(Speaker speaker) {
            super(speaker);
        }

        @Override
        public void onResponse(HttpResponse2 response, int code) {
            UserVipInfoRequestResult result = (UserVipInfoRequestResult) response;
            if (code == 0) {
                if (!VipHelper.isVipUser(result) && VipHelper.isSpeakerVip(getSpeaker())) {
                    requestFreeWorks(getSpeaker());
                } else {
                    view.hideLoading();
                }
            } else {
                view.hideLoading();
                showNetworkInterrupt();
            }
        }
    }

    /**
     * Broadcast receiver for player state changes
     */
    private static class PlayerStateReceiver extends BroadcastReceiver {
        /**
         * Soft reference, so the registered receiver does not keep the presenter alive.
         */
        private SoftReference<CreateWorkPresenter> presenter;

        public PlayerStateReceiver(CreateWorkPresenter presenter) {
            this.presenter = new SoftReference<>(presenter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CreateWorkPresenter instance = presenter.get();
            if (instance != null) {
                String action = intent.getAction();
                PlayerService service = PlayerServiceAccess.getPlayerService();
                if (action == null || service == null) {
                    return;
                }

                MediaItem mediaItem = service.getCurrentItem();
                // Completion of this screen's own track is handled first.
                if (mediaItem == instance.musicPlayer &&
                        "com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    instance.onPlayerStopped();
                    instance.onPlaybackComplete();
                    return;
                }

                // Broadcasts about any other item mean this screen's track is no longer playing,
                // so it is shown as stopped.
                if (instance.musicPlayer == null
                        || mediaItem == null
                        || mediaItem != instance.musicPlayer) {
                    instance.onPlayerStopped();
                    return;
                }

                if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    String stateStr = intent
                            .getStringExtra("playstate");
                    // The playstate extra names a PlayerState constant.
                    PlayerState playerState = Enum.valueOf(PlayerState.class, stateStr);
                    if (playerState == null) {
                        instance.onPlayerStopped();
                    } else {
                        switch (playerState) {
                            case PAUSED:
                                instance.onPlayerPaused();
                                break;
                            case OPENING:
                                instance.onPlayerOpening();
                                break;
                            case PLAYING:
                                instance.onPlayerPlaying();
                                break;
                            default:
                                break;
                        }
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
                    // Buffering counts toward slow-network tips and shows the waiting indicator.
                    instance.showNetSlowTips();
                    instance.showWaiting();
                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    instance.onPlayerStopped();
                    instance.onPlaybackComplete();
                } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
                    instance.onForceComplete();
                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    instance.onPlayerError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)
                        || "com.iflytek.woting.phone".equals(action)) {
                    // nothing to do
                } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                    // Replaces the stream file with its finished temp file and forgets both paths.
                    if (instance.streamFilePath != null &&
                            instance.streamTempPath != null) {
                        File wavFile = new File(instance.streamFilePath);
                        if (wavFile.exists()) {
                            wavFile.delete();
                        }
                        File tempFile = new File(instance.streamTempPath);
                        if (tempFile.exists()) {
                            tempFile.renameTo(wavFile);
                        }
                        instance.streamFilePath = null;
                        instance.streamTempPath = null;
                    }
                } else if ("com.iflytek.somusicbeta.streamdata_playingindex".equals(action)) {
                    // Pending highlight messages are removed and the newest index sent after 500
                    // ms, so rapid index broadcasts highlight only the last.
                    long playingIndex = intent.getIntExtra(
                            "playing_index", 0);
                    instance.view.removeMessages(13);
                    instance.view.scheduleMessage(13, (int) playingIndex, 500L);
                }
            }
        }
    }

    /**
     * Playable segments when truncation has computed them, otherwise all segments, or 0 when none
     * are parsed.
     */
    private int getTotalSegments() {
        return playedSegments > 0 ? playedSegments
                : (segments != null ? segments.size() : 0);
    }

    /**
     * Get text length (excluding time markers)
     * @param text String
     * @return int
     */
    @Override
    public int getTextLength(String text) {
        // Length filter callback; counts characters without time tags, as updateWordCount does.
        String convertText = stripTimeTags(text);
        return convertText == null ? 0 : convertText.length();
    }

    @Override
    public void onCreate() {
        // Start time feeds the duration reported by showSynthDialog.
        startTime = System.currentTimeMillis();
        SunflowerHelper.onEvent(activity, "005000_21");
    }

    /**
     * Called when synthesis fails
     * @param code int
     */
    @Override
    public void onError(final int code) {
        // SynthTask may call from another thread, so the message and dialog are handled on the UI
        // thread; code 1 shows the music error, code 3 the network error, anything else the
        // synthesis error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 1) {
                    view.showToast(activity.getString(R.string.bgmusic_error));
                } else if (code == 3) {
                    view.showToast(activity.getString(R.string.network_exception_retry_later));
                } else {
                    view.showToast(activity.getString(R.string.works_synth_error));
                }
                dismissSynthDialog();
            }
        });
    }

    /**
     * Handle activity result from child activities
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from music (11), anchor (10) and template (14) selection; each clears advanced
        // params, because they depend on the old selection.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11
                    && data != null) {
                BgMusic bgm = (BgMusic) data
                        .getSerializableExtra("bgmusic");
                category = (Tag) data.getSerializableExtra("category");
                if (bgm != null) {
                    // Only a different music id resynthesizes, and only when a speaker is set.
                    if (bgMusic == null ||
                            !bgm.music_id.equals(bgMusic.music_id)) {
                        bgMusic = bgm;

                        if (speaker == null) {
                            ToastUtils.showShortToast(activity,
                                    activity.getResources()
                                            .getString(R.string.anchor_error));
                        } else {
                            resetSynthResult();
                        }
                    }
                }
                // Assigned again outside the check, so a result without music clears the
                // selection.
                bgMusic = bgm;
                showBgMusicName();
                if (draft != null) {
                    draft.advanced_params = "";
                }
                advancedParams = null;
            } else if (requestCode == 10
                    && data != null) {
                Speaker sp = (Speaker) data
                        .getSerializableExtra("speaker");
                anchorTag = (Tag) data.getSerializableExtra("tag");
                if (sp != null) {

                    // A changed speaker resynthesizes before the rate is reset below.
                    if (speaker == null ||
                            !sp.speaker_no.equals(speaker.speaker_no)) {
                        speaker = sp;
                        resetSynthResult();
                    }
                    speaker = sp;

                    // Resetting to Integer.MIN_VALUE makes showSpeaker load the rate stored for
                    // the new speaker.
                    speechRate = Integer.MIN_VALUE;

                    showSpeaker();
                    // A price carried back from the selector fills the cache before showPriceInfo
                    // reads it.
                    Speaker_price_listResult price = (Speaker_price_listResult) data
                            .getSerializableExtra("price");
                    if (price != null && price.size() > 0) {
                        speakerPrices.put(speaker.speaker_no, price);
                    }
                    showPriceInfo();

                    if (UserManager.getInstance().isLoggedIn()) {
                        checkVipStatus(sp);
                    }
                }
                if (draft != null) {
                    draft.advanced_params = "";
                }
                advancedParams = null;
            } else if (requestCode == 14
                    && data != null) {
                TextTemplate textModel = (TextTemplate) data
                        .getSerializableExtra("key_textsample_select");
                if (textModel != null) {
                    setTextContent(textModel.text);
                    // Message 21 opens the soft keyboard 100 ms after the template text is
                    // inserted.
                    view.sendEmptyMessage(21, 100L);
                }
                if (draft != null) {
                    draft.advanced_params = "";
                }
                advancedParams = null;
            }
        }
    }

    /**
     * Handle key event
     * @param keyCode int
     * @param event KeyEvent
     */
    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Only the key-down half of the back key is handled, so one press runs once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
        }
    }

    /**
     * Handle progress change
     * @param value int
     * @param fromUser boolean
     */
    @Override
    public void onSeekChanged(int value, boolean fromUser) {
        // User drags map the percentage to a segment: 50 percent of 12 segments gives index 6; a
        // highlight runs only when the index changes.
        progressPercent = value;
        if (fromUser) {
            int index = getTotalSegments() * progressPercent / 100;
            if (highlightIndex != index) {
                highlightSegment(index);
                highlightIndex = index;
            }
        }
    }

    /**
     * Show ring time tips dialog
     * @param duration long
     * @param scene Scene
     */
    public void showRingTimeTips(long duration, Scene scene) {
        // Shows the measured duration against the scene's maximum time; its button does nothing.
        TimeTooLongDialog timeTooLongDialog = new TimeTooLongDialog(activity, duration,
                scene.getMaxTime(), emptyClickListener);
        timeTooLongDialog.show();
    }

    /**
     * Called when a dialog is cancelled
     * @param dialogInterface DialogInterface
     */
    @Override
    public void onDialogCancelled(DialogInterface dialogInterface) {
        // Tag 10 is the audit loading dialog from onTitleCheck; cancelling it cancels the audit.
        int dialogId = ((LoadingDialog) dialogInterface).getTag();
        switch (dialogId) {
            case 10:
                if (textAudit != null) {
                    textAudit.cancelRequest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when a new intent is received
     * @param intent Intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // A new intent replaces music, advanced params and draft; music changes are copied into
        // synthInfo so isAudioReady sees the right files.
        if (intent != null) {
            bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
            if (bgMusic != null) {
                if (synthInfo != null) {
                    synthInfo.bgmusic_name = bgMusic.music_name;
                    synthInfo.bgmusic_no = bgMusic.music_id;
                    synthInfo.mBgMMp3Path = bgMusic.getFilePath();
                    synthInfo.mBgMPcmPath = bgMusic.mPcmPath;
                    synthInfo.mBgMHeaderTime = bgMusic.getBgMHeaderTime();
                    synthInfo.mBgMEndTime = bgMusic.getBgMEndTime();
                    synthInfo.mBgMVolume = bgMusic.getBgMVolume();
                    synthInfo.mBgMusicUrl = bgMusic.audio_url;
                }
                view.setBgMusicName(bgMusic.music_name);
            } else {
                view.setBgMusicName(activity.getString(R.string.bgmusic_default_name));
            }
            advancedParams = (AdvancedParams) intent
                    .getSerializableExtra("advanced_setup_params");
            // A draft in the new intent also resets originalText, so later edits are measured
            // against it.
            draft = (UserDrafts) intent.getSerializableExtra("draft");
            if (draft != null) {
                originalText = draft.works_text;
                draft.advanced_params = JSON.toJSONString(advancedParams);
            }
        }
    }

    /**
     * Called to restore state
     * @param savedInstanceState Bundle
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Sets the intent and database helper every later draft method needs, then loads state
        // from the intent.
        intent = activity.getIntent();

        draftDao = new DraftDao(activity);
        synthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
        speaker = (Speaker) intent.getSerializableExtra("anchor");
        // Intent objects are swapped for the full cached records where available.
        refreshSpeaker();
        bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
        refreshBgMusic();
        speechRate = intent.getIntExtra("rate", 50);
        sampleId = intent.getStringExtra("sampleid");
        sampleName = intent.getStringExtra("samplename");
        sampleTag = (Tag) intent.getSerializableExtra("tag");
        Speaker_price_listResult price = (Speaker_price_listResult) intent
                .getSerializableExtra("price");
        // Prices are cached only when a speaker exists to key them.
        if (price != null && price.size() > 0 && speaker != null) {
            speakerPrices.put(speaker.speaker_no, price);
        }

        fromType = intent.getIntExtra("fromtype", 0);

        // Deep-link speaker and text apply only when the intent gave neither.
        parseIntentSpeaker();

        // Speaker and text as first loaded, kept for comparison.
        initialSpeaker = speaker;
        if (synthInfo != null) {
            lastText = synthInfo.speaking_text;
        }
        scene = (Scene) activity.getIntent().getSerializableExtra(Scene.KEY);

        // An empty draft is the default; a logged-in user opening a saved draft loads it below.
        draft = new UserDrafts();
        boolean logged = UserManager.getInstance().isLoggedIn();
        if (logged && hasDraftExtra()) {
            draft = (UserDrafts) intent.getSerializableExtra("draft");

            originalDraft = new UserDrafts();
            // The local copy of a server draft wins; otherwise the passed draft gets the intent
            // rate, 50 when unknown.
            if (draftDao.getIdByDraftsId(draft.drafts_id) != -1) {
                draft = draftDao.findByDraftsId(draft.drafts_id);
            } else {
                draft.rate = speechRate == Integer.MIN_VALUE ? 50 : speechRate;
            }
            // Deep copy, so later edits to draft leave the comparison copy unchanged.
            originalDraft = (UserDrafts) ObjectCloner.deepCopy(draft);
            advancedParams = JSON.parseObject(draft.advanced_params,
                    AdvancedParams.class);
            view.setText(draft.works_text);
            speechRate = draft.rate;
            if (draft.speaker_url != null && !draft.speaker_url.isEmpty()
                    && draft.speaker_name != null && !draft.speaker_name.isEmpty()) {
                view.setAnchorImage(draft.speaker_url);
                view.setAnchorName(draft.speaker_name);
                if (speaker == null) {
                    speaker = new Speaker();
                }

                // Speaker rebuilt from the draft, with speaker_code set from draft.speaker_url;
                // refreshSpeaker then swaps in the cached record or fetches details silently.
                speaker.speaker_no = draft.speaker_no;
                speaker.speaker_code = draft.speaker_url;
                speaker.speaker_name = draft.speaker_name;
                refreshSpeaker();
            }
            if (draft.bgmusic_url != null && !draft.bgmusic_url.isEmpty()
                    && draft.bgmusic_name != null && !draft.bgmusic_name.isEmpty()) {
                view.setBgMusicName(draft.bgmusic_name);
                if (bgMusic == null) {
                    bgMusic = new BgMusic();
                }
                bgMusic.audio_url = draft.bgmusic_url;
                bgMusic.music_name = draft.bgmusic_name;
                bgMusic.music_id = draft.bgmusic_no;
                // An empty music id marks local music; a missing source file shows a toast,
                // otherwise the file is copied on a new thread to the music folder under the MD5
                // of its path.
                if (bgMusic.music_id.isEmpty()) {
                    bgMusic.mType = 1;
                    if (!FileHelper.exists(bgMusic.audio_url)) {
                        ToastUtils.showShortToast(activity, "该本地音乐不存在");
                    } else {
                        bgMusic.mFilePath = StoragePaths.getInstance().getBgMusicDir() +
                                Md5Utils.md5(bgMusic.audio_url) + ".mp3";
                        if (!FileHelper.exists(bgMusic.getFilePath())) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileHelper.copy(new File(bgMusic.audio_url),
                                            new File(bgMusic.mFilePath));
                                }
                            }).start();
                        }
                    }
                }
                refreshBgMusic();
            }
            // A scene not in the cache becomes a placeholder from the draft; names containing 彩铃
            // are marked as ring scenes.
            scene = findSceneForDraft(draft);
            if (scene == null &&
                    draft.scene_name != null && !draft.scene_name.isEmpty()) {
                if (scene == null) {
                    scene = new Scene();
                }
                scene.setSceneNo(draft.scene_no);
                scene.setSceneName(draft.scene_name);
                if (draft.scene_name.contains("彩铃")) {
                    scene.setIsRing(1);
                }
            }
        } else {
            // Without a saved draft, the new draft is seeded from the intent selections so
            // fillDraft and comparisons start from them.
            if (speaker != null) {
                draft.speaker_name = speaker.speaker_name;
                draft.speaker_url = speaker.img_url;
                draft.speaker_no = speaker.speaker_no;
            }
            if (bgMusic != null) {
                draft.bgmusic_name = bgMusic.music_name;
                draft.bgmusic_url = bgMusic.audio_url;
                draft.bgmusic_no = bgMusic.music_id;
                draft.bgmusic_local_location = bgMusic.getFilePath();
            }
            if (scene != null) {
                draft.scene_no = scene.getSceneNo();
                draft.scene_url = scene.getIcon();
                draft.scene_name = scene.getSceneName();
            }
        }
        // Views, receiver and analytics start only after all state above is loaded.
        checkVipStatus(speaker);
        initViews();
        registerPlayerReceiver();
        reportSource();
        view.initControls(requestHelper.isAudioCreateTipShown(), 100);
    }

    /**
     * Handle messages from handler
     * @param msg Message
     */
    @Override
    public void onMessage(Message msg) {
        // Handler messages keep work on the UI thread: 13 highlights a segment, 16 restarts
        // preview preparation, 17 resets progress, 18 re-enables slow-network tips and 20 plays
        // once segments are ready.
        switch (msg.what) {
            case 10:
                int progress = msg.arg1;
                setProgress(progress);
                break;
            case 11:
                view.setSeekProgress(0);
                break;
            case 12:
                showSpeaker();
                showPriceInfo();
                break;
            case 13:
                highlightSegment((Integer) msg.obj);
                break;
            case 15:
                showWaiting();
                break;
            case 16:
                prepareSynthesis();
                break;
            case 17:
                view.setSeekProgress(0);
                break;
            case 18:
                slowNetTipEnabled = true;
                break;
            case 19:
                showSynthProgress();
                break;
            case 20:
                playSynthesized(pendingSynthInfo);
                break;
            case 21:
                view.showSoftInput();
                break;
            default:
                break;
        }
    }

    /**
     * Called when a pause mark button is clicked
     * @param mark String
     * @param millis String
     */
    @Override
    public void onPauseMarkClick(String mark, String millis) {
        // Pause marks are inserted like text; the millisecond value is logged when present.
        setTextContent(mark);
        if (millis != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("pa_val", millis);
            SunflowerHelper.onEvent(activity, "005008_01",
                    param);
        }
    }

    /**
     * Called when audio is synthesized successfully
     * @param mp3Path String
     * @param pcmPath String
     * @param bgmMp3Path String
     * @param bgmPcmPath String
     */
    @Override
    public void onSuccess(final String mp3Path, final String pcmPath, final String bgmMp3Path, final String bgmPcmPath) {
        // Runs on the UI thread because SynthTask may call from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSynthDialog();
                synthInfo.mTTSMp3Path = mp3Path;
                synthInfo.mTTSPcmPath = pcmPath;
                synthInfo.mBgMMp3Path = bgmMp3Path;
                synthInfo.mBgMPcmPath = bgmPcmPath;

                // Ring scenes reject audio longer than the scene maximum: a 48-second limit allows
                // 48000 ms.
                if (scene != null && scene.getIsRing() == 1) {
                    long time = PcmUtils.getDurationMs(new File(pcmPath).length());
                    if (time > scene.getMaxTime() * 1000) {
                        showRingTimeTips(time, scene);
                        // Deleting the PCM makes isAudioReady false, so the next confirm
                        // synthesizes again.
                        FileHelper.deleteFileQuietly(pcmPath);
                        return;
                    }
                }
                openCreateWork(true);
            }
        });
    }

    /**
     * Called when the edit menu is shown or hidden
     * @param editing boolean
     */
    @Override
    public void onEditModeChanged(boolean editing) {
        // Switches the menu height between edit and speech panels; entering edit mode stops
        // preview, and leaving it restores the scene title.
        int y = 0;
        if (editing) {
            y = activity.getResources().getDimensionPixelSize(R.dimen.create_editmenu_height);
            stopPlaybackAll();
        } else {
            y = activity.getResources().getDimensionPixelSize(R.dimen.create_ttsmenu_height);
            String sceneName = scene == null ? activity.getString(R.string.normal_scene)
                    : scene.getSceneName();
            view.setTitleText(sceneName);
        }
        // Message 10 is replaced and re-sent 10 ms later with the height as arg1; onMessage case
        // 10 passes arg1 to setProgress.
        view.removeMessages(10);
        view.sendMessage(10, y, 0, 10L);
    }

    /**
     * Check if using local engine
     * @param info SynthInfo
     * @return boolean
     */
    public boolean isLocalEngine(SynthInfo info) {
        // Only the exact value local counts; null is a cloud engine.
        return "local".equals(info.engineType);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Called on progress update
     * @param progress int
     */
    @Override
    public void onProgress(final int progress) {
        // Progress may come from another thread; it is dropped once the waiting dialog is gone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null) {
                    waitingDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Handle response from audit request
     * @param response HttpResponse2
     * @param code int
     */
    @Override
    public void onAuditResponse(HttpResponse2 response, int code) {
        // Network failure, timeout or a failed audit still synthesize; only a successful audit is
        // cached and passed to the helper, which may ask the user before synthesizing.
        view.hideLoading();
        if (code == 1) {
            retrySynthesis();
        } else if (code == 2) {
            retrySynthesis();
        } else {
            CommAduitTextResult result = (CommAduitTextResult) response;
            if (result.requestSuccess()) {
                auditResult = result;
                textAudit.handleAuditResult(
                        "", auditResult, new SensitiveWordAuditHelper.OnAuditResultListener() {
                            @Override
                            public void onAuditResult(boolean confirmingPartial) {
                                retrySynthesis();
                            }
                        });
            } else {
                retrySynthesis();
            }
        }
    }

    /**
     * Called when the edited text is confirmed
     * @param text String
     */
    @Override
    public void onTextConfirmed(String text) {
        if (StringUtils.isNotBlank(text)) {
            togglePreview();
        }
        SunflowerHelper.onEvent(activity, "005004_01");
    }

    /**
     * Called when activity/fragment is destroyed
     */
    @Override
    public void onDestroy() {
        // Unregisters, stops preview, cancels pending requests and deletes the works and audio
        // cache folders, so cached synthesis paths do not outlive the screen.
        unregisterPlayerReceiver();
        stopPlaybackAll();
        cancelSpeakerRequest();
        cancelPriceRequest();
        cancelSaveRequest();

        StoragePaths paths = StoragePaths.getInstance();
        paths.deleteRecursively(new File(paths.getWorksCacheDir(activity))); // 清除缓存
        paths.deleteRecursively(new File(paths.getAudioCacheDir()));
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onHelp() {
        openHelp();
    }

    @Override
    public void onConfirm() {
        // Stops preview, saves a local draft in the background for logged-in users, then runs the
        // audit and synthesis path.
        stopPlaybackAll();// 合成停止播放
        boolean logged = UserManager.getInstance().isLoggedIn();
        if (logged) {
            executor.execute(saveDraftTask);
        }
        onTitleCheck();
        SunflowerHelper.onEvent(activity, "005022_01");
    }

    @Override
    public void onPlay() {
        togglePreview();
    }

    @Override
    public void onAnchorSelect() {
        // Opens selection first, then stops playback.
        openAnchorSelect();
        showSynthProgress();
        stopPlaybackAll();
        SunflowerHelper.onEvent(activity, "005010_01");
    }

    @Override
    public void onSelectBgMusic() {
        // The selector is opened before playback stops.
        openBgMusicSelect();
        stopPlaybackAll();
        SunflowerHelper.onEvent(activity, "005011_01");
    }

    @Override
    public void onSpeedClick() {
        openRateDialog();
        SunflowerHelper.onEvent(activity, "005012_01");
    }

    @Override
    public void onCutClick() {
        // Both cut actions only stop preview and log.
        stopPlaybackAll();
        SunflowerHelper.onEvent(activity, "005013_01");
    }

    @Override
    public void onCutTextClick() {
        stopPlaybackAll();
        SunflowerHelper.onEvent(activity, "005007_01");
    }

    @Override
    public void onSampleTextClick() {
        // Both sample actions open the template selector and stop preview.
        openTextSample();
        stopPlaybackAll();
        SunflowerHelper.onEvent(activity, "005009_01");
    }

    @Override
    public void onSampleClick() {
        openTextSample();
        stopPlaybackAll();
        SunflowerHelper.onEvent(activity, "005006_01");
    }

    @Override
    public void onGuideClick() {
        // Marks the create help as shown.
        requestHelper.markCreateHelpShown();
    }

    @Override
    public void onNoteClosed() {
        // Sets the static flag for all instances.
        stopped = true;
    }

    /**
     * Called when the user starts dragging the progress
     */
    @Override
    public void onSeekStart() {
        // Holds the seek bar for the user and mutes slow-network tips during the drag.
        progressSuppressed = true;
        slowNetTipEnabled = false;
    }

    /**
     * Called when the user stops dragging the progress
     */
    @Override
    public void onSeekStop() {
        // Seeks by percentage only while this screen's track is playing or paused, then releases
        // the bar; message 18 re-enables tips after 2000 ms.
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null && musicPlayer != null && musicPlayer.isSameAs(service.getCurrentItem())) {
            PlayerState state = service.getPlayState();
            if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) {
                service.seekTo(progressPercent);
            }
        }
        progressSuppressed = false;
        view.sendEmptyMessage(18, 2000L);
    }

    protected void onPlayerPaused() {
        // Reads speaker.watermark, so a speaker must be set while a track plays.
        view.showPaused(!stopped && speaker.watermark);
    }

    protected void onPlayerStopped() {
        // The first stop after a preview started refreshes the editor and marks the preview as
        // needing synthesis again.
        view.showStopped(!needResynth, !stopped);
        if (!needResynth) {
            needResynth = true;
            resetEditor();
        }
    }

    protected void onPlayerPlaying() {
        view.showPlaying(!stopped && speaker.watermark);
    }

    protected void onPlayerError() {
        // Removing message 15 keeps the waiting indicator from appearing after the error.
        view.removeMessages(15);
        resetEditor();
        view.showPlaybackError();
    }

    protected void onPlayerOpening() {
        // Shows the loading state while the player opens the track.
        view.showPlayLoading();
    }
}
