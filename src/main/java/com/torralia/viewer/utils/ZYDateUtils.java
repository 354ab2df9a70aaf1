package com.torralia.viewer.utils;

public class ZYDateUtils {

	/**
	 * The current time as 14 digits, "yyyyMMddHHmmss"; used as the name of captures and records.
	 */
	public static String getTime() {
		return DateUtil.date2String("yyyyMMddHHmmss");
	}
}
