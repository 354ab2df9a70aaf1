/*
 * Feeds a ListView with one row per cloud alarm video, showing its start time, duration, size and
 * a thumbnail fetched on demand from the cloud media service. getView fills the texts and binds
 * the thumbnail view, tagging it with the video's eid. While the list is idle, loadBitmaps
 * requests icons for the visible rows, and onRecvCloudFileIcon decodes each arriving icon at a
 * reduced sample size, shows it in the view found by that tag and stores it in an LRU memory
 * cache. Scroll state decides whether this adapter is registered as the icon receiver, and
 * recycleBitmaps frees the tracked bitmaps and leaves the adapter unusable.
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreAvsVideoListAdapter extends BaseAdapter implements
		CloudFileIconCallback, AbsListView.OnScrollListener {
	public List<AlarmVideo> videolistOfDay;
	private ListView listview;

	private Context context;
	private LayoutInflater mInflater;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;

	/**
	 * Label texts read from the layout's text views when a row is inflated; getView puts each one
	 * in front of the formatted value.
	 */
	String createTime;
	String duration;
	String size;

	private Media media;

	/**
	 * Bitmaps that have been put into a view from the cache or from a fresh decode, kept so
	 * recycleBitmaps can recycle all of them.
	 */
	private Set<Bitmap> bitmapSet;
	/**
	 * Thumbnail cache keyed by video eid, with its limit and entry sizes both counted in
	 * kilobytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	private Bitmap defautBitmap;

	/**
	 * Sample size computed from the first icon decoded and reused for every later icon until
	 * recycleBitmaps sets it back to 0.
	 */
	private int inSampleSize;

	/**
	 * Target thumbnail size; both stay 0 until the first icon arrives and calcImageSize sets them.
	 */
	private int imgWith;
	private int imgHeight;

	private String avsCid;
	private String avsUser;
	private String avsPasswd;

	public MoreAvsVideoListAdapter(Context context, ListView listview) {
		this.context = context;
		this.listview = listview;
		this.mInflater = LayoutInflater.from(context);

		media = Viewer.getViewer().getMedia();

		bitmapSet = new HashSet<Bitmap>();

		// app能用的内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 缓存的大小为app可用内存的1/16
		final int cacheSize = maxMemory / 16;

		// With a 256 MB heap limit, maxMemory is 262144 KB and cacheSize is 16384 KB, which
		// matches the kilobyte units returned by sizeOf.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Cost in whole kilobytes, truncated: a bitmap with 480 row bytes and 90 rows
				// counts as 43200 / 1024 = 42.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Runs on eviction, removal, replacement and evictAll, so any bitmap leaving the
				// cache is recycled; for this reason the shared default bitmap is never put in.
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
	 * Appends to the current list; it does not notify the ListView itself.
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
		// Forces the next decode to compute the sample size again.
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
		// use them, so the adapter cannot draw rows or take icons after this call.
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
		return videolistOfDay != null ? videolistOfDay.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videolistOfDay != null ? videolistOfDay.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cloud_day_videolist_item,
					null);
			holder = new ViewHolder();
			holder.cloud_video_thumbnail = (RoundedImageView) convertView
					.findViewById(R.id.cloud_video_thumbnail);
			holder.video_create_time_text = (TextView) convertView
					.findViewById(R.id.video_create_time_text);
			holder.video_duration_text = (TextView) convertView
					.findViewById(R.id.video_duration_text);
			holder.video_size_text = (TextView) convertView
					.findViewById(R.id.video_size_text);
			holder.cloud_video_playicon = (ImageView) convertView
					.findViewById(R.id.cloud_video_playicon);
			convertView.setTag(holder);

			// Read only right after inflation, before any value is added, so the fields hold the
			// layout's own label text rather than text from an earlier row.
			createTime = holder.video_create_time_text.getText().toString();
			duration = holder.video_duration_text.getText().toString();
			size = holder.video_size_text.getText().toString();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AlarmVideo video = videolistOfDay.get(position);

		holder.video_create_time_text
				.setText(createTime + formatVideoTime(video.getCreateTime()));
		holder.video_duration_text.setText(duration
				+ formatDuration(video.getDuration()));
		holder.video_size_text.setText(size + formatVideoSize(video.getSize()));

		// Shows only a cached thumbnail or the default; fetching is left to loadBitmaps once
		// scrolling stops.
		setImage(video.getEid(), holder.cloud_video_thumbnail);

		return convertView;
	}

	private void setImage(String eid, ImageView view) {
		// The eid tag is how loadBitmaps and onRecvCloudFileIcon find this view; a reused row is
		// retagged here, so an icon for a video scrolled out of sight finds no view and is only
		// cached.
		view.setTag(eid);
		Bitmap currBitmap = mMemoryCache.get(eid);
		if (currBitmap != null) {
			view.setImageBitmap(currBitmap);
			bitmapSet.add(currBitmap);
		} else {

			if (defautBitmap == null) {
				defautBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.cloud_snap_default);
			}
			view.setImageBitmap(defautBitmap);
		}

	}

	/**
	 * Covers the visible positions, capped at the list size: first 3 and count 5 with 6 videos
	 * gives positions 3 to 5. A cached bitmap is shown at once; otherwise an icon request is sent
	 * and the answer comes to onRecvCloudFileIcon.
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		if (videolistOfDay == null) {
			return;
		}
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount
				&& i < videolistOfDay.size(); i++) {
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
						, avsvideo.getEid(), avsvideo.getRecordType(),
						avsvideo.getCreateTime(), avsvideo.getVersion());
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
		return DateUtil.dateString2dateString(time, "yyyyMMddHHmmss",
				"HH:mm");
	}

	final class ViewHolder {
		RoundedImageView cloud_video_thumbnail;
		ImageView cloud_video_playicon;
		TextView video_create_time_text;
		TextView video_duration_text;
		TextView video_size_text;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter receives icons only while the list is idle and is detached while it scrolls
		// or flings.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			media.setCloudFileIconCallback(this);
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		} else {
			media.setCloudFileIconCallback(null);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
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
	public void onRecvCloudFileIcon(long requestid, long streamerCID,
			String itemIdentifier, byte[] fileIcon,
			CloudFileStatus cloudFileStatus, RvsError error) {
		if (fileIcon != null && fileIcon.length > 0) {
			ImageView imageView = (ImageView) listview
					.findViewWithTag(itemIdentifier);

			// Fixes the target at 118 by 85 the first time an icon arrives.
			if (imgWith == 0 || imgHeight == 0) {
				calcImageSize(imageView);
			}

			Bitmap bitmap = decodeSampledBitmapFromArray(fileIcon, 0,
					fileIcon.length, imgWith, imgHeight);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
				bitmapSet.add(bitmap);
			}
			// 将Bitmap加入到内存缓存中
			if (itemIdentifier != null && bitmap != null && bitmap != defautBitmap
					&& mMemoryCache.get(itemIdentifier) == null) {
				mMemoryCache.put(itemIdentifier, bitmap);
			}
		}

	}

	private void calcImageSize(ImageView img) {
		imgWith = 118;
		imgHeight = 85;
		Log.d("imageview", "width:" + imgWith + ",height:" + imgHeight);
	}

	/**
	 * Reads only the bounds first, so the sample size can be chosen before any pixel memory is
	 * allocated.
	 */
	private Bitmap decodeSampledBitmapFromArray(byte[] res, int offset,
			int length, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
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

		// A decode failure or out-of-memory falls back to the shared default, which is still null
		// if setImage has never needed it.
		if (bitmap == null) {
			bitmap = defautBitmap;
		}

		return bitmap;
	}

	/**
	 * For a 640 by 480 icon and a 118 by 85 target: heightRatio = round(5.65) = 6, widthRatio =
	 * round(5.42) = 5, so 5 is chosen. An icon no larger than the target gives 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int tmpSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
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
	 * Divides bytes by 1024 twice and keeps at most two decimals: 1572864 gives "1.5M", 1048576
	 * gives "1M".
	 */
	private String formatVideoSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		String sizeStr = df.format(size / 1024d / 1024d);
		return sizeStr + "M";
	}
}
