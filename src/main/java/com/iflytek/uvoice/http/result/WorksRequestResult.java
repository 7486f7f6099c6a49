/*
 * Parses a page of works and its total count, then tidies each work. The parser fills the base
 * fields, replaces works with the parsed "works" array, and reads "total_count". It then removes
 * null labels and empty tags from each work and converts used_times to the integer field
 * used_times_int. addWorksList and hasMore support loading page after page into the same list.
 */
package com.iflytek.uvoice.http.result;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WorksRequestResult extends BaseResult {
	/**
	 * Starting with an empty list keeps the tidying loop and the size methods working when the
	 * body is blank.
	 */
	public ArrayList<Works> works = new ArrayList<Works>();

	public int total_count;

	public int size() {
		return works != null ? works.size() : 0;
	}

	public int worksSize() {
		return works != null ? works.size() : 0;
	}
	
	/**
	 * Creates the list on first use in case a caller has set works to null.
	 */
	public void addWorksList(ArrayList<Works> works) {
		if (this.works == null) {
			this.works = new ArrayList<Works>();
		}
		this.works.addAll(works);
	}

	public boolean hasMore() {
		return worksSize() < total_count;
	}

	public boolean isEmpty() {
		return worksSize() <= 0;
	}

	public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
		@Override
		public BaseResult parse(String data) throws IOException {
			WorksRequestResult result = new WorksRequestResult();
			parserBaseParam(result, data);

			if (StringUtils.isNotBlank(result.body)) {
				JSONObject body = JSONObject.parseObject(result.body);
				List<Works> bg = JSON.parseArray(body.getString("works"), Works.class);
				// A null parse becomes an empty list, so works is never null after this line.
				result.works = bg != null ? new ArrayList<Works>(bg) : new ArrayList<Works>();

				if (body.containsKey("total_count")) {
					result.total_count = body.getIntValue("total_count");
				}
			}

			for (Works works : result.works) {
				ArrayList<Label> labels = works.labels;
				// Each work gets a fresh labels list that holds only the non-null entries of the
				// old one.
				works.labels = new ArrayList<Label>();
				for (Label label : labels) {
					if (label != null) {
						works.labels.add(label);
					}
				}

				ArrayList<String> tags = works.tags;
				// Tags are rebuilt in the same way, dropping both null and empty strings as
				// TextUtils.isEmpty judges them.
				works.tags = new ArrayList<String>();
				for (String tag : tags) {
					if (!TextUtils.isEmpty(tag)) {
						works.tags.add(tag);
					}
				}

				// used_times_int is filled from the used_times field through NumberUtils.parseInt,
				// once for each work.
				works.used_times_int = NumberUtils.parseInt(works.used_times);
			}

			return result;
		}
	}

}
