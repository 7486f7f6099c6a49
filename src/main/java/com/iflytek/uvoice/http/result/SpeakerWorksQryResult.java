/*
 * Accumulates a speaker's works across pages. addList appends each page, and hasMore compares the
 * loaded count with total_count.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class SpeakerWorksQryResult extends BaseResult {
	public ArrayList<Works> works;
	//	总记录数
	public int total_count;

	public int mCurPageIndex;

	public int size() {
		return works != null ? works.size() : 0;
	}

	public void addList(ArrayList<Works> list) {
		if (list != null && !list.isEmpty()) {
			if (works == null) {
				works = new ArrayList<Works>();
			}
			works.addAll(list);
		}
	}

	public boolean hasMore() {
		// For example, 20 loaded of a total_count of 45 gives true; while total_count is still 0,
		// it gives false.
		return size() < total_count;
	}
}
