/*
 * Feeds a RecyclerView with one row per Works item, showing a head image, name, usage count,
 * speaker name, labels, an industry tag and a play button. onCreateViewHolder inflates the row
 * layout into a SampleHolder, and onBindViewHolder casts it back and delegates to bindHolder,
 * which fills the row and sends clicks to the OnSampleActionListener. Play state comes from two
 * fields, selectedPosition and player, checked against the player service. A row can show playing
 * or loading only when it is the selected row and player is the service's current item. The first
 * row reports itself through onFirstItemLaidOut after its first global layout.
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class SampleAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Works> works;
	private OnSampleActionListener listener;
	private boolean singleLine;
    // 选中的position
    private int selectedPosition = -1;
    // 支持播放的对象
    private MediaItem player;
	private int itemWidth;
	private RoundBackgroundHelper labelHelper;
	/**
	 * Set by the first row's layout listener. Once true, binding row 0 again registers no further
	 * listener.
	 */
	private boolean firstLayoutDone;
	
	/**
	 * When context is null, the application instance is used instead, so the inflater, label
	 * helper and resources always have a context. The list is kept by reference.
	 */
	public SampleAdapter(Context context, ArrayList<Works> works) {
		super();
		this.context = context;
		if (context == null) {
			this.context = UVoiceApplication.getInstance();
		}
		this.inflater = LayoutInflater.from(this.context);
		this.works = works;
		labelHelper = new RoundBackgroundHelper(this.context);
		itemWidth = ScreenUtils.getScreenWidth(this.context) - DensityUtils.dp2px(86.0F, this.context);
	}

	/**
	 * The lists are compared by reference. Passing the same list object again, even after its
	 * contents changed, does not call notifyDataSetChanged.
	 */
	public void setWorks(ArrayList<Works> works) {
		if(this.works != works) {
			this.works = works;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * This does not notify, so it only affects rows bound afterwards. Once a name view has been
	 * made single-line, no later bind resets it.
	 */
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}
	
	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return works != null ? works.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because every holder comes from createHolder.
		bindHolder((SampleHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	/**
	 * Looks up each row view once when the holder is built, so binding does no view lookups. The
	 * play button's content size is fixed at 40dp, converted to pixels for the given context.
	 */
	public static class SampleHolder extends RecyclerView.ViewHolder {

		public final SimpleDraweeView headerImg;
		public final ImageView deleteBtn;
		public final View infoLayout;
		public final TextView nameText;
		public final TextView useTimesText;
		public final TextView anchorNameText;
		public final PlayButton playButton;
		public final LinearLayout labelLayout;
		public final View line;
		public final TextView industryText;
		public final ImageView industryIcon;
		public final ImageView makeIcon;
		public final View invalidView;
		public final View tagVipFreeView;

		public SampleHolder(View itemView, Context context) {
			super(itemView);
			headerImg = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
			deleteBtn = (ImageView)itemView.findViewById(R.id.delete);
			infoLayout = itemView.findViewById(R.id.info_layout);
			nameText = (TextView)itemView.findViewById(R.id.name);
			useTimesText = (TextView)itemView.findViewById(R.id.usetimes);
			anchorNameText = (TextView) itemView.findViewById(R.id.anchor_name);
			playButton = (PlayButton)itemView.findViewById(R.id.play);
			playButton.setContentSize(DensityUtils.dp2px(40.0F, context));
			labelLayout = (LinearLayout)itemView.findViewById(R.id.label_layout);
			line = itemView.findViewById(R.id.line);
			industryText = (TextView)itemView.findViewById(R.id.industry);
			industryIcon = (ImageView)itemView.findViewById(R.id.iv_industry);
			makeIcon = (ImageView)itemView.findViewById(R.id.iv_make);
			invalidView = itemView.findViewById(R.id.invalid);
			tagVipFreeView = itemView.findViewById(R.id.tag_vip_free);
		}
	}
	
	/**
	 * Every call site checks listener for null, so with no listener set, clicks and the
	 * first-layout callback are ignored.
	 */
	public interface OnSampleActionListener {
		/**
		 * 制作
		 */
		public void onMakeClick(Works works);
		
		/**
		 * 信息区域被点击
		 */
		public void onInfoClick(Works works, int position);
		
		/**
		 * 播放录音
		 */
		public void onPlayClick(Works works, int position);
		
		/**
		 * 标签被点击
		 */
		public void onTagClick(Works works, Tag tag, int position);
		
		/**
		 * Receives the first row's item view after its first global layout, as arranged at the end
		 * of bindHolder.
		 */
		public void onFirstItemLaidOut(View view);
	}
	
	public void setListener(OnSampleActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Reuses the TextView children already in parent instead of creating views. All children are
	 * hidden first, and then as many labels as there are children are shown in order. With 5
	 * labels and 3 children, only the first 3 labels appear. With 2 labels and 3 children, the
	 * third child stays hidden. Each child must be a TextView for the cast to work. A null or
	 * empty list returns before the children are touched.
	 */
	public static void bindLabels(ArrayList<Label> labels, LinearLayout parent, RoundBackgroundHelper labelHelper) {
		if (labels == null || labels.isEmpty()) {
			return;
		}

		List<TextView> tvs = new ArrayList<TextView>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			TextView tv = (TextView) parent.getChildAt(i);
			tv.setVisibility(View.GONE);
			tvs.add(tv);
		}

		int size = labels.size();
		for (int i = 0; i < size; i++) {
			if (i >= tvs.size()) {
				break;
			}
			Label l = labels.get(i);
			tvs.get(i).setVisibility(View.VISIBLE);
			tvs.get(i).setText(l.text);

			// From API 16 on, each label gets a drawable built by the helper from its rgb value.
			// Older levels get the helper's default color string, parsed with Color.parseColor,
			// and the label's rgb is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Drawable background = labelHelper.createDrawable(l.rgb);
				tvs.get(i).setBackground(background);
			} else {
				tvs.get(i).setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
			}

		}
	}
	
	public SampleHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.sample_item_layout_new, parent, false);
		return new SampleHolder(view, context);
	}

	public ArrayList<Works> getWorks() {
		return works;
	}

    /**
     * Rebinds all rows so that the previously selected row loses its play state and the new one
     * can take it on. The initial value of -1 matches no row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * This does not notify. The new item is only compared on a later bind, such as the full rebind
     * done by setSelectedPosition.
     */
    public void setPlayer(MediaItem player) {
        this.player = player;
    }

    /**
     * Chooses one of three looks. Playing applies when this row is selected, player is the very
     * object the service holds as current (reference equality), and the state is PLAYING. Loading
     * applies to that same match in state OPENING or PREPARE. Any other case, including no service
     * or a different current item, gets the start icon.
     */
    private void updatePlayButton(PlayButton playButton, int position){
        if(playButton == null){
            return;
        }

        playButton.setPauseBgImg(R.drawable.list_play_pause);

        boolean isPlaying = false, isOpening = false;
        if(position == selectedPosition && player != null){
            PlayerService playerService = PlayerServiceAccess.getPlayerService();
            if(playerService != null){
                MediaItem playingMediaItem = playerService.getCurrentItem();
                MusicPlayer.PlayerState state = playerService.getPlayState();
                if(player == playingMediaItem){
                    if (state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PREPARE) {
                        isPlaying = false;
                        isOpening = true;
                    }  else if (state == MusicPlayer.PlayerState.PLAYING) {
                        isPlaying = true;
                        isOpening = false;
                    } else {
                        isPlaying = false;
                        isOpening = false;
                    }
                }
            }
        }else{
            isPlaying = false;
            isOpening = false;
        }

        if(isPlaying){
            // 当前正在播放
            playButton.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
        }else if(isOpening) {
            playButton.showLoading();
        }else{
            playButton.setPlayStatusIcon(R.drawable.list_play_start);
        }
    }

	/**
	 * Rows are recycled, so most views are set in both the shown and the hidden case. Click
	 * listeners capture this item and position at bind time. A null item skips content binding but
	 * still sets the divider and the first-layout hook.
	 */
	public void bindHolder(final SampleHolder holder, final int position) {
		if(holder == null) {
			return;
		}
		final Works works = this.works.get(position);
		if(works != null) {
			//行业标签
			if(!CollectionUtils.isEmpty(works.tags)) {
				// Only the first tag is displayed, and the industry click later reports that same
				// tag.
				holder.industryText.setText(works.tags.get(0));
				holder.industryText.setVisibility(View.VISIBLE);
				holder.industryIcon.setVisibility(View.VISIBLE);
			} else {
				holder.industryText.setVisibility(View.GONE);
				holder.industryIcon.setVisibility(View.GONE);
			}

			if(StringUtils.isNotBlank(works.speaker_name)){
				holder.anchorNameText.setText(works.speaker_name);
				holder.anchorNameText.setVisibility(View.VISIBLE);
				holder.anchorNameText.setVisibility(View.VISIBLE);
			}else{
				holder.anchorNameText.setVisibility(View.GONE);
				holder.anchorNameText.setVisibility(View.GONE);
			}

			holder.tagVipFreeView.setVisibility(VipHelper.isWorksVip(works)? View.VISIBLE: View.GONE);

			//制作按钮
			if (!"2".equals(works.speaker_type)) {
				((View)holder.makeIcon.getParent()).setVisibility(View.VISIBLE);
				// This branch is reached when speaker_type is anything but "2", and a null value
				// also lands here. Here the make icon's parent is shown, and both the make icon
				// and the info area get listeners. In the other branch the parent is hidden and
				// the info listener is cleared, so a recycled row does not keep an earlier one.
				holder.makeIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onMakeClick(works);
						}
					}
				});

				holder.infoLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onInfoClick(works, position);
						}
					}
				});
			}else{
				((View)holder.makeIcon.getParent()).setVisibility(View.GONE);
				holder.infoLayout.setOnClickListener(null);
			}

			if(singleLine) {
				holder.nameText.setSingleLine();
			}
			holder.nameText.setText(works.works_name);

			// The layout is shown and filled only when labelSize reports at least one label.
			if (works.labelSize() > 0) {
				holder.labelLayout.setVisibility(View.VISIBLE);
				bindLabels(works.labels, holder.labelLayout, labelHelper);
			} else {
				holder.labelLayout.setVisibility(View.GONE);
			}

			// The rounding params are read here, changed in one of the branches below, and set
			// back on the hierarchy after them.
			RoundingParams roundingParams = holder.headerImg.getHierarchy().getRoundingParams();
			// A works_type of "2" shows a non-circular cover from img_url with the sample
			// placeholder. Any other type shows a circular speaker avatar from speaker_img_url.
			// Each branch sets the placeholder, the image and the background together, so a
			// recycled row switches over completely. A blank URL sets the placeholder drawable
			// directly instead of loading.
			if("2".equals(works.works_type)){
				holder.useTimesText.setText(CountFormatter.format(works.used_times_int) + "次采用");
				roundingParams.setRoundAsCircle(false);
				holder.headerImg.getHierarchy().setPlaceholderImage(R.drawable.sample_item_placeholder_icon);
				if(StringUtils.isNotBlank(works.img_url)){
					ImageLoader.loadUrl(holder.headerImg, works.img_url);
				}else{
					holder.headerImg.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_item_placeholder_icon));
				}

				holder.headerImg.setBackgroundResource(R.drawable.transparent_background);

			}else{
				holder.useTimesText.setText(CountFormatter.format(works.used_times_int) + "次采用");
				roundingParams.setRoundAsCircle(true);
				holder.headerImg.getHierarchy().setPlaceholderImage(R.drawable.auther_img);
				if(StringUtils.isNotBlank(works.speaker_img_url)){
					ImageLoader.loadUrl(holder.headerImg, works.speaker_img_url);
				} else{
					holder.headerImg.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
				}

				holder.headerImg.setBackgroundResource(R.drawable.author_head_bg);
			}
			holder.headerImg.getHierarchy().setRoundingParams(roundingParams);

            // Runs on every bind, so a notifyDataSetChanged after a change in play state refreshes
            // the button.
            updatePlayButton(holder.playButton, position);
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPlayClick(works, position);
					}
				}
			});

			//行业标签
			holder.industryText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Builds a new Tag from the first tag name on each click and passes it
						// along with the row's item and position.
						Tag tag = new Tag();
						tag.setTagName(works.tags.get(0));
						listener.onTagClick(works, tag, position);
					}
				}
			});

		}

		// The divider is hidden only for the last row in single-line mode. Every other bind shows
		// it again, which undoes any hiding left on a recycled row.
		if (singleLine && position == this.works.size() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		
		// Row 0 registers a global layout listener until firstLayoutDone is set. When the listener
		// fires, it sets the flag, removes itself, and passes the item view to onFirstItemLaidOut.
		// Above API 16 it uses removeOnGlobalLayoutListener, otherwise the older
		// removeGlobalOnLayoutListener name.
		if(position == 0 && !firstLayoutDone) {
			holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					firstLayoutDone = true;
					if(Build.VERSION.SDK_INT > 16){
						holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}else{
						holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					if(listener != null) {
						listener.onFirstItemLaidOut(holder.itemView);
					}
				}
			});
		}
	}
}
