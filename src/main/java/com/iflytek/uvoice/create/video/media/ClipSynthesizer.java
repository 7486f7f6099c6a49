/*
 * Turns one dubbing clip's text into an audio file, or reuses a cached file if one already exists.
 * synthesize derives the cache path from the clip's text, anchor and speed. It then either reports
 * completion at once or starts a SynthesisPlayer, with this object registered as its listener,
 * callback and error listener. The player's callbacks stream bytes into the open file; on stream
 * end the clip gets the file path, and on a network error the partial file is deleted. The clip,
 * path and output stream are shared between synthesize and those callbacks, so one instance tracks
 * one clip at a time.
 */
package com.iflytek.uvoice.create.video.media;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.stream.DataSource2;
import com.iflytek.musicplayer.stream.DataSourceListener;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SynthesisPlayer;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 台词合成
 */
public class ClipSynthesizer implements DataSource2.DataSourceErrorListener, DataSource2.DataSourceCallback, DataSourceListener {

    private Context context;
    /**
     * Non-null only while a synthesis is writing, and set back to null on close, after which
     * incoming data is dropped.
     */
    private FileOutputStream outputStream;

    private SynthesisPlayer synthesizer;

    private ClipListener listener;
    /**
     * The clip and cache path of the current synthesis, which the stream callbacks read to fill in
     * clip.mFilePath.
     */
    private Dubbing.Clip clip;
    private String filePath;

    public ClipSynthesizer(Context context, ClipListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Looks up the anchor's server in the cached synth-server config. It falls back to the app's
     * default URL when the anchor is blank, the config is missing or empty, or the lookup yields a
     * blank value.
     */
    private String getServerUrl(String anchor) {
        String serverUrl = null;
        if (StringUtils.isNotBlank(anchor)) {
            App_cfg_synth_serverResult result = AppCache.getSynthServer();
            if (result != null && result.size() > 0) {
                serverUrl = result.getServer(anchor);
            }
        }

        if (StringUtils.isBlank(serverUrl)) {
            serverUrl = UVoiceApplication.getInstance().getString(R.string.default_synth_serverurl);
        }
        return serverUrl;
    }

    public void synthesize(Dubbing.Clip clip) {
        if (clip == null) {
            return;
        }
        this.clip = clip;
        // The same text, anchor and speed always give the same path, which is what the cache check
        // below relies on; volume is not part of the key.
        filePath = CreateWorkPresenter.buildCacheKey(clip.resource, clip.anchor, String.valueOf(clip.speed));
        File file = new File(filePath);
        // An existing but empty file is treated as missing and synthesized again. In this branch
        // onComplete runs synchronously inside synthesize.
        if (file.exists() && file.length() > 0) {
            //文件已存在，直接使用，无需合成
            this.clip.mFilePath = filePath;
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            SynthInfo mSynthInfo = new SynthInfo();
            mSynthInfo.speaker_no = clip.anchor;
            mSynthInfo.speaking_text = clip.resource;
            mSynthInfo.speaking_rate = String.valueOf(clip.speed);
            mSynthInfo.speaking_volumn = String.valueOf(clip.volumn);

            // The whole clip text is sent as a single segment.
            ArrayList<Segment> segments = new ArrayList<>();
            Segment segment = new Segment();
            segment.label = mSynthInfo.speaking_text;
            segments.add(segment);

            synthesizer = new SynthesisPlayer(context);
            synthesizer.setSynthInfo(mSynthInfo);
            synthesizer.setListener(this);
            synthesizer.setCallback(this);
            synthesizer.setErrorListener(this);
            synthesizer.setSegments(segments);
            try {
                synthesizer.open(getServerUrl(clip.anchor), 4096, false);
                // The file is opened only after open succeeds; if open throws, no stream exists
                // yet and release cancels the player.
                outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                release();
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNetworkError(int errorCode) {
        if (listener != null) {
            listener.onError();
        }
        closeOutputStream();
        // Removing the partial file keeps a later synthesize of the same clip from taking it as a
        // finished result, since that check only looks at existence and non-zero length.
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    @Override
    public void onLength(long length) {

    }

    @Override
    public void onSourceOpened(String message) {

    }

    @Override
    public void onDataReceived(byte[] bytes, int length) {
        // Once the stream is closed, for example after a write failure, further bytes are ignored.
        if (outputStream != null) {
            try {
                outputStream.write(bytes, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
                closeOutputStream();
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBufferLow(int progress) {

    }

    @Override
    public void onStreamEnd() {
        // The clip receives a path only here or in the cache branch of synthesize, so after an
        // error mFilePath is left as it was.
        clip.mFilePath = filePath;
        if (listener != null) {
            listener.onComplete();
        }
        closeOutputStream();
    }

    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    /**
     * Both steps are null-guarded, so a second call does nothing more.
     */
    public void release() {
        if (synthesizer != null) {
            synthesizer.cancel();
            synthesizer = null;
        }

        closeOutputStream();
    }

    public interface ClipListener {
        void onComplete();

        void onError();
    }
}
