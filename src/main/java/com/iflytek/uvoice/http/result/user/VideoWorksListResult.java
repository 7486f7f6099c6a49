/*
 * Accumulates video works across pages; mCurIndex is marked so that fastjson skips it when
 * parsing.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 我的视频作品列表
 */
public class VideoWorksListResult extends BaseListResult
{
	public ArrayList<VideoWorks> workses;
	/**
	 * 已加载数量
	 */
	@JSONField(deserialize=false)
	public int mCurIndex;

	@Override
	@JSONField(deserialize=false)
	public int size() {
		return workses != null ? workses.size() : 0;
	}

	@JSONField(deserialize=false)
	public void addList(ArrayList<VideoWorks> list) {
		// Null or empty pages change nothing, and the list is created on the first non-empty page.
		if(list != null && !list.isEmpty()) {
			if(workses == null)
				workses = new ArrayList<>();
			workses.addAll(list);
		}
	}
}
