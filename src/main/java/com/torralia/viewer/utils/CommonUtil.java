package com.torralia.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks and small helpers shared by the screens.
 */
public class CommonUtil {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/** Null, empty or blank. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}

	/** Digits only, e.g. a phone number or "123456". */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** Letters only, e.g. "abcdef". */
	public static boolean isWord(String str) {
		return str != null && str.matches("[A-Za-z]+");
	}

	/** A device name: letters (any script), digits, spaces, '_' and '-'. */
	public static boolean isLegal(String str) {
		return str != null && str.matches("[\\p{L}\\p{N} _\\-]+");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+");
	}

	/** The address check of the register form; the same rule as isEmail. */
	public static boolean checkEmailFormat(String str) {
		return isEmail(str);
	}

	/** Puts the cursor after the text. */
	public static void setEditTextCursor(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * The language sent to the servers: 1 simplified Chinese, 3 traditional Chinese (TW, HK, MO),
	 * 2 any other language.
	 */
	public static int getLanguageValue() {
		Locale locale = Locale.getDefault();
		if (!"zh".equals(locale.getLanguage())) {
			return 2;
		}
		String country = locale.getCountry();
		return ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) ? 3 : 1;
	}

	/** Opens the system Wi-Fi settings. */
	public static void StartToSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/**
	 * The camera id at the end of its access point name, e.g. "AJAP12345678" gives "12345678";
	 * "-1" when the name does not end with digits.
	 */
	public static String getCidFromSsid(String ssid) {
		Matcher matcher = Pattern.compile("[0-9]+$").matcher(ssid == null ? "" : ssid);
		return matcher.find() ? matcher.group() : "-1";
	}

	/** A DHCP address int (low byte first) in dotted form, e.g. 0x0101A8C0 gives "192.168.1.1". */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * Whether a cloud video created at createTime ("yyyyMMddHHmmss") is within the last watchDays
	 * days. A time that does not parse cannot be watched.
	 */
	public static boolean videoCanWatch(String createTime, int watchDays) {
		try {
			long created = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(createTime).getTime();
			return System.currentTimeMillis() - created <= watchDays * DAY_MS;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * The server part of a URL given by the SDK, without the path, e.g.
	 * "http://info.example:8080/a/b" gives "http://info.example:8080".
	 */
	public static String getServerUrlFromSDKurl(String sdkUrl) {
		if (sdkUrl == null) {
			return null;
		}
		int start = sdkUrl.indexOf("://");
		int end = sdkUrl.indexOf('/', start < 0 ? 0 : start + 3);
		return end < 0 ? sdkUrl : sdkUrl.substring(0, end);
	}
}
