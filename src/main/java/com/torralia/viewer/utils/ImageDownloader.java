/*
 * Fetches camera icon JPEGs into ImageViews through two LruCaches: one for freshly received icons
 * and one for icons decoded from files under cacheDir. imageDownload shows a cached or file copy
 * and calls getImage, which records request id to cid in requestIdMap and asks the viewer for an
 * ICON jpeg. onRecvJpeg maps the reply back to its cid, decodes, caches and saves it, and posts it
 * to the waiting view on the UI thread. A session-state broadcast requests icons for newly
 * connected cameras.
 */
package com.torralia.viewer.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.db.CameraInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageDownloader implements RecvJpegListener{
	private static ImageDownloader instance;
	/**
	 * Shared by every decode; inSampleSize is reassigned only when CameraInfo is found, otherwise
	 * it keeps the last value set.
	 */
	private final BitmapFactory.Options options = new BitmapFactory.Options();
	Context context;
	long sendRequestId;
	/**
	 * Outstanding request id to cid; getImage skips a cid already present here, and onRecvJpeg
	 * removes the entry only after using it.
	 */
	Map<Long, String> requestIdMap = new HashMap<Long, String>();
	/**
	 * Cids whose icon file was already tried; each is read from disk at most once until destory
	 * clears the list, even if the decode failed.
	 */
	List<String> list = new ArrayList<String>();
	File cacheDir;
	
    /**
     * Latest view waiting on each cid, held weakly so a discarded row can be collected; a later
     * imageDownload for the same cid replaces it.
     */
    HashMap<String,WeakReference<ImageView>> mHasMapImageViews = new HashMap<String,WeakReference<ImageView>>();
	private LruCache<String, Bitmap> mMemoryCache;
	private LruCache<String, Bitmap> mMemoryCache_sd;

	private final BroadcastReceiver broadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("torralia.viewer.session_state")) {
				if (intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED.intValue()) {
					if (mMemoryCache.get(intent.getStringExtra("cid")) == null) {
						getImage(String.valueOf(intent.getStringExtra("cid")));
					}
				}
			}

		}

	};

	public ImageDownloader(Context context) {
		this.context = context;
		options.inJustDecodeBounds = false;
		
		cacheDir = FileUtils.createFile("mgis/cid_icon");
		// Each cache gets an eighth of the heap limit in KB: with a 256 MB heap, MAXMEMONRY is
		// 262144 and each cache holds up to 32768 KB.
		final int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);
		if (mMemoryCache == null) { 
			mMemoryCache = new LruCache<String, Bitmap>(MAXMEMONRY / 8) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) { 
					// Size in KB: a 320x180 ARGB_8888 bitmap has 1280 row bytes, so 1280 * 180 /
					// 1024 = 225.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024; 
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) { 
					// A removed bitmap may still be drawn by a view, so it is left to the garbage collector.
				}
			};
		}
		if (mMemoryCache_sd == null) { 
			mMemoryCache_sd = new LruCache<String, Bitmap>(MAXMEMONRY / 8) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) { 
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024; 
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) { 
					if (oldValue != null && !oldValue.isRecycled()) 
						oldValue.recycle(); 
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("torralia.viewer.session_state");
		filter.setPriority(1000);
		context.registerReceiver(broadcast, filter);
	}

	/**
	 * Creates the shared instance on the first call only; later calls ignore their context.
	 */
	public static ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader(context);
		}
		return instance;
	}

	public static ImageDownloader getInstance() {
		return instance;
	}

	FileOutputStream fos = null;

	public void imageDownload(final String load_cid, final WeakReference<ImageView> imageView) {
		Bitmap currBitmap = null;
		if (mMemoryCache != null) {
			currBitmap = mMemoryCache.get(load_cid);
		}
		// The tag must equal load_cid so a row now showing another camera is not painted; the tag
		// is expected to be non-null.
		if(imageView!=null&&imageView.get()!=null&&imageView.get().getTag().equals(load_cid)){
			if (currBitmap != null) {
				imageView.get().setImageBitmap(currBitmap);
			} else {
				// The file copy is shown at once while a fresh icon is requested; the view is
				// stored afterwards so onRecvJpeg can find it.
				getBitmapFromFile(imageView, load_cid);
				getImage(load_cid);//-----cid添加到要请求的缓存里面
				if(imageView.get()!=null)
				mHasMapImageViews.put(load_cid, imageView);
			}
		}
	}

	/**
	 * Ids not in requestIdMap, including those dropped by watchAfterRemoveCache, are ignored.
	 * context must be an Activity for runOnUiThread.
	 */
	@Override
	public synchronized void onRecvJpeg(final long requestId, final byte[] data) {
		final String cid = requestIdMap.get(requestId);
		if(cid==null) return;
		final WeakReference<ImageView> weakImageView = mHasMapImageViews.get(cid);
		
		if(weakImageView==null||weakImageView.get()==null){
			Log.i("weakImageView", "weakImageView==null");
		}
		// Null or empty data skips both branches, so only the map entry is removed and the icon
		// can be requested again.
		if(data!=null && data.length>0&&weakImageView!=null&&weakImageView.get()!=null ){
			
				// Linux IPC icons decode at inSampleSize 4, so a 640x360 JPEG becomes 160x90;
				// other types decode at full size.
				CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(requestIdMap.get(Long.valueOf(requestId))));
				if(avsInfo!=null){
					if(avsInfo.getServerType()==Constants.SER_TYPE_IPC_LINUX){
						options.inSampleSize = 4;
					}else{
						options.inSampleSize = 1;
					}
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				if(bitmap!=null){
					if(mMemoryCache!=null)
					mMemoryCache.put(requestIdMap.get(requestId), bitmap);//放到大缓存
					setBitmapToFile(requestIdMap.get(requestId), bitmap);
					
					// The fresh icon replaces the file-cache copy, which is removed and recycled once
					// the view has been given the fresh icon.
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Checked again on the UI thread because the row may have been rebound
							// to another cid while decoding ran.
							if(weakImageView!=null&&weakImageView.get()!=null&&cid.equals(weakImageView.get().getTag()))
								weakImageView.get().setImageBitmap(bitmap);
							removeImageCache(cid);
						}
					});
				}
		}else{
			// No live view, but the icon is still cached and written so the next imageDownload
			// finds it.
			if(data!=null && data.length>0){
				CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
				if(avsInfo!=null){
					options.inSampleSize = avsInfo.getServerType()==Constants.SER_TYPE_IPC_LINUX ? 4 : 1;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				if(bitmap!=null){
					Log.i("MartinList", "ImageDownloader2 onRecvJpeg  NOT imageview cid:"+requestIdMap.get(Long.valueOf(requestId))+"---requestId:"+requestId);
					if(mMemoryCache!=null)
					mMemoryCache.put(requestIdMap.get(requestId), bitmap);//放到大缓存
					setBitmapToFile(requestIdMap.get(requestId), bitmap);
					removeImageCache(requestIdMap.get(requestId));
				}
			}
		}
		// Removing last keeps the cid lookups above valid and lets getImage request this cid
		// again.
		requestIdMap.remove(Long.valueOf(requestId));//remove最后
		
	}

	/**
	 * Requests only when the helper and CameraInfo exist, getHasThrough is true and the camera is
	 * ONLINE; cid must parse as a long.
	 */
	public synchronized void getImage(String cid) {
		if(MyViewerHelper.getInstance(context)==null) return;
		if(MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid))==null) return;
		if (MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid)).getHasThrough()) {
			CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
			if (avsInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
				if (!requestIdMap.containsValue(cid)) { // 先看map里面有没有这个 cid
					sendRequestId = Viewer.getViewer().getMedia().requestJpeg(Long.valueOf(cid), 0, 0, RvsJpegType.ICON, this);//-----请求回调图像
					Log.i("MartinList", "ImageDownloader2 toGetRecvJpeg  cid:"+cid+"---sendRequestId:"+sendRequestId);
					requestIdMap.put(sendRequestId, cid);
				}
			}
		} 
	}

	/**
	 * Forgets the first outstanding request for cid so its reply is ignored; CameraInfo must exist
	 * here, as it is dereferenced unchecked.
	 */
	public synchronized void watchAfterRemoveCache(String cid) {

		if (MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid)).getHasThrough()) {
			CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
			if (avsInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
				// 移除该 cid 未完成的请求
				Long mapKey = -100l;
				if (requestIdMap.containsValue(cid)) {
					Iterator<Map.Entry<Long, String>> iter = requestIdMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Long, String> entry = iter.next();
						Long key = entry.getKey();
						String value = entry.getValue();

						if (cid.equals(value)) {
							mapKey = key;
							break;
						}
					}
					
					if(-100l!=mapKey){
						Log.i("MartinList", "ImageDownloader2 watchAfterRemoveCache  key:"+mapKey);
						requestIdMap.remove(mapKey);
					}
				}
			}
		}
	}


	/**
	 * unregisterReceiver throws IllegalArgumentException when not registered; the catch absorbs
	 * it, and instance stays set because its reset comes after.
	 */
	public void destory() {
		try {
			clearCache();
			list.clear();
			context.unregisterReceiver(broadcast);
			instance = null;
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * evictAll recycles every file-cache bitmap through entryRemoved. With the caches set to null, the
	 * null-checked paths stop caching.
	 */
	public void clearCache() {
		if (mMemoryCache != null) {
			if (mMemoryCache.size() > 0) 
				mMemoryCache.evictAll(); 
			mMemoryCache = null; 
		} 
		if (mMemoryCache_sd != null) { 
			if (mMemoryCache_sd.size() > 0) 
				mMemoryCache_sd.evictAll(); 
			mMemoryCache_sd=null;
			}
	}

	/**
	 * Removes and recycles cid's file-cache bitmap; a null key or a cleared cache does nothing.
	 */
	public synchronized void  removeImageCache(String key){
		if(key!=null && mMemoryCache_sd!=null){
			Bitmap bm= mMemoryCache_sd.remove(key);
			if(bm!=null)
                            bm.recycle();
		}
	}
	
	/**
	 * Decodes cacheDir/<cid.hashCode()> on a file-cache miss, caching and showing it; Exceptions
	 * and OutOfMemoryError are swallowed, leaving the view unchanged.
	 */
	private void getBitmapFromFile(WeakReference<ImageView> imageView, String cid) {
		boolean hasSDCard = FileUtils.hasSDCard();
		try {
			if (hasSDCard) {
				if (cid != null) {
					Bitmap fileBitmap = mMemoryCache_sd.get(cid);//缓存
					if (fileBitmap != null&&imageView.get()!=null) {
						imageView.get().setImageBitmap(fileBitmap);
					} else {
						if (!list.contains(cid)) {
							CameraInfo avsInfo =  MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
							if(avsInfo!=null){
								if(avsInfo.getServerType()==Constants.SER_TYPE_IPC_LINUX){
									// The file already holds the downsampled icon.
									options.inSampleSize = 1;
								}else{
									options.inSampleSize = 1;
								}
							}
							Bitmap bitmap = BitmapFactory.decodeFile(cacheDir + "/" + cid.hashCode(), options);
							if (bitmap != null&&imageView.get()!=null) {
								mMemoryCache_sd.put(cid, bitmap);
								imageView.get().setImageBitmap(bitmap);
							}
							list.add(cid);// 添加到集合   
						}
					}
				}

			}
		} catch (Exception e) {
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * Writes JPEG at quality 90 under the cid.hashCode() name that getBitmapFromFile reads,
	 * overwriting any existing file; failures are logged.
	 */
	private void setBitmapToFile(String cid, Bitmap bitmap) {
		boolean hasSDCard = FileUtils.hasSDCard();

		if (hasSDCard) {
			try {
				File file = new File(cacheDir, String.valueOf(cid.hashCode()));
				file.createNewFile();
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			} catch (Exception e) {
				Log.e("ImageDownloader", "setBitmapToFile could not write icon for cid:" + cid, e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
					fos = null;
				}
			}
		}
	}
}
