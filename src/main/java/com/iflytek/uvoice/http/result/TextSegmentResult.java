/*
 * Holds the text segments returned by a request, with a count that treats a missing list as empty.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class TextSegmentResult extends BaseResult {

	public ArrayList<String> segments;

	public int size() {
		return segments != null ? segments.size() : 0;
	}
}
