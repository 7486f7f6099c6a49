/*
 * Replacement for lrcview's LrcRow (an outside lyric-view library, not in the tree): one lyric line, its start
 * time in milliseconds and its text.
 */
package com.lg.lrcview_master;

public class LrcRow implements Comparable<LrcRow> {
	private final long time;
	private final String content;

	public LrcRow(long time, String content) {
		this.time = time;
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int compareTo(LrcRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}

	@Override
	public String toString() {
		return time + ":" + content;
	}
}
