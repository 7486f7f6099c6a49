/*
 * Shows one speaker's avatar, name and VIP badge, plus the works text as lyrics that can follow
 * playback, inside a BaseWorksView page. setWorks fills the views that createView inflated, so
 * createView must run first. LrcTextHelper parses the lyrics inside a task given to AppCache.post,
 * and the rows come back to the handler. The handler sets the rows and, when auto-scroll is asked
 * for, polls the player every 300 ms. onShow starts that polling, and onStop and onRelease cancel
 * it.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.util.VipHelper;
import com.lg.lrcview_master.LrcView;

import java.util.List;

public class OneAnchorTextView extends BaseWorksView{
	private SimpleDraweeView avatarView;
	private TextView nameView;
	private TextView labelView;
	private LrcView lyricsView;
	/**
	 * Runs on the looper of the thread that builds the view. Message 1 is the polling tick, 2 only
	 * sets rows, and 3 sets rows and then starts polling.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				lyricsView.a(PlayerServiceAccess.getPlayerService().getCurrentPosition(),
						false, false);
				// Reschedules itself only while the position has not passed the duration, so the
				// chain ends once playback runs past the end or message 1 is removed.
				if (PlayerServiceAccess.getPlayerService().getCurrentPosition() <= PlayerServiceAccess.getPlayerService().getDuration()) {
					handler.sendEmptyMessageDelayed(1, 300);
				}
				break;
			case 2: // 设置歌词
				lyricsView.setLrcRows((List<com.lg.lrcview_master.LrcRow>) msg.obj);
				break;
			case 3:
				lyricsView.setLrcRows((List<com.lg.lrcview_master.LrcRow>) msg.obj);
				startLyricsSync();
				break;
			}
		};
	};
	private RoundBackgroundHelper badgeHelper;
	
	public OneAnchorTextView(Context context) {
		super(context);
		badgeHelper = new RoundBackgroundHelper(context);
	}
	
	/**
	 * 加载歌词
	 */
	private void loadLyrics(final int offset, final boolean autoScroll) {
		if (lyricsView != null) {
			// Parsing runs inside the task given to AppCache.post, and the rows come back as a
			// message so the view is updated on the handler's thread. Does nothing until
			// createView has set lyricsView.
			AppCache.post(new Runnable() {
				@Override
				public void run() {
					List<com.lg.lrcview_master.LrcRow> lrcRows = LrcTextHelper.getLyricLines(
							works.getWorksText(), offset);
					if (autoScroll) {
						handler.obtainMessage(3, lrcRows).sendToTarget();
					} else {
						handler.obtainMessage(2, lrcRows).sendToTarget();
					}
				}
			});
		}
	}
	
	/**
	 * 启动歌词同步
	 */
	private void startLyricsSync() {
		if (lyricsView != null) {
			lyricsView.a(PlayerServiceAccess.getPlayerService().getCurrentPosition(), true, false);
		}
		// Queues the first tick 300 ms later, and each tick then queues the next.
		handler.sendEmptyMessageDelayed(1, 300);
	}
	
	/**
	 * 停止歌词同步
	 */
	private void stopLyricsSync() {
		if (lyricsView != null) {
			lyricsView.a(0, false, false);
			// Dropping pending ticks breaks the self-rescheduling chain in case 1.
			handler.removeMessages(1);
		}
	}

	@Override
	public View createView() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.oneanchor_text_layout,
				null);
		avatarView = (SimpleDraweeView) rootView.findViewById(R.id.anchor_header);
		nameView = (TextView) rootView.findViewById(R.id.anchor_name);
		labelView = (TextView) rootView.findViewById(R.id.anchor_label);
		lyricsView = (LrcView) rootView.findViewById(R.id.lyricesplayer);

		lyricsView.setDurationForLRCScroll(500);
		lyricsView.setTouchAble(false);
		lyricsView.setTextSizeChangeSmooth(false);
		lyricsView.setTextSizeForHightLightLrc(18);
		lyricsView.setTextSizeForOtherLrc(16);
		lyricsView.setTextColorForHightLightLrc(context.getResources().getColor(
				R.color.lrc_heightlight_color));
		lyricsView.setTextColorForOtherLrc(context.getResources().getColor(
				R.color.lrc_other_color));
		return rootView;
	}

	/**
	 * Left empty because the lyric position comes from the handler polling the player, not from
	 * these callbacks.
	 */
	@Override
	public void updateProgress(int position, int duration) {
		
	}

	@Override
	public void setWorks(BaseWorks works) {
		this.works = works;
		if (this.works != null) {
			// speaker header
			if (StringUtils.isNotBlank(works.getSpeakerImgUrl())) {
				ImageLoader.loadUrl(avatarView, works.getSpeakerImgUrl());
			}
			
			// speaker name
			if (StringUtils.isNotBlank(works.getSpeakerName())) {
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(works.getSpeakerName());
			} else {
				nameView.setVisibility(View.GONE);
			}
			
			// lyrics
			if (StringUtils.isNotBlank(works.getWorksText())) {
				// Shows the rows without starting polling, passing 10000 as the offset to
				// getLyricLines.
				loadLyrics(10000, false);
			}
			
			// badge
			if (VipHelper.isWorksVip(works)) {
				// 0xFF59C943 is an opaque ARGB colour for the badge background.
				badgeHelper.setBackgroundAndText(labelView, "VIP免费", 0xFF59C943);
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onShow() {
		// Reloads the lyrics with the player's duration plus one as the offset and auto-scroll on,
		// so message 3 starts polling once the rows are ready.
		loadLyrics(PlayerServiceAccess.getPlayerService().getDuration() + 1, true);
	}

	@Override
	public void onStop() {
		stopLyricsSync();
	}

	@Override
	public void onRelease() {
		// Reloads the rows without auto-scroll, then cancels pending ticks. The reload arrives
		// later as message 2, so it does not restart polling.
		loadLyrics(10000, false);
		stopLyricsSync();
	}
}
