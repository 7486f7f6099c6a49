/*
 * Binds a RecyclerView list of Speaker entries, one row each, showing the avatar, a corner label,
 * the name, a usage line, the specialty and an optional play button. Clicks on a row and on its
 * play button go to OnSpeakerClickListener. The play button's state comes from selectedPosition
 * and currentPlayer, which the caller sets, checked against the shared PlayerService's current
 * item and state. The class also supplies divider drawables for FlexibleDividerDecoration, and its
 * static bindLabel is reused by the detail adapter.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.divider.FlexibleDividerDecoration;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

import java.util.ArrayList;

/**
 * 虚拟主播列表Adapter
 *
 */
public class VirtualAnchorAdapter extends RecyclerView.Adapter implements FlexibleDividerDecoration.DrawableProvider{

    private ArrayList<Speaker> speakers;
    private LayoutInflater inflater;
    private Context context;
    private OnSpeakerClickListener listener;
    /**
     * -1 means no row is selected, so every play button shows the idle icon.
     */
    private int selectedPosition = -1;
    /**
     * Media item started for the selected row; it is compared by reference with the player's
     * current item.
     */
    private MediaItem currentPlayer;
    private boolean showPlayButton = true;//是否显示播放按钮
    private final RoundBackgroundHelper labelHelper;
    
    public VirtualAnchorAdapter(Context context, ArrayList<Speaker> speakers, OnSpeakerClickListener listener, boolean showPlayButton){
        this.context = context;
        // Falls back to the application instance so the inflater and resources always have a
        // context.
        if(this.context == null)
            this.context = UVoiceApplication.getInstance();
        inflater = LayoutInflater.from(this.context);
        this.speakers = speakers;
        this.listener = listener;
        this.showPlayButton = showPlayButton;
        this.labelHelper = new RoundBackgroundHelper(this.context);
    }
    
    /**
     * This setter and setCurrentPlayer do not refresh any rows; the caller must notify the adapter
     * before the buttons show the new state.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }
    
    public void setCurrentPlayer(MediaItem mediaItem){
        currentPlayer = mediaItem;
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void setSpeakers(ArrayList<Speaker> speakers) {
        this.speakers = speakers;
        this.notifyDataSetChanged();
    }
    
    public interface OnSpeakerClickListener{
        public void onSpeakerItemClick(Speaker speaker, int position);
        public void onSpeakerPlayClick(Speaker speaker, int position);
    }
	
	@Override
	public Drawable drawableProvider(int position, RecyclerView parent) {
		Drawable drawable = null;
		// Every row but the last gets the list divider, and the last row gets the default divider.
		// With 5 items, positions 0 to 3 use editor_list_divider and position 4 uses
		// def_list_divider.
		if(position < getItemCount() - 1){//中间的divider
			drawable = context.getResources().getDrawable(R.drawable.editor_list_divider);
		}else{
			drawable = context.getResources().getDrawable(R.drawable.def_list_divider);
		}
		return drawable;
	}

    public VirtualAnchorHolder createHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.virtualanchor_item_layout, parent, false);
        return new VirtualAnchorHolder(view, context);
    }
    
    /**
     * Picks one of three button states: playing, loading or idle. Only the selected row can be
     * non-idle, and only when the player service exists and its current item is the very object
     * stored in currentPlayer.
     */
    private void updatePlayButton(PlayButton button, final int position){
        boolean playing = false;
        boolean loading = false;
        if(button != null){
            button.setPauseBgImg(R.drawable.list_play_pause);
           
            if(position == selectedPosition && currentPlayer != null)
            {
                PlayerService playerService = PlayerServiceAccess.getPlayerService();
                if(playerService != null)
                {
                    MediaItem player = playerService.getCurrentItem();
                    MusicPlayer.PlayerState state = playerService.getPlayState();
                    if(currentPlayer == player){//focus相等才会进行后续的判断
                        // OPENING and PREPARE both show the loading state. Any other state except
                        // PLAYING, such as paused, leaves the idle icon.
                        if(state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PREPARE){
                            loading = true;
                        }else{
                            playing = state == MusicPlayer.PlayerState.PLAYING;
                        }
                    }
                }
            }
            if(playing)
            {
                button.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
            }
            else if(loading)
            {
                button.showLoading();
            }
            else
            {
                button.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            }    
        }
    }
    
    /**
     * On API 16 and above, the background is a drawable built from the label's rgb value; older
     * versions use the helper's default color and ignore rgb. The text is replaced only when the
     * label text is non-blank; otherwise the TextView keeps what it had.
     */
    public static void bindLabel(RoundBackgroundHelper labelHelper, Label label, TextView labelText){
        if (android.os.Build.VERSION.SDK_INT >= 16) {
        	labelText.setBackground(labelHelper.createDrawable(label.rgb));
        } else {
        	labelText.setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
        }
        if(StringUtils.isNotBlank(label.text)){
        	labelText.setText(label.text);
        }
    }

    public void bindHolder(VirtualAnchorHolder holder, final int position){
        if(holder != null){
            // The position must be inside speakers. A null entry leaves the row as the recycled
            // view last had it.
            final Speaker speaker = speakers.get(position);
            if(speaker != null){
                // A blank image URL shows the bundled placeholder avatar instead.
                if(StringUtils.isNotBlank(speaker.img_url)){
                    ImageLoader.loadUrl(holder.headerImage, speaker.img_url);
                  }else{
                      holder.headerImage.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                  }
                // Label priority: a VIP speaker with speaker_type 1 gets the fixed green "VIP免费"
                // label; otherwise the first entry of speaker.labels is shown; otherwise the label
                // is hidden. Only one label is ever shown.
                if (VipHelper.isSpeakerVip(speaker) && speaker.speaker_type == 1){
                	holder.headerLabel.setVisibility(View.VISIBLE);
                    labelHelper.setBackgroundAndText(holder.headerLabel, "VIP免费", 0xff59c943);
                }else if(speaker.labels != null && speaker.labels.size() > 0){
                	holder.headerLabel.setVisibility(View.VISIBLE);
                	Label label = speaker.labels.get(0);
                	 labelHelper.setBackgroundAndTextByColor(holder.headerLabel, label.text, label.rgb);
                }else{
                	holder.headerLabel.setVisibility(View.GONE);
                }
                holder.nameText.setText(speaker.speaker_name);
                // With language "英语", the line reads "英语 | 点播…次"; without a language, only the
                // count part is shown. The count text comes from CountFormatter.
                if(StringUtils.isNotBlank(speaker.speaker_language)){
                    holder.useTimesText.setText(String.format("%1$s | 点播%2$s次", speaker.speaker_language, CountFormatter.formatCount(speaker.used_times)));
                }else{
                    holder.useTimesText.setText(String.format("点播%s次", CountFormatter.formatCount(speaker.used_times)));
                }
                if(StringUtils.isNotBlank(speaker.speaker_specialty)){
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(speaker.speaker_specialty);
                }else{
                    holder.descText.setVisibility(View.GONE);
                }
                // When the button is hidden, no click listener is attached to it. The listeners
                // capture position at bind time, so they report the index from the last bind.
                if(showPlayButton){
                    updatePlayButton(holder.playButton, position);
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                             if(listener != null){
                                 listener.onSpeakerPlayClick(speaker, position);
                             }
                            
                        }
                    });
                }else{
                    holder.playButton.setVisibility(View.GONE);
                }
                
                // A tap anywhere on the row reports an item click, separate from the play button.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onSpeakerItemClick(speaker, position);
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        // The cast holds because onCreateViewHolder only creates VirtualAnchorHolder.
        bindHolder((VirtualAnchorHolder)viewHolder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return createHolder(viewGroup, viewType);
    }
    
    @Override
    public int getItemCount() {
        return speakers != null ? speakers.size() : 0;
    }
    
    /**
     * Caches a row's child views so binding does not repeat the findViewById lookups.
     */
    public class VirtualAnchorHolder extends RecyclerView.ViewHolder
    {
        public View lineView;
        public SimpleDraweeView headerImage;
        public TextView headerLabel;
        public TextView nameText;
        public TextView useTimesText;
        public TextView descText;
        public PlayButton playButton;
        
        public VirtualAnchorHolder(View itemView, Context context)
        {
            super(itemView);
            lineView = itemView.findViewById(R.id.line);
            headerImage = (SimpleDraweeView)itemView.findViewById(R.id.header_img);
            headerLabel = (TextView)itemView.findViewById(R.id.header_label);
            nameText = (TextView)itemView.findViewById(R.id.name);
            useTimesText = (TextView)itemView.findViewById(R.id.usetimes);
            descText = (TextView)itemView.findViewById(R.id.desc);
            playButton = (PlayButton)itemView.findViewById(R.id.play);
            // The play button's content is sized to 40dp, converted to pixels for this context.
            playButton.setContentSize(DensityUtils.dip2px(40, context));
        }
    }

}
