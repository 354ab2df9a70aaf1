/*
 * Stores the account's cameras in SQLite and creates the push, album and userOrder tables on first
 * open. getAllCameraInfos turns every camerainfo row into a CameraInfo. Insert, update and delete
 * each touch the row matching a cid, and toValues builds the column values that insert and update
 * share.
 */
package com.torralia.viewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app database. camerainfo keeps the account's cameras (one row per cid); push, album and
 * userOrder are read and written through CameraInfoProvider and UserOrderDAO.
 */
public class CameraInfoManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "camerainfo.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "camerainfo";

	public CameraInfoManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because cid is the primary key, addCameraInfo for a stored cid makes
		// SQLiteDatabase.insert return -1 instead of replacing the row, so known cameras must go
		// through update.
		db.execSQL("CREATE TABLE camerainfo (cid INTEGER PRIMARY KEY, cameraName TEXT, cameraUser TEXT,"
				+ " cameraPwd TEXT, os TEXT, serverType INTEGER, bind_flag TEXT, bind_by_self TEXT)");
		db.execSQL("CREATE TABLE push (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, alert TEXT,"
				+ " servercid TEXT, name TEXT, createtime TEXT, havegif INTEGER)");
		db.execSQL("CREATE TABLE album (fullpath TEXT, cameraname TEXT)");
		// UserOrderDAO reads the columns by position, in this order.
		db.execSQL("CREATE TABLE userOrder (orderId TEXT, payId TEXT, account TEXT, avscid TEXT, payplatform TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	public List<CameraInfo> getAllCameraInfos() {
		List<CameraInfo> list = new ArrayList<CameraInfo>();
		// All-null arguments return every column of every row in no set order; an empty table
		// yields an empty list, never null.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				CameraInfo info = new CameraInfo();
				info.setCid(c.getLong(c.getColumnIndexOrThrow("cid")));
				info.setCameraName(c.getString(c.getColumnIndexOrThrow("cameraName")));
				info.setCameraUser(c.getString(c.getColumnIndexOrThrow("cameraUser")));
				info.setCameraPwd(c.getString(c.getColumnIndexOrThrow("cameraPwd")));
				info.setOS(c.getString(c.getColumnIndexOrThrow("os")));
				info.setServerType(c.getInt(c.getColumnIndexOrThrow("serverType")));
				info.setBind_flag(c.getString(c.getColumnIndexOrThrow("bind_flag")));
				info.setBind_by_self(c.getString(c.getColumnIndexOrThrow("bind_by_self")));
				list.add(info);
			}
		} finally {
			// The finally block closes the cursor even when getColumnIndexOrThrow throws for a
			// missing column.
			c.close();
		}
		return list;
	}

	public void addCameraInfo(CameraInfo info) {
		getWritableDatabase().insert(TABLE, null, toValues(info));
	}

	public void update(CameraInfo info) {
		// The row is matched by cid alone; when no row has that cid nothing is written, and no
		// insert follows.
		getWritableDatabase().update(TABLE, toValues(info), "cid = ?", new String[] { String.valueOf(info.getCid()) });
	}

	public void delete(CameraInfo info) {
		getWritableDatabase().delete(TABLE, "cid = ?", new String[] { String.valueOf(info.getCid()) });
	}

	/**
	 * Clears camerainfo only; the push, album and userOrder rows stay.
	 */
	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private ContentValues toValues(CameraInfo info) {
		ContentValues values = new ContentValues();
		// These keys must match the column names in onCreate and getAllCameraInfos.
		values.put("cid", info.getCid());
		values.put("cameraName", info.getCameraName());
		values.put("cameraUser", info.getCameraUser());
		values.put("cameraPwd", info.getCameraPwd());
		values.put("os", info.getOS());
		values.put("serverType", info.getServerType());
		values.put("bind_flag", info.getBind_flag());
		values.put("bind_by_self", info.getBind_by_self());
		return values;
	}
}
