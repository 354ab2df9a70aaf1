/*
 * Lets the user choose which of a device's sensors take part in the three scene modes, and whether
 * scene modes are on at all. It loads the mode list and sensor configs from the per-device cache,
 * edits copies of them through two linked list adapters and a master toggle, and writes the copies
 * back to the cache and the Scene only when the finish button is pressed. onCreate must run
 * getConfigInfo, initView, initData and setListener in that order, because each step reads fields
 * the one before it sets. Back leaves without saving, and both buttons end in goToActivity.
 */
package com.torralia.viewer.smart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.ScheduleInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.DeviceInfoCache;
import com.torralia.viewer.smart.adapter.ModeAddAdapter;
import com.torralia.viewer.smart.adapter.ModeUnAddAdapter;
import com.torralia.viewer.smart.constants.SensorInfoBeanAll;
import com.torralia.viewer.smart.constants.SensorInfoBeanNew;
import com.torralia.viewer.smart.constants.SmartUtils;
import com.torralia.viewer.smart.view.ModeListView;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class SmartModeSetActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_no_add_mode;
	private ToggleButton smartToggle;
	private LinearLayout opt_linlayout;
	private LinearLayout back_linlayout;
	private String mCid;
	private Scene mScene;
	private LinearLayout ll_mode_container;
	private ModeListView listview_add;
	private ModeListView Listview_unadd;
	/**
	 * Holds the toggle's state; it starts from the Scene's stored status and is written back only
	 * in setConfig.
	 */
	private boolean modeStatus;
	private DeviceInfoCache deviceInfoCache;
	/**
	 * isInSet, isOutSet and isFromViewPager choose the screen goToActivity opens next; isJoin puts
	 * every sensor in the added list.
	 */
	private boolean isInSet;
	private boolean isOutSet;
	private boolean isJoin;
	private boolean isFromViewPager;
	/**
	 * Cached originals from DeviceInfoCache; on this screen only setConfig writes to them.
	 */
	private List<SceneModeInfo> modeCacheList;
	private List<SensorConfig> sensorConfigCaches;
	/**
	 * Working copies that the adapters show and edit; leaving by back discards them.
	 */
	private List<SceneModeInfo> copyModeCacheList = new ArrayList<SceneModeInfo>();
	private List<SensorConfig> copySensorConfigCaches = new ArrayList<SensorConfig>();
	private MyViewerHelper helper;
	/**
	 * Zero means the enable id has not been set; setConfig then sets it to 1 before saving.
	 */
	private int modeEnableId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before setContentView, so this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//隐藏系统自带标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_mode_set);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.smart_mode_set, R.string.back_nav_item, R.string.smart_finish, 0);
		// cid must be a decimal number string, because getConfigInfo and setConfig pass it to
		// Long.parseLong, which throws on null or non-numeric text.
		mCid = getIntent().getStringExtra("cid");
		isInSet = getIntent().getBooleanExtra("INSET", false);
		isOutSet = getIntent().getBooleanExtra("OUTSET", false);
		isJoin = getIntent().getBooleanExtra("join", false);
		isFromViewPager = getIntent().getBooleanExtra("isFromViewPager", false);
		getConfigInfo();
		initView();
		initData();
		setListener();
	}
	
	@Override
    protected void setCid(String cid) {

    }

	/**
	 * Reads the mode enable id and status for the device from the Scene, looks up its
	 * DeviceInfoCache in the static map, and fills the copy lists with one new SceneModeInfo or
	 * SensorConfig per cached entry, so the screen edits copies rather than the cached objects.
	 */
	private void getConfigInfo() {
		Viewer mViewer = Viewer.getViewer();
		mScene = mViewer.getScene();
		modeEnableId = mScene.getWorkModeEnableId(Long.parseLong(mCid));
		modeStatus = mScene.getWorkModeStatus(Long.parseLong(mCid));
		helper = MyViewerHelper.getInstance(getApplicationContext());
		// Expects a cache entry for this cid to exist already; if there is none, the next line
		// fails.
		deviceInfoCache = MyViewerHelper.deviceCacheMap.get(Long.parseLong(mCid));
		modeCacheList = deviceInfoCache.getModeCacheList();
		sensorConfigCaches = deviceInfoCache.getDeviceConfigCacheList();
		for(int i = 0; i < modeCacheList.size(); i++) {
			SceneModeInfo copyModeInfo = new SceneModeInfo();
			SceneModeInfo sceneModeInfo = modeCacheList.get(i);
			MyViewerHelper.copySceneModeInfoToNew(copyModeInfo, sceneModeInfo);
			copyModeCacheList.add(copyModeInfo);
		}
		for(int i = 0; i < sensorConfigCaches.size(); i++) {
			SensorConfig copyConfig = new SensorConfig();
			copyConfig.setScheduleInfo(new ScheduleInfo());
			SensorConfig config = sensorConfigCaches.get(i);
			MyViewerHelper.copySensorConfig(copyConfig, config);
			copySensorConfigCaches.add(copyConfig);
		}
	}
	/**
	 * Sensors split by initData into those already in the scene modes and those offered for
	 * adding; the adapters hold these same lists and move entries between them.
	 */
	private List<SensorInfoBeanAll> addAll = new ArrayList<>();
	private List<SensorInfoBeanAll> unAddAll = new ArrayList<>();

	/**
	 * Wraps each copied sensor config in a SensorInfoBeanAll, attaches its entries from the three
	 * modes when one matches, and splits the beans between addAll and unAddAll before wiring the
	 * two adapters. With no copied configs nothing is bound, and with an empty mode list no bean
	 * lands in either list.
	 */
	private void initData() {
		if (copySensorConfigCaches != null && copySensorConfigCaches.size() > 0) {
			for (int i = 0; i < copySensorConfigCaches.size(); i++) {
				SensorInfoBeanAll sceneAll = new SensorInfoBeanAll();
				SensorConfig config = copySensorConfigCaches.get(i);
				sceneAll.setSensorConfigCache(config);

				if (copyModeCacheList != null && copyModeCacheList.size() > 0) {
					// Indices 1, 2 and 3 are taken as at home, out of home and night, and index 0
					// is skipped, so a non-empty mode list must hold at least four entries;
					// setConfig sends the same three back.
					SceneModeInfo sceneModeAtHome = copyModeCacheList.get(1);
					SceneModeInfo sceneModeOutHome = copyModeCacheList.get(2);					
					SceneModeInfo sceneModeNight=copyModeCacheList.get(3);
					// The three modes' sensor arrays are read in parallel at the same index j, so
					// the out-of-home and night arrays must be at least as long as the at-home one
					// and hold the same sensor in each slot.
					for (int j = 0; j < sceneModeAtHome.getSensorInfo().length; j++) {
						SensorInfoOfScene sceneAtHome = sceneModeAtHome.getSensorInfo()[j];
						SensorInfoOfScene sceneOutHome = sceneModeOutHome.getSensorInfo()[j];
						SensorInfoOfScene sceneNight = sceneModeNight.getSensorInfo()[j];
						String configId = SmartUtils.getSmartId(config.getId());
						String sceneId = SmartUtils.getSmartId(sceneAtHome.getId());
						// A scene entry belongs to this config when SmartUtils.getSmartId gives
						// equal ids for both and the types match. The first match wins and stops
						// the scan, and a config with no match gets no SensorInfoBeanNew.
						if (configId != null && configId.equals(sceneId)
								&& config.getType() == sceneAtHome.getType()) {
							// 判断设备是否存在于情景模式中
							SensorInfoBeanNew bean = new SensorInfoBeanNew();
							bean.setSensorAtHome(sceneAtHome);
							bean.setSensorOutHome(sceneOutHome);
							bean.setSensorNight(sceneNight);
							sceneAll.setSensorInfoBeanNew(bean);
							break;
						}
					}
					// The join extra puts every sensor in the added list; otherwise each config's
					// own join flag decides.
					if (isJoin) {
						addAll.add(sceneAll);
					} else{
						if (config.isJoin()) {
							addAll.add(sceneAll);
						} else {
							unAddAll.add(sceneAll);
						}
					}
				}
			}
			// The "no added mode" label shows only when some sensor is still unadded.
			if (unAddAll.size() == 0) {
				tv_no_add_mode.setVisibility(View.GONE);
			} else {
				tv_no_add_mode.setVisibility(View.VISIBLE);
			}
			ModeAddAdapter addAdapter = new ModeAddAdapter(this, mCid, mScene, getWindowManager(), addAll);
			listview_add.setAdapter(addAdapter);// 添加到情景模式的适配器
			ModeUnAddAdapter unAddAdapter = new ModeUnAddAdapter(this, mCid, mScene, getWindowManager(), unAddAll);
			Listview_unadd.setAdapter(unAddAdapter);// 未添加的adapter
			// Each adapter gets the other adapter, that adapter's list and the label, so moving a
			// row can move the bean across and refresh both lists; this must happen before the
			// user can tap a row.
			addAdapter.upDate(unAddAdapter, unAddAll, tv_no_add_mode);
			unAddAdapter.upDate(addAdapter, addAll, tv_no_add_mode);
		}
	}

	private void initView() {
		opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		smartToggle = (ToggleButton) findViewById(R.id.smartToggle);//总开关
		ll_mode_container = (LinearLayout) findViewById(R.id.ll_mode_container);
		tv_no_add_mode = (TextView) findViewById(R.id.tv_no_add_mode);
		listview_add = (ModeListView) findViewById(R.id.listview_add);
		Listview_unadd = (ModeListView) findViewById(R.id.Listview_unadd);
		// Mode rows are shown only while scene modes are on.
		if (modeStatus) {
			smartToggle.setToggleOn();
			ll_mode_container.setVisibility(View.VISIBLE);
		} else {
			smartToggle.setToggleOff();
			ll_mode_container.setVisibility(View.GONE);
		}
		
	}

	private void setListener() {
		back_linlayout.setOnClickListener(this);
		opt_linlayout.setOnClickListener(this);
		smartToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Toggling changes only modeStatus and the container's visibility; nothing reaches
				// the Scene until setConfig runs.
				if (on) {
					modeStatus = true;
					ll_mode_container.setVisibility(View.VISIBLE);
				} else {
					modeStatus = false;
					ll_mode_container.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finish saves the edits first and then leaves; back leaves without saving, dropping the
		// copies.
		case R.id.opt_linlayout:
			setConfig();
			goToActivity();
			break;
		case R.id.back_linlayout:
			goToActivity();
			break;
		default:
			break;
		}
	}
	/**
	 * The target is chosen by INSET first, then OUTSET, then the control center unless the screen
	 * came from the view pager, in which case no activity is started. In every case this activity
	 * finishes.
	 */
	public void goToActivity() {
		if (isInSet) {
			Intent intent = new Intent(this, SmartDeviceInActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
		} else if (isOutSet){
			Intent intent = new Intent(this, SmartDeviceSetActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
		}else if(!isFromViewPager){
			Intent intent = new Intent(this, SmartControlCenterActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
		}
		finish();
	}
	/**
	 * Commits the screen. It marks scene modes as set up and stores the on/off status. It copies
	 * each edited mode back onto the cached mode with the same work mode id, sends modes 1 to 3 to
	 * the Scene, then copies each edited sensor config back onto the cached one with the same type
	 * and id and sends it too. Copies with no cached counterpart are skipped.
	 */
	private void setConfig() {
		if (modeEnableId == 0) {
			mScene.setWorkModeEnableId(Long.parseLong(mCid), 1);
		}
		mScene.setWorkModeStatus(Long.parseLong(mCid), modeStatus);// 设置情景模式是否启用
		for (int i = 0; i < copyModeCacheList.size(); i++) {
			SceneModeInfo copyModeInfo = copyModeCacheList.get(i);
			SceneModeInfo modeInfo = MyViewerHelper.getSceneModeInfo(modeCacheList, copyModeInfo.getWorkModeId());
			if (modeInfo != null) {
				MyViewerHelper.copySceneModeInfo(modeInfo, copyModeInfo);
			}
		}
		// Only the three modes after index 0 are sent: with cached modes [m0, m1, m2, m3] the
		// array becomes [m1, m2, m3], each rebuilt from its id, name and sensor array.
		SceneModeInfo[] newModeInfo = new SceneModeInfo[3];
		for(int i = 0; i < newModeInfo.length; i++) {
			// Reads modeCacheList, which the loop above has just updated from the copies, so the
			// edits are what gets sent.
			SceneModeInfo sceneModeInfoCache = modeCacheList.get(i + 1);
			int workModeId = sceneModeInfoCache.getWorkModeId();
			String workModeName = sceneModeInfoCache.getWorkModeName();
			SensorInfoOfScene[] sensorInfo = sceneModeInfoCache.getSensorInfo();
			SceneModeInfo sceneModeInfo=new SceneModeInfo();
			sceneModeInfo.setWorkModeId(workModeId);
			sceneModeInfo.setWorkModeName(workModeName);
			sceneModeInfo.setSensorInfo(sensorInfo);
			newModeInfo[i]=sceneModeInfo;
		}
		mScene.setSceneModeInfo(Long.parseLong(mCid), newModeInfo);
		for (int i = 0; i < copySensorConfigCaches.size(); i++) {
			SensorConfig copyConfig = copySensorConfigCaches.get(i);
			SensorConfig config = MyViewerHelper.getSensorConfig(sensorConfigCaches, copyConfig.getType(), copyConfig.getId());
			if (config != null) {
				MyViewerHelper.copySensorConfig(config, copyConfig);
				mScene.setSensorConfig(Long.parseLong(mCid), config.getType(), config.getId(), config);//设置设备的配置信息
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
