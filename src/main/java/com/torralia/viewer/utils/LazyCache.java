/*
 * Holds one process-wide bitmap LruCache, created on the first cache() call and capped at an
 * eighth of the maximum heap.
 */
package com.torralia.viewer.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

public class LazyCache {
    private static LruCache<String, Bitmap> mLruCache;
	static private final int CACHE_SIZE = (int) ((Runtime.getRuntime().maxMemory()/1024))/8;
	
    private LazyCache() {
    }

    public static LruCache<String, Bitmap> cache() {
        if (mLruCache == null) {
        	Log.d("LazyCache", "Cache size: " + CACHE_SIZE);
            mLruCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are counted in KB to match CACHE_SIZE; for example, a 256 MB heap
                    // gives a 32768 KB cap.
                    return (value.getByteCount()) / 1024;
                }
            };
        }
        return mLruCache;
    }
}
