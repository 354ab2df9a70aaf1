package com.torralia.viewer.utils.disklrucache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A least-recently-used bitmap cache in the app's cache folder ("thumb"). Each entry is a JPEG
 * named by its key's hash code; reading an entry marks it used, and once the folder grows past
 * 20 MiB the entries used longest ago are deleted.
 */
public class DiskCacheUtil {

	private static final long MAX_SIZE = 20 * 1024 * 1024;

	private final File mDir;

	/** listView is the list whose rows show the cached pictures. */
	public DiskCacheUtil(Context context, ListView listView) {
		mDir = new File(context.getCacheDir(), "thumb");
		mDir.mkdirs();
	}

	/**
	 * The bitmap stored under key, or null. hashKey false means key already is the file name (the
	 * hash code) rather than the key given to addBitmapToDiskCache.
	 */
	public Bitmap getBitmapFromDiskCache(String key, boolean hashKey) throws IOException {
		File file = new File(mDir, hashKey ? String.valueOf(key.hashCode()) : key);
		if (!file.isFile()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void addBitmapToDiskCache(String key, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(mDir, String.valueOf(key.hashCode())));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		trimToSize();
	}

	private void trimToSize() {
		File[] files = mDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; size > MAX_SIZE && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
