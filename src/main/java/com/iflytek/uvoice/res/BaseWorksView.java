/*
 * Base for the text view of a work's detail page: a subclass builds its view in createView, takes
 * the work in setWorks, follows playback in updateProgress and reacts to onShow, onStop and
 * onRelease.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.view.View;

import com.iflytek.domain.bean.BaseWorks;

/**
 * 作品详情页中的文本展示视图（单主播歌词 / 多主播分段）
 */
public abstract class BaseWorksView {
	protected Context context;
	protected BaseWorks works;

	public BaseWorksView(Context context) {
		this.context = context;
	}

	public abstract View createView();

	public abstract void setWorks(BaseWorks works);

	/**
	 * 播放进度更新
	 */
	public abstract void updateProgress(int position, int duration);

	public abstract void onShow();

	public abstract void onStop();

	public abstract void onRelease();
}
