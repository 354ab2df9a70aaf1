/*
 * Backs a ListView whose position 0 is a header row for the selected cloud server and whose later
 * positions are day rows of alarm videos, each with four thumbnail slots. A null entry inserted by
 * setAvsCloudInfo or clearExceptHead stands for the header; addData appends day beans after it.
 * Thumbnails are not fetched while binding: when scrolling stops, or on the first onScroll with
 * data, loadBitmaps asks Media for icons of the visible rows, and onRecvCloudFileIcon decodes each
 * reply, puts it into the ImageView tagged with the same eid and stores it in an LRU cache. Every
 * bitmap shown is tracked so recycleBitmaps can detach the callback and free them all when the
 * screen goes away. Tapping a watchable video opens CloudMoreVideoActivity for that day; otherwise
 * a toast is shown.
 */
package com.torralia.viewer.cloud;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.cloud.bean.AvsCloudInfo;
import com.torralia.viewer.cloud.bean.CloudAvsVideoBean;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Besides adapting rows, the instance is the list's scroll listener and, while the list is idle,
 * the Media object's icon callback.
 */
public class AvsVideoListAdapter extends BaseAdapter implements CloudFileIconCallback,AbsListView.OnScrollListener{

	
	private String[] month_names;
	private Context context;
	private ListView listview;
	private LayoutInflater mInflater;
	private AvsCloudInfo avsCloudInfo;
	private List<CloudAvsVideoBean> avsvideoList;
	/**
	 * Set through setAvsCid; loadBitmaps requests nothing while it is null, and each click
	 * listener gets a copy.
	 */
	private String avsCid;
	/**
	 * True until onScroll has issued the first thumbnail load; clear() sets it back so the next
	 * data set triggers a load without a scroll.
	 */
	private boolean isFirstEnter=true;
	/**
	 * Every bitmap placed into a thumbnail view, kept so recycleBitmaps can recycle them even
	 * after they leave the cache.
	 */
	private Set<Bitmap> bitmapSet;

	private static final String PLAY_VIEW_TAG="play_view";
	private LruCache<String,Bitmap>  mMemoryCache;//图片内存影像

	/**
	 * Placeholder decoded once on first use and shared by every thumbnail without an icon; it is
	 * never put into the LRU cache.
	 */
	private Bitmap   defautBitmap;
	private Media media;
	/**
	 * Last visible range reported by onScroll, reused when the scroll state becomes idle because
	 * that callback gets no positions.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Target thumbnail size, filled in lazily by calcImageSize; zero means not yet computed.
	 */
	private int imgWith;
	private int imgHeight;
	/**
	 * Sample size computed from the first decoded icon and reused for all later ones; zero means
	 * recompute on the next decode.
	 */
	private int inSampleSize;
	private static final int HEAD_VIEW_ITEM=0;
	private static final int OTHER_VIEW_ITEM=1;
	private String  avsUser;
	private String  avsPasswd;
	
	
	public AvsVideoListAdapter(Context context,final ListView listview)
	{
		this.context=context;
		this.listview=listview;
		mInflater=LayoutInflater.from(this.context);

		month_names=this.context.getResources().getStringArray(R.array.month_array); 
		media=Viewer.getViewer().getMedia();
		bitmapSet=new HashSet<Bitmap>();
		// Cache budget in kilobytes: with a 256 MB heap, maxMemory is 262144 KB and the cache gets
		// 16384 KB.
		final int maxMemory=(int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;  
        /**
         * 获取LRUCACHE图片影像
         */
        Log.d("cache", "cache size:"+cacheSize);
        mMemoryCache = new LruCache<String,Bitmap>(cacheSize) {  
        	@Override    
        	protected int sizeOf(String key, Bitmap value) {      
        		// Size in kilobytes so it matches the budget's unit; a 120x90 ARGB_8888 bitmap has
        		// 480 row bytes, 480 * 90 / 1024 = 42 KB.
        		return value.getRowBytes() * value.getHeight() / 1024;   
        	}
        	
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {

				// Runs for evictions, replacements and evictAll, so a bitmap is recycled as soon
				// as it leaves the cache.
				if (oldValue!=null&&!oldValue.isRecycled())
				{
					oldValue.recycle();
					Log.i("cache","recycle bitmap");
					
				}
				
			}  
		};  
		
		// Replaces any scroll listener already set on the list.
		this.listview.setOnScrollListener(this);
		
	}
	
	/**
	 * Has effect only while the list is empty: it stores the server info and inserts the null
	 * header entry; on a non-empty list the call is ignored and the old info stays.
	 */
	public void setAvsCloudInfo(AvsCloudInfo avs)
	{

		if (getCount()<=0)
		{
			avsCloudInfo=avs;
			if (avsvideoList==null)
			{
				avsvideoList=new ArrayList<CloudAvsVideoBean>();
			}
			avsvideoList.add(null);
		}

		
	}
	
	public void setAvsCid(String cid)
	{
		avsCid=cid;
	}
	
	
	

	public void setAvsUser(String string) {

		avsUser=string;
		
	}
	
	public void setAvsPasswd(String pwd)
	{
		avsPasswd=pwd;
	}


	/**
	 * Appends day beans after any header entry; a null list is ignored and duplicates are not
	 * filtered.
	 */
	public void addData(List<CloudAvsVideoBean> addList)
	{
		if (avsvideoList==null)
		{
			avsvideoList=new ArrayList<CloudAvsVideoBean>();
		}
		if (addList!=null)
		{
			avsvideoList.addAll(addList);
		}
		
	}

	/**
	 * Must be called on teardown: the callback is detached first so no icon arrives during
	 * cleanup, and inSampleSize is reset so the next data set recomputes it.
	 */
	public void recycleBitmaps()
	{
		inSampleSize=0;
		media.setCloudFileIconCallback(null);
		if (defautBitmap!=null&&!defautBitmap.isRecycled())
		{
			defautBitmap.recycle();
			defautBitmap=null;
		}
		
		Iterator<Bitmap> iterator=bitmapSet.iterator();
		
		while (iterator.hasNext())
		{

			Bitmap tmpbitmap=iterator.next();
			if (tmpbitmap!=null&&!tmpbitmap.isRecycled())
			{
				tmpbitmap.recycle();
			}
		}
		
		bitmapSet.clear();
		
		// evictAll triggers entryRemoved for each entry, so cached bitmaps are recycled too.
		mMemoryCache.evictAll();

	}
	
	/**
	 * Linear scan for the first non-null bean whose date string starts with the given prefix;
	 * returns its list index, which is also its adapter position, or -1 when nothing matches or
	 * either input is null.
	 */
	public int getPostionByDay(String day)
	{
		int tmpPos=-1;

		if (avsvideoList!=null&&day!=null)
		{
			Iterator<CloudAvsVideoBean> iterator=avsvideoList.iterator();

			CloudAvsVideoBean tmpBean=null;
			while(iterator.hasNext()){

				tmpBean=iterator.next();

				if (tmpBean!=null)
				{
					if (tmpBean.getVideoDate().startsWith(day))
					{
						tmpPos=avsvideoList.indexOf(tmpBean);
						break;
					}
				}

			}
		}
		
		
		return tmpPos;
	}

	/**
	 * Removes the header entry as well, so setAvsCloudInfo can insert it again.
	 */
	public void clear() {

		isFirstEnter=true;
		
		if (avsvideoList!=null)
		{
			avsvideoList.clear();
		}
		
	}
	
	/**
	 * Keeps only the header placeholder; the list must already exist, and avsCloudInfo and
	 * isFirstEnter are left as they are.
	 */
	public void clearExceptHead()
	{

		avsvideoList.clear();
		avsvideoList.add(null);
		
	}


	@Override
	public int getCount() {
		return avsvideoList!=null?avsvideoList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return avsvideoList!=null?avsvideoList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; nothing in this adapter depends on ids.
		return 0;
	}


	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the header type, whatever entry sits there.
		return position==0?HEAD_VIEW_ITEM:OTHER_VIEW_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let ListView keep separate recycle pools, so a recycled convertView always
		// matches the layout its position needs.
		return 2;
	}




	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		FirstViewHolder firstViewHolder=null;
		
		final int type=getItemViewType(position);

		if (convertView == null) {

			if (type==HEAD_VIEW_ITEM)
			{
				
				convertView = mInflater.inflate(R.layout.cloud_video_head_item, null);
				firstViewHolder = new FirstViewHolder();

				firstViewHolder.cloud_selected_avs_icon = (ImageView)convertView.findViewById(R.id.cloud_selected_avs_icon);
				firstViewHolder.cloud_selected_avs_name = (TextView)convertView.findViewById(R.id.cloud_selected_avs_name);

				convertView.setTag(firstViewHolder);
			}else{

				convertView = mInflater.inflate(R.layout.cloud_video_item_layout, null);

				holder = new ViewHolder();
				holder.cloud_4item_layout=(RelativeLayout)convertView.findViewById(R.id.cloud_4item_layout);
				holder.item_video_more_icon=(RelativeLayout)convertView.findViewById(R.id.item_video_more_icon);
				holder.cloud_item_date_text=(TextView)convertView.findViewById(R.id.cloud_item_date_text);



				holder.cloud_4item_1=(RelativeLayout)convertView.findViewById(R.id.cloud_4item_1);
				holder.cloud_4item_1_newIcon=(ImageView)convertView.findViewById(R.id.cloud_4item_1_newIcon);
				holder.cloud_4item_1_playicon=(ImageView)convertView.findViewById(R.id.cloud_4item_1_playicon);
				holder.cloud_4item_1_thumbnail=(RoundedImageView)convertView.findViewById(R.id.cloud_4item_1_thumbnail);
				holder.cloud_4item_1_video_startTime_text=(TextView)convertView.findViewById(R.id.cloud_4item_1_video_startTime_text);



				holder.cloud_4item_2=(RelativeLayout)convertView.findViewById(R.id.cloud_4item_2);
				holder.cloud_4item_2_newIcon=(ImageView)convertView.findViewById(R.id.cloud_4item_2_newIcon);
				holder.cloud_4item_2_playicon=(ImageView)convertView.findViewById(R.id.cloud_4item_2_playicon);
				holder.cloud_4item_2_video_startTime_text=(TextView)convertView.findViewById(R.id.cloud_4item_2_video_startTime_text);
				holder.cloud_4item_2_thumbnail=(RoundedImageView)convertView.findViewById(R.id.cloud_4item_2_thumbnail);


				holder.cloud_4item_3=(RelativeLayout)convertView.findViewById(R.id.cloud_4item_3);
				holder.cloud_4item_3_newIcon=(ImageView)convertView.findViewById(R.id.cloud_4item_3_newIcon);
				holder.cloud_4item_3_playicon=(ImageView)convertView.findViewById(R.id.cloud_4item_3_playicon);
				holder.cloud_4item_3_thumbnail=(RoundedImageView)convertView.findViewById(R.id.cloud_4item_3_thumbnail);
				holder.cloud_4item_3_video_startTime_text=(TextView)convertView.findViewById(R.id.cloud_4item_3_video_startTime_text);




				holder.cloud_4item_4=(RelativeLayout)convertView.findViewById(R.id.cloud_4item_4);
				holder.cloud_4item_4_newIcon=(ImageView)convertView.findViewById(R.id.cloud_4item_4_newIcon);
				holder.cloud_4item_4_playicon=(ImageView)convertView.findViewById(R.id.cloud_4item_4_playicon);
				holder.cloud_4item_4_thumbnail=(RoundedImageView)convertView.findViewById(R.id.cloud_4item_4_thumbnail);
				holder.cloud_4item_4_video_startTime_text=(TextView)convertView.findViewById(R.id.cloud_4item_4_video_startTime_text);


				convertView.setTag(holder);


			}

		}else {

			// A reused view comes from the same type's pool, so its tag holds the holder kind
			// created for that type above.
			if (type==HEAD_VIEW_ITEM)
			{
				firstViewHolder =(FirstViewHolder)convertView.getTag ();
			}else
			{
				holder =(ViewHolder)convertView.getTag ();
			}

		}

		/******************************************************************************/
		if (type==HEAD_VIEW_ITEM)
		{

			// Without server info the header keeps whatever its layout or recycled view already
			// shows.
			if (avsCloudInfo!=null)
			{
				int avsType=avsCloudInfo.getAvsType();
				firstViewHolder.cloud_selected_avs_name.setText(avsCloudInfo.getAvsName());
				firstViewHolder.cloud_selected_avs_name.setTag("avs_name"+avsCid);
				firstViewHolder.cloud_selected_avs_icon.setImageResource(getTypeIconDrawable(avsType));
			}

		}else
		{

			// The "more" area is hidden on every day row.
			holder.item_video_more_icon.setVisibility(View.GONE);

			try{
				// The date is split on "/" and the first two parts are shown swapped, so "12/05"
				// becomes "05-12"; both language branches produce the same text. A null date or
				// one with no "/" throws, the exception is swallowed, and the recycled view keeps
				// its old text.
				String[] tmpDate = avsvideoList.get(position).getVideoDate().split("/");
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();
				if ("zh".equalsIgnoreCase(language)) {
					holder.cloud_item_date_text.setText(tmpDate[1] + "-" + tmpDate[0]);
				} else {
					holder.cloud_item_date_text.setText(tmpDate[1] + "-" + tmpDate[0]);
				}
			}catch (Exception ignored){


			}

			setMax4VideoView(avsvideoList.get(position),holder);

		}


		return convertView;
	}

	
	/**
	 * A day with no videos drops the row background and hides every slot; otherwise the background
	 * is set and slot one shows the first video.
	 */
	private void setMax4VideoView(CloudAvsVideoBean cloudAvsVideoBean, ViewHolder holder) {

		List<AlarmVideo> videolistOfDay=cloudAvsVideoBean.getVideolistOfDay();
		if (videolistOfDay==null||videolistOfDay.isEmpty())
		{

			holder.cloud_4item_layout.setBackgroundDrawable(null);
			holder.cloud_4item_1.setVisibility(View.GONE);
			holder.cloud_4item_2.setVisibility(View.GONE);
			holder.cloud_4item_3.setVisibility(View.GONE);
			holder.cloud_4item_4.setVisibility(View.GONE);
			holder.item_video_more_icon.setVisibility(View.GONE);
		}else
		{
			holder.cloud_4item_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cloud_video_item_bg));
			int size=videolistOfDay.size();

			if(size>0)
			{
				setVideoViewOne(cloudAvsVideoBean,videolistOfDay.get(0),holder);
				size--;
			}

			// Only the first video of the day is shown
			size=-1;

			// With size forced negative, each check below takes its else branch and hides slots
			// two to four.
			if (size>0)
			{
				setVideoViewTwo(videolistOfDay.get(1),holder);
				size--;
			}else
			{
				holder.cloud_4item_2.setVisibility(View.GONE);
			}

			if (size>0)
			{
				setVideoViewThree(videolistOfDay.get(2),holder);
				size--;
			}else
			{
				holder.cloud_4item_3.setVisibility(View.GONE);
			}
			if (size>0)
			{
				setVideoViewFour(videolistOfDay.get(3),holder);
				size--;
			}else
			{
				holder.cloud_4item_4.setVisibility(View.GONE);
			}
		}
	}
	

	
	
	/**
	 * Slot one gets the listener that carries the day bean, on both the play icon and the whole
	 * slot; a new listener is built on every bind and replaces the one left on a recycled view.
	 */
	private void setVideoViewOne(CloudAvsVideoBean videoBean,AlarmVideo video,ViewHolder holder)
	{
		holder.cloud_4item_1.setVisibility(View.VISIBLE);

		if (video.isNew())
		{
			holder.cloud_4item_1_newIcon.setVisibility(View.VISIBLE);
		}else
		{
			holder.cloud_4item_1_newIcon.setVisibility(View.GONE);
		}
		
		
		holder.cloud_4item_1_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));


		holder.cloud_4item_1_playicon.setTag(PLAY_VIEW_TAG);
        VideoPlayViewClickListener listener=new VideoPlayViewClickListener(context,video,videoBean);

        listener.setAvsCid(avsCid);
        listener.setAvsUser(avsUser);
        listener.setAvsPasswd(avsPasswd);
        holder.cloud_4item_1_playicon.setOnClickListener(listener);

		holder.cloud_4item_1.setOnClickListener(listener);

		// Only tags the thumbnail and shows a cached or placeholder image; the download itself is
		// started from loadBitmaps.
		setImage(video.getEid(),holder.cloud_4item_1_thumbnail);
		setPlayIcon(video,holder.cloud_4item_1_playicon);

		
	}

	/**
	 * The drawable only signals whether the video may be watched; the click listener is attached
	 * either way and shows a toast when it is not.
	 */
	private void setPlayIcon(AlarmVideo video, ImageView cloud_4item_1_playicon)
	{
		if (video.isEnableWatch())
		{
			cloud_4item_1_playicon.setImageResource(R.drawable.cloud_videoplay_icon_selector);
		}else
		{
			cloud_4item_1_playicon.setImageResource(R.drawable.video_item_play_icon_unclick);

		}

	}

	/**
	 * Slot two's listener is built without a day bean, and only its play icon receives it.
	 */
	private void setVideoViewTwo(AlarmVideo video,ViewHolder holder)
	{
		holder.cloud_4item_2.setVisibility(View.VISIBLE);

		if (video.isNew())
		{
			holder.cloud_4item_2_newIcon.setVisibility(View.VISIBLE);
		}else
		{
			holder.cloud_4item_2_newIcon.setVisibility(View.GONE);
		}
		holder.cloud_4item_2_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));


		holder.cloud_4item_2_playicon.setTag(PLAY_VIEW_TAG);
        VideoPlayViewClickListener listener=new VideoPlayViewClickListener(context,video);

        listener.setAvsCid(avsCid);
        listener.setAvsUser(avsUser);
        listener.setAvsPasswd(avsPasswd);

		holder.cloud_4item_2_playicon.setOnClickListener(listener);
        setImage(video.getEid(),holder.cloud_4item_2_thumbnail);
    	setPlayIcon(video,holder.cloud_4item_2_playicon);

	}


	private void setVideoViewThree(AlarmVideo video,ViewHolder holder)
	{
		holder.cloud_4item_3.setVisibility(View.VISIBLE);

		if (video.isNew())
		{
			holder.cloud_4item_3_newIcon.setVisibility(View.VISIBLE);
		}else
		{
			holder.cloud_4item_3_newIcon.setVisibility(View.GONE);
		}
		holder.cloud_4item_3_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));


		holder.cloud_4item_3_playicon.setTag(PLAY_VIEW_TAG);
        VideoPlayViewClickListener listener=new VideoPlayViewClickListener(context,video);

        listener.setAvsCid(avsCid);
        listener.setAvsUser(avsUser);
        listener.setAvsPasswd(avsPasswd);
		holder.cloud_4item_3_playicon.setOnClickListener(listener);
        setImage(video.getEid(),holder.cloud_4item_3_thumbnail);
    	setPlayIcon(video,holder.cloud_4item_3_playicon);

	}
	
	private void setVideoViewFour(AlarmVideo video,ViewHolder holder)
	{
		holder.cloud_4item_4.setVisibility(View.VISIBLE);

		if (video.isNew())
		{
			holder.cloud_4item_4_newIcon.setVisibility(View.VISIBLE);
		}else
		{
			holder.cloud_4item_4_newIcon.setVisibility(View.GONE);
		}
		
		holder.cloud_4item_4_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));

		holder.cloud_4item_4_playicon.setTag(PLAY_VIEW_TAG);

        VideoPlayViewClickListener listener=new VideoPlayViewClickListener(context,video);

        listener.setAvsCid(avsCid);
        listener.setAvsUser(avsUser);
        listener.setAvsPasswd(avsPasswd);

		holder.cloud_4item_4_playicon.setOnClickListener(listener);
		
		setImage(video.getEid(),holder.cloud_4item_4_thumbnail);
		setPlayIcon(video,holder.cloud_4item_4_playicon);

		
	}





	/**
	 * The eid tag is set before the lookup so a later icon reply finds this view through
	 * findViewWithTag even while it shows the placeholder; a cache hit is also added to bitmapSet
	 * so recycleBitmaps frees it.
	 */
	private void setImage(String eid,ImageView imageView) {  

		imageView.setTag(eid); 
		Bitmap currBitmap = mMemoryCache.get(eid);
		if (currBitmap != null) { 
			imageView.setImageBitmap(currBitmap);
			bitmapSet.add(currBitmap);
			
		} else { 

			if (defautBitmap==null)
			{
				defautBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.cloud_snap_default);
			}

			imageView.setImageBitmap(defautBitmap);
		} 
	}  








	/**
	 * While the list moves, the callback is detached and nothing is requested; on idle it is
	 * reattached and the range saved by onScroll is loaded.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState==SCROLL_STATE_IDLE)
		{
			media.setCloudFileIconCallback(AvsVideoListAdapter.this);
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount); 
		}else
		{
			media.setCloudFileIconCallback(null);
		}

		
	}





	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Stored on every call so onScrollStateChanged can load the range once scrolling stops.
		mFirstVisibleItem = firstVisibleItem;  
		mVisibleItemCount = visibleItemCount;  
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，  
		// 因此在这里为首次进入程序开启下载任务。  
		if (isFirstEnter && visibleItemCount > 0) {
			if (avsvideoList!=null&&!avsvideoList.isEmpty())
			{
				Log.d("iamge", "first load image");

				media.setCloudFileIconCallback(AvsVideoListAdapter.this);
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnter = false;
			}
		}
		
	}

    /**
     * Walks the visible positions, bounded by the list size, and skips the null header; for
     * first=0 and count=5 it checks positions 0 to 4, and each day bean requests only its first
     * video's icon.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) { 
    	
        if (avsvideoList!=null&&avsCid!=null) { 
           
                for (int i = firstVisibleItem; i < firstVisibleItem+visibleItemCount; i++) 
                {
                	if (i<avsvideoList.size())
					{
						CloudAvsVideoBean avsvideo =avsvideoList.get(i);
						if (avsvideo!=null)
						{
							List<AlarmVideo> videos=avsvideo.getVideolistOfDay();

							if (videos!=null&&videos.size()>0)
							{
								 loadAlarmBItmap(videos.get(0));  //加载截图
							}

						}
					}
                	
                } 
           
        } 
    } 


    /**
     * On a cache miss an asynchronous request goes through Media and the reply lands in
     * onRecvCloudFileIcon keyed by filename; on a hit the bitmap is applied directly. The request
     * needs avsCloudInfo set and its cid parseable by Long.valueOf.
     */
    private void loadAlarmBItmap(AlarmVideo alarmVideo)
    {
    	
    	Bitmap bitmap=mMemoryCache.get(alarmVideo.getEid());
    	if (bitmap==null)
    	{
			media.requestCloudFileIcon(Long.valueOf(avsCloudInfo.getAvsCid()),
					alarmVideo.getEid(),
					alarmVideo.getRecordType(),
					alarmVideo.getCreateTime(),
					alarmVideo.getVersion());

    	}else
    	{
    		
    		// Finds the thumbnail tagged with this eid; null when that row is not currently on
    		// screen.
    		ImageView imageView = (ImageView) listview.findViewWithTag(alarmVideo.getEid());  
    		if (imageView!=null&&bitmap!=null)
    		{
    			imageView.setImageBitmap(bitmap);
    			bitmapSet.add(bitmap);
    		}
    	}
    	
    }

	/**
	 * 将时间转为字符串
	 * */
	private String formatVideoTime(String videoTime) {
		// Keeps only the time of day from a fourteen-digit timestamp, turning "...083015" into
		// "08:30:15".
		return DateUtil.dateString2dateString(videoTime, "yyyyMMddHHmmss",
				"HH:mm:ss");
	}
	
	
	
	/**
	 * Two passes: a bounds-only decode supplies the source size, then the real decode uses the
	 * shared sample size, which is computed only when it is still zero.
	 */
	private Bitmap decodeSampledBitmapFromArray(byte[] data,int offset,int length, int reqWidth,
			int reqHeight) {

		// 首先不加载图片,仅获取图片尺寸
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
		BitmapFactory.decodeByteArray(data, offset, length, options);
		// 计算采样率
		if (inSampleSize==0)
		{
			inSampleSize=calculateInSampleSize(options, reqWidth, reqHeight);
		}
		
		options.inSampleSize = inSampleSize;
		// 当inJustDecodeBounds设为false时,BitmapFactory.decode...就会返回图片对象了
		options.inJustDecodeBounds = false;
		
		Bitmap tmpBitmap=null;
		try{
			tmpBitmap=BitmapFactory.decodeByteArray(data, offset, length, options);  
        }catch(OutOfMemoryError error) {
        	Log.e("bitmap", error.toString());
        	
        }	
		
		// A failed decode returns the placeholder, which the caller shows but never caches.
		tmpBitmap=tmpBitmap==null?defautBitmap:tmpBitmap;
		
		return tmpBitmap;
	}
	
	/**
	 * Uses the smaller of the rounded height and width ratios so both sides stay at least near the
	 * target: a 640x480 source with target 119x89 gives round(5.39)=5 and round(5.38)=5, so 5.
	 * BitmapFactory rounds that down to a power of two, 4, producing 160x120.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值,这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize =  heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Log.d("bitmap", "sample size is:"+inSampleSize);
		return inSampleSize;
	}
	

	
	/**
	 * 获取平台类型图标
	 * */
	private int getTypeIconDrawable(int avsType) {
		int avsIcon = R.drawable.avs_type_ipc_right;// 默认值ipc平台图标

		
		if (avsType==(Constants.SER_TYPE_WINDOWS)) {// Windows平台
			avsIcon = R.drawable.avs_type_windows_right;
		} else if (avsType==(Constants.SER_TYPE_IOS)) {// IOS平台
			avsIcon = R.drawable.avs_type_ios_right;
		} else if (avsType==(Constants.SER_TYPE_MAC)) {// Mac平台
			avsIcon = R.drawable.avs_type_mac_right;
		} else if (avsType==(Constants.SER_TYPE_ANDROID)) {// Android平台
			avsIcon = R.drawable.avs_type_android_right;
		} else if (avsType==(Constants.SER_TYPE_ANDROID_TV)) {// TV平台
			avsIcon = R.drawable.avs_type_android_right;
		} else if (avsType==(Constants.SER_TYPE_IPC_LINUX)) {// IPC平台
			avsIcon = R.drawable.avs_type_ipc_right;
		}
		return avsIcon;
	}

	
	
	/**
	 * Sets a fixed 119x89 target whatever the given view's size.
	 */
	private void calcImageSize(ImageView imageView)
	{
		imgWith=119;
		imgHeight=89;
        Log.d("imageview", "width:"+imgWith+",height:"+imgHeight);
		
	}
	
	

	


	/**
	 * Caches the view lookups of one day row: a date label plus four slot groups, each with
	 * container, thumbnail, start time, new badge and play icon.
	 */
	final class ViewHolder
	{
		public RelativeLayout cloud_4item_layout;
		public RelativeLayout item_video_more_icon;
		public TextView cloud_item_date_text;


		public RelativeLayout cloud_4item_1;
		public RoundedImageView cloud_4item_1_thumbnail;
		public TextView cloud_4item_1_video_startTime_text;
		public ImageView cloud_4item_1_newIcon;
		public ImageView cloud_4item_1_playicon;


		public RelativeLayout cloud_4item_2;
		public RoundedImageView cloud_4item_2_thumbnail;
		public TextView cloud_4item_2_video_startTime_text;
		public ImageView cloud_4item_2_newIcon;
		public ImageView cloud_4item_2_playicon;


		public RelativeLayout cloud_4item_3;
		public RoundedImageView cloud_4item_3_thumbnail;
		public TextView cloud_4item_3_video_startTime_text;
		public ImageView cloud_4item_3_newIcon;
		public ImageView cloud_4item_3_playicon;

		public RelativeLayout cloud_4item_4;
		public RoundedImageView cloud_4item_4_thumbnail;
		public TextView cloud_4item_4_video_startTime_text;
		public ImageView cloud_4item_4_newIcon;
		public ImageView cloud_4item_4_playicon;



	}

	/**
	 * Caches the header row's server icon and name views.
	 */
	final class FirstViewHolder
	{

		public ImageView cloud_selected_avs_icon;
		public TextView cloud_selected_avs_name;

	}

	

	
	
	/**
	 * The filename is the eid used as the thumbnail tag. Empty or null data is ignored; requestId,
	 * streamerCID, status and error are not read.
	 */
	@Override
	public void onRecvCloudFileIcon(long requestId, long streamerCID, String filename,byte[] iconData, CloudFileStatus cloudFileStatus, RvsError rvsError) {
		
		

		if (iconData!=null&&iconData.length>0)
		{
			
			ImageView imageView = (ImageView) listview.findViewWithTag(filename);
			// The target size is filled in on the first reply that has data and kept afterwards.
			if (imgWith==0||imgHeight==0)
			{
				calcImageSize(imageView);
			}
			Bitmap bitmap =decodeSampledBitmapFromArray(iconData, 0, iconData.length,imgWith, imgHeight);
    		
    		// A null view means the row scrolled away; the bitmap is still cached below for the
    		// next bind.
    		if (imageView!=null&&bitmap!=null)
    		{
    			imageView.setImageBitmap(bitmap);
    			bitmapSet.add(bitmap);
    		}
    		
    		
    		/**
    		 * 更新LRUCACHE内存影像
    		 * */
    		if (filename!=null&&bitmap!=null&&bitmap!=defautBitmap)
    		{
    			if (mMemoryCache.get(filename)==null) { 
    				mMemoryCache.put(filename, bitmap);  
    			} 	
    		}
		}

	}

	/**
	 * Shown instead of opening the player when a video or day is not watchable.
	 */
	private void showUnWatchTips() {
		Toast.makeText(context,R.string.only_watch_one,Toast.LENGTH_SHORT).show();

	}

	/**
	 * Opens the day's video screen for one video; the intent extras are read from the day bean,
	 * not from the cid, user and password set through the setters.
	 */
	public class VideoPlayViewClickListener implements View.OnClickListener{

		private Context context;
		private AlarmVideo video;
		private CloudAvsVideoBean bean;
		private String avsCid;
		private String avsUser;
		private String avsPasswd;

		public VideoPlayViewClickListener(Context context,AlarmVideo video)
		{
			this.context=context;
			this.video=video;
		}

		public VideoPlayViewClickListener(Context context, AlarmVideo video, CloudAvsVideoBean cloudAvsVideoBean) {

			this.context=context;
			this.video=video;
			this.bean=cloudAvsVideoBean;
		}

		@Override
		public void onClick(View v) {

			// Watchability is checked per video at click time, not when the row was bound.
			if (video.isEnableWatch()) {

				Intent it = new Intent(context, CloudMoreVideoActivity.class);
				it.putExtra("cid", bean.getAvscid());
				it.putExtra("avsUser", bean.getAvsUser());
				it.putExtra("avsPassword", bean.getAvsPassword());
				it.putExtra("type", bean.getAvstype());
				it.putExtra("date", bean.getVideoDate());
				// NEW_TASK lets the activity start from a Context that is not an Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}else{

				showUnWatchTips();
			}

		}

		public String getAvsCid() {
			return avsCid;
		}

		public void setAvsCid(String avsCid) {
			this.avsCid = avsCid;
		}

		public String getAvsUser() {
			return avsUser;
		}

		public void setAvsUser(String avsUser) {
			this.avsUser = avsUser;
		}

		public String getAvsPasswd() {
			return avsPasswd;
		}

		public void setAvsPasswd(String avsPasswd) {
			this.avsPasswd = avsPasswd;
		}
	}

	/**
	 * Opens the same screen with explicitly passed values, deciding watchability from the whole
	 * day bean rather than one video.
	 */
	public class MoreIconClickListener implements View.OnClickListener{

		private int avsType;
		private Context context;
		private String avsCid;
		private  String avsUser;
		private  String avsPassword;
		private  String avsDate;
		private CloudAvsVideoBean avsBean;


		public MoreIconClickListener(Context context, String avsCid,int avsType,String avsUser,String avsPassword,String avsDate,CloudAvsVideoBean avsBean){
			this.context=context;
			this.avsType=avsType;
			this.avsCid=avsCid;
			this.avsUser=avsUser;
			this.avsPassword=avsPassword;
			this.avsDate=avsDate;
			this.avsBean=avsBean;

		}

		@Override
		public void onClick(View v) {

			if (avsBean.isEnableWatch()) {
				Intent it = new Intent(context, CloudMoreVideoActivity.class);
				it.putExtra("cid", avsCid);
				it.putExtra("avsUser", avsUser);
				it.putExtra("avsPassword", avsPassword);
				it.putExtra("type", avsType);
				it.putExtra("date", avsDate);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}else{
				showUnWatchTips();
			}

		}
	}


}
