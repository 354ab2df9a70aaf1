/*
 * Loads camera icons into ListView rows, using two LruCaches and icon files under cacheDir, and
 * finds rows by tag instead of holding view references. imageDownload shows a memory-cached icon
 * or falls back to the file copy, then calls getImage. getImage records request id to cid in
 * imageViewMap and asks the viewer for an ICON jpeg. onRecvJpeg moves its work onto the UI thread,
 * finds the row tagged with the cid, and decodes, shows, caches and saves the icon before
 * forgetting the request. getBitmapFromCid reads an icon without a view, and destory tears the
 * instance down.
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
import android.widget.ListView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.db.CameraInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageDownloader2 implements RecvJpegListener{
    private static ImageDownloader2 instance;
    /**
     * One options object serves every decode; inSampleSize is reassigned only when CameraInfo is
     * found and otherwise keeps its previous value.
     */
    private final BitmapFactory.Options options = new BitmapFactory.Options();
    Context context;
    long sendRequestId;
    /**
     * Outstanding request id to cid; a cid stays here from getImage until its reply is handled,
     * which stops duplicate requests.
     */
    Map<Long, String> imageViewMap = new HashMap<Long, String>();
    /**
     * Cids whose icon file has been tried; getBitmapFromFile reads each from disk at most once
     * until destory clears the list.
     */
    List<String> list = new ArrayList<String>();
    File cacheDir;

    private LruCache<String, Bitmap> mMemoryCache; 
    private LruCache<String, Bitmap> mMemoryCache_sd;
    private final BroadcastReceiver broadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the session-state action counts; when connected equals CONNECTED and the memory
            // cache lacks that cid, a fresh icon is requested.
            if (intent.getAction().equals("torralia.viewer.session_state")) {
                if (intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED.intValue()) {
                    if (mMemoryCache.get(intent.getStringExtra("cid")) == null) {
                        getImage(String.valueOf(intent.getStringExtra("cid")));
                    }
                }
            }

        }

    };
    /**
     * List whose rows onRecvJpeg searches by tag; set once by the first getInstance call.
     */
    ListView listvew;

    public ImageDownloader2(Context context, ListView listvew) {
        this.context = context;
        options.inJustDecodeBounds = false;
        this.listvew = listvew;
        cacheDir = FileUtils.createFile("mgis/cid_icon");

        // Each cache holds an eighth of the heap limit, counted in KB like sizeOf: a 192 MB heap
        // gives 196608 KB, so 24576 KB per cache, about 109 icons of 225 KB.
        final int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);
        if (mMemoryCache == null) {
            mMemoryCache = new LruCache<String, Bitmap>(MAXMEMONRY / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Example: a 320x180 ARGB_8888 icon has 1280 row bytes, so 1280 * 180 / 1024 =
                    // 225 KB.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    // Bitmaps that leave this cache are not recycled here, since a list row may
                    // still show them; they are reclaimed once no view refers to them.
                }
            };
        }
        if (mMemoryCache_sd == null) {
            mMemoryCache_sd = new LruCache<String, Bitmap>(MAXMEMONRY / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }

                // File-cache bitmaps are recycled on removal or eviction, so a row still drawing
                // one must get a new bitmap before the entry leaves.
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    if (oldValue != null && !oldValue.isRecycled()) {
                        oldValue.recycle();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("torralia.viewer.session_state");
        filter.setPriority(1000);
        context.registerReceiver(broadcast, filter);
    }

    /**
     * The first call creates the instance and binds its context and list; later calls return it
     * unchanged and ignore their arguments.
     */
    public static ImageDownloader2 getInstance(Context context, ListView listvew) {
        if (instance == null) {
            instance = new ImageDownloader2(context, listvew);
        }
        return instance;
    }

    /**
     * Null before the first getInstance(Context, ListView) call and after destory resets it.
     */
    public static ImageDownloader2 getInstance() {
        return instance;
    }

    FileOutputStream fos = null;

    public void imageDownload(final String load_cid, final ImageView imageView) {
        Bitmap currBitmap = null;
        if (mMemoryCache != null) {
            currBitmap = mMemoryCache.get(load_cid);
        }
        // Paints only when the view's tag is load_cid, so a row reused for another camera is left
        // alone; the tag must be non-null.
        if(imageView!=null&&imageView.getTag().equals(load_cid)){
            if (currBitmap != null) {// -----------------内存缓存里面有数据直接设置图片
                imageView.setImageBitmap(currBitmap);
            } else {
                // The file copy is shown right away and a fresh icon is requested; only onRecvJpeg
                // fills the memory cache.
                getBitmapFromFile(imageView, load_cid);// ---SD-------
                // 再尝试从SD加载
                getImage(load_cid);// -----cid添加到要请求的缓存里面
            }
        }

    }

    /**
     * Map access and decoding both run on the UI thread, which requires context to be an Activity.
     * A row tagged with the cid gets the icon; without one the icon is only stored. Either way the
     * file-cache copy is recycled and the request entry removed.
     */
    @Override
    public void onRecvJpeg(final long requestId, final byte[] data) {
        Log.i("ZXH", "onRecvJpeg requestId:"+requestId);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // findViewWithTag returns the row currently tagged with this cid, so a row rebound
                // while the request was pending is not painted.
                ImageView imageView = (ImageView) listvew.findViewWithTag(imageViewMap.get(requestId));
                if(data!=null && data.length>0&&imageView!=null&&imageView.getTag().equals(imageViewMap.get(
                        requestId))){
                    Log.i("MartinList", "ImageDownloader2 onRecvJpeg  has imageview cid:"+imageViewMap.get(Long.valueOf(requestId))+"---requestId:"+requestId);
                    CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(imageViewMap.get(Long.valueOf(requestId))));
                    if(avsInfo!=null){
                        if(avsInfo.getServerType()==Constants.SER_TYPE_IPC_LINUX){
                            // Linux IPC icons decode at half width and height: a 640x360 JPEG
                            // becomes 320x180, a quarter of the pixels; other types decode at full
                            // size.
                            options.inSampleSize = 2;
                        }else{
                            options.inSampleSize = 1;
                        }
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if(bitmap!=null){
                        imageView.setImageBitmap(bitmap);
                        if(mMemoryCache!=null)
                            mMemoryCache.put(imageViewMap.get(requestId), bitmap);//放到大缓存
                        setBitmapToFile(imageViewMap.get(requestId), bitmap);

                        removeImageCache(imageViewMap.get(requestId));

                    }
                }else{
                    // No matching row, but the icon is still decoded, cached and written so a
                    // later imageDownload or getBitmapFromCid finds it.
                    if(data!=null && data.length>0){
                        String reqCid = imageViewMap.get(requestId);
                        // A request dropped by watchAfterRemoveCache has no cid here, so no
                        // CameraInfo lookup is made and inSampleSize keeps its last value.
                        CameraInfo reqInfo = reqCid == null ? null : MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(reqCid));
                        if(reqInfo!=null){
                            options.inSampleSize = reqInfo.getServerType()==Constants.SER_TYPE_IPC_LINUX ? 2 : 1;
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if(bitmap!=null){
                            Log.i("MartinList", "ImageDownloader2 onRecvJpeg  NOT imageview cid:"+imageViewMap.get(Long.valueOf(requestId))+"---requestId:"+requestId);
                            if(mMemoryCache!=null && imageViewMap!=null && imageViewMap.get(requestId)!=null && bitmap!=null)
                                mMemoryCache.put(imageViewMap.get(requestId), bitmap);//放到大缓存
                            setBitmapToFile(imageViewMap.get(requestId), bitmap);
                            removeImageCache(imageViewMap.get(requestId));
                        }
                    }
                }
                // Removing last keeps the lookups above valid; afterwards getImage may request
                // this cid again.
                imageViewMap.remove(Long.valueOf(requestId));//remove最后                              
            }
        });

    }

    /**
     * Sends only if the helper and CameraInfo exist, getHasThrough is true, the camera is ONLINE
     * and no request for the cid is outstanding; cid must parse as a long. The latest id is also
     * kept in sendRequestId.
     */
    public void getImage(String cid) {
        Log.d("ZXH","##### cid = "+cid);
        if(MyViewerHelper.getInstance(context)==null) return;
        if(MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid))==null) return;
        Log.d("ZXH","##### getHasThrough = "+MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid)).getHasThrough());
        if (MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid)).getHasThrough()) {
            CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
            if (avsInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                Log.d("ZXH", "##### imageViewMap.containsValue(cid) = "+ imageViewMap.containsValue(cid));
                if (!imageViewMap.containsValue(cid)) { // 先看map里面有没有这个 cid
                    sendRequestId = Viewer.getViewer().getMedia().requestJpeg(Long.valueOf(cid), 0, 0, RvsJpegType.ICON, this);//-----请求回调图像
                    Log.i("ZXH", "ImageDownloader2 toGetRecvJpeg  cid:"+cid+"---sendRequestId:"+sendRequestId);
                    imageViewMap.put(sendRequestId, cid);
                }
            }
        } 
    }

    /**
     * Drops the first outstanding request for cid, so its reply finds no cid and a new getImage
     * can go out; nothing happens unless CameraInfo exists, getHasThrough is true and the camera
     * is ONLINE.
     */
    public void watchAfterRemoveCache(String cid) {
        if(MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid))!=null&&MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid)).getHasThrough()){
            CameraInfo avsInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
            if (avsInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                // 移除该 cid 未完成的请求
                Long mapKey = -100l;
                if(imageViewMap.containsValue(cid)){
                    Iterator <Map.Entry<Long,String>> iter = imageViewMap.entrySet().iterator();  
                    while (iter.hasNext()) {  
                        Map.Entry<Long, String> entry = iter.next();  
                        Long key = entry.getKey();  
                        String value = entry.getValue();   

                        if(cid.equals(value)){
                            mapKey = key;
                            break;
                        }
                    } 
                    if(-100l!=mapKey){
                        Log.i("MartinList", "ImageDownloader2 watchAfterRemoveCache  key:"+mapKey);
                        imageViewMap.remove(mapKey);
                    }
                }
            }
        }
    }


    /**
     * Clears caches and the tried-file list, then unregisters; if that throws
     * IllegalArgumentException the catch swallows it and instance is not reset, since that step
     * comes after.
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
            if (mMemoryCache.size() > 0) {
                mMemoryCache.evictAll(); 
            }
            mMemoryCache=null;
        } 
        if (mMemoryCache_sd != null) { 
            if (mMemoryCache_sd.size() > 0)  
                mMemoryCache_sd.evictAll();
            mMemoryCache_sd=null;
        }
    }

    /**
     * Removes and recycles cid's file-cache bitmap; null keys and a cleared cache are ignored.
     */
    public synchronized void  removeImageCache(String key){
        if(key!=null && mMemoryCache_sd!=null){
            Bitmap bm = mMemoryCache_sd.remove(key);
            if(bm!=null)
                            bm.recycle();
        }
    }

    /**
     * On a file-cache miss, decodes cacheDir/<cid.hashCode()> once per cid, caching and showing it
     * when the file exists. Any Exception or OutOfMemoryError is swallowed and the view keeps its
     * current image.
     */
    private void getBitmapFromFile(ImageView imageView, String cid) {
        boolean hasSDCard = FileUtils.hasSDCard();
        try {
            if (hasSDCard) {
                if (cid != null) {
                    Bitmap fileBitmap = mMemoryCache_sd.get(cid);//缓存
                    if (fileBitmap != null) {
                        imageView.setImageBitmap(fileBitmap);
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
                            if (bitmap != null) {
                                mMemoryCache_sd.put(cid, bitmap);
                                imageView.setImageBitmap(bitmap);
                            }
                            // Recorded even when no file was found, so this cid is not read from
                            // disk again until destory.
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
     * Saves the icon as JPEG at quality 90 under the cid.hashCode() name that getBitmapFromFile
     * and getBitmapFromCid read back, overwriting any existing file. Without an SD card nothing is
     * written; failures are logged.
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
                Log.e("ImageDownloader2", "setBitmapToFile could not write icon for cid:" + cid, e);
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

    /**
     * Checks the memory cache, then the file cache, then the icon file. A bitmap returned from the
     * file cache is recycled once it leaves that cache.
     */
    public Bitmap getBitmapFromCid(String cid) {
        Bitmap bm = null;
        if (mMemoryCache != null) {
            bm = mMemoryCache.get(cid);
        }
        if(bm==null){
            if (mMemoryCache_sd != null) {

                bm = mMemoryCache_sd.get(cid);//缓存
            }
            if(bm==null){
                // The file is read only when CameraInfo exists, so a cid without it returns null
                // even with a file on disk; a bitmap decoded here goes into no cache.
                CameraInfo avsInfo = MyViewerHelper.getInstance(
                        context).getCameraInfo(Long.valueOf(cid));
                if (avsInfo != null) {
                    if (avsInfo.getServerType() == Constants.SER_TYPE_IPC_LINUX) {
                        // The file already holds the downsampled icon.
                        options.inSampleSize = 1;
                    } else {
                        options.inSampleSize = 1;
                    }
                    bm = BitmapFactory.decodeFile(cacheDir + "/" + cid.hashCode(),options);
                    if(bm!=null)
                        return bm;
                }
                return null;
            }
        }
        return bm;
    }
}
