/*
 * Runs text-to-speech preview for a chosen voice: selectSpeaker loads the synthesis settings from
 * the Intent, makes sure a synthesis-server table is available from the cache or the network, and
 * fetches speaker details when a local or offline voice lacks its engine code. Once ready, the
 * text is parsed into segments on a worker thread and message 20 brings control back to the
 * Handler, which runs startSynthesis. startSynthesis fills synthInfo from the speaker, limits the
 * segments to the configured length, and plays a local IflytekTrack or a server-backed NetTrack
 * through the shared PlayerService. Fields carry state between these asynchronous steps, so their
 * order matters.
 */
package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.musicplayer.IflytekTrack;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.NetTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.TtsMediaItem;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.LrcParser;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SynthesisPlayer;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.config.AppSynthServerConfigRequest;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.util.ArrayList;

/**
 * 选择发音人合成，作为选择合成的入口<br>
 * <p/>
 * <b>入参</b>
 * 1. synthinfo: SynthInfo <br>
 * 2. bgmusic: BgMusic
 */
public class VirtualAnchorSelectActivity extends BaseTitleActivity implements HttpCallback {
    /**
     * Last track handed to the player service; isPlaying, stopCurrentPlayback and the pause/resume
     * check compare it with the service's current item to tell this screen's playback from any
     * other.
     */
    private TtsMediaItem currentPlayer;

    private Speaker selectedSpeaker;

    private BgMusic bgMusic;
    private SynthInfo synthInfo;
    /**
     * True when the base config does not support UVoice; it forces the local track, a
     * speaker-detail lookup when the engine code is blank, and a speaking rate of 50.
     */
    private boolean offlineMode;

    private App_cfg_synth_serverResult serverConfig;
    /**
     * At most one request of each kind is outstanding, since a new one cancels the old; onResponse
     * matches replies to them by object identity.
     */
    private AppSynthServerConfigRequest serverRequest;
    private SpeakerQryRequest speakerRequest;

    /**
     * Set by computeSegmentCount when the text exceeds the length limit and later segments or
     * characters are dropped.
     */
    private boolean truncated;

    /**
     * Written by the worker thread in splitTextInBackground and read on the main thread after
     * message 20 arrives; computeSegmentCount may shorten a label in place.
     */
    private ArrayList<Segment> segments;
    /**
     * Number of leading segments to synthesize, as computed by computeSegmentCount.
     */
    private int splitIndex;

    private int maxSynthLength;


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        setLeftNavIcon(R.drawable.sel_cross_back);
        // Builds the title view from the "content", "tag" and Scene.KEY Intent extras.
        return new VirtualAnchorSelectViewEntity(this, getIntent().getStringExtra("content"), (Tag) getIntent().getSerializableExtra("tag"), (Scene) getIntent().getSerializableExtra(Scene.KEY));
    }

    @Override
    protected void onLeftNavClick() {
    }

    /**
     * Clearing selectedSpeaker means the next selectSpeaker call with the same speaker starts a
     * new synthesis instead of toggling playback.
     */
    public void release() {
        if (isPlaying()) {
            stopCurrentPlayback();
        }
        selectedSpeaker = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created on the UI thread in onCreate, so message 20 from the parsing
        // thread runs startSynthesis on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 20:
                        startSynthesis(synthInfo);
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops the shared service whatever item it is playing, not only this screen's track.
        PlayerServiceAccess.getPlayerService().stop();
        super.onDestroy();
    }


    @Override
    public void onResponse(HttpResponse2 httpResponse, int result) {
        // Replies are routed by comparing the request object with the stored fields; a reply from
        // a request that was cancelled or replaced matches neither and is dropped.
        BaseResult response = (BaseResult) httpResponse;
        if (response.getHttpRequest() == serverRequest) {
            onServerConfigLoaded(response, result);
            return;
        }

        if (response.getHttpRequest() == speakerRequest) {
            onSpeakerQueried((SpeakerQryResult) response, result);
        }
    }

    /**
     * The request field is cleared first so that a later requestSpeakerDetail starts fresh.
     */
    private void onSpeakerQueried(SpeakerQryResult response, int result) {
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }

        // 1：网络异常，2：超时
        if (result == 1) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.network_exception_retry_later));
        } else if (result == 2) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.network_timeout));
        } else if (response.requestSuccess() && response.speaker != null && StringUtils.isNotBlank(response.speaker.speaker_code)) {
            this.selectedSpeaker = response.speaker;
            // Setting speaker_mscname makes the blank-code test in ensureConfigThenLoad false, so
            // control moves on to text parsing instead of querying the speaker again.
            synthInfo.speaker_mscname = response.speaker.speaker_code;

            ensureConfigThenLoad();
        } else {
            ToastUtils.showShortToast(this, response.getMessage());
        }
    }

    private void onServerConfigLoaded(BaseResult response, int result) {
        if (serverRequest != null) {
            serverRequest.cancel();
            serverRequest = null;
        }

        // 1：网络异常，2：超时
        if (result == 1) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.network_exception_retry_later));
            return;
        } else if (result == 2) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.network_timeout));
            return;
        }

        // The cast relies on serverRequest producing App_cfg_synth_serverResult replies.
        App_cfg_synth_serverResult appCfgSynthServer = (App_cfg_synth_serverResult) response;
        if (appCfgSynthServer.requestSuccess()) {
            // Caching the table lets later selectSpeaker and resolveServerUrl calls skip the
            // network.
            AppCache.saveSynthServer(appCfgSynthServer);
            serverConfig = appCfgSynthServer;

            // Same branch as in selectSpeaker: a local or offline voice without an engine code
            // needs the speaker query first; otherwise the text is parsed.
            if ((offlineMode || isLocalEngine(synthInfo)) && StringUtils.isBlank(synthInfo.speaker_mscname)) {
                requestSpeakerDetail();
            } else {
                splitTextInBackground();
            }
        } else {
            ToastUtils.showShortToast(this, appCfgSynthServer.getMessage());
        }
    }

    public void selectSpeaker(Speaker speaker) {
        final PlayerService service = PlayerServiceAccess.getPlayerService();
        // Tapping the current speaker while the service is playing, preparing or paused only
        // toggles playback. isPlayingOrPaused checks the service state for any item, not just this
        // screen's track.
        if (selectedSpeaker == speaker && isPlayingOrPaused()) {
            service.togglePlayback();
            return;
        } else {
            selectedSpeaker = speaker;
            // Extras are re-read on each new selection, so edits made to synthInfo for an earlier
            // speaker are discarded.
            bgMusic = (BgMusic) getIntent().getSerializableExtra("bgmusic");
            synthInfo = (SynthInfo) getIntent().getSerializableExtra("synthinfo");

            AppBaseConfigResult appCfg = AppCache.getAppBaseConfig();
            offlineMode = !appCfg.supportUVoice();

            // Prefers the in-memory table, then the cache, and only asks the server when both are
            // empty. The reply resumes the flow in onServerConfigLoaded.
            if (serverConfig == null || serverConfig.size() <= 0) {
                serverConfig = AppCache.getSynthServer();
            }

            if (serverConfig == null || serverConfig.size() <= 0) {
                requestServerConfig(null);
            } else {
                if ((offlineMode || "local".equals(synthInfo.engineType)) && StringUtils.isBlank(synthInfo.speaker_mscname)) {
                    requestSpeakerDetail();
                } else {
                    splitTextInBackground();
                }
            }
        }
    }

    private void requestServerConfig(String speakerNo) {
        if (serverRequest != null) {
            serverRequest.cancel();
            serverRequest = null;
        }
        serverRequest = new AppSynthServerConfigRequest(this, speakerNo);
        serverRequest.send(this);
    }


    /**
     * Copies the speaker's fields into synthInfo. Using mode 1 picks the local engine, and the
     * resource path lists the shared common.jet asset followed by the speaker's own .jet file.
     */
    private void startSynthesis(final SynthInfo synthInfo) {
        this.synthInfo.speaker_no = selectedSpeaker.speaker_no;
        this.synthInfo.speaker_name = selectedSpeaker.speaker_name;
        this.synthInfo.speaker_img_url = selectedSpeaker.img_url;
        this.synthInfo.speaker_mscname = selectedSpeaker.speaker_code;

        if (1 == selectedSpeaker.using_mode) {
            this.synthInfo.engineType = "local";
        } else {
            this.synthInfo.engineType = "cloud";
        }

        this.synthInfo.ttsResPath = buildResourcePaths(selectedSpeaker.speaker_code);

        if (offlineMode || selectedSpeaker.isOfflineSpeaker()) {
            this.synthInfo.speaking_rate = String.valueOf(50);
        } else {
            this.synthInfo.speaking_rate = String.valueOf(0);
        }

        // If this screen's track is still active, it is stopped and synthesis retries after 100
        // ms. The retry goes through the same check, so it repeats until the service leaves the
        // opening, preparing and playing states.
        if (isPlaying()) {
            stopCurrentPlayback();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSynthesis(synthInfo);
                }
            }, 100);
            return;
        }

        // Resolved before the service null check; it is used only by the cloud NetTrack.
        String serverUrl = resolveServerUrl(synthInfo.speaker_no);

        final PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service == null) {
            return;
        }

        // Also truncates the segments in place when they exceed the server limit.
        splitIndex = computeSegmentCount();

        // Type 1 marks a local background track; if its file was deleted, both bgMusic and its URL
        // are cleared so the track is built without it.
        if (bgMusic != null && 1 == bgMusic.mType) {// 本地背景乐不存在，清空
            if (!FileHelper.fileExists(bgMusic.getFilePath())) {
                showToast("本地背景乐已被删除");
                bgMusic = null;
                synthInfo.mBgMusicUrl = null;
            }
        }

        TtsMediaItem player;
        if ("local".equals(this.synthInfo.engineType) || offlineMode) {
            player = new IflytekTrack(null, this, synthInfo.mBgMusicUrl, StoragePaths.getInstance().getBgMusicRelativePath(), bgMusic == null ? null : bgMusic.getFileName(), synthInfo.speaking_text, synthInfo.speaker_mscname, synthInfo.speaking_rate, synthInfo.engineType, synthInfo.ttsResPath, synthInfo.speaking_volumn, synthInfo.default_pitch);
            IflytekTrack localTtsTrack = ((IflytekTrack) player);
            localTtsTrack.setSegments(segments);
            // The local track gets the first segment with non-empty content as its end and the
            // segment count from computeSegmentCount as its start.
            localTtsTrack.setEnd(findCurrentSegmentIndex());
            localTtsTrack.setStart(splitIndex);
        } else {
            player = new NetTrack(serverUrl, this, synthInfo.mBgMusicUrl, StoragePaths.getInstance().getBgMusicRelativePath(), bgMusic == null ? null : bgMusic.getFileName());
            ((NetTrack) player).setSegments(segments);

            // For cloud synthesis, a SynthesisPlayer carries synthInfo, the segment count and the
            // first non-empty segment index to the NetTrack.
            SynthesisPlayer keyProvider = new SynthesisPlayer(this);
            keyProvider.setSynthInfo(synthInfo);
            keyProvider.setMaxItems(splitIndex);
            keyProvider.setIndex(findCurrentSegmentIndex());
            ((NetTrack) player).setKeyProvider(keyProvider);
        }

        if (bgMusic != null) {
            player.setRange(bgMusic.getBgMHeaderTime(), bgMusic.getBgMEndTime(), bgMusic.getBgMVolume());
        }


        PlayerState state = service.getPlayState();
        MediaItem item = service.getCurrentItem();
        // A track matching both the service's current item and currentPlayer is treated as a
        // repeat tap: an active item is paused, a paused one resumed, and any other state falls
        // through to play it anew.
        if (player.isSameAs(item) && currentPlayer != null && currentPlayer.isSameAs(item)) {
            if (state == PlayerState.OPENING || state == PlayerState.PREPARE || state == PlayerState.PLAYING) {
                service.pause();
                return;
            } else if (state == PlayerState.PAUSED) {
                service.resume();
                return;
            }
        }


        if (!"local".equals(synthInfo.engineType)) {
            handler.sendEmptyMessageDelayed(15, 200);
        }


        // Stored before play so isPlaying and stopCurrentPlayback recognize it; watermarked
        // speakers play with the URL and volume from the base config.
        currentPlayer = player;
        if (selectedSpeaker.watermark) {
            AppBaseConfigResult baseConfig = AppCache.getAppBaseConfig();
            service.playWithWatermark(currentPlayer, baseConfig.wmurl, baseConfig.wmvolume);
        } else {
            service.play(currentPlayer);
        }
    }

    private String buildResourcePaths(String speakerCode) {
        return new StringBuffer()//共通
                .append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/common.jet"))
                .append(";")

                .append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/" + speakerCode + ".jet"))
                .toString();
    }

    /**
     * A blank speaker number, a missing table or a missing entry all fall back to the
     * default_synth_serverurl string resource.
     */
    private String resolveServerUrl(String speakerNo) {
        String serverUrl = null;
        if (StringUtils.isNotBlank(speakerNo)) {
            if (serverConfig == null || serverConfig.size() <= 0) {
                serverConfig = AppCache.getSynthServer();
            }
            if (serverConfig != null && serverConfig.size() > 0) {
                serverUrl = serverConfig.getServer(speakerNo);
            }
        }
        if (StringUtils.isBlank(serverUrl)) {
            serverUrl = getString(R.string.default_synth_serverurl);
        }
        return serverUrl;
    }

    private boolean isPlayingOrPaused() {
        PlayerState state = PlayerServiceAccess.getPlayerService().getPlayState();
        if (state == PlayerState.OPENING || state == PlayerState.PLAYING || state == PlayerState.PREPARE || state == PlayerState.PAUSED) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isPlayingOrPaused, this checks that the service's current item is this screen's track
     * and ignores the paused state.
     */
    private boolean isPlaying() {
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null) {
            MediaItem item = service.getCurrentItem();
            if (currentPlayer != null && currentPlayer.isSameAs(item)) {
                PlayerState state = service.getPlayState();
                if ((state == PlayerState.OPENING || state == PlayerState.PLAYING || state == PlayerState.PREPARE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops only this screen's track, and only while it is opening, preparing, playing or paused,
     * so other audio in the shared service is left alone.
     */
    private void stopCurrentPlayback() {
        PlayerService service = PlayerServiceAccess.getPlayerService();
        if (service != null) {
            MediaItem item = service.getCurrentItem();
            if (currentPlayer != null && currentPlayer.isSameAs(item)) {
                PlayerState state = service.getPlayState();
                if ((state == PlayerState.OPENING || state == PlayerState.PLAYING || state == PlayerState.PREPARE || state == PlayerState.PAUSED)) {
                    service.stop();
                }
            }
        }
    }

    /**
     * Called after a speaker query succeeds; it repeats the config steps of selectSpeaker without
     * re-reading the Intent.
     */
    private void ensureConfigThenLoad() {
        if (serverConfig == null || serverConfig.size() <= 0) {
            serverConfig = AppCache.getSynthServer();
        }

        if (serverConfig == null || serverConfig.size() <= 0) {
            requestServerConfig(null);
            return;
        }

        if ((offlineMode || isLocalEngine(synthInfo)) && StringUtils.isBlank(synthInfo.speaker_mscname)) {
            requestSpeakerDetail();
        } else {
            splitTextInBackground();
        }
    }

    /**
     * Does nothing without a selected speaker, which can happen after release.
     */
    private void requestSpeakerDetail() {
        if (selectedSpeaker != null) {
            if (speakerRequest != null) {
                speakerRequest.cancel();
                speakerRequest = null;
            }
            speakerRequest = new SpeakerQryRequest(this, selectedSpeaker.speaker_no);
            speakerRequest.send(this);
        }
    }

    public boolean isLocalEngine(SynthInfo synthInfo) {
        return "local".equals(synthInfo.engineType);
    }

    /**
     * Parsing runs off the UI thread. Message 20 is sent only if a handler exists, and
     * startSynthesis then reads the segments on the UI thread.
     */
    private void splitTextInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                segments = LrcParser.parseLrc(synthInfo.speaking_text);
                if (handler != null) {
                    handler.sendEmptyMessage(20);
                }
            }
        }).start();
    }

    /**
     * Returns how many leading segments fit within temp_worsk_synth_max_len (20000 when the config
     * is null), measured by label length without [pN] tags. A limit of 0 or less means no limit.
     * Example with a limit of 10: "abcdef" counts 6, and "ghij[p500]kl" would bring the total to
     * 12. Trimming the label drops "l" (11), then "k" (10), leaving "ghij[p500]", so the method
     * returns 2 with truncated set.
     */
    private int computeSegmentCount() {
        int count = 0;
        truncated = false;//标志是否被服务端限制的截断了
        if (segments != null) {
            AppBaseConfigResult config = AppCache.getAppBaseConfig();
            maxSynthLength = config != null ? config.temp_worsk_synth_max_len : 20000;
            if (maxSynthLength > 0) {
                count = segments.size();
                Segment segment;
                int errPos = -1;
                int cumulSum = 0;
                String label;
                for (int errIndex = 0; errIndex < count; errIndex++) {
                    segment = segments.get(errIndex);
                    label = segment.label;
                    int paused = LrcTextHelper.removeMatches(label, "\\[p([0-9]+)\\]").length();
                    // An exact fit ends the scan at this segment; truncated is set only when later
                    // segments are left out.
                    if (cumulSum + paused == maxSynthLength) {//刚好等于
                        errPos = errIndex + 1;
                        if (errPos < count) {
                            truncated = true;
                        }
                        return errPos;
                    }
                    boolean broken = false;
                    while (cumulSum + paused > maxSynthLength) {
                        // Trims from the end one pause tag at a time when the label ends in
                        // [p500], [p1000] or [p2000]; otherwise one character. The length is
                        // measured again after each cut.
                        if (label.endsWith("[p500]")) {
                            label = label.substring(0, label.length() - 6);
                        } else if (label.endsWith("[p1000]")) {
                            label = label.substring(0, label.length() - 7);
                        } else if (label.endsWith("[p2000]")) {
                            label = label.substring(0, label.length() - 7);
                        } else {
                            label = label.substring(0, label.length() - 1);
                        }
                        paused = LrcTextHelper.removeMatches(label, "\\[p([0-9]+)\\]").length();
                        broken = true;
                    }

                    if (broken) {//截断了
                        errPos = errIndex + 1;
                        // Writes the shortened label back into the shared segment, so the tracks
                        // built later use the cut text.
                        segment.label = label;
                        truncated = true;
                        return errPos;
                    }
                    cumulSum += paused;
                }
                return count;
            }
            count = segments.size();
        }
        return count;
    }

    /**
     * While cumulSum stays 0, the test picks the first segment with non-empty content. For
     * contents "", "", "abc" it returns 2, and it returns 0 when the list is empty or all contents
     * are empty.
     */
    private int findCurrentSegmentIndex() {
        if ((segments == null || segments.isEmpty())) {
            return 0;
        }

        int size = segments.size();

        int cumulSum = 0;
        for (int currentIndex = 0; currentIndex < size; currentIndex++) {
            if (0 >= cumulSum && 0 < cumulSum + segments.get(currentIndex).content.length()) {//cumulsum是以前面起始位置，0为例，cumulsum=0
                return currentIndex;
            }
            cumulSum += segments.get(currentIndex).content.length();
        }


        return cumulSum == 0 ? 0 : size - 1;
    }
}
