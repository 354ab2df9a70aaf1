package com.torralia.viewer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Patterns are numeric, formatted with ASCII digits (Locale.US) in the phone's
 * time zone.
 */
public class DateUtil {

	/**
	 * Rewrites a date from one pattern to another, e.g. "20170102" from "yyyyMMdd" to "dd/MM/yyyy"
	 * gives "02/01/2017". Text that does not parse is returned unchanged.
	 */
	public static String dateString2dateString(String src, String fromPattern, String toPattern) {
		try {
			Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(src);
			return new SimpleDateFormat(toPattern, Locale.US).format(date);
		} catch (ParseException e) {
			return src;
		}
	}

	/** The current time in the given pattern. */
	public static String date2String(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** The day of date as "yyyy-MM-dd". */
	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
