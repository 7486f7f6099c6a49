/*
 * Turns lyric text with inline timing tags into timed lyric rows, and converts those tags between
 * the forms [ddN], [pN] and [N秒]. getLyricLines splits the text into display lines and gives each
 * line a start time proportional to its share of tag-free characters, measured against the total
 * time minus all tag delays, plus the delay accumulated before it. It writes each line as a time
 * prefix followed by its tag-free text and parses the result with LrcBuilder. Results are cached
 * in a static map until clearCache. Each convert method replaces every distinct tag once through
 * String.replace; on any exception it returns the text as converted so far.
 */
package com.iflytek.commonbizhelper;

import android.util.SparseIntArray;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TextLengthUtils;
import com.lg.lrcview_master.LrcBuilder;
import com.lg.lrcview_master.LrcRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcTextHelper {
	
	/**
	 * Static, so entries are shared by all callers and kept until clearCache; the key is the lyric
	 * with totalTime appended, e.g. "ab" and 12 give "ab12".
	 */
	private static HashMap<String, List<LrcRow>> cache = new HashMap<String, List<LrcRow>>();
	/**
	 * Minutes are not wrapped at 60; e.g. 75250 ms gives millis 250, seconds 75 % 60 = 15, minutes
	 * 1, so "{01:15.250}".
	 */
	private static String formatTime(int ms) {
		int mills = ms % 1000;
		int seconds = ms / 1000 % 60;
		int minutes = ms / 1000 / 60;
		return String.format("{%1$02d:%2$02d.%3$03d}", minutes, seconds, mills);
	}

	/**
	 * 转化[dd5]标签为 [1.0秒]方式
	 */
	public static String convertDelayTags(String srcText) {
		String destText = srcText;
		try {
			String regex = "\\[dd([0-9]+)\\]";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(srcText);

			SparseIntArray dealed = new SparseIntArray();
			// Repeats are tracked by delay value, because replace has already rewritten every copy
			// of a tag; tags with value 0 are left as they are.
			while (matcher.find()) {
				String tag = matcher.group();
				int delay = parseDelayValue(tag);
				int record = dealed.get(delay);// 判断指定的key在容器中是否存在
				if (delay <= 0 || record == 1) {
					continue;
				}
				dealed.put(delay, 1);
				// 毫秒转化为秒，小数点保留1位
				String delayStr = String.valueOf(NumberUtils.round(
						(float) delay / 1000, 1));
				// Drops a trailing ".0", so [dd2000] becomes [2秒] while [dd1500] becomes [1.5秒].
				if (delayStr.endsWith(".0")) {
					delayStr = delayStr.substring(0, delayStr.length() - 2);
				}
				delayStr = "[" + delayStr + "秒]";
				destText = destText.replace(tag, delayStr);
			}
		} catch (Exception e) {
		}

		return destText;
	}

	/**
	 * 通过正则表达式来转换lrc
	 */
	public static String removeMatches(String lrc, String regEx) {
		Pattern pattern = Pattern.compile(regEx);
		Matcher m = pattern.matcher(lrc);
		return m.replaceAll("");
	}

	/**
	 * 解析 lyricLines
	 */
	public static List<LrcRow> getLyricLines(String lyric, int totalTime) {
		if (cache != null) {
			List<LrcRow> lines = cache.get(lyric + totalTime);
			if (lines != null) {
				return lines;
			}
		}
		List<LrcRow> lyricLines = null;
		List<String> srcLines = splitLyricLines(lyric, null);

		// For each line, timeArr holds the tag-free character count before it and delayArr the tag
		// time before it; after the loop step is the total tag-free count and delaySum the total
		// tag time.
		Integer[] timeArr = new Integer[srcLines.size()];
		int[] delayArr = new int[srcLines.size()];
		int step = 0;
		int delaySum = 0;
		int c = 0;

		for (String s : srcLines) {
			timeArr[c] = step;
			// The pattern strips [ddN], [sdN] and [pN] tags, so only visible text counts toward a
			// line's length.
			int len = removeMatches(s, "\\[(((d|s)d)|p)([0-9]+)\\]").length();
			step += len;

			delayArr[c] = delaySum;
			int delay = sumTagValues(s, "\\[(((d|s)d)|p)([0-9]+)\\]");
			delaySum += delay;
			c++;
		}
		// 按lrc长度来计算每行将显示多少时间，每行的总延迟时间已记录
		int lrcTime = totalTime - delaySum;
		// 把考虑过延迟时间的歌词重新组成，再解析一次，只算一次以提高效率
		StringBuilder sbLrc = new StringBuilder();
		for (int i = 0; i < timeArr.length; i++) {
			// The product is taken in long so it cannot overflow int. For example, lines of 10 and
			// 30 tag-free characters, where the first carries [dd2000], with totalTime 42000:
			// lrcTime is 40000 and step is 40, so the second line starts at 10*40000/40 + 2000 =
			// 12000. If step is 0, each line starts at its accumulated delay alone.
			int start = step == 0 ? 0 : (int) (((long) timeArr[i] * (long) lrcTime) / step);
			start += delayArr[i];// 加上延迟的时间
			sbLrc.append(formatTime(start))
					.append(removeMatches(srcLines.get(i),
							"\\[(((d|s)d)|p)([0-9]+)\\]")).append("\n");
		}
		lyricLines = LrcBuilder.getInstance().getLrcRows(sbLrc.toString());

		if (cache != null) {
			// The parsed list itself is cached and returned, so a caller that modifies it also
			// changes the cached entry.
			cache.put(lyric + totalTime, lyricLines);
		}
		return lyricLines;
	}

	/**
	 * 通过正则表达式得到每行歌词的延迟 (dd1000+dd5000)
	 * 
	 * @param regEx
	 *            表达式
	 */
	public static int sumTagValues(String srcText, String regEx) {
		// Each match is parsed by parseDelayValue, so regEx should only match [ddN], [sdN] or [pN]
		// tags; blank text gives 0, and an exception ends the sum with what has been added so far.
		int totalValue = 0;
		if (StringUtils.isBlank(srcText)) {
			// 空
		} else {
			try {
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(srcText);
				while (matcher.find()) {
					int value = parseDelayValue(matcher.group());
					totalValue += value;
				}
			} catch (Exception e) {
			}
		}

		return totalValue;
	}

	/**
	 * 转化[p500]标签为 [0.5秒]方式
	 */
	public static String convertPauseTags(String srcText) {
		String destText = srcText;
		try {
			Pattern pattern = Pattern.compile("\\[p([0-9]+)\\]");
			Matcher matcher = pattern.matcher(srcText);

			SparseIntArray dealed = new SparseIntArray();
			while (matcher.find()) {
				String tag = matcher.group();
				int pause = parsePauseValue(tag);
				int record = dealed.get(pause);
				if (pause <= 0 || record == 1) {
					continue;
				}
				dealed.put(pause, 1);
				// 毫秒转化为秒，小数点保留1位
				String pauseStr = String.valueOf(NumberUtils.round(
						(float) pause / 1000, 1));
				if (pauseStr.endsWith(".0")) {
					pauseStr = pauseStr.substring(0, pauseStr.length() - 2);
				}
				pauseStr = "[" + pauseStr + "秒]";
				destText = destText.replace(tag, pauseStr);
			}
		} catch (Exception e) {
		}

		return destText;
	}

	/**
	 * 转换歌词标签[pxxx]为[ddxxx]
	 */
	public static String convertPauseToDelay(String lrc) {
		String destText = lrc;
		try {
			Pattern pattern = Pattern.compile("\\[p([0-9]+)\\]");
			Matcher matcher = pattern.matcher(lrc);

			HashMap<String, String> dealed = new HashMap<String, String>();
			while (matcher.find()) {
				String tag = matcher.group();
				if (!"1".equals(dealed.get(tag))) {
					dealed.put(tag, "1");
					// Replaces the letter p in the tag, turning [p500] into [dd500].
					String delayTag = tag.replace("p", "dd");
					destText = destText.replace(tag, delayTag);
				}
			}
		} catch (Exception e) {
		}
		return destText;
	}

	/**
	 * 转换歌词标签[1.5秒]为[pxxx]方式
	 */
	public static String convertSecondTags(String srcText) {

		String destText = srcText;
		try {
			Pattern pattern = Pattern.compile("\\[(\\d+\\.*\\d*)秒\\]");
			Matcher matcher = pattern.matcher(srcText);

			HashMap<Float, String> dealed = new HashMap<Float, String>();
			while (matcher.find()) {
				String tag = matcher.group();
				float second = parseSecondValue(tag);
				String record = dealed.get(second);
				if (second <= 0 || "1".equals(record)) {
					continue;
				}
				dealed.put(second, "1");

				// 转化为毫秒
				int ms = (int) (second * 1000);
				String pauseTag = "[p" + ms + "]";
				destText = destText.replace(tag, pauseTag);
			}
		} catch (Exception e) {
		}
		return destText;
	}

	/**
	 * 得到停顿多少毫秒[p111]--111毫秒
	 */
	private static int parsePauseValue(String srcText) {
		int value = 0;

		if (StringUtils.isBlank(srcText)) {
			// 空
		} else {
			// Takes the text between "[p" and the final character, which the matching pattern
			// guarantees is "]".
			int index = srcText.indexOf("[p");
			if (index >= 0) {
				value = NumberUtils.parseInt(srcText.substring(
						index + 2, srcText.length() - 1));
			}
		}

		return value;
	}

	/**
	 * 返回[1.5秒]里面的1.5转换成float
	 */
	private static float parseSecondValue(String srcText) {
		float value = 0;
		if (StringUtils.isBlank(srcText)) {
			// 空
		} else {

			// Strips the leading "[" and the last two characters "秒]"; e.g. "[1.5秒]" yields "1.5".
			int index = srcText.indexOf("[");
			if (index >= 0 && srcText.length() >= 4) {

				value = NumberUtils.parseFloat(srcText
						.substring(index + 1, srcText.length() - 2));
			}
		}

		return value;
	}

	/**
	 * 得到延迟多少毫秒[dd111]--111毫秒
	 */
	private static int parseDelayValue(String srcText) {
		int value = 0;

		if (StringUtils.isBlank(srcText)) {
			// 空
		} else {
			// Tries "[dd" and then "[sd" with a three-character prefix, then "[p" with a
			// two-character prefix; e.g. "[sd250]" gives 250 and "[p40]" gives 40.
			int index = srcText.indexOf("[dd");
			if (index < 0) {
				index = srcText.indexOf("[sd");
			}
			int pic = 3;
			if (index < 0) {
				index = srcText.indexOf("[p");
				pic = 2;
			}
			value = NumberUtils.parseInt(srcText.substring(
					index + pic, srcText.length() - 1));
		}

		return value;
	}

	/**
	 * Returns the length of the longest prefix whose tag-free part measures at most 20 by
	 * getNonAsciiLength. Each pass removes a whole trailing [ddN] tag, or otherwise one character,
	 * then measures again, so [pN] and [sdN] tags at the end are cut one character at a time.
	 */
	private static int fitLineWidth(String text) {
		String tt = removeMatches(text, "\\[(((d|s)d)|p)([0-9]+)\\]");
		while (TextLengthUtils.getNonAsciiLength(tt) > 20) {
			if (text.endsWith("]")) {
				int index = text.lastIndexOf("[");
				if (index > 0) {
					String last = text.substring(index, text.length());
					Pattern pattern = Pattern.compile("\\[dd([0-9]+)\\]");
					Matcher matcher = pattern.matcher(last);
					if (matcher.matches()) {// 以延时标记结尾
						text = text
								.substring(0, text.length() - last.length());
					} else { // 普通情况
						text = text.substring(0, text.length() - 1);
					}
				} else {
					text = text.substring(0, text.length() - 1);
				}
			} else { // 普通情况
				text = text.substring(0, text.length() - 1);
			}

			tt = removeMatches(text, "\\[(((d|s)d)|p)([0-9]+)\\]");
		}
		return text.length();
	}

	private static List<String> splitLyricLines(String lyrics, String regEx) {
		List<String> lyricslines = new ArrayList<String>();
		if (!StringUtils.isBlank(lyrics)) {
			// 去掉中文
			String regex_chinese = "[一-\u9fa5]";
			String tmp = lyrics.replaceAll(regex_chinese, "");
			int chineseWordLength = lyrics.length()
					- (tmp == null ? 0 : tmp.length());
			// 去掉英文
			String regex_eng = "[a-zA-Z]";
			tmp = lyrics.replaceAll(regex_eng, "");
			int engWordLength = lyrics.length()
					- (tmp == null ? 0 : tmp.length());

			String splitSign = "[?,;!.\n]";
			if (chineseWordLength > engWordLength) {
				// 用中文的切分方式进行分行
				splitSign = "[\\s+?,;!？，；。！\n]";
			}
			String[] split = null;
			split = lyrics.split(splitSign);
			for (String s : split) {

				String zz = s;
				while ((TextLengthUtils.getNonAsciiLength(removeMatches(zz,
						"\\[(((d|s)d)|p)([0-9]+)\\]")) > 20)) {
					// Each pass adds the longest prefix that fits and continues on the rest of the
					// piece.
					int length = fitLineWidth(zz);
					lyricslines.add(zz.substring(0, length));
					zz = zz.substring(length, zz.length());
				}
				if (StringUtils.isNotBlank(zz)) {
					lyricslines.add(zz);
				}

			}
		}
		return lyricslines;
	}

	/**
	 * After this, each getLyricLines call splits and parses its text again.
	 */
	public static void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}
	
}
