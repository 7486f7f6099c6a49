/*
 * Shows a work's text portions in a vertical list, scrolls the list as playback advances and
 * highlights the portion whose audio span holds the current position. createView must run before
 * setWorks and updateProgress, because it creates recyclerView and layoutManager, which those
 * methods use. setWorks builds the adapter once and then only swaps its data. The total text
 * height used for scrolling is estimated lazily and cached in itemHeight. onStop and onRelease
 * both return the list to its top and clear the highlight.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.uvoice.res.adapter.MultiAnchorPlayAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MultiAnchorTextView extends BaseWorksView{
	private XRecyclerView recyclerView;
	private MultiAnchorPlayAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Counts updateProgress calls, so the list scrolls on only every tenth call.
	 */
	private int scrollCounter;
	/**
	 * Cached estimated total text height; while it is 0 or less it is computed again on the next
	 * scroll.
	 */
	private int itemHeight;
	
	public MultiAnchorTextView(Context context) {
		super(context);
	}

	/**
	 * 计算整段文本的高度
	 */
	private int calculateTextHeight() {
		// Scales from the first laid-out child: each later portion adds its text length divided by
		// the first portion's length, times the first height. For example, a height of 60 with
		// lengths 20 and 40 gives 60 + 40/20*60 = 180. The result is 0 if there is no adapter, no
		// item, or no child yet.
		int result = 0;
		if (adapter != null && adapter.getItemCount() > 0) {
			View firstItemView = recyclerView.getChildAt(0);
			int firstItemHeight = 0;
			if (firstItemView != null) {
				// Both specs of 0 mean UNSPECIFIED, but the height is then read from
				// getDrawingRect, which uses the view's laid-out size.
				firstItemView.measure(0, 0);
				Rect rect = new Rect();
				firstItemView.getDrawingRect(rect);
				firstItemHeight = rect.bottom - rect.top;
			}

			if (firstItemHeight > 0 && works.textPortionSize() > 0) {
				// 套用比例公式， firstItemHeight / totalHeight = firstTextLength /
				// totalTextLength
				int length = works.getTextPortion().get(0).textLength();
				int totalLength = works.textPortionSize();
				result += firstItemHeight;
				for (int index = 1; index < totalLength; index++) {
					// The int cast truncates after each step, so the rounding loss grows with the
					// number of portions.
					result = (int)((float)works.getTextPortion().get(index).textLength()
									/ length * firstItemHeight + result);
				}
			} else {
				result = firstItemHeight;
			}
		}
		return result;
	}

	@Override
	public View createView() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.multianchor_text_layout, null);
		recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		return rootView;
	}

	@Override
	public void onShow() {
	}

	@Override
	public void setWorks(BaseWorks works) {
		// The works is stored even when it is null or empty, but the adapter is then left with its
		// old data.
		this.works = works;
		if (this.works != null && works.textPortionSize() > 0) {
			if (adapter == null) {
				adapter = new MultiAnchorPlayAdapter(context, works.getTextPortion(), works.getSpeaker_group());
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setData(works.getTextPortion(), works.getSpeaker_group());
			}
		}
	}
	

	@Override
	public void onStop() {
		layoutManager.scrollToPositionWithOffset(0, 0);
		if (adapter != null) {
			adapter.setSelectedPosition(-1);
		}
		
	}

	@Override
	public void onRelease() {
		layoutManager.scrollToPositionWithOffset(0, 0);
		if (adapter != null) {
			adapter.setSelectedPosition(-1);
		}
	}

	@Override
	public void updateProgress(int position, int duration) {
		// A duration of 0 or less would make the ratio divide by zero, so such updates are
		// ignored.
		if (duration <= 0) {
			return;
		}
		scrollCounter++;
		if (scrollCounter >= 10) {
			scrollCounter = 0;
			// For example, position 3000 of 10000 gives 0.3; with itemHeight 1000 the first item
			// is shifted up by 0.3*1000*0.8 = 240 pixels.
			float ratio = (float)position / duration;
			if (itemHeight <= 0) {
				itemHeight = calculateTextHeight();
			}
			layoutManager.scrollToPositionWithOffset(0, -(int)(ratio * itemHeight * 0.8));
		}
		
		// highlight item
		if (works.textPortionSize() > 0) {
			int count = works.textPortionSize();
			int selectPosition = 0;
			for (int index = 0; index < count; index++) {
				long start = (index == 0 ? 0 : works.getTextPortion().get(
						index-1).audio_duration);
				long end = works.getTextPortion().get(index).audio_duration;
				if (position >= start && position <=  end) {
					selectPosition = index;
					break;
				}
			}
			adapter.setSelectedPosition(selectPosition);
		}
	}
}
