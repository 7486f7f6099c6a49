/*
 * Holds a page of works and a deprecated banner list, together with the total works count used for
 * paging. It has no parser of its own, and its fields are filled from outside.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class WorksQryByProgResult extends BaseResult {
	@Deprecated
	public ArrayList<Banner> banners;
	public ArrayList<Works> works;
	//	总记录数
	public int total_works_count;

	/**
	 * Unlike the text template result, this field carries no JSONField annotation.
	 */
	public int mCurIndex;

	public int bannerSize() {
		return banners != null ? banners.size() : 0;
	}

	public int worksSize() {
		return works != null ? works.size() : 0;
	}

	public void addWorksList(ArrayList<Works> works) {
		if (this.works == null) {
			this.works = new ArrayList<Works>();
		}
		this.works.addAll(works);
	}

	/**
	 * Only works count toward paging. Banners are left out of this comparison.
	 */
	public boolean hasMore() {
		return worksSize() < total_works_count;
	}

	/**
	 * True only when both the works and the banners are empty or null.
	 */
	public boolean isEmpty() {
		return worksSize() <= 0 && bannerSize() <= 0;
	}

}
