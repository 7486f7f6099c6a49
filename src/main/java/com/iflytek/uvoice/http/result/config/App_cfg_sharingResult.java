/*
 * Collects sharing content entries one at a time and creates the list on the first add.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

/**
 * 分享配置
 */
public class App_cfg_sharingResult extends BaseResult {

	public ArrayList<SharingContent> sharingContents;

	public void add(SharingContent content) {
		// Null entries are dropped, so size counts only real items.
		if (content != null) {
			if (sharingContents == null) {
				sharingContents = new ArrayList<SharingContent>();
			}
			sharingContents.add(content);
		}
	}

	public int size() {
		return sharingContents != null ? sharingContents.size() : 0;
	}
}
