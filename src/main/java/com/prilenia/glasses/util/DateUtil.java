/*
 * Converts between Unix timestamps in seconds, carried as decimal strings, and formatted date
 * text, using SimpleDateFormat in the device's default time zone. The formatting methods multiply
 * the seconds by 1000 for java.util.Date and return "" for an empty input; the parsing methods
 * divide the parsed milliseconds by 1000 and return null when the text does not match.
 */
package com.prilenia.glasses.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	@SuppressLint("SimpleDateFormat")
	public static String TimeStampDate(String timestampString) {
		String date = "";

		if (timestampString.equals("")) {
			return date;
		}
		// Non-numeric text makes Long.parseLong throw NumberFormatException, and a null argument
		// throws on equals above; only the empty string is handled.
		Long timestamp = Long.parseLong(timestampString) * 1000;
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(timestamp));
		return date;
	}

	public static String transformToDate(String time) {
		String date = "";
		if (time.equals("")) {
			return date;
		}
		Long timeStamp = Long.parseLong(time) * 1000;
		date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeStamp));
		return date;
	}

	public static String transformToTime(String time) {
		String date = "";
		if (time.equals("")) {
			return date;
		}
		Long timeStamp = Long.parseLong(time) * 1000;
		date = new SimpleDateFormat("HH:mm").format(new Date(timeStamp));
		return date;
	}

	/**
	 * format may be any SimpleDateFormat pattern; an invalid pattern throws
	 * IllegalArgumentException.
	 */
	public static String transformToFormat(String time, String format) {
		String date = "";
		if (time.equals("")) {
			return date;
		}
		Long timeStamp = Long.parseLong(time) * 1000;
		date = new SimpleDateFormat(format).format(new Date(timeStamp));
		return date;
	}

	/**
	 * Parses the date as local midnight and returns whole seconds; parse(String) ignores trailing
	 * text after the date, so "2020-01-01 08:30" gives the same value as "2020-01-01".
	 */
	public static String getTimestamp(String timeString) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date d;
		try {
			d = sdf.parse(timeString);
			long l = d.getTime();
			re_time = String.valueOf(l / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * Same as getTimestamp but keeps hours and minutes; input without a time part fails to parse
	 * and yields null.
	 */
	public static String getAllTimestamp(String timeString) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date d;
		try {
			d = sdf.parse(timeString);
			long l = d.getTime();
			re_time = String.valueOf(l / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

}
