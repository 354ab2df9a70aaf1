/*
 * Exposes three SQLite tables, camerainfo, push and album, through a content provider whose
 * authority is built at startup from a "flavor" entry in the app's manifest meta-data. onCreate
 * reads that entry, builds the content URIs and the URI matcher, then opens the database through
 * CameraInfoManager. query, insert, delete and update all depend on that setup having run. Each
 * operation maps the URI to a table name through the matcher and does nothing for unmatched URIs.
 * Successful writes notify observers of the URI, and query cursors are registered on their URI so
 * they see those changes.
 */
package com.torralia.viewer.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CameraInfoProvider extends ContentProvider {

	/**
	 * Matcher codes returned by sUriMatcher for the three table paths; ACCOUNT selects the
	 * camerainfo table.
	 */
	public static final int ACCOUNT = 1;
	public static final int PUSH = 2 ;
	public static final int ALBUM = 3 ;
	/**
	 * Prefix of the provider authority; onCreate appends the manifest flavor value to it, so the
	 * full authority is this prefix followed directly by that value.
	 */
	public static String AUTHORITY = "com.torralia.viewer.provider.";
	
	private Uri CONTENT_URI ;
	/**
	 * These static URIs are assigned only when init runs, so they stay null until the provider has
	 * been created.
	 */
	public static Uri CONTENT_URI_CAMERALINFO ;
	public static Uri CONTENT_URI_PUSH ;
	public static Uri CONTENT_URI_ALBUM ;
	/**
	 * Shared matcher, rebuilt on each init call; match returns NO_MATCH (-1) for any other path,
	 * which every operation below treats as a no-op.
	 */
	private static UriMatcher sUriMatcher ;
	private CameraInfoManager mDBHelper ;
	private SQLiteDatabase mDb ;
	
	/**
	 * Builds the base and per-table URIs and registers each table path under the given authority;
	 * it must run before any match call, because sUriMatcher is null until then.
	 */
	private void init(String flavor){
		CONTENT_URI = Uri.parse("content://" + flavor);
		CONTENT_URI_CAMERALINFO = Uri.parse("content://" + flavor + "/camerainfo");
		CONTENT_URI_PUSH = Uri.parse("content://" + flavor + "/push");
		CONTENT_URI_ALBUM = Uri.parse("content://" + flavor + "/album");

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(flavor, "camerainfo", ACCOUNT);// camerainfo表
		sUriMatcher.addURI(flavor, "push", PUSH);// push表
		sUriMatcher.addURI(flavor, "album", ALBUM);// album表
	}
	
	/**
	 * Returns false when the package's own info cannot be found, and then no URIs or database are
	 * set up. The application entry in the manifest has to declare a "flavor" meta-data value for
	 * the authority to be built.
	 */
	public boolean onCreate() {
		try {
			ApplicationInfo appInfo = getContext().getPackageManager()
					.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			String flavor = appInfo.metaData.getString("flavor");
			init(AUTHORITY + flavor);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		mDBHelper = new CameraInfoManager(getContext());
		// Opens the database at creation, so the return value reports whether it could be opened.
		mDb = mDBHelper.getWritableDatabase();
		return mDb == null ? false : true;
	}


	/**
	 * Runs the query on the matched table with no GROUP BY or HAVING; an unmatched URI returns
	 * null instead of a cursor, and no notification URI is set.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder){
		Cursor ret = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		mDb = mDBHelper.getWritableDatabase();
		switch(sUriMatcher.match(uri)){
			case ACCOUNT:
				qb.setTables("camerainfo");
				ret = qb.query(mDb,	projection,	selection, selectionArgs,
						null, null,	sortOrder);
				break ;

			case PUSH:
				qb.setTables("push");
				ret = qb.query(mDb,	projection,	selection, selectionArgs,
						null, null,	sortOrder);
				break ;

			case ALBUM:
				qb.setTables("album");
				ret = qb.query(mDb,	projection,	selection, selectionArgs,
						null, null,	sortOrder);
				break ;

			default:
				break;
		}
		// 激活uri变化通知
		if (null != ret)
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		
		return ret ;
	}
	
	/**
	 * No MIME type is reported for any URI.
	 */
	public String getType(Uri uri) {
		return null;
	}

	 /**
	  * Inserts into the matched table and returns the URI with the new row id appended. A
	  * constraint violation is swallowed, an unmatched URI leaves id at 0, and
	  * SQLiteDatabase.insert returns -1 on other failures; all of these give a null result and
	  * send no notification.
	  */
	 public Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		mDb = mDBHelper.getWritableDatabase();
		try {
		    switch (sUriMatcher.match(uri)) {
	    		case ACCOUNT:
			        id = mDb.insert("camerainfo", null, values);
			        break;
	    		case PUSH:
			        id = mDb.insert("push", null, values);
			        break;
	    		case ALBUM:
			        id = mDb.insert("album", null, values);
			        break;

		        default:
	    		    break;
			}
		} catch (SQLiteConstraintException e) {
		}
        // 构建新的ID地址，这样ContentProvider就能通知monitors refresh
        Uri newUri = ContentUris.withAppendedId(uri, id);
        // Only a positive row id counts as success: id 5 inserted through the album URI yields the
        // album URI with /5 appended, and observers are notified of that row URI.
        if (id > 0) {
            assert newUri != null;
			sendNotify(newUri);
        }
        return id > 0 ? newUri : null;
    }

	 /**
	  * Returns the deleted row count, or -1 when the URI matches no table; observers of the URI
	  * are notified only when at least one row went away.
	  */
	 public int delete(Uri uri, String selection, String[] selectionArgs) {
		int ret = -1;
		mDb = mDBHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
	  		case ACCOUNT:
		        ret = mDb.delete("camerainfo", selection, selectionArgs);
		        break;

			case PUSH:
		        ret = mDb.delete("push", selection, selectionArgs);
		        break;

			case ALBUM:
		        ret = mDb.delete("album", selection, selectionArgs);
		        break;

	    	default:
				break;
		}
		if (ret > 0)
			sendNotify(uri);
    	return ret ;
    }
	 
	/**
	 * Same pattern as delete: returns the updated row count, or -1 for an unmatched URI, and
	 * notifies only when rows changed.
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = -1;
		mDb = mDBHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
	  		case ACCOUNT:
		        ret = mDb.update("camerainfo", values, selection, selectionArgs);
		        break;

			case PUSH:
		        ret = mDb.update("push", values, selection, selectionArgs);
		        break;

			case ALBUM:
		        ret = mDb.update("album", values, selection, selectionArgs);
		        break;

	    	default:
				break;
		}
		if (ret > 0)
			sendNotify(uri);
    	return ret ;
	}
	 
    /**
     * A null observer argument means no registered observer is skipped, so every observer of the
     * URI, including cursors from query, hears the change.
     */
    private void sendNotify(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
    }
}
