/*
 * Replacement for lrcview's lyric builder (an outside lyric-view library, not in the tree): parses lines of the
 * form {MM:SS.mmm}text (square brackets are read too; a line may carry several time tags) into rows sorted by
 * start time.
 */
package com.lg.lrcview_master;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcBuilder {
	private static final Pattern TIME_TAG = Pattern.compile("[\\[{](\\d+):(\\d+)(?:\\.(\\d+))?[\\]}]");
	private static final LrcBuilder INSTANCE = new LrcBuilder();

	public static LrcBuilder getInstance() {
		return INSTANCE;
	}

	public List<LrcRow> getLrcRows(String rawLrc) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		if (rawLrc == null) {
			return rows;
		}
		for (String line : rawLrc.split("\r?\n")) {
			Matcher m = TIME_TAG.matcher(line);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			while (m.find(end) && m.start() == end) {
				long minutes = Long.parseLong(m.group(1));
				long seconds = Long.parseLong(m.group(2));
				long millis = 0;
				if (m.group(3) != null) {
					millis = Long.parseLong((m.group(3) + "000").substring(0, 3));
				}
				times.add((minutes * 60 + seconds) * 1000 + millis);
				end = m.end();
			}
			if (times.isEmpty()) {
				continue;
			}
			String content = line.substring(end);
			for (Long time : times) {
				rows.add(new LrcRow(time, content));
			}
		}
		Collections.sort(rows);
		return rows;
	}
}
