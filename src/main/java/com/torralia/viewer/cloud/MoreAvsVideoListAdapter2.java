/*
 * Feeds a ListView whose rows each hold two cloud alarm videos side by side: row n shows the video
 * at index 2n on the left and the one at 2n + 1 on the right. Each cell shows start time, duration
 * and a thumbnail fetched on demand, and tapping a thumbnail passes its video to the IPlayImp
 * listener. getView binds both cells and tags each thumbnail view with its eid. When scrolling
 * stops, loadBitmaps turns the visible rows into video indices and requests missing icons, and
 * onRecvCloudFileIcon decodes each arriving icon, shows it in the tagged view and caches it by
 * eid. recycleBitmaps releases the tracked bitmaps and leaves the adapter unusable.
 */
package com.torralia.viewer.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreAvsVideoListAdapter2 extends BaseAdapter implements CloudFileIconCallback, AbsListView.OnScrollListener {
    /**
     * Flat list of videos; two consecutive entries make up one row.
     */
    public List<AlarmVideo> videolistOfDay;
    private ListView listview;

    private Context context;
    private LayoutInflater mInflater;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    private Media media;

    /**
     * Bitmaps that have been put into either thumbnail view of a row, kept so recycleBitmaps can
     * recycle all of them.
     */
    private Set<Bitmap> bitmapSet;

    // 内存缓存
    private LruCache<String, Bitmap> mMemoryCache;

    private Bitmap defautBitmap;

    /**
     * Computed from the first icon decoded and reused for all later icons until recycleBitmaps
     * sets it back to 0.
     */
    private int inSampleSize;

    /**
     * Target decode size, 0 until calcImageSize runs on the first icon.
     */
    private int imgWith;
    private int imgHeight;

    private String avsCid;
    private String avsUser;
    private String avsPasswd;
    private IPlayImp mIPlayImp;

    public MoreAvsVideoListAdapter2(Context context, ListView listview) {
        this.context = context;
        this.listview = listview;
        this.mInflater = LayoutInflater.from(context);

        media = Viewer.getViewer().getMedia();

        bitmapSet = new HashSet<Bitmap>();

        // app能用的内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 缓存的大小为app可用内存的1/16
        final int cacheSize = maxMemory / 16;

        // Both the limit and sizeOf are counted in kilobytes: a 256 MB heap limit gives maxMemory
        // 262144 and a cache of 16384 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Truncated kilobytes: 480 row bytes by 90 rows is 43200 / 1024 = 42.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // LruCache calls this on eviction, removal, replacement and evictAll, so every
                // bitmap leaving the cache is recycled, which is why the shared default bitmap is
                // never cached.
                if (oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                    Log.i("cache", "recycle bitmap");
                }
            }
        };

        // 设置监听器监听当前页面是否在滚动还是静止
        this.listview.setOnScrollListener(this);
    }

    /**
     * Receives the video whose thumbnail was tapped.
     */
    interface IPlayImp {

        void onClick(AlarmVideo video);
    }

    public IPlayImp getIPlayImp() {
        return mIPlayImp;
    }

    public void setIPlayImp(IPlayImp mIPlayImp) {
        this.mIPlayImp = mIPlayImp;
    }

    /**
     * Appends to the flat list; the row count follows from its new size, but the ListView is not
     * notified here.
     */
    public void addData(List<AlarmVideo> list) {
        if (videolistOfDay == null) {
            videolistOfDay = new ArrayList<AlarmVideo>();
        }
        videolistOfDay.addAll(list);
    }

    public void clear() {
        if (videolistOfDay != null) {
            videolistOfDay.clear();
        }
    }

    public void recycleBitmaps() {
        // Makes the next decode compute the sample size again.
        inSampleSize = 0;
        media.setCloudFileIconCallback(null);
        // 回收默认图片
        if (defautBitmap != null && !defautBitmap.isRecycled()) {
            defautBitmap.recycle();
            defautBitmap = null;
        }

        // 回收所有使用中的bitmap
        for (Bitmap bitmap : bitmapSet) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapSet.clear();
        // The set and the cache become null, and setImage, loadBitmaps and onRecvCloudFileIcon all
        // use them, so no rows or icons can be handled after this call.
        bitmapSet = null;

        // 清除内存缓存
        mMemoryCache.evictAll();
        mMemoryCache = null;
    }

    public void setAvsCid(String avsCid) {
        this.avsCid = avsCid;
    }

    public void setAvsUser(String avsUser) {
        this.avsUser = avsUser;
    }

    public void setAvsPasswd(String avsPasswd) {
        this.avsPasswd = avsPasswd;
    }

    @Override
    public int getCount() {
        // Rounds up so an odd count still gets a last row: 5 videos give ceil(2.5) = 3 rows.
        return videolistOfDay != null ? (int) Math.ceil(videolistOfDay.size() / 2.0f) : 0;
    }

    @Override
    public Object getItem(int position) {
        // The row's left video; the right one is not reachable through this method.
        return videolistOfDay != null ? videolistOfDay.get(position * 2) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // One inflated view holds both cells, and the holder keeps the views of each cell.
            convertView = mInflater.inflate(R.layout.cloud_day_videolist_item2, null);

            holder = new ViewHolder();
            holder.cloud_video_thumbnail = (ImageView) convertView.findViewById(R.id.cloud_video_thumbnail);
            holder.video_create_time_text = (TextView) convertView.findViewById(R.id.video_create_time_text);
            holder.video_duration_text = (TextView) convertView.findViewById(R.id.video_duration_text);
            holder.cloud_video_playicon = (ImageView) convertView.findViewById(R.id.cloud_video_playicon);
            holder.cloud_thumbnail_layout = convertView.findViewById(R.id.cloud_thumbnail_layout);

            holder.cloud_video_thumbnail2 = (ImageView) convertView.findViewById(R.id.cloud_video_thumbnail2);
            holder.video_create_time_text2 = (TextView) convertView.findViewById(R.id.video_create_time_text2);
            holder.video_duration_text2 = (TextView) convertView.findViewById(R.id.video_duration_text2);
            holder.cloud_video_playicon2 = (ImageView) convertView.findViewById(R.id.cloud_video_playicon2);
            holder.cloud_thumbnail_layout2 = convertView.findViewById(R.id.cloud_thumbnail_layout2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 每一行显示两个视频
        final AlarmVideo video = videolistOfDay.get(position * 2);

        holder.video_create_time_text.setText(formatVideoTime(video.getCreateTime()));
        holder.video_duration_text.setText(formatDuration(video.getDuration()));

        setImage(video.getEid(), holder.cloud_video_thumbnail);
        // A new listener is set each time the row is bound, so a reused view always reports the
        // video it now shows. getIPlayImp is read at tap time, so the listener current at that
        // moment gets the video.
        holder.cloud_video_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getIPlayImp().onClick(video);
            }
        });

        // With 5 videos, row 2 maps to index 4 and index 5 does not exist, so the right cell is
        // hidden. A reused view that had hidden it is made visible again when a right video
        // exists.
        if (videolistOfDay.size() > (position * 2 + 1)) {
            holder.cloud_thumbnail_layout2.setVisibility(View.VISIBLE);
            final AlarmVideo video2 = videolistOfDay.get(position * 2 + 1);
            holder.video_create_time_text2.setText(formatVideoTime(video2.getCreateTime()));
            holder.video_duration_text2.setText(formatDuration(video2.getDuration()));

            setImage(video2.getEid(), holder.cloud_video_thumbnail2);
            holder.cloud_video_thumbnail2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getIPlayImp().onClick(video2);
                }
            });
        } else {
            holder.cloud_thumbnail_layout2.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Tags the view with the eid so loadBitmaps and onRecvCloudFileIcon can find it with
     * findViewWithTag; retagging on reuse means an icon for a video no longer on screen finds no
     * view and is only cached.
     */
    private void setImage(String eid, ImageView view) {
        view.setTag(eid);
        Bitmap currBitmap = mMemoryCache.get(eid);
        if (currBitmap != null) {
            view.setImageBitmap(currBitmap);
            bitmapSet.add(currBitmap);
        } else {

            // Decoded once and shared by every cell that has no thumbnail yet.
            if (defautBitmap == null) {
                defautBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_snap_default);
            }
            view.setImageBitmap(defautBitmap);
        }
    }

    /**
     * The list reports rows, so both bounds are doubled: first row 3 with 4 visible rows covers
     * indices 6 to 13, capped at the list size. Cached bitmaps are shown at once and the others
     * are requested from the media service.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        if (videolistOfDay == null) {
            return;
        }
        for (int i = firstVisibleItem * 2; i < firstVisibleItem * 2 + visibleItemCount * 2 && i < videolistOfDay.size(); i++) {
            AlarmVideo avsvideo = videolistOfDay.get(i);
            if (avsvideo == null) {
                continue;
            }
            String eid = avsvideo.getEid();
            Bitmap bitmap = mMemoryCache.get(eid);
            if (bitmap == null) {
                // avsCid is parsed as a decimal long on every request, so it must be set to a
                // number before the first load.
                media.requestCloudFileIcon(Long.valueOf(avsCid)
                        , avsvideo.getEid(), avsvideo.getRecordType(), avsvideo.getCreateTime(), avsvideo.getVersion());
            } else {
                ImageView imageView = (ImageView) listview.findViewWithTag(eid);
                if (imageView != null && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    bitmapSet.add(bitmap);
                }
            }
        }
    }

    private String formatVideoTime(String time) {
        return DateUtil.dateString2dateString(time, "yyyyMMddHHmmss", "HH:mm");
    }

    final class ViewHolder {
        View cloud_thumbnail_layout;
        ImageView cloud_video_thumbnail;
        ImageView cloud_video_playicon;
        TextView video_create_time_text;
        TextView video_duration_text;

        ImageView cloud_video_thumbnail2;
        ImageView cloud_video_playicon2;
        View cloud_thumbnail_layout2;
        TextView video_create_time_text2;
        TextView video_duration_text2;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Icons are received only while the list is idle; scrolling or flinging detaches this
        // adapter.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            media.setCloudFileIconCallback(this);
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        } else {
            media.setCloudFileIconCallback(null);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
        // 因此在这里为首次进入程序开启下载任务。
        if (isFirstEnter && videolistOfDay != null) {
            Log.d("iamge", "first load image");
            media.setCloudFileIconCallback(this);
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onRecvCloudFileIcon(long requestid, long streamerCID, String itemIdentifier, byte[] fileIcon, CloudFileStatus cloudFileStatus, RvsError error) {
        if (fileIcon != null && fileIcon.length > 0) {
            ImageView imageView = (ImageView) listview.findViewWithTag(itemIdentifier);

            // The target is set to 118 by 85 the first time an icon arrives.
            if (imgWith == 0 || imgHeight == 0) {
                calcImageSize(imageView);
            }

            // A failed decode returns the default bitmap, and when the view is gone the result is
            // only cached.
            Bitmap bitmap = decodeSampledBitmapFromArray(fileIcon, 0, fileIcon.length, imgWith, imgHeight);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
                bitmapSet.add(bitmap);
            }
            // 将Bitmap加入到内存缓存中
            if (itemIdentifier != null && bitmap != null && bitmap != defautBitmap && mMemoryCache.get(itemIdentifier) == null) {
                mMemoryCache.put(itemIdentifier, bitmap);
            }
        }

    }

    private void calcImageSize(ImageView img) {
        imgWith = 118;
        imgHeight = 85;
        Log.d("imageview", "width:" + imgWith + ",height:" + imgHeight);
    }

    private Bitmap decodeSampledBitmapFromArray(byte[] res, int offset, int length, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions first, so the sample size is known before pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(res, offset, length, options);

        // Calculate inSampleSize
        if (inSampleSize == 0) {
            inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(res, offset, length, options);

        } catch (OutOfMemoryError error) {
            Log.e("bitmap", error.toString());
        }

        // An out-of-memory or undecodable icon falls back to the shared default, which is still
        // null if setImage has never needed it.
        if (bitmap == null) {
            bitmap = defautBitmap;
        }

        return bitmap;
    }

    /**
     * For a 640 by 480 icon and a 118 by 85 target, heightRatio is round(5.65) = 6 and widthRatio
     * is round(5.42) = 5, so 5 is returned; an icon within the target returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int tmpSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            tmpSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        Log.d("bitmap", "sample size is:" + tmpSampleSize);
        return tmpSampleSize;
    }

    private String formatDuration(int seconds) {
        // 30 becomes "30s".
        return seconds + "s";
    }

    /**
     * Bytes divided by 1024 twice, at most two decimals: 1572864 gives "1.5M" and 1048576 gives
     * "1M".
     */
    private String formatVideoSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##");
        String sizeStr = df.format(size / 1024d / 1024d);
        return sizeStr + "M";
    }
}
