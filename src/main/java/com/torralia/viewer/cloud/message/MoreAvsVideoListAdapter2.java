/*
 * Shows a day's cloud alarm videos in a ListView, two videos per row, and fills each thumbnail
 * from three sources in turn: an in-memory LruCache, a disk cache, and a cloud icon request
 * through Media. Disk reads, decoding and cloud requests run in order on a worker HandlerThread
 * that extract creates on demand. Results go back to the UI thread through Activity.runOnUiThread,
 * so the context passed in must be an Activity. Each thumbnail ImageView is tagged with its
 * video's eid, and async results use that tag to find their view again. The scroll listener
 * registers this adapter as Media's icon callback only while the list is idle, or on the first
 * scroll event once data is present, and clears it while scrolling.
 */
package com.torralia.viewer.cloud.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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
import com.torralia.viewer.utils.disklrucache.DiskCacheUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row n shows entries 2n and 2n+1 of videolistOfDay. The constructor registers the adapter as its
 * own list's scroll listener.
 */
public class MoreAvsVideoListAdapter2 extends BaseAdapter implements CloudFileIconCallback, AbsListView.OnScrollListener {

    private Context context;
    private ListView listview;
    private LayoutInflater mInflater;
    private Media media;
	/**
	 * Stays null until the first addData; getCount then reports zero rows.
	 */
	public List<AlarmVideo> videolistOfDay;
	/**
	 * Keyed by eid. Its capacity and entry sizes are both counted in kilobytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Placeholder shown on any cache miss. It is decoded on first need, shared by every view, and
     * recycled by recycleBitmaps.
     */
    private Bitmap defautBitmap;
    private final DiskCacheUtil mDiskCacheUtil;
	private int imgWith;
	private int imgHeight;
	private String avsCid;
	private String avsUser;
	private String avsPasswd;
	/**
	 * Last values reported by onScroll, reused when scrolling settles to idle.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * The idle state is only reported after the user scrolls, so this flag triggers one initial
	 * load from onScroll instead.
	 */
	private boolean isFirstEnter = true;
	private HandlerThread mHandlerThread;
	private ExtractHandler mExtractHandler;
	/**
	 * Worker message codes: 1 decodes icon bytes received from the cloud, 2 only reads the disk
	 * cache, and 3 reads the disk cache and requests the icon from the cloud on a miss.
	 */
	private int Decode_MSG = 1;
	private int Decode_MSG_From_Disk = 2;
	private int Decode_MSG_From_Disk_NULL_TO_REQ = 3;
	private IPlayImp mIPlayImp;

	/**
	 * Holds the eids whose cloud icon is queued for decoding, so a repeated icon for the same eid
	 * is not decoded twice. It is written in onRecvCloudFileIcon and cleared on the worker thread,
	 * so every access locks on it.
	 */
	HashMap<String, LoadDataRef> mLoadDataRefList = new HashMap<String, LoadDataRef>();

	/**
	 * Computed from the first decoded icon and reused for all later ones. Zero means not yet
	 * computed.
	 */
	private int inSampleSize;

    public MoreAvsVideoListAdapter2(Context c, ListView listview) {
		context = c;
		this.listview = listview;
		mInflater = LayoutInflater.from(context);
		media = Viewer.getViewer().getMedia();
		// Heap limit in KB, with one eighth of it given to the cache. For example, a 256 MB heap
		// gives 262144 KB and a budget of 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Kilobytes, to match the budget's unit. A 320x240 ARGB_8888 bitmap has 1280 row
                // bytes times 240 rows, which counts as 300.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        this.listview.setOnScrollListener(this);
        mDiskCacheUtil = new DiskCacheUtil(c, listview);
    }

	public IPlayImp getIPlayImp() {
		return mIPlayImp;
	}

	public void setIPlayImp(IPlayImp mIPlayImp) {
		this.mIPlayImp = mIPlayImp;
	}

	/**
	 * Appends to the list, creating it on first use. It does not refresh the list view.
	 */
	public void addData(List<AlarmVideo> list) {
		if (videolistOfDay == null) {
			videolistOfDay = new ArrayList<AlarmVideo>();
		}
		videolistOfDay.addAll(list);
	}

	/**
	 * Empties the list but keeps the same list object.
	 */
	public void clear() {
		if (videolistOfDay != null) {
			videolistOfDay.clear();
		}
	}
	
	/**
	 * Tears down image work: it unregisters the icon callback, recycles the placeholder, empties
	 * the memory cache, drops queued worker messages and quits the thread. A later extract starts
	 * a new thread, and the zeroed inSampleSize is recomputed from the next icon.
	 */
	public void recycleBitmaps() {
		inSampleSize = 0;
        media.setCloudFileIconCallback(null);
        if (defautBitmap != null && !defautBitmap.isRecycled()) {
            defautBitmap.recycle();
            defautBitmap = null;
        }
        mMemoryCache.evictAll();
        if (mExtractHandler != null) {
            mExtractHandler.removeCallbacksAndMessages(null);
        }
        
        if (mHandlerThread != null 
        		&& mHandlerThread.isAlive()) {
        	mHandlerThread.quit();
        	mHandlerThread = null;
        }
    }
	
	public void setAvsCid(String cid) {
		avsCid = cid;
	}
	
	public void setAvsUser(String user) {
		avsUser = user;
	}
	
	public void setAvsPasswd(String passwd) {
		avsPasswd = passwd;
	}

	@Override
	public int getCount() {
		// each row shows two videos
		return videolistOfDay != null ? (int) Math.ceil(videolistOfDay.size() / 2.0f) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the left video of the row.
		return videolistOfDay != null ? videolistOfDay.get(position * 2) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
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

        // The left slot always exists because position is below getCount.
        final AlarmVideo video = videolistOfDay.get(position * 2);

        holder.video_create_time_text.setText(formatVideoTime(video.getCreateTime()));
        
        holder.video_duration_text.setText(formatDuration(video.getDuration()));
        
        // setImage tags the view with the eid first, so disk results that arrive after the row is
        // recycled can be told apart.
        setImage(video.getEid(), holder.cloud_video_thumbnail);
        
        holder.cloud_video_thumbnail.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// getImage may read the disk cache on the UI thread and falls back to the
        		// placeholder. setIPlayImp must have been called before any click, otherwise this
        		// call fails on null.
        		Bitmap bigBm = getImage(video.getEid());
        		getIPlayImp().onClick(bigBm);
        	}
        });
        
        // A right slot exists only if index 2n+1 is in range. Otherwise the layout is hidden so a
        // recycled row does not keep showing its old second video.
        if (videolistOfDay.size() > position * 2 + 1) {
        	holder.cloud_thumbnail_layout2.setVisibility(View.VISIBLE);
        	final AlarmVideo video2 = videolistOfDay.get(position * 2 + 1);
        	
        	holder.video_create_time_text2.setText(formatVideoTime(video2.getCreateTime()));
            
            holder.video_duration_text2.setText(formatDuration(video2.getDuration()));
            
            setImage(video2.getEid(), holder.cloud_video_thumbnail2);
            
            holder.cloud_video_thumbnail2.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Bitmap bigBm = getImage(video2.getEid());
            		getIPlayImp().onClick(bigBm);
            	}
            });
        } else {
        	holder.cloud_thumbnail_layout2.setVisibility(View.GONE);
        }
        
        return convertView;
	}
	
	/**
	 * Looks in memory first, then on disk (promoting a hit into memory), and finally returns the
	 * shared placeholder.
	 */
	private Bitmap getImage(String eid) {
		Bitmap currBitmap = mMemoryCache.get(eid);
		if (currBitmap == null) {
			if (currBitmap == null) {
	            try {
					currBitmap = mDiskCacheUtil.getBitmapFromDiskCache(eid, true);
					if (currBitmap != null) {
						mMemoryCache.put(eid, currBitmap);
						return currBitmap;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (currBitmap == null) {
				if (defautBitmap == null) {
		            defautBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_snap_default);
		        }
				currBitmap = defautBitmap;
			}
			
		}

		return currBitmap;
	}
	
	/**
	 * A memory hit is shown at once. On a miss the placeholder is shown and a disk-only lookup
	 * (code 2) is queued; this path never asks the cloud, which only loadBitmaps does.
	 */
	private Bitmap setImage(String eid, ImageView view) {
		view.setTag(eid);
		Bitmap currBitmap = mMemoryCache.get(eid);
		if (currBitmap != null) {
			view.setImageBitmap(currBitmap);
		} else {
        	LoadDataRef Ref = new LoadDataRef(view, 
        			eid, null);
			Message msg = Message.obtain();
			msg.what = Decode_MSG_From_Disk;
			msg.obj = Ref;
			extract(msg);
			
			if (currBitmap == null) {
				if (defautBitmap == null) {
		            defautBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_snap_default);
		        }
				currBitmap = defautBitmap;
				view.setImageBitmap(defautBitmap);
			}
        }
		return currBitmap;
	}

	final class ViewHolder {
		TextView video_create_time_text;
        TextView video_duration_text;
        ImageView cloud_video_thumbnail;
        ImageView cloud_video_playicon;
        View cloud_thumbnail_layout;
        
        TextView video_create_time_text2;
        TextView video_duration_text2;
        ImageView cloud_video_thumbnail2;
        ImageView cloud_video_playicon2;
        View cloud_thumbnail_layout2;
	}

	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		if (videolistOfDay != null) {
			// List positions are mapped to video indices. For example, firstVisibleItem 3 with 4
			// visible rows scans indices 6 to 13, clipped to the list size.
			for (int i = firstVisibleItem * 2; i < firstVisibleItem * 2 + visibleItemCount * 2 
			&& i < videolistOfDay.size(); i++) {
				AlarmVideo avsvideo = videolistOfDay.get(i);
				if (avsvideo != null) {
					String eid = avsvideo.getEid();
					Bitmap bitmap = mMemoryCache.get(eid);
					// May be null if no visible view carries this tag yet.
					ImageView view = (ImageView) listview.findViewWithTag(eid);
					if (null != bitmap && view != null) {
						view.setImageBitmap(bitmap);
					}
					
					if (bitmap == null) {
						// Queued even when view is null. The disk read and the cloud request still
						// run; only the on-screen update is skipped.
						LoadDataRef Ref = new LoadDataRef(view, 
				    			eid, null, avsvideo);
						Message msg = Message.obtain();
						msg.what = Decode_MSG_From_Disk_NULL_TO_REQ;
						msg.obj = Ref;
						extract(msg);	
					}
					
				}
			}
		}
	}
	
	private String formatVideoTime(String timeString) {
		// Turns a yyyyMMddHHmmss string into HH:mm; how bad input is handled is up to DateUtil.
		return DateUtil.dateString2dateString(timeString, "yyyyMMddHHmmss", "HH:mm");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 主要目的是为了当滑动停止滑动时才缓存当前屏幕的可见影像文件，而不是在每次滑动之后都进行缓存
            media.setCloudFileIconCallback(this);
            // Uses the position stored by the most recent onScroll.
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        } else {
            media.setCloudFileIconCallback(null); // 滑动时将回调置空
        }
    }

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;    //当前显示项的第一项，也就是说列表最顶端显示项的游标   
        mVisibleItemCount = visibleItemCount;    //当前显示项的项数
        // Needs data to be present. If data arrives later, the next onScroll does this load. The
        // flag is never set back, not even by recycleBitmaps.
        if (isFirstEnter && videolistOfDay != null) {
        	Log.d("iamge", "first load image");
        	media.setCloudFileIconCallback(this);
        	loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }
	
	/**
	 * Called with icon bytes for an eid. The request id, streamer id, status and error are not
	 * used here.
	 */
	@Override
	public void onRecvCloudFileIcon(long requestid, long streamerCID, String eid, byte[] iconData,
									CloudFileStatus cloudFileStatus, RvsError rvsError) {
		synchronized (mLoadDataRefList) {
		// Skips empty data and eids whose decode is already queued.
		if (iconData != null && iconData.length > 0 && !mLoadDataRefList.containsKey(eid)) {
			if (iconData != null && iconData.length > 0) {
				ImageView imageView = (ImageView) listview.findViewWithTag(eid);
				// If no on-screen view has this tag, the icon is dropped without being cached.
				if (imageView != null) {
					LoadDataRef Ref = new LoadDataRef(imageView, 
							eid, iconData);
					mLoadDataRefList.put(eid, Ref);
					Message msg = Message.obtain();
					msg.what = Decode_MSG;
					msg.obj = Ref;
					extract(msg);
				}
			}
		}
		}
	}
	
	/**
	 * The target is a fixed 320x240, whatever view is passed in.
	 */
	private void calcImageSize(ImageView img) {
		imgWith = 320;
		imgHeight = 240;
		Log.d("imageview", "width:" + imgWith + ",height:" + imgHeight);
	}
	
	/**
	 * Two-pass decode. The bounds-only pass fills outWidth and outHeight, which are used to pick
	 * the sample size.
	 */
	private Bitmap decodeSampledBitmapFromArray(byte[] datas, int offset, int length, int reqWidth, int reqHeight) {
		
		//First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(datas, offset, length, options);
	    
	    //Calculate inSampleSize
	    if (inSampleSize == 0) {
	    	inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    }
	    options.inSampleSize = inSampleSize;
	
	    //Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    Bitmap bitmap = null;
	    try {
	    	bitmap = BitmapFactory.decodeByteArray(datas, offset, length, options);
		}catch(OutOfMemoryError e){
			Log.e("bitmap", e.toString());
		}
	    
	    // If decoding fails or runs out of memory, the placeholder is returned instead, and it may
	    // still be null. The handler does not cache either case.
	    if (bitmap == null) {
	    	bitmap = defautBitmap;
	    }
	        
	    return bitmap;
	}
	
	/**
	 * For a 1280x720 source and a 320x240 target, the height ratio is round(3.0) = 3 and the width
	 * ratio is round(4.0) = 4, so 3 is chosen. Choosing the smaller ratio keeps both dimensions at
	 * or above the target. Sources no larger than the target in either dimension get 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    int tmpSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	
	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // either width or height will decoded into the bitmap
	        if (heightRatio < widthRatio) {
	        	tmpSampleSize = heightRatio;
	        }else {
	        	tmpSampleSize = widthRatio;
	        }
	    }
	    Log.d("bitmap", "sample size is:" + tmpSampleSize);
	    return tmpSampleSize;
	}
	
	private String formatDuration(int durationInSecond) {
        // For example, 45 becomes "45s".
        return durationInSecond + "s";
    }
	
	private String formatVideoSize(long sizeInByte) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        // For example, 1572864 bytes becomes "1.5M".
        String sizeInMb = decimalFormat.format(sizeInByte / (1024.00 * 1024.00));
        return sizeInMb + "M";
    }
	
	
	/**
	 * Starts the worker thread on first use, or again after recycleBitmaps quit it. Messages are
	 * handled one at a time, in the order they were sent.
	 */
	public void extract(Message msg) {
		if (mHandlerThread == null || !mHandlerThread.isAlive()) {
			mHandlerThread = new HandlerThread("");
			mHandlerThread.start();
			mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
		}
		mExtractHandler.sendMessage(msg);
	}
	
	private class ExtractHandler extends Handler{
		public ExtractHandler(Looper looper){  
	           super(looper);  
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Decode_MSG){
				
				final LoadDataRef Ref = (LoadDataRef) msg.obj;
				// The first decode fixes the target size for all later decodes.
				if (imgWith == 0 || imgHeight == 0) {
		     		calcImageSize(null);
		     	}
				final Bitmap bitmap = decodeSampledBitmapFromArray(Ref.mIconData, 0, Ref.mIconData.length, imgWith, imgHeight);
				// Only real decodes are cached, never the placeholder. If the eid is already in
				// memory the new bitmap is not stored, but it is still shown below.
				if (Ref.mEid != null && bitmap != null && bitmap != defautBitmap && mMemoryCache.get(Ref.mEid) == null) {
		        	mMemoryCache.put(Ref.mEid, bitmap);
		        	try {
						// Writes to disk only when the disk does not already hold the eid. Errors
						// are swallowed so a disk problem does not stop the icon from being shown.
						if (Ref.mEid != null && bitmap != null 
								&& mDiskCacheUtil.getBitmapFromDiskCache(Ref.mEid, true) == null) {
							mDiskCacheUtil.addBitmapToDiskCache(Ref.mEid, bitmap);
						}
					} catch (Exception e) {
					}
		        }
	
				
				// The weak reference is checked here and again on the UI thread, because the view
				// may be collected in between. This path does not compare the view's tag.
				if (Ref.mImageViewReference.get() != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (Ref.mImageViewReference.get() != null && bitmap != null) {
								Ref.mImageViewReference.get().setImageBitmap(bitmap);
							}
						}
					});
				}
				
				synchronized (mLoadDataRefList) {
					// Clears the pending mark so a later icon for the same eid can be decoded
					// again.
					mLoadDataRefList.remove(Ref.mEid);
				}
			} else if (msg.what == Decode_MSG_From_Disk) {
				final LoadDataRef Ref = (LoadDataRef) msg.obj;
				
				try {
					final Bitmap currBitmap = mDiskCacheUtil.getBitmapFromDiskCache(Ref.mEid, true);
					if (currBitmap != null) {
						mMemoryCache.put(Ref.mEid, currBitmap);
						if (Ref.mImageViewReference.get() != null) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The tag check stops a view that has been recycled for
									// another eid from getting this bitmap.
									if (Ref.mImageViewReference.get() != null && currBitmap != null
											&& Ref.mEid != null && Ref.mEid.equals(Ref.mImageViewReference.get().getTag())) {
										Ref.mImageViewReference.get().setImageBitmap(currBitmap);
									}
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == Decode_MSG_From_Disk_NULL_TO_REQ){
				final LoadDataRef Ref = (LoadDataRef) msg.obj;
				try {
					final Bitmap currBitmap = mDiskCacheUtil.getBitmapFromDiskCache(Ref.mEid, true);
					if (currBitmap != null) {
						mMemoryCache.put(Ref.mEid, currBitmap);
						if (Ref.mImageViewReference.get() != null) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (Ref.mImageViewReference.get() != null && currBitmap != null) {
										Ref.mImageViewReference.get().setImageBitmap(currBitmap);
									}
								}
							});
						}
					}
					// not cached on disk: request the icon from the cloud
					if (null == currBitmap && Ref.mAlarmVideo != null){
						// avsCid must be set and numeric. Otherwise Long.valueOf throws, and only
						// IOException is caught here. The icon comes back through
						// onRecvCloudFileIcon.
						media.requestCloudFileIcon(Long.valueOf(avsCid), Ref.mAlarmVideo.getEid(), Ref.mAlarmVideo.getRecordType(),
								Ref.mAlarmVideo.getCreateTime(), Ref.mAlarmVideo.getVersion());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Carries one worker job. The weak reference keeps queued messages from holding views alive.
	 * Icon bytes are set only for code 1, and the video only for code 3.
	 */
	public static class LoadDataRef {
		private WeakReference<ImageView> mImageViewReference;
		private String mEid;
		private byte[] mIconData;
		AlarmVideo mAlarmVideo;

	    public LoadDataRef(ImageView imageView, String eid, byte[] iconData) {
	    	this.mImageViewReference = new WeakReference<ImageView>(imageView);
	        this.mEid = eid;
	        this.mIconData = iconData;
	    }

		public LoadDataRef(ImageView imageView, String eid, byte[] iconData, AlarmVideo avsvideo) {
			this.mImageViewReference = new WeakReference<ImageView>(imageView);
			this.mEid = eid;
			this.mIconData = iconData;
			this.mAlarmVideo = avsvideo;
		}
	}
	
	/**
	 * Only the Bitmap overload is called by this adapter.
	 */
	interface IPlayImp {
		void onClick(Bitmap bm);
		void onClick(AlarmVideo avsvideo);
	}
}
