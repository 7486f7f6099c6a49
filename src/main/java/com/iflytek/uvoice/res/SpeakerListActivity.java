/*
 * Shows a list of speakers for one tag, fetched from the server, and lets the user preview each
 * speaker's audio through the shared player service. createTitleBar reads the tag, creates the
 * adapter, registers a local broadcast receiver and sends the list request. The page view it
 * builds holds the loading, error and list views that the response callback switches between. A
 * row's play button records that speaker in selectedSpeaker and starts or stops its audio. Player
 * broadcasts then rebind all rows so updatePlayButton can mark the selected one as playing,
 * loading or idle. Playback started here stops in onPause, and the receiver is unregistered in
 * onDestroy.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.http.request.SpeakersListRequest;
import com.iflytek.uvoice.http.result.SpeakersRequestResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListActivity extends BaseTitleActivity implements PtrHandler {

    /**
     * Tag read from the launching intent; its name is both the request parameter and the page
     * title, so it must be set before loadSpeakers or getTitle run.
     */
    private Tag tag;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    // 需要播放的资源
    protected MediaItem playItem;

    private View errorView;

    private View loadingView;

    private AnimationDrawable loadingAnimation;

    /**
     * Server result for the current tag; stays null until a successful response, which makes the
     * adapter report zero rows.
     */
    private List<Speaker> speakers;

    private XRecyclerView recyclerView;

    private PtrClassicFrameLayout refreshLayout;

    // 记录点击选中的Item
    private Speaker selectedSpeaker;

    /**
     * Any registered player or configuration action refreshes every bound row, but only while the
     * player service is reachable. Rebinding re-runs updatePlayButton, which is how play state
     * reaches the buttons.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            final PlayerService service = PlayerServiceAccess.getPlayerService();
            if (action != null && service != null) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 根据播放状态更新当前播放按钮状态
     *
     * @param btn 播放按钮对象
     */
    private void updatePlayButton(PlayButton btn) {
        boolean playing = false;
        boolean prepared = false;
        // Pause background is reset on every bind because views are recycled between rows.
        btn.setPauseBgImg(R.drawable.list_play_pause);
        if (playItem != null) { // 资源对象是否有效
            final PlayerService service = PlayerServiceAccess.getPlayerService();
            if (service != null) { // 播放服务是否有效
                // 播放内容是否为当前对象
                MediaItem item = service.getCurrentItem();
                MusicPlayer.PlayerState state = service.getPlayState();
                if (item != null && selectedSpeaker != null && (selectedSpeaker == btn.getTag()) && item.getSource().equals(selectedSpeaker.audio_url)) {
                    playing = state == MusicPlayer.PlayerState.PLAYING; // 是否正在播放音频
                    // OPENING and PREPARE both count as loading, so the spinner covers the time
                    // before audio starts.
                    prepared = state == PlayerState.OPENING || state == PlayerState.PREPARE; // 是否在加载的过渡状态中
                }
            }
        }
        if (playing) { // 正在播放，则显示播放动画并设置它的总时长
            btn.showPlaying(PlayerServiceAccess.getPlayerService().getDuration());
        } else if (prepared) { // 加载中更新为加载的过渡状态
            btn.showLoading();
        } else { // 停止播放状态
            btn.setPlayStatusIcon(R.drawable.anchor_list_play_start);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh never starts, so onRefreshBegin is never reached through the frame.
        return false;
    }

    /**
     * Toggles playback for the source and returns -1 for a blank source or no service, 1 when a
     * new track is started and 0 when playback is stopped. Example: tapping a speaker whose audio
     * is PLAYING stops it and returns 0. Tapping again finds it stopped, so a fresh NormalTrack is
     * played and 1 is returned.
     */
    protected int playSpeakerAudio(String source) {
        int ret = -1;
        if (!StringUtils.isBlank(source)) {
            PlayerService service = PlayerServiceAccess.getPlayerService();
            if (service != null) {
                PlayerState state = service.getPlayState();
                MediaItem item = service.getCurrentItem();
                boolean needInit = false;
                if (item != null && source.equals(item.getSource())) {
                    // Same source but paused, completed or idle still needs a new track; only an
                    // active or loading track is treated as a stop request.
                    needInit = state != PlayerState.OPENING &&  state != PlayerState.PREPARE && state != PlayerState.PLAYING;
                }else{
                    //资源不同
                    needInit = true;
                }
                if(needInit){
                    //资源不同，或资源相同但未在播放
                    playItem = new NormalTrack(source);
                    ret = 1;
                    service.play(playItem);
                }else{
                    ret = 0;
                    service.stop();
                }
            }

        }
        return ret;
    }

    /**
     * Static so it can style a label view without an activity instance. The rounded drawable from
     * the helper is used from Jelly Bean on, because View.setBackground exists only from that API
     * level. Older devices get a flat default color instead.
     */
    public static void bindLabel(RoundBackgroundHelper mBgHelper, Label label,TextView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(mBgHelper.createDrawable(label.rgb));
        } else {
            view.setBackgroundColor(Color.parseColor(mBgHelper.getDefaultColor()));
        }
        // Blank label text leaves the view's current text unchanged.
        if (StringUtils.isNotBlank(label.text)) {
            view.setText(label.text);
        }
    }

    /**
     * Sends the list request for the tag, with "2" as the first argument, and shows the loading
     * state while it runs. The reload button on the error view calls this again.
     */
    private void loadSpeakers() {
        new SpeakersListRequest("2",tag.getTagName(), new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 result, int error) {
                // The loading indicator is hidden whatever the outcome, before deciding between
                // list and error view.
                loadingView.setVisibility(View.GONE);
                loadingAnimation.stop();
                if (error == 0) {
                    speakers = ((SpeakersRequestResult) result).speakers;
                    // An empty or null list is shown the same way as a network error.
                    if (speakers != null && speakers.size() != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }).send(SpeakerListActivity.this);
        // Guarded because these views exist only after the page view has been created; without
        // views the request is still sent, but the loading state is not toggled here.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        // The intent must carry a Tag under "speaker_tag", since tag is dereferenced right away in
        // loadSpeakers.
        tag = (Tag) getIntent().getSerializableExtra("speaker_tag");
        // Adapter, receiver and request are set up before the page view exists, so createView can
        // attach the existing adapter.
        adapter = new SpeakerAdapter();
        registerPlayReceiver();
        loadSpeakers();
        return new AnimationPageBase(this) {

            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public CharSequence getTitle() {
                return tag.getTagName();
            }

            @Override
            public void onTimedOut(LoadingDialog dialog, int buttonTag) {

            }

            @Override
            protected View createView() {
                View content = View.inflate(SpeakerListActivity.this, R.layout.speaker_list_layout, null);
                errorView = content.findViewById(R.id.layout_networking_error);
                errorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSpeakers();
                    }
                });
                loadingView = content.findViewById(R.id.layout_loading);
                // The hourglass background must be an AnimationDrawable for this cast to succeed.
                loadingAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
                loadingAnimation.start();
                recyclerView = (XRecyclerView) content.findViewById(R.id.sample_tab_rv);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                // Load-more is off because the whole list arrives in one response.
                recyclerView.setLoadingMoreEnabled(false);
                recyclerView.setAdapter(adapter);

                refreshLayout = (PtrClassicFrameLayout) content.findViewById(R.id.rotate_header_web_view_frame);
                refreshLayout.a(true);
                refreshLayout.setLastUpdateTimeRelateObject(this);
                refreshLayout.setKeepHeaderWhenRefresh(true);
                // This activity answers the pull-to-refresh checks and, since checkCanDoRefresh
                // returns false, pulling does not refresh.
                refreshLayout.setPtrHandler(SpeakerListActivity.this);

                content.findViewById(R.id.btn_custom_service).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CustomerServiceDialog csd = new CustomerServiceDialog(activity, null);
                        csd.show();
                    }
                });
                return content;
            }
        };
    }

    @Override
    protected void onLeftNavClick() {

    }

    /**
     * 注册音频播放相关广播
     */
    private void registerPlayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("com.iflytek.woting.phone");
        LocalBroadcastManager.getInstance(this).registerReceiver(playStateReceiver, filter);
    }

    /**
     * 取消注册消息
     */
    private void unregisterPlayReceiver() {
        if (playStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
        }
    }

    /**
     * 停止播放
     */
    protected void stopPlayback() {
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        if (playerService != null) {
            MediaItem item = playerService.getCurrentItem();
            PlayerState state = playerService.getPlayState();
            if (item == playItem) {
                if (state == PlayerState.OPENING || state == PlayerState.PLAYING || state == PlayerState.PREPARE || state == PlayerState.PAUSED) {
                    playerService.stop();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterPlayReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page stops this page's preview so audio does not keep playing behind other
        // screens.
        stopPlayback();
    }

    /**
     * Caches the row's child views once per created holder so binding does not repeat the lookups.
     */
    private class SpeakerViewHolder extends RecyclerView.ViewHolder {

        public SpeakerViewHolder(View itemView) {
            super(itemView);
            headerImage = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            nameText = (TextView) itemView.findViewById(R.id.name);
            introText = (TextView) itemView.findViewById(R.id.speaker_intro);
            tagText = (TextView) itemView.findViewById(R.id.anchor_tag);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
        }

        SimpleDraweeView headerImage;
        TextView nameText;
        TextView introText;
        TextView tagText;
        PlayButton playButton;
    }

    private class SpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Zero rows until a response delivers a list.
            return speakers == null ? 0 : speakers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every bound field is set anew here because holders are reused across positions.
            Speaker speaker = speakers.get(position);
            SpeakerViewHolder vh = (SpeakerViewHolder) holder;
            if(StringUtils.isNotBlank(speaker.img_url)){
                ImageLoader.loadUrl(vh.headerImage, speaker.img_url);
            }
            vh.nameText.setText(speaker.speaker_name);
            vh.introText.setText(speaker.speaker_specialty);
            if(speaker.labels!=null&&!speaker.labels.isEmpty()&&speaker.labels.get(0)!=null){
                RoundBackgroundHelper mBgHelper = new RoundBackgroundHelper(SpeakerListActivity.this);
                bindLabel(mBgHelper,speaker.labels.get(0),vh.tagText);
            }
            vh.playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            vh.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the speaker at the captured position when clicked, then records it so
                    // updatePlayButton can match it against the button tag.
                    selectedSpeaker = speakers.get(position);
                    playSpeakerAudio(selectedSpeaker.audio_url);
                }
            });
            // The play button gets a 42 dp content size converted to pixels for the screen
            // density.
            int buttonSize = DensityUtils.dipToPx(42.0F, SpeakerListActivity.this);
            vh.playButton.setContentSize(buttonSize);
            // The tag links the button to its Speaker so updatePlayButton can compare it with
            // selectedSpeaker by reference.
            vh.playButton.setTag(speaker);

            updatePlayButton(vh.playButton);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(SpeakerListActivity.this, VirtualAnchorDetailActivity.class);
                    // A copy of the whole list plus the tapped index is passed, so the detail page
                    // can show this speaker within the same list.
                    detailIntent.putExtra("speakers", new ArrayList(speakers));
                    detailIntent.putExtra("index", position);
                    startActivityWithAnimForResult(detailIntent, R.anim.push_left_in, R.anim.push_right_out);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpeakerViewHolder(getLayoutInflater().inflate(R.layout.speaker_item, parent, false));
        }
    }
}
