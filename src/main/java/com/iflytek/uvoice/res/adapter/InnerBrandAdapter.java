/*
 * Lists sample works in a RecyclerView, each cell showing a square cover, a use count, a name and
 * a play button, and passes taps to an OnBrandItemClickListener. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindItem, which size each cell from the screen
 * width, fill it from the Works list and set the play button's look from player state. That look
 * comes from state shared with the caller: setCurrentPlayer stores the MediaItem started for a row
 * and setSelectedPosition marks that row, and each bind compares both against the global
 * PlayerService. setCurrentPlayer does not refresh anything, so it should come before
 * setSelectedPosition, whose notifyDataSetChanged rebinds every row.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

import java.util.List;

public class InnerBrandAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Works> works;

    /**
     * -1 matches no row, so every play button shows the start icon until a row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Compared by reference with the PlayerService's current item, so only this exact MediaItem
     * instance counts as playback belonging to the selected row.
     */
    private MediaItem currentPlayer;

    private OnBrandItemClickListener listener;

    /**
     * Turns true after the first cell's first layout; while it is false, binding position 0
     * attaches a one-shot layout listener.
     */
    private boolean layoutDone;

    public InnerBrandAdapter(Context context, List<Works> works) {
        this.context = context;
        this.works = works;
    }

    public InnerBrandViewHolder createHolder(ViewGroup parent, int viewType) {
        return new InnerBrandViewHolder(View.inflate(context, R.layout.item_brandsample_layout, null));
    }

    public List<Works> getWorks() {
        return works;
    }

    /**
     * Rebinds every row so both the old and the new selected play button refresh.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setCurrentPlayer(MediaItem music) {
        this.currentPlayer = music;
    }

    /**
     * Picks one of three looks: playing with progress, loading, or the start icon. Only the
     * selected row whose currentPlayer is the very item the service holds can be playing or
     * loading. OPENING and PREPARE count as buffering and PLAYING as playing; any other state, a
     * missing service or a different item falls through to the start icon.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        // update play button status
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.icon_play_pause);

            boolean isPlaying = false;
            boolean isBuffering = false;
            if (position == selectedPosition && this.currentPlayer != null) {
                PlayerService playerService = PlayerServiceAccess.getPlayerService();
                if (playerService != null) {
                    MediaItem currentItem = playerService.getCurrentItem();
                    MusicPlayer.PlayerState playState = playerService.getPlayState();

                    if (this.currentPlayer == currentItem) {
                        if ((playState == MusicPlayer.PlayerState.OPENING) || playState == MusicPlayer.PlayerState.PREPARE) {
                            isBuffering = true;
                            isPlaying = false;
                        } else if (playState == MusicPlayer.PlayerState.PLAYING) {
                            isPlaying = true;
                            isBuffering = false;
                        } else {
                            isPlaying = false;
                            isBuffering = false;
                        }
                    }
                }
            }

            if (isPlaying) {
                // Reads the service again for the playback position; this branch is reached only
                // when isPlaying was set inside the non-null service check above.
                playButton.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
            } else if (isBuffering) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.brandsample_play_start);
            }
        }
    }

    /**
     * Makes the cell square from the screen width minus a 46 dp margin, times 8/25. On a 1080 px
     * screen with the margin at 138 px, (1080 - 138) * 8 / 25 = 7536 / 25 = 301 px after integer
     * division. The name text is given the same width.
     */
    private void adjustItemSize(InnerBrandViewHolder holder) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int itemHorMargin = DensityUtils.dip2px(46.0F, context);

        int itemSize = (screenWidth - itemHorMargin) * 8 / 25;
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;

        ViewGroup.LayoutParams nameLayoutParams = holder.nameText.getLayoutParams();
        nameLayoutParams.width = itemSize;
    }

    /**
     * The anonymous listeners capture this row's Works and position, so each rebind of a recycled
     * holder replaces them with ones for its new row.
     */
    public void bindItem(InnerBrandViewHolder holder, final int position) {
        if (holder != null) {
            // adjust item size
            adjustItemSize(holder);

            final Works works = this.works.get(position);
            if (works != null) {
                ImageLoader.loadUrl(holder.cover, works.img_url);
                holder.usedTimesText.setText(CountFormatter.formatCount(works.used_times_int));
                holder.nameText.setText(works.works_name);

                // set item click listener
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InnerBrandAdapter.this.listener != null) {
                            InnerBrandAdapter.this.listener.onItemClick(works, position);
                        }
                    }
                });

                // update play button status
                updatePlayButton(holder.playButton, position);

                // set play button click listener
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InnerBrandAdapter.this.listener != null) {
                            InnerBrandAdapter.this.listener.onPlayClick(works, position);
                        }
                    }
                });

                // set item layout listener
                if (position==0 && !layoutDone) {
                    holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            layoutDone = true;

                            if (InnerBrandAdapter.this.listener != null) {
                                InnerBrandAdapter.this.listener.onItemLayout(holder.itemView);
                            }

                            if (Build.VERSION.SDK_INT >= 16) {
                                holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }

            }
        }
    }

    public void setOnItemClickListener(OnBrandItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than throwing.
        return this.works != null ? this.works.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((InnerBrandViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup, position);
    }

    /**
     * An inner class rather than a static one, so its constructor can use the adapter's context
     * for the loading drawable.
     */
    public class InnerBrandViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView cover;
        private final TextView usedTimesText;
        private final TextView nameText;
        private final PlayButton playButton;
        private final RelativeLayout container;

        public InnerBrandViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);

            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            usedTimesText = (TextView) itemView.findViewById(R.id.tv_used_times);
            nameText = (TextView) itemView.findViewById(R.id.tv_audiosample_name);
            playButton = (PlayButton) itemView.findViewById(R.id.playbtn);

            playButton.setLoadingStatusDrawable(context.getResources().getDrawable(R.drawable.play_progress_white_bar));
            playButton.setCircleProgressColor(Color.WHITE);
        }
    }


    /**
     * The click callbacks receive the row's Works and its adapter position; onItemLayout receives
     * the first cell's view after it has been laid out.
     */
    public interface OnBrandItemClickListener {
        void onItemClick(Works works, int position);
        void onPlayClick(Works works, int position);
        void onItemLayout(View view);
    }
}
