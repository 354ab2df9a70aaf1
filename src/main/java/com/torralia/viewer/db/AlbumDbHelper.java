/*
 * Static helpers over the album table of CameraInfoProvider that link a saved file's full path to
 * the name of the camera it came from. All three methods address rows by the fullpath column
 * through the caller's ContentResolver. insertPathToDB adds a row, queryNameFromPath reads the
 * camera name back, and deleteFromPath removes every row with that path.
 */
package com.torralia.viewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class AlbumDbHelper {
	
	private static final String TAG = AlbumDbHelper.class.getSimpleName();
	
	/**
	 * No duplicate check is made here, so inserting the same path twice is left to the provider.
	 */
	public static void insertPathToDB(Context context, String fullpath, String name) {
		ContentValues values = new ContentValues();
		values.put("fullpath", fullpath);
		values.put("cameraname", name);
		Uri uri = context.getContentResolver().insert(CameraInfoProvider.CONTENT_URI_ALBUM, values);
		Log.i(TAG, "insertPathToDB :" + uri);
	}
	
	/**
	 * Returns "" when the cursor is null or no row matches; if several rows share the path, only
	 * the first one's name is returned.
	 */
	public static String queryNameFromPath(Context context, String fullpath) {
		String CameraName = "";
		String selection = "fullpath = ? ";
		String[] selectionArgs = new String[] { fullpath };
		Cursor cursor = context.getContentResolver().query(CameraInfoProvider.CONTENT_URI_ALBUM, null, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("cameraname");
					CameraName = cursor.getString(index);
					Log.i(TAG, "queryNameFromPath :" + CameraName + "---fullpath:" + fullpath);
					return CameraName;
				} 
			} finally {
				// Runs on the early return as well, so the cursor is closed on every path once it
				// is non-null.
				cursor.close();
			}
		}
		return CameraName;
	}
	
	public static void deleteFromPath(Context context, String fullpath) {
		// The logged count is the number of rows removed, which is 0 for an unknown path.
		int count = context.getContentResolver().delete(CameraInfoProvider.CONTENT_URI_ALBUM, "fullpath=?", new String[] { fullpath });
		Log.i(TAG, "deleteFromPath :" + count);
	}
}
