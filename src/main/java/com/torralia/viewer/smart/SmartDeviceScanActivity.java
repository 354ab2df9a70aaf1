/*
 * Adds a scanned smart device to a camera and lets the user name it and set its alarm options
 * before it is placed in a scene. onCreate reads the camera cid, the device id as a hex string and
 * the numeric type, and getConfig then sends the add request and starts a clock. A successful add
 * reply starts GETCONFIG polling on the handler, which re-reads the device cache every 2 s until
 * this device's config and scene entry both appear; setData then fills the form. Polling past 30 s
 * requests removal instead. The finish button writes the form to the scene and opens a confirm
 * dialog leading to the control center or the mode settings.
 */
package com.torralia.viewer.smart;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.ScheduleInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;
import com.taltavik.rvs.viewer.callback.SmtDeviceListener;
import com.taltavik.rvs.viewer.constant.AddSmtDeviceType;
import com.taltavik.rvs.viewer.constant.SceneType;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.DeviceInfoCache;
import com.torralia.viewer.smart.constants.SmartUtils;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

import java.util.List;

public class SmartDeviceScanActivity extends BaseActivity implements
		View.OnClickListener, SmtDeviceListener {

	/** 标题栏 */
	private TextView title;

	private String deviceName;
	private String type;
	private String idStr;
	private String tipContent;
	private String mCid;


	/** 标题栏容器 */
	private RelativeLayout rl_title_container;

	/** 智能设备类型图标 */
	private ImageView iv_type;
	/** 返回 */
	private LinearLayout back_linlayout;
	/** 完成跳转 */
	private LinearLayout opt_linlayout;
	private TextView opt;

	/** 获取设备配置，进度条布局 */
	private ProgressBar loading;
	/** 主体容器 */
	private LinearLayout ll_container;
	/** 设备名称 */
	private TextView tv_device_name;
	/** 设备类型名称 */
	private TextView tv_type_name;
	/** 智能设备防区模式开关 */
	private ToggleButton smartToggle;
	/**设置设备名称布局*/
	private RelativeLayout rl_set_name;
	private TextView tv_set_name_tip;

	private RelativeLayout rl_alarm_detect;
	/** 邮箱 */
	private RelativeLayout rl_email;
	/** 推送 */
	private RelativeLayout rl_push;
	/**
	 * 蜂鸣器布局
	 */
	private RelativeLayout rl_bee;

	private ToggleButton smart_email_Toggle;
	/** 推送开关 */
	private ToggleButton smart_push_Toggle;
	private ToggleButton smart_buzzer_toggle;

	private MyViewerHelper helper;
	private Viewer mViewer;
	private Scene mScene;
	private SensorConfig config;
	/**
	 * 智能设备id
	 */
	private byte[] smtID;
	/**
	 * 智能设备类型
	 */
	private int smtType;
	private SensorInfoOfScene infoOfScene;
	private DeviceInfoCache deviceInfoCache;
	/**
	 * Blank objects made in getConfig and filled from the form in setConfig. If getConfig did
	 * nothing they stay null, and setConfig returns early.
	 */
	private SensorConfig copySensorConfig;
	private SensorInfoOfScene copySceneInfo;
	/**
	 * Request id returned by addSmtDevice. onAddResponses compares against it to ignore replies to
	 * other requests.
	 */
	private long addReqID;
	/**
	 * startMillion is set once, when the add is requested. The add-reply check and every GETCONFIG
	 * poll measure their 30 s limit from it, so time spent polling uses up the same budget.
	 */
	private long startMillion,endMillion;
	/**
	 * 删除智能设备
	 */
	private long removeSmtDeviceReq;
	private AlertDialog dialog;
	/** 删除 */
	private Button btn_delete;
	private EditText et_smart_name;
	private View view_line;
	private View view_line_bee;
	/**
	 * Message code for one poll of the device cache.
	 */
	private static final int GETCONFIG = 0x1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GETCONFIG:
				long getConfigMillion=System.currentTimeMillis();
				// Example: the add is sent at t=0 and answered at t=3 s. Polls then run at about
				// 3, 5, 7 s and so on, and the first poll after t=30 s gives up and requests
				// removal; onRemoveResponses handles that reply.
				if((getConfigMillion-startMillion)>30*1000){
					Toast.makeText(SmartDeviceScanActivity.this, getResources().getString(R.string.get_config_fail), Toast.LENGTH_SHORT).show();
					removeSmtDeviceReq=mViewer.removeSmtDevice(Long.parseLong(mCid), smtType, smtID);
				}else{
				// Each poll first asks the helper to update the smart cache for this cid from
				// mScene, then reads the entry back from the shared static map.
				helper.updateSmartCache(Long.parseLong(mCid), mScene);
				deviceInfoCache = MyViewerHelper.deviceCacheMap.get(Long
						.parseLong(mCid));
				if (deviceInfoCache == null) {
					// No cache entry for this camera yet, so try again in 2 s.
					handler.sendEmptyMessageDelayed(GETCONFIG, 2000);
				} else {
					List<SensorConfig> deviceConfigCacheList = deviceInfoCache
							.getDeviceConfigCacheList();
					List<SceneModeInfo> modeCacheList = deviceInfoCache
							.getModeCacheList();
					infoOfScene = helper.getSensorInfoOfScene(modeCacheList,
							smtType, smtID);
					// When the list is empty, config keeps its value from an earlier poll. It
					// starts null, so the first polls keep waiting.
					if (deviceConfigCacheList.size() > 0) {
						config = MyViewerHelper.getSensorConfig(
								deviceConfigCacheList, smtType, smtID);
					}
					// The form needs both the sensor config and its scene entry. If either is
					// missing, another poll is scheduled.
					if (config == null || infoOfScene == null) {
						handler.sendEmptyMessageDelayed(GETCONFIG, 2000);
					} else {
						Toast.makeText(SmartDeviceScanActivity.this, R.string.smart_add_sucess, Toast.LENGTH_SHORT).show();
						setData();
					}
				}
				}
				break;

			default:
				break;

			}

		}
	};

	@Override
	protected void setCid(String mCid) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_device_out);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.smart_body_alarm, R.string.back_nav_item,
				R.string.smart_finish, -1);
		mCid = getIntent().getStringExtra("cid");
		idStr = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		initView();
		getConfig();
		// Must come after getConfig, which sets smtType. Called earlier, it would test the default
		// value 0.
		setViewState();
		setListener();
	}

	private void setListener() {
		back_linlayout.setOnClickListener(this);
		opt_linlayout.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	/**
	 * 设置布局，推送，邮件，蜂鸣器开关显示
	 */
	private void setViewState() {
		// Push is hidden for types 15, 16 and 21 and shown for all others. Email is hidden in both
		// branches.
		if (smtType == 15 || smtType == 16 || smtType == 21) {
			rl_email.setVisibility(View.GONE);
			rl_push.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		} else {
			rl_email.setVisibility(View.GONE);
			rl_push.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		}
		// The buzzer row shows only for types in the set returned by SmartUtils.setBeeData.
		if(SmartUtils.setBeeData().contains(smtType)){
			rl_bee.setVisibility(View.VISIBLE);
			view_line_bee.setVisibility(View.VISIBLE);
		}else{
			rl_bee.setVisibility(View.GONE);
			view_line_bee.setVisibility(View.GONE);
		}
		// Delete and back are hidden here, and onKeyDown also swallows the back key. The screen is
		// left only through the dialog, a duplicate, an add failure, or a timeout.
		btn_delete.setVisibility(View.GONE);
		back_linlayout.setVisibility(View.GONE);
	}

	/**
	 * 获取设备防区配置，添加智能设备
	 */
	private void getConfig() {
		// Without both the id and type extras nothing is requested, no callback is registered, and
		// the copy objects stay null.
		if (idStr != null && type != null) {
			helper = MyViewerHelper.getInstance(getApplicationContext());
			mViewer = Viewer.getViewer();
			mViewer.setSmtDeviceCallback(this);
			mScene = mViewer.getScene();
			smtType = Integer.parseInt(type);
			// The hex id string becomes the raw byte id used in every Viewer and Scene call for
			// this device.
			smtID = SmartUtils.hexStringToBytes(idStr);
			loading.setVisibility(View.VISIBLE);
			ll_container.setVisibility(View.GONE);
			// The clock starts just before the add request, so the 30 s limits cover the whole
			// wait.
			startMillion=System.currentTimeMillis();
			addReqID = mViewer.addSmtDevice(Long.parseLong(mCid), smtType,
					smtID);

			copySceneInfo = new SensorInfoOfScene();
			copySensorConfig = new SensorConfig();
			copySensorConfig.setScheduleInfo(new ScheduleInfo());

		}

	}

	private void initView() {
		rl_title_container = (RelativeLayout) findViewById(R.id.rl_title_container);
		rl_title_container.setVisibility(View.GONE);
		opt = (TextView) findViewById(R.id.opt);
		back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		opt.setTextColor(getResources().getColor(R.color.color_main_title_text));
		title = (TextView) findViewById(R.id.title);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		tv_type_name = (TextView) findViewById(R.id.tv_type_name);
		smartToggle = (ToggleButton) findViewById(R.id.smartToggle);
		rl_alarm_detect = (RelativeLayout) findViewById(R.id.rl_alarm_detect);
		et_smart_name = (EditText) findViewById(R.id.et_smart_name);
		rl_set_name = (RelativeLayout) findViewById(R.id.rl_set_name);
		tv_set_name_tip = (TextView) findViewById(R.id.tv_set_name_tip);
		smart_email_Toggle = (ToggleButton) findViewById(R.id.smart_email_Toggle);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		smart_push_Toggle = (ToggleButton) findViewById(R.id.smart_push_Toggle);
		rl_push = (RelativeLayout) findViewById(R.id.rl_push);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		loading = (ProgressBar) findViewById(R.id.loading);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		view_line = findViewById(R.id.view_line);
		rl_bee = (RelativeLayout) findViewById(R.id.rl_bee);
		view_line_bee = findViewById(R.id.view_line_bee);
		smart_buzzer_toggle = (ToggleButton) findViewById(R.id.smart_buzzer_Toggle);
	}

	@Override
	public void onSmtDeviceList(long resuestID, boolean isSuccess,
			SmtDeviceInfo[] smtDeviceList, int state) {

	}

	@Override
	public void onCtrlResponses(long requestID, boolean isSuccess) {

	}

	@Override
	public void onAddResponses(long addSmtDeviceReqID,
			AddSmtDeviceType resultCode) {
		// Only the reply to this activity's own add request counts.
		if(addReqID==addSmtDeviceReqID){
			endMillion=System.currentTimeMillis();
			// A reply that arrives after 30 s is treated as a failure, whatever its result code.
			if((endMillion-startMillion)>30*1000){
				Toast.makeText(this, getResources().getString(R.string.smart_add_failed), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				if(resultCode==AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_OK){
					// Success only starts polling. The form appears once the config shows up in
					// the cache.
					handler.sendEmptyMessage(GETCONFIG);
				}else if(resultCode==AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_DEVEXIST){
					Toast.makeText(this, getResources().getString(R.string.repeat_add), Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(this,SmartControlCenterActivity.class);
					intent.putExtra("cid", mCid);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(this, R.string.smart_add_failed, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	@Override
	public void onRemoveResponses(long removeSmtDeviceReq, boolean isSuccess) {

		// Both outcomes close the screen. A successful removal also shows the add-failed text.
		if(this.removeSmtDeviceReq==removeSmtDeviceReq){
			if(isSuccess==true){
				Toast.makeText(this,getResources().getString(R.string.smart_add_failed), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				finish();
			}
		}


	}

	@Override
	public void onSmtHomeStatus(long reqID, boolean isSuccess) {

	}

	/**
	 * 设置控件显示
	 */
	private void setData() {

		// Swaps the progress bar for the form and reveals the title bar that initView hid.
		loading.setVisibility(View.GONE);
		ll_container.setVisibility(View.VISIBLE);
		// 设置智能设备名称，和图标
		SmartUtils.setSmartName(tv_type_name, iv_type, smtType, false);
		SmartUtils.setSmartName(title, null, smtType, false);
		rl_title_container.setVisibility(View.VISIBLE);
		if (infoOfScene != null) {
			if (infoOfScene.isOpen()) {
				smartToggle.setToggleOn();
			} else {
				smartToggle.setToggleOff();
			}

		}
		if (config != null) {
			tv_device_name.setText(config.getName());
			// When the config has isJoin set, the toggle is disabled, so its on/off state cannot
			// be changed here.
			if (config.isJoin()) {
				smartToggle.setEnabled(false);
			} else {
				smartToggle.setEnabled(true);
			}
			if (config.isEnableEmail()) {
				smart_email_Toggle.setToggleOn();
			} else {
				smart_email_Toggle.setToggleOff();
			}
			if (config.isEnablePush()) {
				smart_push_Toggle.setToggleOn();
			} else {
				smart_push_Toggle.setToggleOff();
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.opt_linlayout:// 完成
			// The trimmed text, possibly empty, becomes the name that setConfig writes to the
			// config and the name label.
			deviceName = et_smart_name.getText().toString().trim();
			setConfig();
			// Devices whose SmartUtils type is "out" get the set-mode prompt and all others the
			// add-to-mode prompt. Both use the same dialog.
			if ("out".equals(SmartUtils.getSmartType(smtType))) {
				tipContent = getResources().getString(R.string.set_mode);
			} else {
				tipContent = getResources().getString(R.string.add_mode_ornot);
			}
			showTipDialog(tipContent);
			break;
		case R.id.back_linlayout:
			Intent intent = new Intent(SmartDeviceScanActivity.this,
					SmartControlCenterActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * 设置确定添加的设备的配置
	 */
	private void setConfig() {

		boolean isOpen = smartToggle.isChecked();
		boolean emailChecked = smart_email_Toggle.isChecked();
		boolean pushChecked = smart_push_Toggle.isChecked();
		boolean buzzChecked = smart_buzzer_toggle.isChecked();
		if (copySceneInfo == null || copySensorConfig == null) {
			return;
		}
		copySceneInfo.setOpen(isOpen);
		copySceneInfo.setType(smtType);
		copySceneInfo.setId(smtID);
		copySensorConfig.setEnableEmail(emailChecked);
		copySensorConfig.setEnablePush(pushChecked);
		copySensorConfig.setEnableHummer(buzzChecked);
		tv_device_name.setText(deviceName);
		copySensorConfig.setName(deviceName);
		copySensorConfig.setType(smtType);
		copySensorConfig.setId(smtID);
		// deviceInfoCache comes from the last successful GETCONFIG poll. The lookup below also
		// needs the mode list to hold a default-mode entry.
		List<SceneModeInfo> mSceneModeInfoList = deviceInfoCache
				.getModeCacheList();
		SceneModeInfo tmpSceneModeInfo = MyViewerHelper.getSceneModeInfo(
				mSceneModeInfoList, SceneType.DEFAULT_MODE.intValue());
		List<SensorConfig> mSensorConfigList = deviceInfoCache
				.getDeviceConfigCacheList();
		SensorInfoOfScene[] sensorInfo = tmpSceneModeInfo.getSensorInfo();
		// Ids are compared as SmartUtils.getSmartId strings because Java byte arrays have no value
		// equality. The matching cached entry in the default mode, with the same type, gets the
		// new open state.
		for (SensorInfoOfScene bean : sensorInfo) {
			String dstId = SmartUtils.getSmartId(bean.getId());
			String resId = SmartUtils.getSmartId(smtID);
			if (dstId != null && dstId.equals(resId)
					&& smtType == bean.getType()) {
				bean.setOpen(copySceneInfo.isOpen());
			}
		}
		// The helper copies between the cached config for this device and copySensorConfig before
		// the latter is sent to the camera.
		MyViewerHelper.copySensorConfig(MyViewerHelper.getSensorConfig(
				mSensorConfigList, smtType, smtID), copySensorConfig);
		// Two separate Scene calls send this device's config and its on/off state to the camera.
		mScene.setSensorConfig(Long.parseLong(mCid), smtType, smtID,
				copySensorConfig);
		mScene.setSensorInfoOfScene(Long.parseLong(mCid),
				0, smtType, smtID, isOpen);

	}

	protected void showTipDialog(String tipContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.SmartDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.smart_body_alarm_dialog, null);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView tv_dialog_msg = (TextView) view
				.findViewById(R.id.tv_dialog_msg);
		tv_dialog_msg.setText(tipContent);
		builder.setView(view);
		// Kept in a field so onKeyDown can check whether it is showing.
		dialog = builder.create();
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// The width is 80% of the screen width, e.g. 864 px on a 1080 px screen, and the height
		// wraps the content.
		dialog.getWindow().setLayout((int) (d.getWidth() * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel keeps the settings setConfig already sent and returns to the control
				// center.
				dialog.dismiss();
				Intent intent = new Intent(SmartDeviceScanActivity.this,
						SmartControlCenterActivity.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
				finish();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Confirm adds the sensor to the scene, then opens the mode settings with join set
				// to true.
				mScene.addSenorToScene(Long.parseLong(mCid), smtType, smtID);
				dialog.dismiss();
				Intent intent = new Intent(SmartDeviceScanActivity.this,
						SmartModeSetActivity.class);
				intent.putExtra("cid", mCid);
				intent.putExtra("join", true);
				startActivity(intent);
				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending polls are dropped so the handler does not run against views or the Viewer after
		// destruction.
		handler.removeMessages(GETCONFIG);
		mViewer.removeSmtDeviceCallback(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				// Returning true consumes the key. While the dialog is showing, false is returned
				// and the key is handled normally.
				return !dialog.isShowing();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
