/*
 * Shows two tabs for one camera, alarm (pre-record) and timed recordings, each a
 * RemoteVideolistFragment given the Intent's cid. onCreate calls customTitleBar first, since that
 * is where opt_linlayout is found. Then initData builds the titles and fragments, initViews finds
 * the pager and tabs, and configViews binds them through VideoTabPagerAdapter. The right title
 * button opens TimeLineRecordActivity with the same cid and camera name.
 */
package com.torralia.viewer.video;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.video.timelinerecord.TimeLineRecordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二版容器
 * 
 *
 */

public class VideoTabActivity extends BaseActivity  implements ViewPager.OnPageChangeListener
{
	private TabLayout mTabLayout;

	private ViewPager mViewPager;

	/**
	 * String resource ids of the tab titles; its length drives the loop in initData and the
	 * pager's offscreen limit.
	 */
	private int mTitles[];

	private List<Fragment> mFragments;

	/**
	 * Set only in customTitleBar, so it stays null until that runs.
	 */
	private LinearLayout opt_linlayout;
	
	VideoTabPagerAdapter mViewPagerAdapter;
	
    private MyViewerHelper mMyViewerHelper;
	
	/**
	 * Read from the Intent and parsed with Long.parseLong in onCreate, so a missing or non-numeric
	 * extra throws there.
	 */
	private String mCid;
	private String cameraName;
	
	//初始化 cid
	@Override
	protected void setCid(String cid) {
		mBaseCid = cid;//获取 cid
    	isShowConnect = false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate and setContentView, since window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//调用自定义标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_tab_layout);
		customTitleBar(R.layout.title_bar_remote_cloud, getString(R.string.sdcard_video), R.string.back_nav_item, R.string.time_line_axis, 0);
		mCid = getIntent().getStringExtra("cid");
		cameraName = getIntent().getStringExtra("camera_name");
		
		mMyViewerHelper = MyViewerHelper.getInstance(getApplicationContext());
		// Overrides the visibility set in customTitleBar: the button is hidden when the reported
		// version is below 170926 or isIsApNow() is true.
		if (mMyViewerHelper.getVersionNumberYGT(Long.parseLong(mCid)) < 170926 || MyViewerHelper.getInstance(this).isIsApNow()) {//非Y核心的时间轴全部隐藏
			opt_linlayout.setVisibility(View.GONE);
		}else {
			opt_linlayout.setVisibility(View.VISIBLE);
		}
		// True when the flavor is a substring of this literal; a match hides the button even if
		// the check above showed it.
		if ("zhongyunaoge".contains(MyViewerHelper.getInstance(this).getAppFlavor())) {
			opt_linlayout.setVisibility(View.GONE);
		}
		
		setCid(mCid);//猜测作用主要为获取 cid
		// initData and initViews must run before configViews, which reads mTitles, mFragments,
		// mViewPager and mTabLayout.
		initData();
		initViews();
		configViews();
	}

	//根据传递过来的参数进行UI更改
	@Override
	public void customTitleBar(int titleLayoutId, String title, int leftBtnId, int rightBtnId, int hideId) {
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutId);
    	TextView titleText = (TextView) findViewById(R.id.title);
    	titleText.setText(title);
    	
    	LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);//返回按钮
    	opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);//右上按钮
    	TextView optBtn = (TextView) findViewById(R.id.opt);//右上按钮内容
    	// A value of 1 hides the back button, 2 hides the right one and 3 hides both; any other
    	// value keeps both and labels the right one from rightBtnId.
    	if (hideId == 1) {
    		back_linlayout.setVisibility(View.GONE);///< 标题栏左侧按钮 （返回按钮）
        	optBtn.setText(rightBtnId);
		} else if(hideId == 2){
			opt_linlayout.setVisibility(View.GONE);///< 标题栏右侧按钮
		}else if(hideId == 3){
			back_linlayout.setVisibility(View.GONE);///< 标题栏左侧按钮 （返回按钮）
			opt_linlayout.setVisibility(View.GONE);///< 标题栏右侧按钮
		}else{
			optBtn.setText(rightBtnId);
		}
    	
    	// Checked after the hideId branches, so when isIsApNow() is true the right button is
    	// hidden whatever hideId was.
    	if (MyViewerHelper.getInstance(this).isIsApNow()) {
    		opt_linlayout.setVisibility(View.GONE);
		}
    	
    	opt_linlayout.setOnClickListener(new View.OnClickListener() {///< 时间轴按钮
			@Override
			public void onClick(View v) {
				Intent videoIntent = new Intent(VideoTabActivity.this, TimeLineRecordActivity.class);
    			videoIntent.putExtra("cid", mCid);
    			videoIntent.putExtra("camera_name", cameraName);
    			startActivity(videoIntent);
			}
		});
    	
    	back_linlayout.setOnClickListener(new View.OnClickListener() {//点击了返回按钮
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
	/**
	 * 初始化所有的Fragment
	 */
	private void initData()
	{
		mTitles = new int[] { R.string.alarm_video_txt, R.string.menu_scheduled_recording_label };///< 标题
		mFragments = new ArrayList<>();
		Bundle mBundle = new Bundle();
		mBundle.putString("cid", mCid);
		
		for (int i = 0; i < mTitles.length; i++)
		{
			// Tab 0 gets alarm pre-record videos and tab 1 gets timed recordings, each a new
			// fragment with cid and video_type arguments.
			if (i == 0) {																///< 存放 报警录像 对象  每一次进入都新建一个 RemoteVideolistFragment 成员变量
				RemoteVideolistFragment remotevideolistfragment = new RemoteVideolistFragment();
				Bundle data = new Bundle();
				data.putString("cid", mCid);
				data.putInt("video_type", RvsRecordType.PRERECORD.intValue());			//报警录像
				remotevideolistfragment.setArguments(data);
				mFragments.add(i, remotevideolistfragment);
			}else if (i == 1) {															///< 存放 定时录像 对象  每一次进入都新建一个 RemoteVideolistFragment 成员变量
				RemoteVideolistFragment remotevideolistfragment = new RemoteVideolistFragment();
				Bundle data = new Bundle();
				data.putString("cid", mCid);
				data.putInt("video_type", RvsRecordType.TIMINGRECORD.intValue());		//定时录像
				remotevideolistfragment.setArguments(data);
				mFragments.add(i, remotevideolistfragment);
			}

		}
	}

	/**
	 * 设置ViewPager和TabLayout的适配器 关联两者
	 */
	private void configViews()
	{
		mViewPagerAdapter = new VideoTabPagerAdapter(this, getFragmentManager(), mTitles, mFragments);
		mViewPager.setAdapter(mViewPagerAdapter);
		// A limit equal to the tab count keeps both fragments loaded rather than rebuilt when
		// swiping.
		mViewPager.setOffscreenPageLimit(mTitles.length); // 设置预加载view的数量
		mViewPager.addOnPageChangeListener(this);

		mTabLayout.setTabMode(TabLayout.MODE_FIXED); // 设置tab模式
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabsFromPagerAdapter(mViewPagerAdapter);

	}

	private void initViews()
	{
		mTabLayout = (TabLayout) findViewById(R.id.id_tablayout);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

}
