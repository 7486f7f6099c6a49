/*
 * Runs a screen for arranging a foreground voice track against optional background music. It looks
 * up the layout's views, routes each click, drag and seek to a PlayerContract.PlayerListener held
 * in presenter, and implements the PlayerContract.PlayerPresenter methods that redraw waveforms,
 * drag handles, time labels, volumes and play state. Control leaves through the listener fields
 * and comes back through the overridden methods. Handler messages, dialog callbacks, activity
 * results, back presses and destruction are forwarded to the presenter as well. onCreate fills the
 * view fields through initViews before it creates AudioMixPresenter.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.NoTouchWaveformView;
import com.iflytek.controlview.ScrollFrameLayout;
import com.iflytek.controlview.ScrollImageView;
import com.iflytek.controlview.WaveformView;
import com.iflytek.controlview.audio.SoundFile;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.uvoice.res.create.AudioMixPresenter;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.res.create.PlayerContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The interface names run opposite to the roles here: this activity implements PlayerPresenter and
 * does the drawing, while the object that makes decisions is the PlayerListener kept in presenter.
 */
public class AdvancedSetupActivity extends AnimationActivity implements PlayerContract.PlayerPresenter {

    private ScrollFrameLayout audioScroll;
    private LinearLayout audioWaveContainer;
    private TextView timeStart, timeEnd, noteTips;
    private SimpleDraweeView guideImage1, guideImage2, guideImage3, guideImage4;
    /**
     * Cache of voice-track waveform views, indexed by segment, that layoutTtsWaves reuses across
     * rebuilds; this class only ever appends to it.
     */
    private List<NoTouchWaveformView> waveViews = new ArrayList<>();
    private List<ImageView> dividers = new ArrayList<>();
    private View resetView, workNoteLayout, optDivideLayout;
    private TextView divideText, ttsStart, ttsEnd;
    private View audioLeftMove, audioRightMove;

    private ScrollImageView bgmusicScroll;
    private LinearLayout bgmusicWaveContainer;
    private WaveformView bgmusicWaveform;
    private View selectBgmusicView, bgmusicLeftDrag, bgmusicRightDrag;
    private TextView bgmusicName, bgmusicStart, bgmusicEnd, bgmusicDuration;

    private View ganVolumeLayout, bgmusicVolumeLayout, decreaseVolumeLayout, textLoopLayout;
    private SeekBar ganVolumeSeekBar, bgmusicVolumeSeekBar, playerSeekBar;
    private ImageView textLoopButton, decreaseVolumeButton, playButton;
    private View playWaitView;

    /**
     * Set in onCreate and replaceable through attach. Every listener below dereferences it, so it
     * must be set before any view event can fire.
     */
    private PlayerContract.PlayerListener presenter;

    private OnClickListener closeNoteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Writes a static field on CreateWorkPresenter, so the flag is shared by every user of
            // that class in the process, not just this screen.
            CreateWorkPresenter.stopped = true;
            workNoteLayout.setVisibility(View.GONE);
        }
    };
    /**
     * The four guide listeners form a chain: each hides its own image, shows the next one and
     * loads that image's drawable. The last one hides itself and records that the guide has been
     * seen.
     */
    private OnClickListener guide1ClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            guideImage1.setVisibility(View.GONE);
            guideImage2.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(guideImage2, "res:///" + R.drawable.advanced_guide2);
        }
    };
    private OnClickListener guide2ClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            guideImage2.setVisibility(View.GONE);
            guideImage3.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(guideImage3, "res:///" + R.drawable.advanced_guide3);
        }
    };
    private OnClickListener guide3ClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            guideImage3.setVisibility(View.GONE);
            guideImage4.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(guideImage4, "res:///" + R.drawable.advanced_guide4);
        }
    };
    private OnClickListener guide4ClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            guideImage4.setVisibility(View.GONE);
            // Stores advance_help as false in the common_sp_name preferences once the last guide
            // image is dismissed.
            PrefsUtils.getSharedPreferences(v.getContext(), "common_sp_name").edit()
                    .putBoolean("advance_help", false).apply();
        }
    };
    private OnTouchListener bgmusicLeftTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // event.getX() is relative to the handle view that received the touch, not to the
            // waveform, so the presenter gets local coordinates.
            presenter.onLeftDragTouch(event.getAction(), event.getX());
            // Returning true claims the gesture at ACTION_DOWN. Without it the handle would not
            // receive the MOVE and UP events that drive the drag.
            return true;
        }
    };
    private OnTouchListener bgmusicRightTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            presenter.onRightDragTouch(event.getAction(), event.getX());
            return true;
        }
    };
    /**
     * Only the release callback is overridden, so the presenter recomputes the music range once,
     * when the finger lifts, and not on every move.
     */
    private final WaveformView.Listener waveformListener = new WaveformView.SimpleListener() {

        @Override
        public void onTouchReleased() {
            presenter.refreshBgmRange();
        }
    };
    private OnClickListener textLoopClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onLoopClick();
        }
    };

    /**
     * Posted to the label instead of being run inline so the margin is applied on a later pass of
     * the UI thread, after the text set just before has been handled.
     */
    private Runnable updateBgmusicStartRunnable = new Runnable() {
        @Override
        public void run() {
            MarginLayoutParams layoutParams = (MarginLayoutParams) bgmusicStart.getLayoutParams();
            // The label's left margin follows the presenter's current start position in pixels.
            layoutParams.leftMargin = presenter.getBgmStartPos();
            bgmusicStart.setLayoutParams(layoutParams);
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onPlay();
        }
    };
    private ScrollImageView.OnSeekChangeListener bgmusicScrollListener = new ScrollImageView.OnSeekChangeListener() {

        @Override
        public void onSeekEnd() {
            presenter.onBgmSeekEnd();
        }

        @Override
        public void onSeekChanged(int progress, boolean fromUser) {
            presenter.onBgmSeekChanged(progress, fromUser);
        }
    };
    private OnClickListener resetClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageDialog dialog = new MessageDialog(v.getContext(), getResources().getString(R.string.advancedsetup_reset),
                    getResources().getString(R.string.advancedsetup_reset_content), false);
            dialog.setListener(resetDialogListener);
            dialog.show();
        }
    };
    private MessageDialog.ButtonListener resetDialogListener = new MessageDialog.ButtonListener() {

        @Override
        public void onConfirm() {
            presenter.onResetConfirmed();
        }

        // Cancelling the reset prompt leaves every setting unchanged.
        @Override
        public void onCancel() {
        }
    };
    private OnClickListener audioLeftMoveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap nudges the voice track by one second's worth of pixels, as reported by the
            // presenter, and then reports a modification with the fixed code "7".
            audioScroll.scrollLeft(presenter.getPixelsPerSecond());
            presenter.onParamModified("7");
        }
    };

    private OnClickListener audioRightMoveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            audioScroll.scrollRight(presenter.getPixelsPerSecond());
            presenter.onParamModified("7");
        }
    };

    public ScrollFrameLayout.OnLayoutListener audioScrollListener = new ScrollFrameLayout.OnLayoutListener() {
        @Override
        public void onScrollEnd() {
            // Reports the end of a scroll with the fixed code "0", unlike the button nudges above.
            presenter.onParamModified("0");
        }

        @Override
        public void onLayoutChanged(int l, int t, int r, int b) {
            // Forwards the scroll layout's new bounds so the presenter can recompute positions
            // that depend on where the voice track sits.
            presenter.onBoundsChanged(l, t, r, b);
        }
    };
    private OnSeekBarChangeListener playerSeekListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Forwards programmatic changes too, such as those from setPlayProgress. fromUser is
            // how the presenter tells them apart from drags.
            presenter.onPlaySeekChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onPlaySeekStart(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onPlaySeekStop(seekBar);
        }
    };
    /**
     * The "gan" seek bar drives the foreground volume, as the presenter callback names show.
     */
    private OnSeekBarChangeListener ganVolumeSeekListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onFgVolumeSeekStop(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onFgVolumeSeekStart(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onFgVolumeChanged(seekBar, progress, fromUser);
        }
    };
    private OnSeekBarChangeListener bgmusicVolumeSeekListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onBgVolumeSeekStop(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onBgVolumeSeekStart(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onBgVolumeChanged(seekBar, progress, fromUser);
        }
    };
    private OnClickListener subDivideClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onDivideDecrease();
        }
    };
    private OnClickListener addDivideClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onDivideIncrease();
        }
    };
    private OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onBackClick();
        }
    };
    private OnClickListener helpClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onHelp();
        }
    };
    private OnClickListener saveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onSave();
        }
    };
    private OnClickListener selectBgmusicClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onSelectBgMusic();
        }
    };
    private OnClickListener decreaseVolumeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onBgAlphaClick();
        }
    };

    /**
     * Must run after setContentView. Several controls are looked up inside their own row, so their
     * ids only need to be unique within that row. The play row and the music-select row take
     * clicks on the whole row, not only on the icon.
     */
    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(backClickListener);
        findViewById(R.id.iv_help).setOnClickListener(helpClickListener);
        findViewById(R.id.tv_save).setOnClickListener(saveClickListener);

        workNoteLayout = findViewById(R.id.create_work_note_layout);
        workNoteLayout.findViewById(R.id.btn_close).setOnClickListener(closeNoteListener);

        optDivideLayout = findViewById(R.id.rl_opt_devide);
        optDivideLayout.findViewById(R.id.iv_sub_devide).setOnClickListener(subDivideClickListener);
        optDivideLayout.findViewById(R.id.iv_add_devide).setOnClickListener(addDivideClickListener);
        divideText = (TextView) findViewById(R.id.tv_devide);

        audioScroll = (ScrollFrameLayout) findViewById(R.id.ll_audio);
        audioScroll.setOnLayoutListener(audioScrollListener);
        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        noteTips = (TextView) findViewById(R.id.note_tips);
        noteTips.setText(getString(R.string.create_work_note));
        ttsStart = (TextView) findViewById(R.id.tv_tts_start);
        ttsEnd = (TextView) findViewById(R.id.tv_tts_end);
        audioWaveContainer = (LinearLayout) findViewById(R.id.ll_audio_wave);

        audioLeftMove = findViewById(R.id.iv_audio_left_move);
        audioLeftMove.setOnClickListener(audioLeftMoveListener);
        audioRightMove = findViewById(R.id.iv_audio_right_move);
        audioRightMove.setOnClickListener(audioRightMoveListener);

        bgmusicWaveContainer = (LinearLayout) findViewById(R.id.ll_bgmusic_wave_container);
        bgmusicWaveform = (WaveformView) findViewById(R.id.bgmusic_waveformview);
        bgmusicWaveform.setListener(waveformListener);
        bgmusicLeftDrag = findViewById(R.id.rl_bgmusic_left_drag);
        bgmusicLeftDrag.setOnTouchListener(bgmusicLeftTouchListener);
        bgmusicRightDrag = findViewById(R.id.rl_bgmusic_right_drag);
        bgmusicRightDrag.setOnTouchListener(bgmusicRightTouchListener);
        selectBgmusicView = findViewById(R.id.tv_select_bgmusic);
        bgmusicStart = (TextView) findViewById(R.id.tv_bgmusic_start);
        bgmusicEnd = (TextView) findViewById(R.id.tv_bgmusic_end);
        bgmusicDuration = (TextView) findViewById(R.id.tv_bgmusic_dur);

        bgmusicScroll = (ScrollImageView) findViewById(R.id.iv_scroll);
        bgmusicScroll.setOnSeekChangeListener(bgmusicScrollListener);
        View selectBgmusicRow = findViewById(R.id.rl_select_bgmusic);
        selectBgmusicRow.setOnClickListener(selectBgmusicClickListener);
        // The music name label sits inside the same row that opens the music picker, so tapping
        // the name also selects music.
        bgmusicName = (TextView) selectBgmusicRow.findViewById(R.id.tv_bgmusic_name);

        ganVolumeLayout = findViewById(R.id.rl_ganmusic_volume);
        bgmusicVolumeLayout = findViewById(R.id.rl_bgmusic_volume);

        ganVolumeSeekBar = (SeekBar) ganVolumeLayout.findViewById(R.id.seekbar_gan_volume);
        ganVolumeSeekBar.setOnSeekBarChangeListener(ganVolumeSeekListener);
        bgmusicVolumeSeekBar = (SeekBar) bgmusicVolumeLayout.findViewById(R.id.seekbar_bgmusic_volume);
        bgmusicVolumeSeekBar.setOnSeekBarChangeListener(bgmusicVolumeSeekListener);

        textLoopLayout = findViewById(R.id.rl_textloop);
        textLoopButton = (ImageView) textLoopLayout.findViewById(R.id.iv_textloop);
        textLoopButton.setOnClickListener(textLoopClickListener);

        decreaseVolumeLayout = findViewById(R.id.rl_decrease_bg_volume);
        decreaseVolumeButton = (ImageView) decreaseVolumeLayout.findViewById(R.id.iv_decrease_bg_volume);
        decreaseVolumeButton.setOnClickListener(decreaseVolumeClickListener);

        resetView = findViewById(R.id.rl_reset);
        resetView.setOnClickListener(resetClickListener);
        View playRow = findViewById(R.id.playview);
        playRow.setOnClickListener(playClickListener);
        playButton = (ImageView) playRow.findViewById(R.id.play_btn);
        playWaitView = playRow.findViewById(R.id.loadingview_playwait);

        playerSeekBar = (SeekBar) findViewById(R.id.seekbar_player);
        playerSeekBar.setOnSeekBarChangeListener(playerSeekListener);

        guideImage1 = (SimpleDraweeView) findViewById(R.id.iv_guide1);
        guideImage2 = (SimpleDraweeView) findViewById(R.id.iv_guide2);
        guideImage3 = (SimpleDraweeView) findViewById(R.id.iv_guide3);
        guideImage4 = (SimpleDraweeView) findViewById(R.id.iv_guide4);
    }

    /**
     * Returns 0 until the container has been laid out, which matters for the posted label
     * placement in updateTtsTrack.
     */
    public int getAudioWaveWidth() {
        return audioWaveContainer.getWidth();
    }

    @Override
    public void setVolumes(float fgVolume, float bgVolume) {
        // Scales a float volume to an integer seek progress by truncation. For example, 0.5 gives
        // 50 and 0.567 gives 56.
        ganVolumeSeekBar.setProgress((int) (fgVolume * 100));
        bgmusicVolumeSeekBar.setProgress((int) (bgVolume * 100));
    }

    /**
     * Always sets the foreground volume, sets the music volume only when music is loaded, then
     * hides the reset control.
     */
    @Override
    public void resetVolumes(float fgVolume, float bgVolume, boolean hasBgMusic) {
        ganVolumeSeekBar.setProgress((int) (fgVolume * 100));
        if (hasBgMusic) {
            bgmusicVolumeSeekBar.setProgress((int) (bgVolume * 100));
            ganVolumeSeekBar.setProgress((int) (fgVolume * 100));
        }
        resetView.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the left handle so its right edge meets startPos and the right handle's left edge at
     * endPos. For example, startPos 120 and dragWidth 30 give the left handle a margin of 90, so
     * it spans 90 to 120.
     */
    @Override
    public void setBgmRange(int startPos, int endPos, int dragWidth) {
        bgmusicWaveform.setWaveRange(startPos, endPos);

        MarginLayoutParams layoutParams = (MarginLayoutParams) bgmusicLeftDrag.getLayoutParams();
        layoutParams.leftMargin = startPos - dragWidth;
        bgmusicLeftDrag.setLayoutParams(layoutParams);

        layoutParams = (MarginLayoutParams) bgmusicRightDrag.getLayoutParams();
        layoutParams.leftMargin = endPos;
        bgmusicRightDrag.setLayoutParams(layoutParams);
    }

    @Override
    public void updateBgmStart(int startPos, int alphaWidth, int handlePadding, int handleWidth, long bgmOffset, String duration) {
        // Keeps the voice track from scrolling left of the music start. For example, startPos 100,
        // alphaWidth 10 and waveStart 20 give a minimum margin of 90.
        audioScroll.setMinLeftMargin(startPos + alphaWidth - getWaveStart());
        // The music scroll thumb's lower bound is the start offset by the handle padding, minus
        // the handle width.
        bgmusicScroll.setMinLeftMargin(startPos + handlePadding - handleWidth);
        bgmusicStart.setText(DateUtils.formatSeconds(bgmOffset));
        // The label's position is applied later by updateBgmusicStartRunnable, which reads the
        // presenter's start position instead of startPos.
        bgmusicStart.post(updateBgmusicStartRunnable);
        timeEnd.setText(duration);
    }

    @Override
    public void updateBgmEnd(int audioMaxMargin, int bgmMaxMargin, String endText, int endPos, long bgmEndTime, long bgmOffset, boolean hideEnd) {
        audioScroll.setMaxLeftMargin(audioMaxMargin);
        bgmusicScroll.setMaxLeftMargin(bgmMaxMargin);

        bgmusicEnd.setText(endText);
        // The total time shows the music end time minus the trimmed-off start offset, that is, the
        // length of the selected span.
        timeEnd.setText(DateUtils.formatSeconds(bgmEndTime - bgmOffset));

        if (hideEnd) {
            bgmusicEnd.setVisibility(View.INVISIBLE);
        } else {
            bgmusicEnd.setVisibility(View.VISIBLE);
            MarginLayoutParams layoutParams = (MarginLayoutParams) bgmusicEnd.getLayoutParams();

            // Keeps the end label from overlapping its neighbours. If it would start left of the
            // start label's right edge, it moves right by the start label's width. For example,
            // right edge 200, width 80 and endPos 150 give 230. If it comes within one
            // duration-label width of that label, it moves left by that width.
            if (endPos < bgmusicStart.getRight()) {
                endPos += bgmusicStart.getWidth();
            } else if (endPos >= bgmusicDuration.getLeft() - bgmusicDuration.getWidth()) {
                endPos -= bgmusicDuration.getWidth();
            }
            layoutParams.leftMargin = endPos;
            bgmusicEnd.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delay) {
        // handler is not declared here, so it comes from AnimationActivity. Messages it delivers
        // reach onHandlerMessage, which passes them to the presenter.
        handler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    public void disableLoop(long divideDuration) {
        textLoopButton.setSelected(false);
        // Shows the segment length in whole seconds by integer division. For example, 5500 ms
        // shows as "5s".
        divideText.setText(String.format(Locale.getDefault(), "%1$ds", divideDuration / 1000));
        optDivideLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBgmWave(long duration, boolean loaded, int count, SoundFile soundFile) {
        // The duration label is updated even when the music is not loaded. The waveform is only
        // touched once it is loaded, and the repeat count is set before the sound file.
        bgmusicDuration.setText(DateUtils.formatSeconds(duration));
        if (loaded) {
            bgmusicWaveform.setRepeateCount(count);
            bgmusicWaveform.setSoundFile(soundFile);
            bgmusicWaveform.invalidate();
        }
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        super.onDialogCancel(dialog);
        // Assumes every cancelled dialog reaching here is a LoadingDialog. Any other dialog type
        // would throw ClassCastException at this cast.
        presenter.onDialogCancelled(((LoadingDialog) dialog).getTag());
    }

    @Override
    protected void onHandlerMessage(Message message) {
        super.onHandlerMessage(message);
        presenter.onMessage(message);
    }

    @Override
    public void onDialogCallback(LoadingDialog dialog, int action) {
        super.onDialogCallback(dialog, action);
        // Passes the dialog's action code straight to the presenter after the base class has
        // handled it.
        presenter.onLoadingTimedOut(action);
    }

    @Override
    public void attach(PlayerContract.PlayerListener playerListener) {
        presenter = playerListener;
    }

    @Override
    public void postDelayed(Runnable action, long delay) {
        handler.postDelayed(action, delay);
    }

    @Override
    public void showPaused(boolean hideNote) {
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
        // Only hides the note when it is currently visible, so repeated pause updates leave it
        // alone otherwise.
        if (hideNote && workNoteLayout.getVisibility() == View.VISIBLE) {
            workNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void layoutTtsWaves(boolean loop, int audioCounts, int audioWidth, int waveformWidth, int dividerWidth, int layoutWith, SoundFile soundFile) {
        AppLogger.debug("cyli8", "TTSCounts = " + audioCounts);
        // Waveforms alternate with dividers, so n segments need 2n-1 children. For example, 3
        // segments give wave0, div0, wave1, div1, wave2. With 0 segments the count is -1, the loop
        // does not run and the container is emptied.
        int childCounts = audioCounts + (audioCounts - 1);
        // Rebuilds only when the child count or the segment width has changed, and only when a
        // sound file is available. Otherwise it at most adjusts divider widths.
        if ((childCounts != audioWaveContainer.getChildCount() || audioWidth != waveformWidth) && soundFile != null) {
            audioWaveContainer.removeAllViews();
            for (int i = 0; i < childCounts; i++) {
                // Even child indices hold waveforms for segment i/2 and odd ones hold dividers for
                // gap (i-1)/2.
                if (i % 2 == 0) {
                    int index = i / 2;
                    if (waveViews != null && waveViews.size() > index && waveViews.get(index) != null) {
                        // A reused view keeps whatever sound file it already has. Only its size,
                        // range and interval are refreshed, and its range end is reset to the
                        // screen width.
                        NoTouchWaveformView waveformView = waveViews.get(index);
                        waveformView.setLayoutParams(new LinearLayout.LayoutParams(audioWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                        waveformView.setWaveRange(waveformView.getWaveStart(), ScreenUtils.getScreenSize(this).width);
                        waveformView.setInterval(0);
                        audioWaveContainer.addView(waveformView);// 复用
                    } else {
                        // A new view is added to the container before its sound file and range are
                        // set, and it is appended to waveViews so later rebuilds can reuse it.
                        NoTouchWaveformView waveformView = (NoTouchWaveformView) View.inflate(this, R.layout.item_waveform_view, null);
                        waveformView.setLayoutParams(new LinearLayout.LayoutParams(audioWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                        audioWaveContainer.addView(waveformView);
                        waveformView.setSoundFile(soundFile);
                        waveformView.invalidate();
                        waveformView.setWaveRange(waveformView.getWaveStart(), ScreenUtils.getScreenSize(this).width);
                        waveViews.add(waveformView);
                    }
                } else {
                    int index = (i - 1) / 2;
                    if (dividers != null && dividers.size() > index && dividers.get(index) != null) {
                        ImageView imageView = dividers.get(index);
                        // Dividers are dividerWidth pixels wide and 8 dp tall, stretching the
                        // divider drawable with FIT_XY.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dividerWidth, DensityUtils.dpToPx(8.0F, this));
                        imageView.setImageResource(R.drawable.devider);
                        imageView.setScaleType(ScaleType.FIT_XY);
                        imageView.setLayoutParams(params);
                    } else {
                        ImageView divider = new ImageView(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dividerWidth, DensityUtils.dpToPx(8.0F, this));
                        divider.setImageResource(R.drawable.devider);
                        divider.setScaleType(ScaleType.FIT_XY);
                        divider.setLayoutParams(params);
                        audioWaveContainer.addView(divider);
                    }
                }
            }
            // 宽度为MATCH_PARENT时不允许划动
            if (audioWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                audioScroll.setMinLeftMargin(0);
                audioScroll.setMaxLeftMargin(0);
                audioScroll.scrollToPosition(0);
            }
        } else if (dividerWidth != layoutWith) {// 只更新分隔线宽度
            int count = audioWaveContainer.getChildCount();
            // Odd indices are the dividers. The width is changed in place on the existing params,
            // so it takes effect the next time the container is laid out.
            for (int i = 1; i < count; i += 2) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioWaveContainer.getChildAt(i).getLayoutParams();
                params.width = dividerWidth;
            }
        }
    }

    @Override
    public void initControls(boolean showGuide, int seekMax, boolean textLoop, boolean bgAlpha, boolean modified) {
        // Sets the playback bar's range. The percent values passed to updatePlayProgress are
        // measured against this maximum.
        playerSeekBar.setMax(seekMax);
        textLoopButton.setSelected(textLoop);
        decreaseVolumeButton.setSelected(bgAlpha);
        // Only ever shows the reset control here. A false flag leaves it as it was.
        if (modified) {
            resetView.setVisibility(View.VISIBLE);
        }
        // Shows only the first guide image but wires all four, so the chain of guide listeners can
        // advance from one image to the next.
        if (showGuide) {
            guideImage1.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(guideImage1, "res:///" + R.drawable.advanced_guide1);
            guideImage1.setOnClickListener(guide1ClickListener);
            guideImage2.setOnClickListener(guide2ClickListener);
            guideImage3.setOnClickListener(guide3ClickListener);
            guideImage4.setOnClickListener(guide4ClickListener);
        }
    }

    @Override
    public void showPlaying(boolean showNote, String duration) {
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.createaudio_pause);
        playWaitView.setVisibility(View.GONE);
        timeEnd.setText(duration);
        // Shows the note only when it is GONE, not when it is INVISIBLE.
        if (showNote && workNoteLayout.getVisibility() == View.GONE) {
            workNoteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showStopped(boolean seeking, boolean hideNote) {
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
        // 初始化进度条
        if (!seeking && !bgmusicScroll.isSeeking()) {
            playerSeekBar.setProgress(0);
            bgmusicScroll.setProgress(0);
        }
        timeStart.setText("00:00");
        if (hideNote && workNoteLayout.getVisibility() == View.VISIBLE) {
            workNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTtsTrack(boolean hasBgMusic, boolean restoring, int startX, int endX, long ttsStartTime, long ttsEndTime, long divideDuration, int divideCount, final int ttsWaveWidth, int ttsDurationPx) {
        String data = DateUtils.formatSeconds(ttsEndTime);
        ttsEnd.setText(data);
        // Without music, the music scroll's limits follow the voice track's pixel span, and the
        // total time becomes the voice track's end time.
        if (!hasBgMusic) {
            bgmusicScroll.setMinLeftMargin(startX);
            bgmusicScroll.setMaxLeftMargin(endX);
            timeEnd.setText(data);
        }
        ttsStart.setText(DateUtils.formatSeconds(ttsStartTime));
        ttsStart.post(new Runnable() {

            @Override
            public void run() {
                MarginLayoutParams layoutParams = (MarginLayoutParams) ttsStart.getLayoutParams();
                // Places the start label at the voice track's offset plus the waveform's drawing
                // start.
                layoutParams.leftMargin = ttsWaveWidth + getWaveStart();
                ttsStart.setLayoutParams(layoutParams);
            }
        });
        ttsEnd.post(new Runnable() {

            @Override
            public void run() {
                MarginLayoutParams layoutParams = (MarginLayoutParams) ttsEnd.getLayoutParams();
                // The end label normally sits after the full track width. If that would overlap
                // the start label's measured text, it goes 10 px past that text instead. For
                // example, an offset of 40, a wave start of 20, an unlaid-out width of 0 and a
                // text width of 60 give 60 versus 120, so the label is placed at 130.
                int left = ttsWaveWidth + getAudioWaveWidth() + getWaveStart();
                int margin = (int) ttsStart.getPaint().measureText(ttsStart.getText().toString()) + (ttsWaveWidth + getWaveStart());
                layoutParams.leftMargin = left < margin ? margin + 10 : left;
                ttsEnd.setLayoutParams(layoutParams);
            }
        });
        if (restoring) {
            divideText.setText(String.format(Locale.getDefault(), "%1$ds", divideDuration / 1000));
        }
        // The segment-length controls appear only when the track is split into more than one
        // segment, placed at ttsDurationPx + ttsWaveWidth.
        if (divideCount > 1) {
            optDivideLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) optDivideLayout.getLayoutParams();
            layoutParams.leftMargin = ttsDurationPx + ttsWaveWidth;
            optDivideLayout.setLayoutParams(layoutParams);
        } else {
            optDivideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updatePlayProgress(int position, boolean valid, int percent) {
        // A non-positive position shows "00:00" and leaves both bars untouched. Otherwise the bars
        // move only when the value is valid and the music scroll is not being dragged.
        if (position <= 0) {
            timeStart.setText("00:00");
        } else {
            timeStart.setText(DateUtils.formatSeconds(position));
            if (valid && !bgmusicScroll.isSeeking()) {
                playerSeekBar.setProgress(percent);
                bgmusicScroll.setProgress(percent);
            }
        }
    }

    @Override
    public void setDivideText(String text) {
        divideText.setText(text);
    }

    @Override
    public void setBgAlphaOn(boolean on) {
        decreaseVolumeButton.setSelected(on);
    }

    @Override
    public void showBgmTrack(boolean loaded, String name) {
        if (loaded) {
            selectBgmusicView.setVisibility(View.INVISIBLE);
            bgmusicWaveContainer.setVisibility(View.VISIBLE);
            bgmusicLeftDrag.setVisibility(View.VISIBLE);
            bgmusicRightDrag.setVisibility(View.VISIBLE);
            bgmusicDuration.setVisibility(View.VISIBLE);
            bgmusicStart.setVisibility(View.VISIBLE);
            bgmusicEnd.setVisibility(View.VISIBLE);
            bgmusicLeftDrag.bringToFront();
            bgmusicRightDrag.bringToFront();
            textLoopLayout.setVisibility(View.VISIBLE);
            ganVolumeLayout.setVisibility(View.VISIBLE);
            bgmusicVolumeLayout.setVisibility(View.VISIBLE);
            decreaseVolumeLayout.setVisibility(View.VISIBLE);
            bgmusicName.setText(name);

            audioLeftMove.setVisibility(View.VISIBLE);
            audioRightMove.setVisibility(View.VISIBLE);
            audioLeftMove.bringToFront();
            audioRightMove.bringToFront();
        } else {
            selectBgmusicView.setVisibility(View.VISIBLE);
            bgmusicWaveContainer.setVisibility(View.INVISIBLE);
            bgmusicLeftDrag.setVisibility(View.INVISIBLE);
            bgmusicRightDrag.setVisibility(View.INVISIBLE);
            bgmusicDuration.setVisibility(View.INVISIBLE);
            bgmusicStart.setVisibility(View.INVISIBLE);
            bgmusicEnd.setVisibility(View.INVISIBLE);
            textLoopLayout.setVisibility(View.INVISIBLE);
            ganVolumeLayout.setVisibility(View.INVISIBLE);
            bgmusicVolumeLayout.setVisibility(View.INVISIBLE);
            decreaseVolumeLayout.setVisibility(View.INVISIBLE);

            audioLeftMove.setVisibility(View.INVISIBLE);
            audioRightMove.setVisibility(View.INVISIBLE);

            resetView.setVisibility(View.INVISIBLE);
            bgmusicName.setText(R.string.advancedsetup_bgmusic_select);
        }
    }

    @Override
    public void scrollAudioRight(int dx) {
        audioScroll.scrollRight(dx);
    }

    @Override
    public void setResetVisible(boolean visible) {
        // Uses GONE, which frees the layout space, while showBgmTrack and resetVolumes hide the
        // same view with INVISIBLE.
        resetView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void offsetLeftDrag(int dx) {
        // offsetLeftAndRight shifts the handle without touching its layout params, so the next
        // layout pass puts it back at its margin unless setBgmRange has updated that margin.
        bgmusicLeftDrag.offsetLeftAndRight(dx);
    }

    @Override
    public void offsetRightDrag(int dx) {
        bgmusicRightDrag.offsetLeftAndRight(dx);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int toPosition(int px) {
        // Pixel-to-position conversion is delegated to the music waveform, so both toPosition and
        // toPixel use its scale.
        return bgmusicWaveform.toPosition(px);
    }

    @Override
    public void showPlaybackError() {
        ToastUtils.showShortToast(this, getString(R.string.playback_error));
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
    }

    @Override
    public int toPixel(int ms) {
        return bgmusicWaveform.toPixel(ms);
    }

    @Override
    public boolean isBgAlphaOn() {
        // The button's selected state is the only place this toggle is stored; setBgAlphaOn and
        // initControls write it.
        return decreaseVolumeButton.isSelected();
    }

    @Override
    public void setAudioScrollMargin(int dx) {
        // Moves the voice track by changing its left margin and puts the music scroll back at 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audioScroll.getLayoutParams();
        layoutParams.leftMargin = dx;
        audioScroll.setLayoutParams(layoutParams);
        bgmusicScroll.setProgress(0);
    }

    @Override
    public boolean isLoopOn() {
        // Like isBgAlphaOn, the loop setting lives only in the button's selected state, written by
        // enableLoop, disableLoop and initControls.
        return textLoopButton.isSelected();
    }

    @Override
    public void setPlaybackPosition(int x) {
        bgmusicWaveform.setPlayback(x);
    }

    @Override
    public int getDragWidth() {
        return bgmusicLeftDrag.getWidth();
    }

    @Override
    public void setPlayProgress(int progress) {
        playerSeekBar.setProgress(progress);
    }

    @Override
    public int getWaveStart() {
        return bgmusicWaveform.getWaveStart();
    }

    @Override
    public void setBgmScrollProgress(int progress) {
        bgmusicScroll.setProgress(progress);
    }

    @Override
    public int getWaveEnd() {
        return bgmusicWaveform.getWaveEnd();
    }

    @Override
    public void enableLoop(int position) {
        textLoopButton.setSelected(true);
        // Turning the loop on also scrolls the voice track to the position the presenter supplies.
        audioScroll.scrollToPosition(position);
    }

    @Override
    public void showPlayLoading() {
        playButton.setVisibility(View.GONE);
        playWaitView.setVisibility(View.VISIBLE);
    }

    @Override
    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void hidePlayLoading() {
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
    }

    @Override
    public int getAudioWaveRight() {
        return audioWaveContainer.getRight();
    }

    @Override
    public void showLoadingDialog() {
        // loadingDialog comes from the base class. The check keeps a second loading dialog from
        // opening over one that is already showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showLoading(-1, false, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started from this screen go to the presenter after the base
        // class sees them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.activity_advanced_setup);
        initViews();

        // The presenter is created only after the views exist, then given the saved state, which
        // is null on a fresh launch.
        presenter = new AudioMixPresenter(this);
        presenter.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base class is torn down first, then the presenter is told to release whatever it
        // holds.
        presenter.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The presenter is told about the back key, but the event still goes to
            // super.onKeyDown, so that notice does not consume it.
            presenter.onBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the base behaviour runs. The new intent is not passed to setIntent, so getIntent
        // keeps returning the one that launched the screen.
        super.onNewIntent(intent);
    }

}
