/*
 * Adapter for a ListView whose row 0 is a header describing one cloud server and whose other rows
 * each show one day of alarm videos, with a thumbnail for the first video. Thumbnails travel
 * through an LruCache keyed by video eid: each ImageView is tagged with its eid, visible rows
 * request missing icons from Media, and onRecvCloudFileIcon decodes the bytes, finds the view by
 * that tag and caches the bitmap. Requests go out only while the list is idle or on its first
 * populated scroll callback, because the adapter registers itself as the icon callback only then.
 * Call setAvsCloudInfo before addData so the null header sits at index 0, set the cid before icons
 * can load, and call recycleBitmaps when the list is torn down.
 */
package com.torralia.viewer.cloud.message;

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
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AvsVideoListAdapter extends BaseAdapter implements CloudFileIconCallback,AbsListView.OnScrollListener{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<CloudAvsVideoBean> avsvideoList;
	private String[] month_names;
	private ListView listview;
	private Media media;
	/**
	 * Visible range recorded by onScroll and replayed by onScrollStateChanged when scrolling
	 * stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * True until the first onScroll that has visible rows and data; clear resets it so a reloaded
	 * list fetches its first screen again.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Thumbnail cache keyed by eid, sized in kilobytes; evicted or removed entries are recycled by
	 * entryRemoved.
	 */
	private LruCache<String, Bitmap> mMemoryCache; 
	/**
	 * Every bitmap handed to an ImageView, so recycleBitmaps can recycle them together.
	 */
	private Set<Bitmap> bitmapSet;
	/**
	 * Sample factor worked out from the first icon decoded and reused for all later ones; zero
	 * means not yet computed.
	 */
	private int inSampleSize;
	/**
	 * Shared placeholder decoded once on demand; it is shown for cache misses and returned when
	 * decoding fails.
	 */
	private Bitmap defautBitmap;
	private AvsCloudInfo  avsCloudInfo;
	private String avsCid;
	private String avsUser;
	private String avsPasswd;
	/**
	 * Position 0 is always the header view type; every other position is a day row.
	 */
	private static final int HEAD_VIEW_ITEM = 0; 
	private static final int OTHER_VIEW_ITEM = 1;
	private static final String PLAY_VIEW_TAG = "play_view";
	/**
	 * Target thumbnail size for sampling; both stay zero until the first icon arrives.
	 */
	private int imgWith;
	private int imgHeight;
	
	/**
	 * Sets up the cache and registers the adapter as the list's scroll listener, so the ListView
	 * passed in must be the one this adapter drives.
	 */
	@SuppressWarnings("deprecation")
	public AvsVideoListAdapter(Context context,ListView listview){
		this.context = context;
		this.listview = listview;
		mInflater = LayoutInflater.from(context);
		month_names = context.getResources().getStringArray(R.array.month_array);
		media = Viewer.getViewer().getMedia();
		bitmapSet = new HashSet<Bitmap>();
		//calculate cache size
		int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes; a 256 MB heap (262144 KB)
		// yields a 16384 KB cache.
		int cacheSize = maxMemory/16;
		Log.d("cache", "cache size:"+cacheSize);
		mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
			
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Returns kilobytes to match the cache size unit; a bitmap with 476 row bytes and
				// height 89 counts as 41.
				return value.getRowBytes()*value.getHeight()/1024;//calculate cache bitmap size
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				
				// Runs on eviction, on evictAll and when put replaces a key, so any removed bitmap
				// is recycled even if a view still references it.
				if(oldValue!=null&&!oldValue.isRecycled()){
					oldValue.recycle();
					Log.i("cache", "recycle bitmap");
				}
			}
		}; 
		// Without this the adapter would get no scroll events and no thumbnails would ever be
		// requested.
		this.listview.setOnScrollListener(this);
	}

	/**
	 * Only acts while the list is empty: stores the info and appends the null header item; on a
	 * non-empty list the call is ignored and the old info stays.
	 */
	public void setAvsCloudInfo(AvsCloudInfo avsCloudInfo) {
		if(getCount()<=0){
			this.avsCloudInfo = avsCloudInfo;
			if(avsvideoList==null){
				avsvideoList = new ArrayList<CloudAvsVideoBean>();
			}
			avsvideoList.add(null);
		}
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

	/**
	 * Appends day beans after whatever is present, including the header placeholder; a null list
	 * only ensures the backing list exists.
	 */
	public void addData(List<CloudAvsVideoBean> list){
		if(avsvideoList==null){
			avsvideoList = new ArrayList<CloudAvsVideoBean>();
		}
		if(list!=null){
			avsvideoList.addAll(list);
		}
	}

	/**
	 * Resets the sample factor, detaches from Media so no more icons arrive, recycles the
	 * placeholder and every displayed bitmap, then evictAll recycles cached ones through
	 * entryRemoved.
	 */
	public void recycleBitmaps() {
		inSampleSize = 0;
		media.setCloudFileIconCallback(null);
		if (defautBitmap != null && !defautBitmap.isRecycled()) {
			defautBitmap.recycle();
			defautBitmap = null;
		}
		for(Bitmap target : bitmapSet){
			if(target!=null&&!target.isRecycled()){
				target.recycle();
			}
		}
		bitmapSet.clear();
		mMemoryCache.evictAll();
	}

	/**
	 * Returns the index of the first non-null bean whose video date begins with the given prefix,
	 * or -1 when none matches or either input is null; the null header is skipped.
	 */
	public int getPostionByDay(String date){
		int dataPostion = -1;
		if(avsvideoList!=null&&date!=null){
			for(CloudAvsVideoBean bean:avsvideoList){
				if(bean!=null&&bean.getVideoDate().startsWith(date)){
					dataPostion = avsvideoList.indexOf(bean);
					break;
				}
			}
		}
		return dataPostion;
	}
	
	/**
	 * Removes the header as well as the days, so setAvsCloudInfo must run again to restore
	 * position 0.
	 */
	public void clear() {
		isFirstEnter = true;
		if(avsvideoList!=null){
			avsvideoList.clear();
		}
	}
	
	/**
	 * Keeps a single null header at index 0; the list must already exist, since this does not
	 * create it.
	 */
	public void clearExceptHead() {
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
		return 0;
	}
	
	/**
	 * Returning a type per position lets ListView recycle header and day views separately, so a
	 * convertView's tag always matches the expected holder class.
	 */
	@Override
	public int getItemViewType(int position){
		if(position == 0){
			return HEAD_VIEW_ITEM;
		}else{
			return OTHER_VIEW_ITEM;
		}
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

	/**
	 * Inflates or reuses a view for the position's type and binds it; only one of the two holders
	 * is non-null per call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		FirstViewHolder firstViewHolder = null;
		int type = getItemViewType(position);
		// The tag holds the holder so recycled rows skip the findViewById lookups.
		if (convertView == null) {  
			  //装载item布局
			if(type == HEAD_VIEW_ITEM){
				convertView = mInflater.inflate(R.layout.cloud_video_head_item,null);
				firstViewHolder = new FirstViewHolder();
				firstViewHolder.cloud_selected_avs_icon = (ImageView)convertView.findViewById(R.id.cloud_selected_avs_icon);
				firstViewHolder.cloud_selected_avs_name = (TextView)convertView.findViewById(R.id.cloud_selected_avs_name);
				convertView.setTag(firstViewHolder);
			}else{
				convertView = mInflater.inflate(R.layout.cloud_video_item_layout,null);
			    holder = new ViewHolder();  
				holder.cloud_4item_layout = (RelativeLayout)convertView.findViewById(R.id.cloud_4item_layout) ;
				holder.item_video_more_icon = (RelativeLayout)convertView.findViewById(R.id.item_video_more_icon);
				
				holder.cloud_item_date_text = (TextView)convertView.findViewById(R.id.cloud_item_date_text);
				
				//视频1
				holder.cloud_4item_1 = (RelativeLayout)convertView.findViewById(R.id.cloud_4item_1);
				holder.cloud_4item_1_newIcon = (ImageView)convertView.findViewById(R.id.cloud_4item_1_newIcon);
				holder.cloud_4item_1_playicon = (ImageView)convertView.findViewById(R.id.cloud_4item_1_playicon);
				holder.cloud_4item_1_thumbnail = (RoundedImageView)convertView.findViewById(R.id.cloud_4item_1_thumbnail);    
				holder.cloud_4item_1_video_startTime_text = (TextView)convertView.findViewById(R.id.cloud_4item_1_video_startTime_text);
				//视频2
				holder.cloud_4item_2 = (RelativeLayout)convertView.findViewById(R.id.cloud_4item_2);
				holder.cloud_4item_2_newIcon = (ImageView)convertView.findViewById(R.id.cloud_4item_2_newIcon);
				holder.cloud_4item_2_playicon = (ImageView)convertView.findViewById(R.id.cloud_4item_2_playicon);
				holder.cloud_4item_2_video_startTime_text = (TextView)convertView.findViewById(R.id.cloud_4item_2_video_startTime_text);
				holder.cloud_4item_2_thumbnail = (RoundedImageView)convertView.findViewById(R.id.cloud_4item_2_thumbnail); 
				//视频3
				holder.cloud_4item_3 = (RelativeLayout)convertView.findViewById(R.id.cloud_4item_3);
				holder.cloud_4item_3_newIcon = (ImageView)convertView.findViewById(R.id.cloud_4item_3_newIcon);
				holder.cloud_4item_3_playicon = (ImageView)convertView.findViewById(R.id.cloud_4item_3_playicon);
				holder.cloud_4item_3_thumbnail = (RoundedImageView)convertView.findViewById(R.id.cloud_4item_3_thumbnail);  
				holder.cloud_4item_3_video_startTime_text = (TextView)convertView.findViewById(R.id.cloud_4item_3_video_startTime_text);
				//视频4
				holder.cloud_4item_4 = (RelativeLayout)convertView.findViewById(R.id.cloud_4item_4);
				holder.cloud_4item_4_newIcon = (ImageView)convertView.findViewById(R.id.cloud_4item_4_newIcon);
				holder.cloud_4item_4_playicon = (ImageView)convertView.findViewById(R.id.cloud_4item_4_playicon);
				holder.cloud_4item_4_thumbnail = (RoundedImageView)convertView.findViewById(R.id.cloud_4item_4_thumbnail); 
				holder.cloud_4item_4_video_startTime_text = (TextView)convertView.findViewById(R.id.cloud_4item_4_video_startTime_text);
				convertView.setTag(holder);
			}
		}else{  
			if(type == HEAD_VIEW_ITEM){
				firstViewHolder = (FirstViewHolder)convertView.getTag();
			}else{
				 holder = (ViewHolder)convertView.getTag();
			}
		}

		// The header binds only after setAvsCloudInfo; before that a recycled header keeps its
		// previous text and icon.
		if(type == HEAD_VIEW_ITEM){
			if(avsCloudInfo!=null){
				int avs_type = avsCloudInfo.getAvsType();
				firstViewHolder.cloud_selected_avs_name.setText(avsCloudInfo.getAvsName());
				firstViewHolder.cloud_selected_avs_name.setTag("avs_name"+avsCid);
				firstViewHolder.cloud_selected_avs_icon.setImageResource(getTypeIconDrawable(avs_type));
			}
		}else{
			holder.item_video_more_icon.setVisibility(View.GONE);
			try{
				// The date is split on "/" and its first two parts are shown swapped, so "x/y/z"
				// displays as "y-x".
				String tmpDate [] = avsvideoList.get(position).getVideoDate().split("/");
				// Both locale branches produce the same text; a date with fewer than two parts
				// throws, is caught, and the date text keeps whatever the recycled view last
				// showed.
				if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
					holder.cloud_item_date_text.setText(tmpDate[1]+"-"+tmpDate[0]);
				}else{
					holder.cloud_item_date_text.setText(tmpDate[1]+"-"+tmpDate[0]);
				}
			}catch(Exception e){}
			// The bean is non-null here because only position 0 holds the null header.
			setMax4VideoView(avsvideoList.get(position),holder);
		}
		return convertView;
	}

	/**
	 * Shows up to four video tiles for one day, or hides the row's tiles and background when the
	 * day has no videos.
	 */
	private void setMax4VideoView(CloudAvsVideoBean cloudAvsVideoBean,
			ViewHolder holder) {
		List<AlarmVideo> videolistOfDay = cloudAvsVideoBean.getVideolistOfDay();
		if(videolistOfDay!=null&&!videolistOfDay.isEmpty()){
			holder.cloud_4item_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cloud_video_item_bg));
			int len = videolistOfDay.size();
			//报警视频1
			if(len>0){
				// Tile 1 shows index 0 of the day list; the later tiles read indexes 1 to 3 only
				// while len stays positive.
				setVideoViewOne(cloudAvsVideoBean,videolistOfDay.get(0),holder);
				len--;
			}
			//only the first video of the day is shown
			len = -1;
			//报警视频2
			if(len>0){
				setVideoViewTwo(videolistOfDay.get(1),holder);
				len--;
			}else{
				holder.cloud_4item_2.setVisibility(View.GONE);
			}
			//报警视频3
			if(len>0){
				setVideoViewThree(videolistOfDay.get(2),holder);
				len--;
			}else{
				holder.cloud_4item_3.setVisibility(View.GONE);
			}
			//报警视频4
			if(len>0){
				setVideoViewFour(videolistOfDay.get(3),holder);
				len--;
			}else{
				holder.cloud_4item_4.setVisibility(View.GONE);
			}
		}else{
			// Every tile is hidden explicitly because a recycled row may still show tiles from
			// another day.
			holder.cloud_4item_layout.setBackgroundDrawable(null);
			holder.cloud_4item_1.setVisibility(View.GONE);
			holder.cloud_4item_2.setVisibility(View.GONE);
			holder.cloud_4item_3.setVisibility(View.GONE);
			holder.cloud_4item_4.setVisibility(View.GONE);
			holder.item_video_more_icon.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * Binds the first tile and attaches a listener carrying the day bean, so a click on either the
	 * play icon or the whole tile opens that day's videos.
	 */
	private void setVideoViewOne(CloudAvsVideoBean videoBean,AlarmVideo video,ViewHolder holder){
		holder.cloud_4item_1.setVisibility(View.VISIBLE);
		if(video.isNew()){
			holder.cloud_4item_1_newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.cloud_4item_1_newIcon.setVisibility(View.GONE);
		}
		holder.cloud_4item_1_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));
		holder.cloud_4item_1_playicon.setTag(PLAY_VIEW_TAG);
		// A new listener per bind ties clicks to the video now in the recycled view.
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(context,video,videoBean);
		listener.setAvsCid(avsCid);
		listener.setAvsUser(avsUser);
		listener.setAvsPasswd(avsPasswd);
		holder.cloud_4item_1_playicon.setOnClickListener(listener);
		holder.cloud_4item_1.setOnClickListener(listener);
		// Tags the thumbnail with the eid before the icon arrives so onRecvCloudFileIcon can find
		// this view.
		setImage(video.getEid(),holder.cloud_4item_1_thumbnail);
		setPlayIcon(video,holder.cloud_4item_1_playicon);
		
	}


	/**
	 * Hides the play icon for every video; its video argument is not read.
	 */
	private void setPlayIcon(AlarmVideo video, ImageView playView) {
		//no need for play icon
		playView.setVisibility(View.GONE);
	}

		
	/**
	 * Tiles 2 to 4 use the two-argument listener and set it on the play icon only, not on the tile
	 * layout.
	 */
	private void setVideoViewTwo(AlarmVideo video,ViewHolder holder){
		holder.cloud_4item_2.setVisibility(View.VISIBLE);
		if(video.isNew()){
			holder.cloud_4item_2_newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.cloud_4item_2_newIcon.setVisibility(View.GONE);
		}
		holder.cloud_4item_2_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));
		holder.cloud_4item_2_playicon.setTag(PLAY_VIEW_TAG);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(context,video);
		listener.setAvsCid(avsCid);
		listener.setAvsUser(avsUser);
		listener.setAvsPasswd(avsPasswd);
		holder.cloud_4item_2_playicon.setOnClickListener(listener);
		setImage(video.getEid(),holder.cloud_4item_2_thumbnail);
		setPlayIcon(video,holder.cloud_4item_2_playicon);
		
	}
	
	private void setVideoViewThree(AlarmVideo video,ViewHolder holder){
		holder.cloud_4item_3.setVisibility(View.VISIBLE);
		if(video.isNew()){
			holder.cloud_4item_3_newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.cloud_4item_3_newIcon.setVisibility(View.GONE);
		}
		holder.cloud_4item_3_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));
		holder.cloud_4item_3_playicon.setTag(PLAY_VIEW_TAG);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(context,video);
		listener.setAvsCid(avsCid);
		listener.setAvsUser(avsUser);
		listener.setAvsPasswd(avsPasswd);
		holder.cloud_4item_3_playicon.setOnClickListener(listener);
		setImage(video.getEid(),holder.cloud_4item_3_thumbnail);
		setPlayIcon(video,holder.cloud_4item_3_playicon);
	
	}
	
	private void setVideoViewFour(AlarmVideo video,ViewHolder holder){
		holder.cloud_4item_4.setVisibility(View.VISIBLE);
		if(video.isNew()){
			holder.cloud_4item_4_newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.cloud_4item_4_newIcon.setVisibility(View.GONE);
		}
		holder.cloud_4item_4_video_startTime_text.setText(formatVideoTime(video.getCreateTime()));
		holder.cloud_4item_4_playicon.setTag(PLAY_VIEW_TAG);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(context,video);
		listener.setAvsCid(avsCid);
		listener.setAvsUser(avsUser);
		listener.setAvsPasswd(avsPasswd);
		holder.cloud_4item_4_playicon.setOnClickListener(listener);
		setImage(video.getEid(),holder.cloud_4item_4_thumbnail);
		setPlayIcon(video,holder.cloud_4item_4_playicon);
		
	}
	
	/**
	 * Setting the tag on every bind matters because a recycled ImageView would otherwise still
	 * carry the eid of an earlier video and receive its icon.
	 */
	private void setImage(String eid, ImageView view) {
		view.setTag(eid);
		Bitmap currBitmap = mMemoryCache.get(eid);
		if(currBitmap!=null){
			view.setImageBitmap(currBitmap);
			bitmapSet.add(currBitmap);
		}else{
			// Decoded lazily and shared by all views; recycleBitmaps recycles it and sets it null
			// so the next miss decodes it again.
			if(defautBitmap==null){
				defautBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_snap_default);
			}
			view.setImageBitmap(defautBitmap);
		}
	}

	/**
	 * Click handler that opens CloudMoreVideoActivity with server and date values fixed at
	 * construction; the stored bean is not put into the intent.
	 */
	public  class MoreIconClickListener implements View.OnClickListener{

		private Context context;
		private int avsType;
		private String avsCid;
		private String avsUser;
		private String avsPassword;
		private String avsDate;
		private CloudAvsVideoBean avsBean;
		
		public MoreIconClickListener(Context context, String avsCid,
				int avsType, String avsUser, String avsPassword, String avsDate,CloudAvsVideoBean avsBean) {
			this.context = context;
			this.avsType = avsType;
			this.avsCid = avsCid;
			this.avsUser = avsUser;
			this.avsPassword = avsPassword;
			this.avsDate = avsDate;
			this.avsBean = avsBean;
		}

		/**
		 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
		 */
		@Override
		public void onClick(View v) {
			Intent it = new Intent(context,CloudMoreVideoActivity.class);
			it.putExtra("cid", avsCid);
			it.putExtra("avsUser", avsUser);
			it.putExtra("avsPassword", avsPassword);
			it.putExtra("type", avsType);
			it.putExtra("date", avsDate);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
		
	}
	
	/**
	 * Click handler for a video tile; the cid, user and password set on it are stored but onClick
	 * reads those values from the day bean instead.
	 */
	public  class VideoPlayViewClickListener implements View.OnClickListener{
		
		private Context context;
		private AlarmVideo video;
		private CloudAvsVideoBean bean;
		private String avsCid;
		private String avsUser;
		private String avsPasswd;
		
		public VideoPlayViewClickListener(Context context,AlarmVideo video){
			this.context = context;
			this.video = video;
		}
		
		public VideoPlayViewClickListener(Context context,AlarmVideo video,CloudAvsVideoBean bean){
			this.context = context;
			this.video = video;
			this.bean = bean;
		}
		
		/**
		 * A watchable video opens the day's video list using the bean's cid, credentials, type and
		 * date; otherwise a short toast is shown.
		 */
		@Override
		public void onClick(View v) {
			if(video.isEnableWatch()){
				Intent it = new Intent(context,CloudMoreVideoActivity.class);
				it.putExtra("cid", bean.getAvscid());
				it.putExtra("avsUser", bean.getAvsUser());
				it.putExtra("avsPassword", bean.getAvsPassword());
				it.putExtra("type", bean.getAvstype());
				it.putExtra("date", bean.getVideoDate());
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
	 * While the list moves the callback is cleared so Media has nothing to deliver icons to; once
	 * idle it re-registers and requests icons for the range onScroll last recorded.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){
			media.setCloudFileIconCallback(AvsVideoListAdapter.this);
			loadBitmaps(mFirstVisibleItem,mVisibleItemCount);
		}else{
			media.setCloudFileIconCallback(null);
		}
	}

	/**
	 * Records the visible range on every scroll callback; the first populated callback also loads
	 * the first screen, since no idle transition occurs before the user scrolls.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		//加载第一屏的图片
		if(isFirstEnter&&visibleItemCount>0&&avsvideoList!=null&&!avsvideoList.isEmpty()){
			// Setting isFirstEnter false afterwards makes this a one-shot load until clear resets
			// it.
			Log.d("iamge", "first load image");
			media.setCloudFileIconCallback(AvsVideoListAdapter.this);
			loadBitmaps(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
			
		}
	}
	
	/**
	 * Walks the visible positions and asks for the first video's icon of each day; it does nothing
	 * until the cid has been set.
	 */
	private void loadBitmaps(int firstVisibleItem,int visibleItemCount){
		if(avsvideoList!=null&&avsCid!=null){ 
			for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++){
				// The range can run past the list end when data shrank after the last onScroll, so
				// out-of-range positions are skipped.
				if(i<avsvideoList.size()){
					CloudAvsVideoBean avsvideo = avsvideoList.get(i);
					// Skips the null header at position 0 and days without videos.
					if(avsvideo!=null){
						List<AlarmVideo> videos = avsvideo.getVideolistOfDay();
						if(videos!=null&&videos.size()>0){
							loadAlarmBItmap(videos.get(0)); 
						}
					}
					
				}
				
			}
		}
		
	}

	/**
	 * On a cache miss the icon is requested asynchronously and arrives in onRecvCloudFileIcon; on
	 * a hit the bitmap is applied straight to the view tagged with the eid.
	 */
	private void loadAlarmBItmap(AlarmVideo alarmVideo) {
		//如果缓存中没有就读取，如果有了就刷新
		Bitmap bitmap = mMemoryCache.get(alarmVideo.getEid());
		
		// The cid comes from avsCloudInfo and is parsed with Long.valueOf, so avsCloudInfo must be
		// set and its cid numeric or this throws.
		if(bitmap == null){
			media.requestCloudFileIcon(Long.valueOf(avsCloudInfo.getAvsCid()),
					alarmVideo.getEid(),alarmVideo.getRecordType(),
					alarmVideo.getCreateTime(),alarmVideo.getVersion());
		}else{
			// findViewWithTag returns null when the row has scrolled away or been rebound, and
			// then nothing is shown.
			ImageView imageView = (ImageView)listview.findViewWithTag(alarmVideo.getEid());
			if(imageView!=null&&bitmap!=null){
				imageView.setImageBitmap(bitmap);
				bitmapSet.add(bitmap);
			}
		}
	}
	
	private String formatVideoTime(String time){
		return DateUtil.dateString2dateString(time,"yyyyMMddHHmmss","HH:mm:ss");
	}

	/**
	 * Receives icon bytes from Media; status and error are not read, and empty or null data is
	 * ignored.
	 */
	@Override
	public void onRecvCloudFileIcon(long requestID, long CID, String eid,
			byte[] data, CloudFileStatus status, RvsError error) {
		
		if(data!=null&&data.length>0){
			//显示在listview对应的item上
			ImageView imageView = (ImageView)listview.findViewWithTag(eid);
			
			// The target size is fixed on the first received icon and kept for the adapter's
			// lifetime.
			if(imgWith==0||imgHeight==0){
				calcImageSize(imageView);
			}
			Bitmap iconBitmap = decodeSampledBitmapFromArray(data,0,data.length,imgWith,imgHeight);
			// If no view carries the eid any more, the decoded bitmap is still cached below for
			// the next bind.
			if(imageView!=null&&iconBitmap!=null){
				imageView.setImageBitmap(iconBitmap);
				bitmapSet.add(iconBitmap);
			}
			//保存到缓存
			if(eid!=null&&iconBitmap!=null&&iconBitmap!=defautBitmap&&mMemoryCache.get(eid)==null){
				// Storing only when the eid is absent and the bitmap is not the placeholder means
				// put never replaces an entry, so entryRemoved cannot recycle a bitmap already on
				// screen or the shared default.
				mMemoryCache.put(eid, iconBitmap);
			}
		}
		
		
	}
	
	/**
	 * Decodes in two passes: a bounds-only pass reads the source size, then a full decode at the
	 * sample factor; on failure it returns the shared placeholder, never null.
	 */
	private Bitmap decodeSampledBitmapFromArray(byte[] bytes,int offset,int len,int reqWidth, int reqHeight) {

		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, offset, len,options);

		
		// The factor comes from the first icon only, so later icons of a different size reuse it
		// until recycleBitmaps resets it to zero.
		if(inSampleSize==0){
			inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap decodeByteArray = null;
		try{
			decodeByteArray = BitmapFactory.decodeByteArray(bytes, offset, len, options);
		}catch(OutOfMemoryError e){
			Log.e("bitmap", e.toString());
		}
		// Covers both undecodable bytes and an OutOfMemoryError caught above.
		if(decodeByteArray == null){
			decodeByteArray = defautBitmap;
		}
		return decodeByteArray;
	}

	/**
	 * Picks the smaller of the rounded height and width ratios so neither decoded side falls far
	 * below the request; a source within the requested size keeps factor 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			
			// For a 640x480 source and a 119x89 target, the height ratio rounds 5.39 to 5 and the
			// width ratio rounds 5.38 to 5, so the factor is 5 and the decode is 128x96.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Log.d("bitmap", "sample size is:"+inSampleSize);
		return inSampleSize;
	}
	
	private void showUnWatchTips(){
		Toast.makeText(context, R.string.only_watch_one, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Maps a server type to its header icon; Android and Android TV share one drawable, and IPC
	 * Linux and any unknown type get the IPC icon.
	 */
	private int getTypeIconDrawable(int type){
		int avs_type_ipc_right = R.drawable.avs_type_ipc_right;
		if(type == Constants.SER_TYPE_WINDOWS){
			avs_type_ipc_right = R.drawable.avs_type_windows_right;
		}else if(type == Constants.SER_TYPE_IOS){
			avs_type_ipc_right = R.drawable.avs_type_ios_right;
		}else if(type == Constants.SER_TYPE_MAC){
			avs_type_ipc_right = R.drawable.avs_type_mac_right;
		}else if(type == Constants.SER_TYPE_ANDROID){
			avs_type_ipc_right = R.drawable.avs_type_android_right;
		}else if(type == Constants.SER_TYPE_ANDROID_TV){
			avs_type_ipc_right = R.drawable.avs_type_android_right;
		}else if(type == Constants.SER_TYPE_IPC_LINUX){
			avs_type_ipc_right = R.drawable.avs_type_ipc_right;
		}else{
			avs_type_ipc_right = R.drawable.avs_type_ipc_right;
		}
		return avs_type_ipc_right;
	}
	
	/**
	 * Holds the date text, row layout, more icon and four tiles of a day row, each tile with its
	 * thumbnail, new badge, play icon and start time, so getView can rebind without lookups.
	 */
	final class ViewHolder {  
		public RelativeLayout cloud_4item_4;
		public TextView cloud_item_date_text;
		public RelativeLayout cloud_4item_3;
		public RelativeLayout cloud_4item_2;
		public RelativeLayout cloud_4item_1;
		public ImageView cloud_4item_1_newIcon;
		public ImageView cloud_4item_1_playicon;
		public RoundedImageView cloud_4item_1_thumbnail;
		public TextView cloud_4item_1_video_startTime_text;
		public ImageView cloud_4item_2_newIcon;
		public ImageView cloud_4item_2_playicon;
		public TextView cloud_4item_2_video_startTime_text;
		public RoundedImageView cloud_4item_2_thumbnail;
		public ImageView cloud_4item_3_newIcon;
		public ImageView cloud_4item_3_playicon;
		public RoundedImageView cloud_4item_3_thumbnail;
		public TextView cloud_4item_3_video_startTime_text;
		public ImageView cloud_4item_4_newIcon;
		public ImageView cloud_4item_4_playicon;
		public TextView cloud_4item_4_video_startTime_text;
		public RoundedImageView cloud_4item_4_thumbnail;
		public RelativeLayout cloud_4item_layout;
		public RelativeLayout item_video_more_icon;
	}
	/**
	 * Holds the header's server icon and name views.
	 */
	final class FirstViewHolder{
		public ImageView cloud_selected_avs_icon;
		public TextView cloud_selected_avs_name;
	}
	
	/**
	 * Calculate image size as icon size
	 */
	private void calcImageSize(ImageView img) {

		// The ImageView argument is not measured; these fixed values are the sampling target for
		// every thumbnail.
		imgWith = 119 ;
		imgHeight = 89;
		Log.d("imageview", "width:"+imgWith+",height:"+imgHeight);
	}
}
