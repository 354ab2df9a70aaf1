/*
 * Stores app settings in one private SharedPreferences file that every accessor opens through
 * pref; each put commits synchronously, so the value is on disk before the call returns.
 */
package com.torralia.viewer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in the "config" preferences. Missing keys read as false or "".
 */
public class PrefUtils {
	private static final String PREF_NAME = "config";

	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		pref(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return pref(context).getBoolean(key, false);
	}

	public static void putString(Context context, String key, String value) {
		pref(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	/**
	 * def comes back only when key is absent; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String getString(Context context, String key, String def) {
		return pref(context).getString(key, def);
	}
}
