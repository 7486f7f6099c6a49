/*
 * Feeds a RecyclerView with a main list of speakers, optionally followed by one divider row and a
 * second group of speakers. Positions below speakers.size() map to the main list, position
 * speakers.size() is the divider (view type 2) when the extra group is non-empty, and later
 * positions map into extraSpeakers shifted by one. Each speaker row shows name, style, price,
 * avatar and a label. Its play button reflects the shared player service only when its position
 * equals selectedPosition. Taps on the play button, the row and the avatar go to the
 * AnchorActionListener with the speaker and its adapter position.
 */
package com.iflytek.uvoice.create;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnchorSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Main group shown first; getItemCount and setExtraSpeakers read its size directly, so it must
     * be non-null.
     */
    private ArrayList<Speaker> speakers;
    /**
     * Second group placed after the divider row; null and empty both mean no divider and no second
     * group.
     */
    private List<Speaker> extraSpeakers;
    private AnchorActionListener
            listener;
    /**
     * Adapter position whose play button mirrors the player; the initial -1 matches no row, so
     * every button starts with the start icon.
     */
    private int selectedPosition = -1;
    private MediaItem player;
    private final RoundBackgroundHelper styleHelper;

    public AnchorSelectAdapter(ArrayList<Speaker> speakers, AnchorActionListener listener, RoundBackgroundHelper styleHelper) {
        this.styleHelper = styleHelper;
        this.speakers = speakers;
        this.listener = listener;
    }

    public AnchorSelectAdapter(ArrayList<Speaker> speakers, List<Speaker> extraSpeakers, AnchorActionListener listener, RoundBackgroundHelper styleHelper) {
        this.styleHelper = styleHelper;
        this.speakers = speakers;
        this.extraSpeakers = extraSpeakers;
        this.listener = listener;
    }

    /**
     * Only the row at selectedPosition asks the player service for its state. OPENING or PREPARE
     * shows the loading indicator, and PLAYING shows the playing look at the service's current
     * position. Any other state, and every other row, gets the start icon.
     */
    private void updatePlayState(PlayButton playButton, int position) {
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            boolean isPlay = false;
            boolean isPreParing = false;
            if (position == selectedPosition) {
                PlayerService playerService = PlayerServiceAccess.getPlayerService();
                MusicPlayer.PlayerState playerState = playerService.getPlayState();
                if (playerState == MusicPlayer.PlayerState.OPENING || playerState == MusicPlayer.PlayerState.PREPARE) {
                    isPreParing = true;
                } else if (playerState == MusicPlayer.PlayerState.PLAYING) {
                    isPlay = true;
                }
            }
            if (isPlay) {
                playButton.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
            } else if (isPreParing) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }


    /**
     * Stores the position without notifying the adapter, so the caller must refresh the old and
     * new rows before their buttons change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setPlayer(MediaItem player) {
        this.player = player;
    }

    public class AnchorSelectHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private PlayButton playButton;
        private TextView nameView;
        private TextView realAmountView;
        private TextView sourceAmountView;
        private View feeLayout;
        private TextView headerLabel;
        private TextView styleView;
        private TextView textNumberView;

        public AnchorSelectHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.anchor);
            playButton = itemView.findViewById(R.id.play);
            // Play button content size is 40dp converted to pixels for the device's density.
            playButton.setContentSize(DensityUtils.dp2px(40.0F, itemView.getContext()));
            nameView = itemView.findViewById(R.id.name);
            realAmountView = itemView.findViewById(R.id.real_amount);
            sourceAmountView = itemView.findViewById(R.id.source_amount);
            // setFlags replaces all paint flags, so anti-aliasing is set again alongside the
            // strike-through used for the original price.
            sourceAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            feeLayout = itemView.findViewById(R.id.fee_layout);
            headerLabel = itemView.findViewById(R.id.header_label);
            styleView = itemView.findViewById(R.id.style);
            textNumberView = itemView.findViewById(R.id.text_number);
        }
    }

    /**
     * The divider layout's root view is itself the TextView, which is why itemView is cast
     * directly.
     */
    public class AnchorSectionDividerHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public AnchorSectionDividerHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }
    }

    /**
     * Callbacks get the adapter position captured at bind time. For the extra group that position
     * counts the main list plus the divider, not the index into extraSpeakers.
     */
    public interface AnchorActionListener {
        void onPlayClick(Speaker speaker, int position);

        void onItemClick(Speaker speaker, int position);

        void onAvatarClick(Speaker speaker, int position);
    }

    // 在主列表之后追加一个分组（带分隔标题）
    public void setExtraSpeakers(List<Speaker> extraSpeakers) {
        int oldCount = getItemCount();
        // Cleared before the removal notice so the adapter's count matches the main list alone
        // while rows are removed.
        this.extraSpeakers = null;
        notifyItemRangeRemoved(speakers.size(), oldCount - speakers.size());
        this.extraSpeakers = extraSpeakers;
        notifyItemRangeInserted(speakers.size(), extraSpeakers.size() + 1);
    }

    @Override
    public int getItemCount() {
        if (extraSpeakers == null || extraSpeakers.isEmpty()) {
            return speakers.size();
        } else {
            // Example: 5 main and 3 extra give 9 rows, one of them the divider.
            return speakers.size() + extraSpeakers.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one position is the divider, and only while the extra group is non-empty; every
        // other position is a speaker row (type 1).
        if (extraSpeakers != null && !extraSpeakers.isEmpty() && position == speakers.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AnchorSelectHolder) {
            final Speaker item;
            if (position < speakers.size()) {
                item = speakers.get(position);
            } else {
                // 分隔标题之后的追加分组
                item = extraSpeakers.get(position - speakers.size() - 1);
            }
            final AnchorSelectHolder anchorSelectHolder = (AnchorSelectHolder) holder;
            anchorSelectHolder.nameView.setText(item.speaker_name);
            if (StringUtils.isNotBlank(item.speaker_style)) {
                anchorSelectHolder.styleView.setText(item.speaker_style);
                anchorSelectHolder.styleView.setVisibility(View.VISIBLE);
            } else {
                anchorSelectHolder.styleView.setVisibility(View.GONE);
            }
            // The whole fee block, including the text count, is shown only when a real amount is
            // present.
            if (StringUtils.isNotBlank(item.calc_real_amount)) {
                anchorSelectHolder.realAmountView.setText(String.format("%s声币", item.getCalc_real_amount()));
                // The struck-through original price is blanked when it is missing, "0" or equal to
                // the real price, so it only appears for an actual discount.
                if (!StringUtils.isNotBlank(item.getCalc_source_amount())
                        || item.getCalc_source_amount().equals("0")
                        || item.getCalc_source_amount().equals(item.getCalc_real_amount())) {
                    anchorSelectHolder.sourceAmountView.setText("");
                } else {
                    anchorSelectHolder.sourceAmountView.setText(String.format("%s声币", item.getCalc_source_amount()));
                }
                anchorSelectHolder.textNumberView.setText(String.format("(%s)", item.number_desc_info));
                anchorSelectHolder.feeLayout.setVisibility(View.VISIBLE);
            } else {
                anchorSelectHolder.feeLayout.setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(item.img_url)) {
                ImageLoader.loadUrl(anchorSelectHolder.avatar, item.img_url);
            }
            // The VIP label wins over any other label, but only when the speaker also has
            // speaker_type 1; otherwise the first entry in labels is drawn, if any.
            if (VipHelper.isSpeakerVip(item) && item.speaker_type == 1) {
                anchorSelectHolder.headerLabel.setVisibility(View.VISIBLE);
                styleHelper.setBackgroundAndText(anchorSelectHolder.headerLabel, "VIP免费", 0xff59c943);
            } else if (item.labels != null && item.labels.size() > 0) {
                anchorSelectHolder.headerLabel.setVisibility(View.VISIBLE);
                VirtualAnchorAdapter.bindLabel(styleHelper, item.labels.get(0), anchorSelectHolder.headerLabel);
            } else {
                anchorSelectHolder.headerLabel.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so a recycled holder reports the speaker and
            // position it now shows.
            updatePlayState(anchorSelectHolder.playButton, position);
            anchorSelectHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onPlayClick(item, position);
                }
            });
            anchorSelectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(item, position);
                }
            });
            anchorSelectHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAvatarClick(item, position);
                }
            });
        } else {
            // Any holder that is not a speaker row is treated as the divider, matching
            // onCreateViewHolder's else branch.
            AnchorSectionDividerHolder sectionDividerHolder = (AnchorSectionDividerHolder) holder;
            // Parsed as HTML so the font tag colors part of the text.
            sectionDividerHolder.label.setText(Html.fromHtml("想要更好音质？试试<font color=#fe6317>真人主播</font>吧!"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a speaker row; any other type inflates the divider.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anchor_select_item, parent, false);
            return new AnchorSelectHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anchor_select_item_section, parent, false);
            return new AnchorSectionDividerHolder(view);
        }
    }
}
