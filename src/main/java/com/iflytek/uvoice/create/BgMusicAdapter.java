/*
 * Shows background music tracks in a RecyclerView using one of two row layouts, fixed by mode at
 * construction. Mode 1 uses a row with play controls only; any other mode adds an option button
 * that shows use, download or a download percentage. A row looks "playing" only when it is at
 * playingPosition and the shared player service's current item is the same MediaItem given through
 * setPlayer. Download progress is one position/state/percent triple: setProgress and
 * setProgressPercent update it and each refreshes just that one row. Each track's title is
 * measured once to decide whether the playing animation is shown beside it.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

import java.util.ArrayList;

/**
 * 背景音乐列表Adapter
 */
public class BgMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, strings and density conversion, including inside the holder
     * constructors.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BgMusic> musicList;
    private BgMusicActionListener listener;

    /**
     * Row treated as the current playback row; -1 matches none.
     */
    private int playingPosition = -1;
    /**
     * 1 means a download is in progress and the option button shows progressPercent; any other
     * value shows the use/download button.
     */
    private int progressState = 0;
    /**
     * The single row that download progress applies to; -1 matches none.
     */
    private int progressPosition = -1;
    private int progressPercent;
    /**
     * Item this adapter compares with the service's current item by reference, so a different item
     * playing elsewhere never lights a row here.
     */
    private MediaItem player;

    /**
     * Chooses the layout for every row, since getItemViewType is not overridden: 1 is the create
     * layout and anything else is the advance layout.
     */
    private int mode;
    /**
     * Screen width minus space reserved around the title. Example: a 1080px screen at density 3 in
     * mode 1 gives 1080 - 288 = 792px.
     */
    private int titleMaxWidth;


    public BgMusicAdapter(Context context, ArrayList<BgMusic> list, BgMusicActionListener listener, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.musicList = list;
        this.listener = listener;
        this.mode = mode;
        if (this.mode == 1) {
            titleMaxWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(96.0F, context);
        } else {
            titleMaxWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(148.0F, context);
        }
    }

    /**
     * Downloaded tracks, and tracks with mType 1, show the "use" style; all others show the
     * "download" style in the highlight color.
     */
    private void updateDownloadButton(TextView optButton, BgMusic bgmusic) {
        if (bgmusic.isDownload() || bgmusic.mType == 1) {
            optButton.setText("使用");
            optButton.setTextColor(context.getResources().getColor(R.color.white));
            optButton.setBackgroundResource(R.drawable.shape_bgmusic_use);
        } else {
            optButton.setText("下载");
            optButton.setTextColor(context.getResources().getColor(R.color.highlight_client_color));
            optButton.setBackgroundResource(R.drawable.shape_bgmusic_download);
        }
    }

    /**
     * Caches the result on the track in mShowPlayAnim: a negative value means not measured yet, 0
     * means the title is wider than titleMaxWidth, and 1 means it fits. Later binds skip
     * measuring. The measurement uses the TextView's paint, so its text style must already be set.
     */
    private void checkTitleFits(BgMusic bgMusic, TextView titleTv) {
        if (bgMusic != null && bgMusic.mShowPlayAnim < 0) {
            int width = (int) titleTv.getPaint().measureText(bgMusic.music_name);

            if (width > titleMaxWidth) {
                bgMusic.mShowPlayAnim = 0;
                return;
            }

            bgMusic.mShowPlayAnim = 1;
        }
    }


    /**
     * The playing or loading look needs all of these to hold: the row is at playingPosition, a
     * player was set, the service exists, and the service's current item is that player. The
     * service state then picks loading (OPENING or PREPARE) or playing (PLAYING); otherwise the
     * start icon is shown. The animation view is hidden in every non-playing case so a recycled
     * row does not keep it.
     */
    private void updatePlayState(BgMusic model, PlayButton playButton, ImageView animIv, int position) {
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.bgmusic_play_pause);
            boolean isPlay = false;
            boolean isPreParing = false;
            if (position == playingPosition) {
                if (player != null) {
                    PlayerService playerService = PlayerServiceAccess.getPlayerService();
                    if (playerService != null) {
                        MediaItem item = playerService.getCurrentItem();
                        MusicPlayer.PlayerState playerState = playerService.getPlayState();
                        if (player == item) {
                            if (playerState == MusicPlayer.PlayerState.OPENING || playerState == MusicPlayer.PlayerState.PREPARE) {
                                isPreParing = true;
                            } else if (playerState == MusicPlayer.PlayerState.PLAYING) {
                                isPlay = true;
                            }
                        }
                    }
                }
            }
            if (isPlay) {
                // Reached only when isPlay is true, which already required a non-null service.
                playButton.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
                // The animation only appears when checkTitleFits found that the title leaves room
                // for it.
                if (model.mShowPlayAnim == 1) {
                    animIv.setVisibility(View.VISIBLE);
                    animIv.clearAnimation();
                    ((AnimationDrawable) animIv.getBackground()).start();
                } else {
                    animIv.setVisibility(View.GONE);
                    animIv.clearAnimation();
                }
            } else if (isPreParing) {
                playButton.showLoading();
                animIv.setVisibility(View.GONE);
                animIv.clearAnimation();
            } else {
                playButton.setPlayStatusIcon(R.drawable.bgmusic_play_start);
                animIv.setVisibility(View.GONE);
                animIv.clearAnimation();
            }
        }
    }

    private void bindAdvanceHolder(AdvanceBgMusicHolder holder, final int position) {

        final BgMusic bgmusic = musicList.get(position);
        holder.titleView.setText(bgmusic.music_name);
        checkTitleFits(bgmusic, holder.titleView);
        // The source line shows the author when present, the app name for mType 0 tracks, and is
        // hidden otherwise.
        if (StringUtils.isNotBlank(bgmusic.author)) {
            holder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), bgmusic.author));
            holder.srcView.setVisibility(View.VISIBLE);
        } else if (bgmusic.mType == 0) {
            holder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), context.getString(R.string.app_name)));
            holder.srcView.setVisibility(View.VISIBLE);
        } else {
            holder.srcView.setVisibility(View.GONE);
        }

        // Duration is shown only when positive and is formatted by DateUtils.formatMinutesOfDay.
        if (bgmusic.audio_duration > 0) {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(DateUtils.formatMinutesOfDay(bgmusic.audio_duration));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        updatePlayState(bgmusic, holder.playButton, holder.playAnimView, position);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayClick(bgmusic, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(bgmusic, position);
            }
        });

        holder.optView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOptClick(bgmusic, position);
            }
        });

        // The percentage replaces the button only on the progress row while progressState is 1;
        // every other case falls back to the use/download style.
        if (progressPosition == position) {
            if (progressState == 1) {
                holder.optView.setText(progressPercent + "%");
                holder.optView.setTextColor(context.getResources().getColor(R.color.highlight_client_color));
                // Background resource 0 removes the button shape so only the percentage text
                // remains.
                holder.optView.setBackgroundResource(0);
            } else {
                updateDownloadButton(holder.optView, bgmusic);
            }
        } else {
            updateDownloadButton(holder.optView, bgmusic);
        }


    }

    /**
     * Same binding as the advance row but without the option button, so onOptClick never fires in
     * mode 1.
     */
    private void bindCreateHolder(CreateBgMusicHolder holder, final int position) {

        final BgMusic bgmusic = musicList.get(position);
        holder.titleView.setText(bgmusic.music_name);
        checkTitleFits(bgmusic, holder.titleView);
        if (StringUtils.isNotBlank(bgmusic.author)) {
            holder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), bgmusic.author));
            holder.srcView.setVisibility(View.VISIBLE);
        } else if (bgmusic.mType == 0) {
            holder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), context.getString(R.string.app_name)));
            holder.srcView.setVisibility(View.VISIBLE);
        } else {
            holder.srcView.setVisibility(View.GONE);
        }

        if (bgmusic.audio_duration > 0) {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(DateUtils.formatMinutesOfDay(bgmusic.audio_duration));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        updatePlayState(bgmusic, holder.playButton, holder.playAnimView, position);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayClick(bgmusic, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(bgmusic, position);
            }
        });

    }

    /**
     * Does not notify the adapter; the caller must refresh the affected rows.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /**
     * Refreshes only when the state or position actually changes, and only the new position is
     * redrawn.
     */
    public void setProgress(int state, int position) {
        if (state != progressState || position != progressPosition) {
            this.progressPosition = position;
            this.progressState = state;
            notifyItemChanged(position);
        }
    }

    public void setPlayer(MediaItem player) {
        this.player = player;
    }

    /**
     * Refreshes only when a different list object is passed; changes made inside the same list
     * need a separate notify.
     */
    public void setMusicList(ArrayList<BgMusic> musicList) {
        if (this.musicList != musicList) {
            this.musicList = musicList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        if (genericHolder != null) {
            // The cast relies on mode being unchanged since onCreateViewHolder built the holder
            // with the same test.
            if (1 == mode) {
                bindCreateHolder((CreateBgMusicHolder) genericHolder, position);
            } else {
                bindAdvanceHolder((AdvanceBgMusicHolder) genericHolder, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (1 == mode) {
            View view = inflater.inflate(R.layout.create_bgmusic_item, parent, false);
            holder = new CreateBgMusicHolder(view);
        } else {
            View view = inflater.inflate(R.layout.advance_bgmusic_item, parent, false);
            holder = new AdvanceBgMusicHolder(view);
        }
        return holder;
    }


    public class CreateBgMusicHolder extends RecyclerView.ViewHolder {

        public PlayButton playButton;
        public TextView titleView;
        public TextView srcView;
        public TextView durationView;
        public ImageView playAnimView;

        public CreateBgMusicHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.name);
            playButton = view.findViewById(R.id.play);
            // Larger play button (40dp) for the create layout; the advance layout uses 22dp.
            playButton.setContentSize(DensityUtils.dp2px(40.0F, context));
            srcView = view.findViewById(R.id.src);
            durationView = view.findViewById(R.id.duration);
            playAnimView = view.findViewById(R.id.play_anim);
        }
    }

    public class AdvanceBgMusicHolder extends RecyclerView.ViewHolder {
        public PlayButton playButton;
        public TextView titleView;
        public TextView srcView;
        public TextView durationView;
        public ImageView playAnimView;
        /**
         * Exists only in the advance layout, which is the only place the option button is bound.
         */
        private final TextView optView;

        public AdvanceBgMusicHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.name);
            playButton = view.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dp2px(22.0F, context));
            optView = view.findViewById(R.id.tv_opt);
            srcView = view.findViewById(R.id.src);
            durationView = view.findViewById(R.id.duration);
            playAnimView = view.findViewById(R.id.play_anim);
        }
    }


    /**
     * onOptClick is only raised from advance rows; play and item clicks come from both layouts.
     */
    public interface BgMusicActionListener {

        void onPlayClick(BgMusic bgmusic, int position);

        void onItemClick(BgMusic bgmusic, int position);

        void onOptClick(BgMusic bgmusic, int position);
    }

    /**
     * Redraws the current progress row so the new percentage shows while progressState is 1.
     */
    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
        notifyItemChanged(progressPosition);
    }
}
