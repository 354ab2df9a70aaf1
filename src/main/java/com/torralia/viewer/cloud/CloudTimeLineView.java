/*
 * Builds a vertical 24-hour ruler of one day's cloud recordings in this ScrollView and converts
 * between scroll offset and clock time. initData must run first: it stores the hour-to-pixel map
 * and data, then fills one FrameLayout child with episode bands, alarm thumbnails, indicator bars,
 * ticks and hour labels, with later views drawn on top. Scrolling is clamped to the 0 to 24 hour
 * span, and each offset becomes a timestamp for OnScrollListener, while a 100 ms polling handler
 * reports when a drag settles. Thumbnails requested from Media arrive in onRecvCloudFileIcon, find
 * their ImageView by eid tag and stay in an LruCache until recycleBitmaps.
 */
package com.torralia.viewer.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.utils.BitmapUtils;
import com.torralia.viewer.video.timelinerecord.TimeLineBean;
import com.torralia.viewer.video.timelinerecord.TimeLineUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CloudTimeLineView extends ScrollView implements CloudFileIconCallback{
    private Context mContext;
    private FrameLayout container;
    /**
     * Maps an hour to the pixel position of its tick in the container. Keys 0 to 29 must be
     * present, because setScaleLine reads that many.
     */
    private Map<Integer,Integer> map;
    /**
     * Hours drawn at maxScale pixels per hour; every other hour uses minScale.
     */
    private List<Integer> list;
    private int textSize;
    private int scaleLineWidth;
    private int scaleLineHeight;
    private int scaleHeight; //刻度高度
    private int screenWidth; //界面宽度，适配用
    private List<AlarmVideo> files;
 	/**
 	 * Both bounds are scroll offsets already reduced by indicateLine, and onScrollChanged clamps
 	 * scrolling to them.
 	 */
 	private float topPos; //像素位置：0点对应的pos
 	private float bottomPos; //像素位置：24点对应的pos
	private String currentTime;
	private float firstScrollPos;
	private int firsthour;
	private int firstminute;
	private int firstsecond;
	
	/**
	 * Pixels per hour for compressed hours (60 dp) and for expanded hours (300 dp).
	 */
	private int minScale;
	private int maxScale;
	/**
	 * Distance from the top of the viewport to the point that marks the current time; every scroll
	 * offset equals a container position minus this value.
	 */
	private int indicateLine;
	
	/**
	 * Hour last resolved by getTimeByPostion and the starting point of its next search; -1 until
	 * initData sets it.
	 */
	private int scrollHour = -1;
	private String scrollHourStr;
	private String currentDate;
	private String stopTime;
	public int rateMax;
 	private long baseScrollMillion;
 
 	private int imgWith, imgHeight;	//由于顺序原因，得在加载首屏图像后才能知道
	private String mCid;
	private Media media;
	private long requestID;
	private int lastAlarmPicPos;  //上一个报警图片的位置，防止因图片太密集而重叠
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Sample factor computed from the first decoded icon and reused for all later ones; zero means
	 * it is not yet computed.
	 */
	private int inSampleSize;
	private Bitmap defautBitmap;
	/**
	 * Bitmaps currently set on thumbnail views. The cache's entryRemoved skips these, so eviction
	 * does not recycle an image that is on screen.
	 */
	private HashSet<Bitmap> bitmapSet;
    
	private List<TimeLineBean> timeLineBeanList;
	private int lastY;
	public boolean isTouch;
	public boolean isSmoothScroll;
	
    public CloudTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CloudTimeLineView(Context context) {
        super(context);
        init(context);
    }

    public CloudTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sizes are converted from dp once per view; textSize stays 15 and TextView.setTextSize
     * applies it as sp.
     */
    private void init(Context context){
    	container = new FrameLayout(context);
    	this.mContext = context;
    	
    	scaleLineWidth = TimeLineUtil.dip2px(context, 10);//刻度之间的横线的长度
    	scaleLineHeight = TimeLineUtil.dip2px(context, 1); //刻度横线的高度
    	textSize  = 15; //刻度值 字体大小
    	scaleHeight = TimeLineUtil.dip2px(context,20); //刻度高度
    	minScale = TimeLineUtil.dip2px(mContext, 60); 
    	maxScale = TimeLineUtil.dip2px(mContext, 300); 
    	indicateLine = TimeLineUtil.dip2px(mContext,60); 
    }
    
    public void initData(Map<Integer,Integer> map,List<Integer> list,String currentTime ,int screenWidth,List<AlarmVideo> files,List<TimeLineBean> timeLineBeanList,String mCid,Media media){
    	container.removeAllViews(); //切换时 避免timelineview重绘 --关键点--
    	// A new cache is created on every call, so thumbnails cached before a re-init are not
    	// reused.
    	initCache();
    	this.currentTime = currentTime;
    	this.list = list;
    	this.map = map;//刻度值。 第一个参数是刻度数字 第二个是刻度值在界面的像素位置
    	this.screenWidth = screenWidth;
    	this.files = files;
    	this.timeLineBeanList = timeLineBeanList;
    	this.mCid = mCid;
    	this.media = media;
    	// Whole seconds per pixel at the expanded scale, e.g. maxScale 900 px gives 3600 / 900 =
    	// 4.
    	rateMax = 60*60 / maxScale;
    	
    	// Scroll offsets at which the 00 and 24 ticks sit on the indicator line.
    	topPos = map.get(0) - indicateLine;
    	bottomPos = map.get(24) - indicateLine;
    	
    	//---以上是传参部分---
    	setPisodeColor(); //绘制有录像的Episode的背景色
    	setAlarmPic();//----load所有的报警图片
    	setVerticalIndicate(); //竖直的录像片段指示器
    	setScaleLine();//---绘制刻度虚线
    	setScale();//---绘制刻度值
    	
    	// A ScrollView accepts only one child, so the container is attached on the first call
    	// only.
    	if (container.getParent() == null) addView(container);

    	// currentTime must look like "date HH:mm:ss"; the date part is kept as the base date for
    	// getTimeByPostion.
    	String[] currentTimeSplit = currentTime.split(" ");
    	currentDate = currentTimeSplit[0];
    	String[] timeSplit = currentTimeSplit[1].split(":");
		firsthour = Integer.parseInt(timeSplit[0]);
		firstminute = Integer.parseInt(timeSplit[1]);
		firstsecond = Integer.parseInt(timeSplit[2]);
		
		firstScrollPos = getPostionByTime(firsthour,firstminute,firstsecond);
		
		Log.i("DJC", "firstScrollPos+++++++++"+firstScrollPos);
		
		// Delayed so the container has been laid out first, since a ScrollView with no scroll
		// range would clamp the jump to zero. The broadcast then asks for playback to start at
		// that time.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollTo(0, (int)firstScrollPos); //当前时间的 pos
    	
				Intent intent = new Intent();
	        	intent.setAction("PlayCloudVideo");
	        	intent.putExtra("currenttime", currentTime);
	        	mContext.sendBroadcast(intent);
				
			}
		}, 200);
		
		// Seeds the hour search in getTimeByPostion so the first scroll resolves in few steps.
		scrollHour = firsthour;
    	
    }
    
    private void initCache(){
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int)(Runtime.getRuntime().maxMemory()/1024);

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = memClass / 16;

        // Example: a 256 MB heap limit gives 262144 KB, so the cache holds about 16384 KB of
        // bitmaps.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

			// A bitmap that leaves the cache is recycled unless it was set on a view or is the
			// shared default; those are recycled in recycleBitmaps.
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
					Bitmap newValue) {
				if (oldValue != null && !oldValue.isRecycled() && oldValue != defautBitmap
						&& (bitmapSet == null || !bitmapSet.contains(oldValue))){
					oldValue.recycle();
					Log.i("cache", "recycle bitmap");
				}
			}

        };
    }
    
    
    /*
     * 设置报警图像
     */
    @SuppressWarnings("deprecation")
	private void setAlarmPic(){
    	// Registered before any request is sent so the replies to the requests below reach
    	// onRecvCloudFileIcon.
    	media.setCloudFileIconCallback(this);
		bitmapSet =  new HashSet<Bitmap>();
    	int picHeight = TimeLineUtil.dip2px(mContext, 40); //图片高度
	
    	int picWidth = TimeLineUtil.dip2px(mContext, 70); //图片宽度
    	boolean firstPic = true;
    
    	// Any exception, such as a create time too short for splitTime or a non-numeric cid, ends
    	// the loop, so the remaining files get no thumbnail.
    	try {
    		if(files.size() > 0){
    			for(int i = 0; i < files.size();i++){
    				AlarmVideo alarmVideo = files.get(i);
    				int recordType = alarmVideo.getRecordType();
    				int duration = alarmVideo.getDuration();
    				String eid = alarmVideo.getEid();
    				String alarmLine = alarmVideo.getCreateTime();
    				int version = alarmVideo.getVersion();
    				String[] time = splitTime(alarmLine); //获取时 分 秒
    				
    				// Only files with a positive duration get a thumbnail.
    				if(duration > 0){ 
    					int alarmPos = (int) getPostionByTime(Integer.parseInt(time[0]),Integer.parseInt(time[1]),Integer.parseInt(time[2]));//获取得到报警片段位置
    					
					//计算图片的宽高
					FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
							picWidth,
							picHeight);
					// Thumbnails are right-aligned, leaving 25 dp between their right edge and the
					// screen edge.
					ivParams.leftMargin = screenWidth - picWidth - TimeLineUtil.dip2px(mContext, 25);
						
					// The first qualifying file is always shown, and its position becomes the
					// reference for the spacing test.
					if (firstPic) {
						ImageView iv = new ImageView(mContext);
						iv.setBackgroundResource(R.drawable.cloud_snap_default);
						
						Log.i("DJC", "setAlarmPic+++++++++++"+eid);
						requestID = media.requestCloudFileIcon(Long.parseLong(mCid), eid, recordType, alarmLine, version);
						setImage(eid, iv);
						lastAlarmPicPos = alarmPos;
						firstPic = false;

						ivParams.topMargin = indicateLine+alarmPos;//留白
						iv.setLayoutParams(ivParams);
						
						container.addView(iv);
						}else {
							// The gap test is signed: a file is shown only when it lies more than
							// 45 dp below the last shown one. Files that fail it are skipped, and
							// no icon is requested for them.
							if(alarmPos - lastAlarmPicPos > (TimeLineUtil.dip2px(mContext, 45))){ //防止报警图片太密集重叠，此处简单处理，下一张与前一张距离45dp以上
								ImageView iv = new ImageView(mContext);
								iv.setBackgroundResource(R.drawable.cloud_snap_default);
								
								lastAlarmPicPos = alarmPos;

								Log.i("DJC", "setAlarmPic+++++++++++"+eid);
								requestID = media.requestCloudFileIcon(Long.parseLong(mCid), eid, recordType, alarmLine, version);
								
								setImage(eid, iv);
								ivParams.topMargin = indicateLine+alarmPos;
								iv.setLayoutParams(ivParams);
								
								container.addView(iv);
							}
    					}
    					
    				}
    			}
    		}
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void setImage(String eid, ImageView iv){
    	// The eid tag lets onRecvCloudFileIcon find this view when the icon arrives.
    	iv.setTag(eid);
    	Bitmap currBitmap = mMemoryCache.get(eid);
    	if(currBitmap != null) {
    		iv.setImageBitmap(currBitmap);
    		// Marked as in use so cache eviction does not recycle it while it is shown.
    		bitmapSet.add(currBitmap);
    	} else {
        	// The default image is decoded once and shared by every thumbnail still waiting for
        	// its icon.
        	if (defautBitmap == null) {
        		defautBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud_snap_default);
        	}
    		iv.setImageBitmap(defautBitmap);
    	}
    }
    
    /*
     * 设置刻度值
     */
    private void setScale(){
		 // Draws 25 labels, 00 through 24, each centred vertically on its tick and placed just
		 // right of the tick line.
		 for(int i = 0; i <= 24; i++){
			 int scalePos = map.get(i);
			 Log.i("DJC", "scalePos+++++++"+i+"****"+scalePos);
			 TextView mTextView = new TextView(mContext);
			 mTextView.setTextSize(textSize);
			 if(i < 10){
				 mTextView.setText("0"+i);
			 }else{
				 mTextView.setText(""+i);
			 }

			 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					 FrameLayout.LayoutParams.WRAP_CONTENT,
					 scaleHeight);
			 params.leftMargin = scaleLineWidth;
			 params.topMargin = scalePos - scaleHeight/2;
			 mTextView.setLayoutParams(params);
			 
			 container.addView(mTextView);
		 }
	 }
    
    /*
     * 设置刻度虚线
     */
    private void setScaleLine(){
    	// Ticks 25 to 29 get no background colour, so only the 00 to 24 ticks are visible.
    	for(int i = 0; i < 30;i++){
    		int scalePos = map.get(i);
    		View mView = new View(mContext);
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleLineWidth, scaleLineHeight);
    		params.topMargin = scalePos;
    		mView.setLayoutParams(params);
    		if(i <= 24){
    			mView.setBackgroundColor(mContext.getResources().getColor(R.color.scalevalue));
    		}
    		container.addView(mView);
    	}
    }
   
    /*
     * 绘制Episode的颜色
     */
    private void setPisodeColor(){
    	// Each episode becomes a full-width band from its start time to its end time; Math.abs
    	// keeps the height positive whichever time maps lower.
    	for(int i=0 ; i<timeLineBeanList.size(); i++){
    		TimeLineBean bean = timeLineBeanList.get(i);
    		String startTime = bean.getStartTime();
    		String endTime = bean.getEndTime();
    		
    		TimeLineUtil.dateToStamp(startTime);
    		TimeLineUtil.dateToStamp(endTime);
    		
    		String[] startTimeArry = split(startTime);
    		String[] endTimeArry = split(endTime);
    		
    		float startPos = getPostionByTime(Integer.parseInt(startTimeArry[0]),Integer.parseInt(startTimeArry[1]),Integer.parseInt(startTimeArry[2]));
    		float endPos = getPostionByTime(Integer.parseInt(endTimeArry[0]),Integer.parseInt(endTimeArry[1]),Integer.parseInt(endTimeArry[2]));
    		
    		View view = new View(mContext);
    		float disPos = Math.abs(startPos - endPos); 
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
    				screenWidth,(int)disPos);//设置高
    		// getPostionByTime returns scroll offsets, so indicateLine is added back to get the
    		// container position.
    		params.topMargin = (int) (indicateLine + startPos);
    		view.setLayoutParams(params);
    		view.setBackgroundColor(getResources().getColor(R.color.time_vertica_basel_indicate));
    		container.addView(view);
    		
    	}
    }
    
    /**
     * 设置时间指示器 指示当前时间 视频片段区域
     */
    private void setVerticalIndicate(){
    	// The 9 dp base track spans 00 to 24 at a quarter of the screen width. Each episode bar is
    	// 7 dp wide and shifted 1 dp right, so it sits inside the track.
    	int indicateWidth = TimeLineUtil.dip2px(mContext, 7);
    	int indicateWidthBase = TimeLineUtil.dip2px(mContext, 9);
    	
    	int ivWidth = screenWidth / 4; 

    	
    	// Nothing is drawn when there are no episodes.
    	if(timeLineBeanList.size() > 0){
    		View viewBase = new View(mContext);
        	viewBase.setBackgroundResource(R.drawable.shape_timeline_indicate_base);
    		FrameLayout.LayoutParams paramsBase = new FrameLayout.LayoutParams(
    				indicateWidthBase,(int) (bottomPos - topPos));
			paramsBase.leftMargin = ivWidth;
			paramsBase.topMargin = (int) topPos + indicateLine;
			viewBase.setLayoutParams(paramsBase);
			container.addView(viewBase);
    		
        	for(int i=0; i<timeLineBeanList.size(); i++){
        		TimeLineBean bean = timeLineBeanList.get(i);
        		String startTime = bean.getStartTime();
        		String endTime = bean.getEndTime();
        		String[] startTimeArry = split(startTime);
        		String[] endTimeArry = split(endTime);
        		float startPos = getPostionByTime(Integer.parseInt(startTimeArry[0]),Integer.parseInt(startTimeArry[1]),Integer.parseInt(startTimeArry[2]));
        		float endPos = getPostionByTime(Integer.parseInt(endTimeArry[0]),Integer.parseInt(endTimeArry[1]),Integer.parseInt(endTimeArry[2]));
        		float disPos = Math.abs(startPos - endPos); 
        		View view = new View(getContext());
        		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        				indicateWidth, (int)disPos);
        		params.topMargin = (int) (indicateLine + startPos);
    			params.leftMargin = TimeLineUtil.dip2px(mContext, 1) + ivWidth;
        		view.setLayoutParams(params);
        		view.setBackgroundResource(R.drawable.shape_timeline_indicate);
        		container.addView(view);
        	}
    	}
    	
    }
   
    /**
     * 根据时分秒获取得到在x，y轴上面的像素位置。 年 月 日在这里没有设置 
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public float getPostionByTime(int hour,int minute,int second){
    	// Adds the hour's tick position to the minutes and seconds scaled by that hour's pixels
    	// per hour, then subtracts indicateLine to get a scroll offset. For example, with map(3) =
    	// 300, minScale = indicateLine = 180 and 3 not in list, 03:30:00 gives 300 + 90 + 0 - 180
    	// = 210.
    	float postion;
    	float pos1 = map.get(hour);
    	float pos2,pos3;
    	if(list.contains(hour)){
    		pos2 = maxScale * minute / 60f;
    		pos3 = maxScale * second / 3600f;
    	}else{
    		pos2 = minScale * minute / 60f;
    		pos3 = minScale * second / 3600f;
    	}
    	postion = pos1 + pos2 + pos3 - indicateLine;
    	return postion;
    }
    
    @Override
    protected void onScrollChanged(int l, final int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	// Out-of-range offsets snap to the bound. The bounds themselves yield no time, because
    	// only offsets strictly between them reach getTimeByPostion.
    	if(t <= topPos){
    		scrollTo(0, (int) topPos); //限制向上最大可滑动距离
    	}else if(t >= bottomPos){
    		scrollTo(0, (int) bottomPos); //限制向下最大可滑动距离
    	}else {
    		getTimeByPostion(t);//获取此 pos 对应的 时间
    	}
    }
    
    
    /**
     * 根据像素位置得到对应的时间
     */
      
    public String getTimeByPostion(int scrollY){
    	// The offset is taken from the start of the hour that contains scrollY and converted at
    	// that hour's scale. Adding it as milliseconds lets the result run into the next or previous
    	// hour; e.g. 450 px at maxScale 900 is 1800 s.
    	int scrollPos = scrollY + indicateLine;
    	// Walks scrollHour from its last value to the hour whose tick is at or above scrollPos,
    	// limited to 0 through 23, so nearby offsets need only a few steps.
    	while(scrollHour < 23 && scrollPos >= map.get(scrollHour + 1)){
    		scrollHour++;
    	}
    	while(scrollHour > 0 && scrollPos < map.get(scrollHour)){
    		scrollHour--;
    	}
    	if(scrollHour < 10){
    		scrollHourStr = "0"+scrollHour;
    	}else{
    		scrollHourStr = ""+scrollHour;
    	}
    	
    	// Millisecond timestamp of the start of that hour on currentDate; the offset below is
    	// added to it.
    	long scrollHourMillion = TimeLineUtil.dateToStamp(currentDate+" "+scrollHourStr+":"+"00"+":"+"00");//获取 当前小时的毫秒值 以此为根准计算
    	long scrollSecond;
    	// Integer division truncates to whole seconds, e.g. 45 px into a compressed hour with
    	// minScale 180 gives 45 * 3600 / 180 = 900 s.
    	int disScroll = scrollY + indicateLine - map.get(scrollHour);
    	if(list.contains(scrollHour)){
    		scrollSecond = disScroll * 3600 / maxScale;
    	}else{
    		scrollSecond = disScroll * 3600 / minScale;
    	}
    	String scrollTime = TimeLineUtil.stampToDate(scrollHourMillion+scrollSecond*1000);
    	stopTime = scrollTime;
    	// Fires on every in-range scroll change, including the programmatic jump made by initData.
    	if(onScrollListener != null){
    		onScrollListener.onScroll(stopTime, scrollY);
    	}
    	
    	scrollHour = Integer.parseInt(scrollTime.split(" ")[1].split(":")[0]); //拖动过程中拖动至下一个小时时，更新将scrollHour更新
    	
		return scrollTime;
    }
   
	/**
	 * onScroll receives each resolved time while the view moves; onScrollStop receives the last
	 * resolved time once the offset stops changing after a drag.
	 */
	public interface OnScrollListener{
		void onScroll(String time,int scrollY);
		void onScrollStop(String time,int scrollY);
	}
	 
	private OnScrollListener onScrollListener;
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.onScrollListener = onScrollListener;
	}

	private float downY;
    /**
     * Message 1 polls every 100 ms. If the offset equals the one recorded at the previous check,
     * the stop is reported; otherwise the new offset is stored and another check is queued.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case 1:
    			if(lastY == getScrollY()){
    				//滚动位置不再变化，说明滑动已停止
    				if(onScrollListener != null){
    					onScrollListener.onScrollStop(stopTime, lastY);
    				}
    			}else{
    				handler.sendEmptyMessageDelayed(1, 100);
    				lastY = getScrollY();
    			}
    			break;

    		default:
    			break;
    		}
    	};
    };
	 
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	isTouch = true;
    	isSmoothScroll = false;
    	int action = ev.getAction();
    	switch(action){
    	case MotionEvent.ACTION_UP:
    		float upY = ev.getY();
    		// Stop detection starts only when the finger lifts at a different y than where it went
    		// down, so a plain tap reports no stop.
    		if(upY != downY){
    			Message msg = handler.obtainMessage();
        		msg.what = 1;
        		handler.sendMessageDelayed(msg, 100);
    		}
    		break;
    	case MotionEvent.ACTION_DOWN:
    		downY = ev.getY();
    		break;
    	}
    	return super.onTouchEvent(ev);
    }

    /**
     * Needs at least 14 characters; a shorter string throws StringIndexOutOfBoundsException, which
     * the catch in setAlarmPic absorbs.
     */
    private String[] splitTime(String startTime){
    	Log.i("DJC", "startTime:"+startTime);
    	// Hour, minute and second are read from fixed indexes of the yyyyMMddHHmmss create time.
		String hour = startTime.substring(8, 10);
		String minute = startTime.substring(10, 12);
		String second = startTime.substring(12, 14);
		
		String[] result = {hour,minute,second};
		
		return result;
    }
    
    /**
     * Returns hour, minute and second from a "date HH:mm:ss" string; a string without a space
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] split(String startTime){
    	Log.i("DJC", "startTime:"+startTime);
    	String[] startTimeArry = startTime.split(" ");
		startTimeArry = startTimeArry[1].split(":");
		
		for(String s:startTimeArry){
			Log.i("DJC", "s:"+s);
		}
    	return startTimeArry;
    }

    /*
	 * rvs反馈图片数据回调函数
	 * 
	 * @see com.taltavik.rvs.viewer.callback.CloudFileIconCallback#onRecvCloudFileIcon(long, long, java.lang.String, byte[], com.taltavik.rvs.viewer.constant.CloudFileStatus, com.taltavik.rvs.viewer.constant.RvsError)
	 */
	@Override
	public void onRecvCloudFileIcon(long requestid, long streamerCID, String eid, byte[] iconData, CloudFileStatus cloudFileStatus, RvsError rvsError) {
		
		// Missing or empty data is ignored, and the view keeps the default image.
		if(iconData != null && iconData.length > 0){
			// The lookup returns null if no view carries this tag; the decoded bitmap is still
			// cached in that case.
			ImageView imageView = (ImageView) findViewWithTag(eid);
			Log.i("DJC", "onRecvCloudFileIcon++++++++++++++++++"+eid);
			// The decode target size is fixed once, before the first decode.
			if(imgWith == 0 || imgHeight == 0) {
				calcImageSize(imageView);
			}
			
			Bitmap bitmap = decodeSampledBitmapFromArray(iconData, 0, iconData.length, imgWith, imgHeight);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
				bitmapSet.add(bitmap);
			}
			// The shared default returned on a failed decode stays out of the cache, and an eid
			// that is already cached keeps its first bitmap.
			if (mMemoryCache != null && eid != null && bitmap != null && bitmap != defautBitmap) {
				if(mMemoryCache.get(eid) == null) {
					mMemoryCache.put(eid, bitmap);
				}
			}
		}
	}
	
	/**
	 * Detaches the icon callback first so further replies stop reaching this view. bitmapSet is
	 * nulled before evictAll, which makes entryRemoved recycle every remaining cached bitmap;
	 * those already recycled above fail its isRecycled check. Afterwards the cache and set are
	 * null, so initData must run again before icons or setImage calls are handled.
	 */
	public void recycleBitmaps(){
		inSampleSize = 0;
		media.setCloudFileIconCallback(null);
		
		if(defautBitmap != null && !defautBitmap.isRecycled()){
			defautBitmap.recycle();
			defautBitmap = null;
		}
				
		for (Bitmap bitmap : bitmapSet) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmapSet.clear();
		bitmapSet = null;
		mMemoryCache.evictAll();
		mMemoryCache = null;
	}
	
	/**
	 * Two-pass decode: the first pass reads only the dimensions, and the second decodes at the
	 * sample factor. The factor comes from the first icon and is reused, so later icons of another
	 * size are scaled by it too. An OutOfMemoryError or undecodable data yields the shared default
	 * bitmap.
	 */
	private Bitmap decodeSampledBitmapFromArray(byte[] res, int databegin, int datalen, int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(res, databegin, datalen, options);
		if (inSampleSize == 0 ) {
			inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);			
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeByteArray(res, databegin, datalen, options);
		} catch (OutOfMemoryError e) {
			Log.e("bitmap", e.toString());
		}
		if(b == null) b = defautBitmap;
		
		return b;
	}
	
	/**
	 * Sets a fixed decode target of 118 by 85; the view passed in does not affect it.
	 */
	private void calcImageSize(ImageView img){
		imgWith = 118;
		imgHeight = 85;
		Log.d("imageview", "width:"+imgWith+",height:"+imgHeight);
	}
	
	/**
	 * Stops icon callbacks without releasing any bitmaps; recycleBitmaps does both.
	 */
	public void unRegistCallBack(){
		media.setCloudFileIconCallback(null);
	}
   
}
