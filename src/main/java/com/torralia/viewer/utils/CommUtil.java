package com.torralia.viewer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.torralia.viewer.setting.ipc.TimeZoneBean;
import com.torralia.viewer.video.timelinerecord.TimeLineUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen, version and time zone helpers.
 */
public class CommUtil {

	/**
	 * hide true hides the navigation and status bars (full screen, back on a swipe); false shows
	 * them again.
	 */
	public static void hideOrShowNavigationBar(Activity activity, boolean hide) {
		View decorView = activity.getWindow().getDecorView();
		if (hide) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	public static String getVersionName(Context context) {
		return AppUtils.getAppVersionName(context);
	}

	/** Whether the device shows an on-screen navigation bar. */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}

	/** Height of the navigation bar in pixels, 0 when unknown. */
	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dpValue) {
		return TimeLineUtil.dip2px(context, dpValue);
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The regional time zones (e.g. "Asia/Shanghai"), sorted by offset, with the name in the
	 * phone's language and the label "GMT+08:00".
	 */
	public static List<TimeZoneBean> getTimeZoneList(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		List<TimeZone> zones = new ArrayList<TimeZone>();
		for (String id : TimeZone.getAvailableIDs()) {
			if (id.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.+")) {
				zones.add(TimeZone.getTimeZone(id));
			}
		}
		Collections.sort(zones, new Comparator<TimeZone>() {
			@Override
			public int compare(TimeZone a, TimeZone b) {
				return a.getRawOffset() < b.getRawOffset() ? -1 : (a.getRawOffset() == b.getRawOffset() ? 0 : 1);
			}
		});
		List<TimeZoneBean> list = new ArrayList<TimeZoneBean>();
		for (TimeZone zone : zones) {
			int offset = zone.getRawOffset();
			int minutes = Math.abs(offset) / 60000;
			String time = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60);
			list.add(new TimeZoneBean(zone.getID(), zone.getDisplayName(locale), time, String.valueOf(offset)));
		}
		return list;
	}
}
