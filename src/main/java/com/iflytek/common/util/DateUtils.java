package com.iflytek.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式化工具
 * 
 */
public class DateUtils {
	static Calendar calendar = Calendar.getInstance();

	/**
	 * 比较时间差
	 * 
	 * @param s1
	 *            字符串：2007-2-9
	 * @param s2
	 *            字符串：2008-1-1
	 * @return 间隔天数
	 */
	public static int getDaysBetween(String s1, String s2) {
		// 按照字符串解析时间,建立时间格式
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
		// 时间变量
		Date date1, date2;// java的时间构造
		int leaveDays = 0;
		try {
			date1 = dformat.parse(s1);// 解析日期字符串
			date2 = dformat.parse(s2);// 解析日期字符串
			leaveDays = getDaysBetween(date1, date2);
		} catch (ParseException e) {
		}
		return leaveDays;
	}

	/**
	 * 计算相差天数
	 * 
	 * @param date1
	 *            起始时间
	 * @param date2
	 *            终止时间
	 * @return 相差天数
	 * @throws ParseException
	 */
	public static int getDaysBetween(Date date1, Date date2)
			throws ParseException {
		// 建立时间格式类
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
		// 对起始时间、终止时间格式化
		date1 = dformat.parse(dformat.format(date1));
		date2 = dformat.parse(dformat.format(date2));

		// 初始化变量
		long day = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		// 获取时间轴毫秒数
		long l1 = calendar.getTimeInMillis();
		// 修改变量
		calendar.setTime(date2);
		long l2 = calendar.getTimeInMillis();
		// 格式化为相差天数
		day = (l2 - l1) / (24 * 60 * 60 * 1000);

		return Integer.parseInt(String.valueOf(day));
	}

	/**
	 * 获取当前时间
	 * 
	 * @return 时间戳
	 */
	public static String getCurrentDateTime() {
		return formatNow("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 以分钟形式格式化
	 * 
	 * @param minsOfDay
	 *            时间流逝
	 * @return 时间形式字符串
	 */
	public static String formatMinutesOfDay(int minsOfDay) {
		int hour = minsOfDay / 60;
		int min = minsOfDay % 60;

		return (hour > 9 ? String.valueOf(hour) : "0" + hour) + ":"
				+ (min > 9 ? String.valueOf(min) : "0" + min);
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 *            时间
	 * @return 字符串日期
	 */
	public static String formatDate(long time) {
		return formatDateWithPattern("yyyy-MM-dd", time);
	}

	/**
	 * 以样式格式化当前时间
	 * 
	 * @param style
	 *            样式
	 * @return 时间戳
	 */
	public static String formatNow(String style) {
		return formatDateWithPattern(style, System.currentTimeMillis());
	}

	/**
	 * 以样式格式化时间字符串
	 * 
	 * @param style
	 *            样式
	 * @param time
	 *            时间
	 * @return 字符串日期
	 */
	public static String formatDateWithPattern(String style, long time) {
		return new SimpleDateFormat(style).format(new Date(time));
	}

	/**
	 * 获取当前日期(yyyy-MM-dd)
	 * 
	 * @return 当前日期
	 */
	public static String getToday() {
		return formatNow("yyyy-MM-dd");
	}

	/**
	 * 格式化时间戳(yyyy-MM-dd HH:mm:ss)
	 * 
	 * @param time
	 *            时间戳
	 * @return 字符串日期
	 */
	public static String formatDateTime(long time) {
		return formatDateWithPattern("yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * 格式化上海时区时间字符串
	 * 
	 * @param style
	 *            形式
	 * @param time
	 *            时间
	 * @return 字符串时间
	 */
	public static String formatInShanghai(String style, long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return formatter.format(new Date(time));
	}

	/**
	 * 格式化时间(毫秒)
	 * 
	 * @param time
	 *            时间(ms)
	 * @return 字符时间字符串
	 */
	public static String formatSeconds(long time) {
		return formatMinutesOfDay(Math.round(time / 1000f));
	}

	/**
	 * 计算所用时间
	 * 
	 * @param millis
	 *            所计算毫秒时间
	 * @return 格式化(x分x.xxx秒)
	 */
	public static String formatElapsed(long millis) {
		long minutes = millis / 1000 / 60;// 整分钟数
		long seconds = millis % 60000;// 不足一分钟的毫秒数

		if (minutes > 0) {
			return String.format("%d分%.3f秒", minutes, seconds / 1000f);
		} else {
			return String.format("%.3f秒", seconds / 1000f);
		}
	}
}
