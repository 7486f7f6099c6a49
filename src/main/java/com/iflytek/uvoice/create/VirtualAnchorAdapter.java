/*
 * Binds a list of Speaker records to RecyclerView rows and forwards taps on each row to an
 * OnSpeakerActionListener. Each row shows a name, optional style text, an image, one label and a
 * play button. The adapter tracks a single selected position. Only the row at that position reads
 * the shared player service, to show loading or playback progress; every other row shows the start
 * icon. setSelectedPosition does not refresh anything, so callers must rebind rows afterwards.
 * setSpeakers swaps the list and refreshes every row.
 */
package com.iflytek.uvoice.create;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

import java.util.ArrayList;

public class VirtualAnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RoundBackgroundHelper styleHelper;
    /**
     * Held by reference as given. getItemCount calls size() on it, so it must not be null when the
     * adapter is constructed.
     */
    private ArrayList<Speaker> speakers;

    private OnSpeakerActionListener listener;

    /**
     * -1 matches no row, so every play button shows the start icon until a position is set.
     */
    private int selectedPosition = -1;

    public VirtualAnchorAdapter(ArrayList<Speaker> speakers, OnSpeakerActionListener listener, RoundBackgroundHelper styleHelper) {
        this.styleHelper = styleHelper;
        this.speakers = speakers;
        this.listener = listener;
    }

    /**
     * Sets the button's icon from the player state, for the selected row only.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        if (playButton == null) {
            return;
        }

        // Reapplied on each bind because holders are recycled between rows.
        playButton.setPauseBgImg(R.drawable.list_play_pause);

        boolean isSynthsizing = false;
        boolean isPlaying = false;
        // For example, with selectedPosition 3 and state PREPARE, row 3 shows loading and rows 0
        // to 2 show the start icon. States other than OPENING, PREPARE and PLAYING also fall back
        // to the start icon.
        if (position == selectedPosition) {
            PlayerState state = PlayerServiceAccess.getPlayerService().getPlayState();
            if (state == PlayerState.OPENING || state == PlayerState.PREPARE) {
                isSynthsizing = true;
            } else if (state == PlayerState.PLAYING) {
                isPlaying = true;
            }
        }

        if (isPlaying) {
            playButton.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
        } else if (isSynthsizing) {
            playButton.showLoading();
        } else {
            playButton.setPlayStatusIcon(R.drawable.list_play_start);
        }
    }


    /**
     * Only stores the value. Play buttons change only when the affected rows are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSpeakers(ArrayList<Speaker> speakers) {
        // A null list is ignored and the old list is kept. Passing the same instance back after
        // changing it in place also skips the refresh.
        if (speakers == null || speakers == this.speakers) {
            return;
        }
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AnchorHolder) {
            final Speaker speaker = speakers.get(position);
            AnchorHolder anchorHolder = (AnchorHolder) holder;
            anchorHolder.nameView.setText(speaker.speaker_name);

            if (StringUtils.isNotBlank(speaker.speaker_style)) {
                anchorHolder.styleView.setText(speaker.speaker_style);
                anchorHolder.styleView.setVisibility(View.VISIBLE);
            } else {
                anchorHolder.styleView.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(speaker.img_url)) {
                ImageLoader.loadUrl(anchorHolder.anchorImage, speaker.img_url);
            }

            // The VIP label takes priority over the speaker's own labels, and only applies to
            // speaker_type 1. Otherwise only the first entry of labels is shown.
            if (VipHelper.isSpeakerVip(speaker) && speaker.speaker_type == 1) {
                anchorHolder.labelView.setVisibility(View.VISIBLE);
                styleHelper.setBackgroundAndText(anchorHolder.labelView, "VIP免费", 0xFF59C943);
            } else if (speaker.labels != null && speaker.labels.size() > 0) {
                anchorHolder.labelView.setVisibility(View.VISIBLE);
                com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter.bindLabel(styleHelper, speaker.labels.get(0), anchorHolder.labelView);
            } else {
                anchorHolder.labelView.setVisibility(View.GONE);
            }

            updatePlayButton(anchorHolder.playButton, position);

            // Listener callbacks receive the position captured when this row was bound. Tapping
            // the play button reports onSpeakerSelected, while tapping the image reports
            // onPlayClick.
            anchorHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpeakerSelected(speaker, position);
                    }
                }
            });

            anchorHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(speaker, position);
                    }
                }
            });

            anchorHolder.anchorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(speaker, position);
                    }
                }
            });

            // The make button is shown and wired only for speaker_type 1. Other types hide it.
            if (speaker.speaker_type == 1) {
                anchorHolder.makeView.setVisibility(View.VISIBLE);
                anchorHolder.makeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMakeClick(speaker, position);
                        }
                    }
                });
            } else {
                anchorHolder.makeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder, so viewType is not used. Passing false leaves attaching
        // the view to RecyclerView.
        AnchorHolder anchorHolder = new AnchorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_anchor_item, parent, false));
        return anchorHolder;
    }

    public class AnchorHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView anchorImage;

        private PlayButton playButton;

        private TextView nameView;
        private TextView labelView;

        private TextView styleView;

        private final View makeView;

        public AnchorHolder(View itemView) {
            super(itemView);
            anchorImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            // Converts 40 dp to pixels for the current screen density, so the button has the same
            // physical size on any device.
            playButton.setContentSize(DensityUtils.dpToPx(40.0F, itemView.getContext()));

            nameView = (TextView) itemView.findViewById(R.id.name);
            labelView = (TextView) itemView.findViewById(R.id.header_label);
            styleView = (TextView) itemView.findViewById(R.id.style);
            makeView = itemView.findViewById(R.id.iv_make);
        }
    }

    /**
     * Implemented by the screen hosting the list. Each method receives the tapped speaker and its
     * bound position.
     */
    public interface OnSpeakerActionListener {

        void onSpeakerSelected(Speaker speaker, int position);

        void onItemClick(Speaker speaker, int position);

        void onPlayClick(Speaker speaker, int position);

        void onMakeClick(Speaker speaker, int position);
    }
}
