/*
 * Shows one speaker's detail page as a single RecyclerView with four row types: section titles,
 * intro text, price rows and work sample rows. Position 0 is the intro title, 1 is the intro text,
 * and 2 is either the price title or the works title; after it come the price rows, then the works
 * title and the works when there are any. getItemCount, getItemViewType and the bind methods each
 * recompute these offsets from speaker.getPriceListCount(), so they must stay in agreement. Works
 * are appended through addWorks, clicks go to OnWorksClickListener, and each play button is
 * matched against the shared PlayerService.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播详情Adapter
 * 
 */
public class VirtualAnchorDetailAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Speaker speaker;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Works> works = new ArrayList<Works>();
	private RoundBackgroundHelper priceHelper;
	/**
	 * Set when a row's play button is clicked. It goes back to -1 when that row is rebound while
	 * neither playing nor loading.
	 */
	private int playingPosition = -1;//正在播放的位置
	private OnWorksClickListener listener;
	
	public interface OnWorksClickListener{
		public void onWorksItemClick(Works works, int position);
		public void onWorksPlayClick(Works works, int position);
		public void onTagClick(Works works, String tag, int position);
	}

	public VirtualAnchorDetailAdatper(Context context, Speaker speaker, OnWorksClickListener listener) {
		this.context = context;
		this.speaker = speaker;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		priceHelper = new RoundBackgroundHelper(this.context);
	}

	/**
	 * A row is non-idle only when the service's current item has a source equal to works.audio_url
	 * and the position equals playingPosition. Both checks are needed so that the same audio
	 * appearing in two rows lights up only the clicked one.
	 */
	private void updatePlayButton(PlayButton button, Works works, int position){
		boolean playing = false;
		boolean loading = false;
		button.setPauseBgImg(R.drawable.list_play_pause);
		PlayerService playerService = PlayerServiceAccess.getPlayerService();
		MediaItem currentPlayer = playerService != null ? playerService.getCurrentItem() : null;
		if(playerService != null && currentPlayer != null){//focus相等才会进行后续的判断
			if(works.audio_url.equals(currentPlayer.getSource()) && playingPosition == position){				
				MusicPlayer.PlayerState state = playerService.getPlayState();
				if(state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PREPARE){
					loading = true;
				}else{
					playing = state == MusicPlayer.PlayerState.PLAYING;
				}
			}
		}
		if(playing){
			button.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
		}else if(loading){
			button.showLoading();
		}else{
			// Once the clicked row stops playing, the next bind forgets it, and the row stays idle
			// until its button is clicked again.
			if(playingPosition == position){
				playingPosition = -1;
			}
			button.setPlayStatusIcon(R.drawable.anchor_list_play_start);
		}
	}
	
	private void bindSampleHolder(SampleAdapter.SampleHolder holder, final int position) {
		if (speaker != null) {
			holder.headerImg.setVisibility(View.GONE);
            // Reuses SampleAdapter's row layout with the avatar hidden and the info block moved
            // flush to the left edge.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.infoLayout.getLayoutParams();
            params.leftMargin = 0;
            holder.infoLayout.setLayoutParams(params);
			// 计算出真实的位置
			int pos = position;
			// Maps the adapter position to an index in works. With 2 prices, rows 3 and 4 are
			// prices and 5 is the works title, so position 6 gives 6-3-1-2 = 0. Without prices,
			// the works title is at 2, so position 3 gives 0.
			int priceCount = speaker.getPriceListCount();
			if (priceCount > 0) {
				pos = position - 3 - 1 - priceCount;

			} else {
				pos = position - 3;
			}
			// A position outside works leaves the row as it was recycled.
			if (pos >= 0 && pos < works.size()) {
				final Works work = works.get(pos);
				if (work != null) {// 设置行业
					// Only the first tag is shown as the industry, and tapping it reports that
					// same tag.
					if (!CollectionUtils.isEmpty(work.tags)) {
						holder.industryText.setText(work.tags.get(0));
						holder.industryText.setVisibility(View.VISIBLE);
						holder.industryIcon.setVisibility(View.VISIBLE);
					} else {
						holder.industryText.setVisibility(View.GONE);
						holder.industryIcon.setVisibility(View.GONE);
					}
					// 设置名称
					holder.nameText.setText(work.works_name);
					// 设置其它信息
					if (speaker.speaker_type == 2) {// 真人不显示标签和使用次数
						holder.labelLayout.setVisibility(View.GONE);
						holder.useTimesText.setVisibility(View.GONE);
					} else {
						// 设置标签
						if (work.labelSize() > 0) {
							holder.labelLayout.setVisibility(View.VISIBLE);
							SampleAdapter.bindLabels(work.labels, holder.labelLayout, priceHelper);
						} else {
							holder.labelLayout.setVisibility(View.GONE);
						}
						if (work.used_times_int > 0) {// 使用次数大于0才显示出来
							holder.useTimesText.setText(CountFormatter.formatNumber(work.used_times_int) + "次使用");
							holder.useTimesText.setVisibility(View.VISIBLE);
						} else {
							holder.useTimesText.setVisibility(View.GONE);
						}
					}
					// 设置图像
					if (StringUtils.isNotBlank(work.img_url)) {
						ImageLoader.loadUrl(holder.headerImg, work.img_url);
					}
					updatePlayButton(holder.playButton, work, position);
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null){
								listener.onWorksItemClick(work, position);
							}
						}
					});
					
					holder.playButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null){
								// Only recorded when a listener exists. It is set before the
								// listener call, so any rebind that follows can match this row in
								// updatePlayButton.
								playingPosition = position;
								listener.onWorksPlayClick(work, position);
							}
						}
					});
					
					holder.industryText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null){
								listener.onTagClick(work, work.tags.get(0), position);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Reads speaker_desc directly, so speaker must be non-null here.
	 */
	private void bindIntro(IntroHolder holder, int position) {
		holder.introText.setText(speaker.speaker_desc);
	}

	/**
	 * Price rows start at position 3. Type 1 speakers read realPrices, shown in 声币, with the
	 * struck-through original amount when real_amount is below source_amount. Type 2 speakers read
	 * realAnchorPrices, shown in 元, with the original amount hidden. When realPrices is non-empty,
	 * the anchor list is never consulted.
	 */
	private void bindPrice(PriceHolder holder, final int position) {
		if (speaker != null && speaker.realPriceSize() > 0) {
			int pos = position - 3;// 计算真实的位置
			if (speaker.speaker_type == 1) {// 虚拟合成
				if (pos >= 0 && pos < speaker.realPriceSize()) {
					SpeakerPrice price = speaker.realPrices.get(pos);
					holder.numberText.setText(price.desc_info);
					holder.priceText.setText(String.format("%s声币", price.getReal_amount()));
					if (price.real_amount < price.source_amount) {
						holder.sourceAmountText.setVisibility(View.VISIBLE);
						holder.sourceAmountText.setText(String.format("%s声币", price.getSource_amount()));
					} else {
						holder.sourceAmountText.setVisibility(View.GONE);
					}
				}
			} 
		}else if(speaker != null && speaker.realAnchorPriceSize() > 0){
			int pos = position - 3;// 计算真实的位置
			if(speaker.speaker_type == 2){//真人合成
				if (pos >= 0 && pos < speaker.realAnchorPriceSize()) {
					SpeakerPrice price = speaker.realAnchorPrices.get(pos);
					holder.numberText.setText(price.desc_info);
					holder.priceText.setText(String.format("%s元", price.getReal_amount()));
				}
			}
			holder.sourceAmountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Position 0 is the intro title. Position 2 is the price title only when the price count is
	 * positive. Any other title position is the works title: position 2 without prices, or
	 * priceCount+3 with them.
	 */
	private void bindTitle(TitleHolder holder, final int position) {
		String title = "";
		if (position == 0) {// 主播介绍
			title = "主播介绍";
			holder.labelText.setVisibility(View.GONE);
			holder.vipHintText.setVisibility(View.GONE);
		} else if (position == 2 && speaker.getPriceListCount() > 0) {// 配音价格
			title = "配音价格";
			// The price title shows a label only for type 1 speakers whose virSpeakerFree is true
			// and who have at least one label, using the first label.
			if(speaker.speaker_type == 1 && speaker.virSpeakerFree()){//是虚拟合成 并且 示例免费
				if (speaker.labels != null && speaker.labels.size() > 0) {
					holder.labelText.setVisibility(View.VISIBLE);
					VirtualAnchorAdapter.bindLabel(priceHelper, speaker.labels.get(0), holder.labelText);
				} else {
					holder.labelText.setVisibility(View.GONE);
				}
			}else{
				holder.labelText.setVisibility(View.GONE);
			}
			AppBaseConfigResult baseConfig = AppCache.getAppBaseConfig();
			// The VIP hint needs both a VIP speaker and a cached base config with ext5_field. Its
			// text fills R.string.vip_hint with free_limit.
			if (VipHelper.isSpeakerVip(speaker)
					&& (baseConfig != null && baseConfig.ext5_field != null)) {// 是vip主播 设置vip提示
				holder.vipHintText.setVisibility(View.VISIBLE);
				int freeTime = baseConfig.ext5_field.free_limit;
				holder.vipHintText.setText(holder.vipHintText.getContext().getString(
						R.string.vip_hint, freeTime));
			} else {
				holder.vipHintText.setVisibility(View.GONE);
			}
		} else {// 作品详情
			title = "作品详情";
			if(works == null || works.isEmpty()){//当没有作品时，隐藏掉作品详情
				holder.itemView.setVisibility(View.GONE);
			}else{
				holder.itemView.setVisibility(View.VISIBLE);
			}
			holder.labelText.setVisibility(View.GONE);
			holder.vipHintText.setVisibility(View.GONE);
		}
		holder.titleText.setText(title);
		if (position == 0) {
			// The intro title row has its padding removed.
			holder.itemView.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Appends rather than replaces, so passing the same page twice duplicates its rows. Each call
	 * redraws every row.
	 */
	public void addWorks(List<Works> works){
		this.works.addAll(works); 
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// 主播介绍标题和简介各1条，如果有价格再加上
		int count = 2;
		int size = speaker.getPriceListCount();
		if (size > 0) {// 1个标题
			count += size + 1;
		}
		if(works.size() > 0){//有作品时
			count += works.size() + 1;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Types are 1 for a title, 2 for the intro, 3 for a price and 4 for a work sample. These
		// values must match onCreateViewHolder and onBindViewHolder.
		int type = 1;
		switch (position) {
		case 0:// 主播介绍标题
		{
			type = 1;
			break;
		}
		case 1:
			type = 2;// 主播简介
			break;
		case 2:// 价格或作品详情标题
			type = 1;
			break;
		default:// 价格或样片
		{
			int priceCount = speaker.getPriceListCount();
			if (priceCount > 0) {// 有价格则显示价格部分
				// With 3 prices, positions 3 to 5 are prices, 6 is the works title, and 7 onward
				// are works.
				if (position < priceCount + 3) {// 设置价格
					type = 3;
				} else if (position == priceCount + 3) {// 作品详情标题处理
					type = 1;
				} else {
					type = 4;
				}
			} else {
				type = 4;
			}
			break;
		}
		}
		return type;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each case casts to the holder that onCreateViewHolder builds for the same type.
		switch (getItemViewType(position)) {
		case 1:
			bindTitle((TitleHolder) holder, position);
			break;
		case 2:
			bindIntro((IntroHolder) holder, position);
			break;
		case 3:
			bindPrice((PriceHolder) holder, position);
			break;
		case 4:
			bindSampleHolder((SampleAdapter.SampleHolder) holder, position);
			break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType) {
		case 1:// 标题
		{
			view = inflater.inflate(R.layout.virtualanchor_detail_title_layout,
					viewGroup, false);
			holder = new TitleHolder(view);
			break;
		}
		case 2:// 简介
		{
			view = inflater.inflate(R.layout.virtualanchor_detail_intro_layout, viewGroup, false);
			holder = new IntroHolder(view);
			break;
		}
		case 3:// 价格
		{
			view = inflater.inflate(R.layout.virtualanchor_detail_price_layout, viewGroup, false);
			holder = new PriceHolder(view);
			break;
		}
		case 4:// 样片
		{
			view = inflater.inflate(R.layout.sample_item_layout, viewGroup, false);
			holder = new SampleAdapter.SampleHolder(view, context);
			break;
		}
		default:
			// Any type outside 1 to 4 stops immediately instead of returning a null holder.
			throw new RuntimeException("unknown view type: " + viewType);
		}
		return holder;
	}

	public static class IntroHolder extends RecyclerView.ViewHolder {
		public TextView introText;

		public IntroHolder(View itemView) {
			super(itemView);
			introText = (TextView) itemView.findViewById(R.id.intro);
		}
	}

	public static class PriceHolder extends RecyclerView.ViewHolder {
		public TextView numberText, priceText, sourceAmountText;

		public PriceHolder(View itemView) {
			super(itemView);
			numberText = (TextView) itemView.findViewById(R.id.number);
			priceText = (TextView) itemView.findViewById(R.id.price);
			sourceAmountText = (TextView) itemView.findViewById(R.id.source_amount);
			// The original amount is drawn struck through. ANTI_ALIAS_FLAG is included because
			// setFlags replaces all of the paint's flags.
			sourceAmountText.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		}
	}

	public static class TitleHolder extends RecyclerView.ViewHolder {
		public TextView labelText;
		public TextView titleText;
		public TextView vipHintText;

		public TitleHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title);
			labelText = (TextView) itemView.findViewById(R.id.label);
			vipHintText = (TextView)itemView.findViewById(R.id.vip_hint);
		}

	}

}
