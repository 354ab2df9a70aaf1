package com.torralia.viewer.utils;

public class StringUtils {

	/** Same rule as CommonUtil.isEmpty. */
	public static boolean isEmpty(String str) {
		return CommonUtil.isEmpty(str);
	}
}
