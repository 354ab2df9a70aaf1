package com.torralia.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture off the UI thread and hands it to a callback on the UI thread. Pictures can be
 * kept in memory (LazyCache, keyed by URL) and in a folder (file named by the URL's hash code).
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	private boolean mCache2File;
	private String mCachedDir;

	public interface ImageCallback {
		/** bmp is null when the picture could not be loaded. */
		void onImageLoaded(Bitmap bmp, String url);
	}

	public AsyncImageLoader(Context context) {
		mCachedDir = context.getCacheDir().getAbsolutePath();
	}

	/** Whether downloaded pictures are kept in, and read back from, the cache folder. */
	public void setCache2File(boolean cache2File) {
		mCache2File = cache2File;
	}

	public void setCachedDir(String dir) {
		mCachedDir = dir;
	}

	/**
	 * useMemoryCache: look the picture up in, and add it to, the memory cache. The callback is
	 * called at once on a memory hit, otherwise once the file or download is read.
	 */
	public void downloadImage(final String url, final boolean useMemoryCache, final ImageCallback callback) {
		Bitmap cached = useMemoryCache ? LazyCache.cache().get(url) : null;
		if (cached != null) {
			callback.onImageLoaded(cached, url);
			return;
		}
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				File file = new File(mCachedDir, String.valueOf(url.hashCode()));
				Bitmap bmp = null;
				if (mCache2File && file.isFile()) {
					bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				}
				if (bmp == null) {
					bmp = download(url, file);
				}
				if (bmp != null && useMemoryCache) {
					LazyCache.cache().put(url, bmp);
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				callback.onImageLoaded(bmp, url);
			}
		});
	}

	private Bitmap download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				InputStream in = conn.getInputStream();
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			byte[] data = out.toByteArray();
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp != null && mCache2File) {
				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "cache " + url + " failed: " + e);
				}
			}
			return bmp;
		} catch (Exception e) {
			Log.w(TAG, "download " + url + " failed: " + e);
			return null;
		}
	}
}
