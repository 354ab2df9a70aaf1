package com.torralia.viewer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders and files of the app on the external storage ("SD card").
 */
public class FileUtils {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates (if needed) and returns the folder relPath under the external storage root, e.g.
	 * "mgis/capture".
	 */
	public static File mkdirsOnSDCard(String relPath) {
		File dir = new File(Environment.getExternalStorageDirectory(), relPath);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Same as mkdirsOnSDCard: the cache folder relDir under the external storage root.
	 */
	public static File createFile(String relDir) {
		return mkdirsOnSDCard(relDir);
	}

	/**
	 * The GIF of one push message, named by camera and creation time. Null when its folder cannot
	 * be created.
	 */
	public static String getGifPath(Context context, String cid, String createtime) {
		File dir = new File(AppUtils.getCachePath(context, "mgis/push_gif"));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// Only letters and digits of the time are kept, so "2017-01-01 12:00:00" gives 20170101120000.
		return new File(dir, cid + "_" + String.valueOf(createtime).replaceAll("[^0-9A-Za-z]", "") + ".gif")
				.getAbsolutePath();
	}

	/**
	 * Deletes the folder at path with everything in it.
	 */
	public static void deletelistFilesForLoading(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deletelistFilesForLoading(child.getAbsolutePath());
			}
		}
		file.delete();
	}
}
