/*
 * Static helpers that read the running app's package data, tint the system bars and build
 * directory paths. getCachePath uses getConfigPath as its fallback, so both methods can hand back
 * the app's internal files directory.
 */
package com.torralia.viewer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class AppUtils {
	public static String getAppVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		// Stays "1.0" only when the package lookup throws; otherwise the manifest's version name
		// replaces it.
		String versionName = "1.0";
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/*
	 * 设置状态栏透明
	 */
	public static void setStatusBarTransparent(Activity activity, int color) {
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		// From Lollipop (API 21) on, the window colors the status bar itself; on older versions
		// the tint manager's view shows the color instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(color);
		} else {
			tintManager.setTintColor(color);
		}
	}

	/**
	 * 获得配置文件缓存路径.
	 */
	public static String getConfigPath(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath();
	}

	/**
	 * 获得本地SD卡上用来存储日志，录像，缩略图等文件的路径.
	 * 未挂载外部存储时返回配置文件路径.
	 */
	public static String getCachePath(Context ctx, String dirName) {
		// When mounted, the path is the external root plus "/" plus dirName, e.g.
		// ".../mgis/capture" for dirName "mgis/capture".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + dirName;
		} else {
			return getConfigPath(ctx);
		}
	}

	/**
	 * 获得uid
	 */
	public static int getUid(Context context) {
		// Returns 0 if the lookup throws, since the exception is ignored.
		int uid = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			uid = appInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return uid;
	}
}
