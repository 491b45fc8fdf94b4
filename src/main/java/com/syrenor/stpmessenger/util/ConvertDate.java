/*
 * Static helpers that convert between epoch milliseconds, formatted date strings and Date objects,
 * and build a relative "time ago" label. Each method creates its own SimpleDateFormat, using the
 * default locale and time zone, so no formatter state is shared between calls. twoDateDistance
 * formats both instants with millisToString, then parses the result back with a day-only pattern
 * to count whole calendar days.
 */
package com.syrenor.stpmessenger.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期 格式转换工具类
 *
 */
@SuppressLint("SimpleDateFormat")
public class ConvertDate {

	/**
	 * Returns the Date object representation of a date String
	 */
	public static Date stringToDate(String dateString) {
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// With a ParsePosition this parse returns null instead of throwing when the text does not
		// match, and it ignores any text after the seconds.
		Date dateValue = simpleDateFormat.parse(dateString, position);
		return dateValue;
	}

	/**
	 * Example: start 23:50 and end 00:10 on the next day give day 1 and the "yesterday" label,
	 * even though they are only 20 minutes apart; if parsing throws, day stays 0 and the same-day
	 * branch runs.
	 */
	public static String twoDateDistance(Long start, Long end) {
		long day = 0;
		String result = "";
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date mydate = null;
		try {
			date = format.parse(millisToString(end));
			mydate = format.parse(millisToString(start));
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
		}
		if (day == 0) {// 当天发表

			// Holds the raw millisecond difference until it is divided; 150,000 ms gives 2 minutes
			// and 3,700,000 ms gives 1 hour, both by integer division.
			long minutes = end - start;

			if (minutes < 60 * 1000) {// 小于1分钟
				result = "刚刚";
			} else if (minutes < 60 * 60 * 1000) {// 大于1分钟小于60分钟
				minutes = minutes / 1000 / 60;
				result = minutes + "分钟前";
			} else {// 大于60分钟于一天内
				minutes = minutes / 60 / 60 / 1000;
				result = minutes + "小时前";
			}

		} else {
			// Day counts above 365, and negative counts when end is earlier than start, fall to
			// the full start timestamp.
			if (day == 1) {
				result = "昨天";
			} else if (day > 1 && day <= 365) {
				result = day + "天前";
			} else {
				result = millisToString(start);
			}
		}
		return result;
	}

	/**
	 * When parsing fails, the Calendar keeps the current time, so the current instant is returned.
	 */
	public static long stringToMillis(String dateString) {
		Calendar c=Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.getTimeInMillis();
	}

	/**
	 * The output has no seconds, so it does not match the "yyyy-MM-dd HH:mm:ss" pattern that
	 * stringToDate and stringToMillis expect.
	 */
	public static String millisToString(long dateLong) {
		Date dateValue = new Date(dateLong);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(dateValue);
	}

	/**
	 * "EEEE" gives the full weekday name in the default locale.
	 */
	public static String millisToWeek(long dateLong) {
		Date date = new Date(dateLong);
		SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
		return dateFm.format(date);
	}

	public static String millisToDay(long dateLong) {
		Date dateValue = new Date(dateLong);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(dateValue);
	}


}
