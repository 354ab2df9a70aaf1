/*
 * Edits one smart sensor attached to a camera: its name, push, email and buzzer flags, its link
 * state in the camera's scene modes, and its removal. onCreate reads the camera id, hex sensor id
 * and numeric type from the intent. getConfig then builds working copies (copySensorConfig,
 * copySceneInfo) from the per-camera DeviceInfoCache, setViewState loads them into the widgets,
 * and setListener wires the clicks, in that order. Edits stay in the copies until the finish
 * button, where setConfig writes them into the cache and sends them through Scene; the back button
 * instead re-sends the link state recorded on first entry. Deletion is asynchronous:
 * removeSmtDevice returns a request id that onRemoveResponses, called through the
 * SmtDeviceListener registered on the shared Viewer, matches before pruning the cache.
 */
package com.torralia.viewer.smart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the Viewer's smart-device callback in onCreate; of its callbacks, only
 * onRemoveResponses has a body.
 */
public class SmartDeviceSetActivity extends BaseActivity implements OnClickListener,SmtDeviceListener {

	private TextView opt;
	private LinearLayout back_linlayout, opt_linlayout;
	private TextView title;
	private ImageView iv_type;
	private TextView tv_device_name;
	private TextView tv_type_name;
    private ToggleButton smartToggle;
	private RelativeLayout rl_alarm_detect, rl_set_name, rl_email, rl_push,rl_bee;
	private EditText et_smart_name;
	private TextView tv_set_name_tip;
	private ToggleButton smart_email_Toggle, smart_push_Toggle,smart_buzzer_toggle;
	
	private LinearLayout ll_container;
	private ProgressBar loading;
	private Button btn_delete;
	/**
	 * Camera id as decimal text from the "cid" extra; it is parsed with Long.parseLong at each
	 * use, so a non-numeric value throws there.
	 */
	private String mCid;
	/**
	 * Sensor id as hex text; matching against cached entries compares SmartUtils.getSmartId
	 * strings together with the type, never the raw byte arrays.
	 */
	private String idStr;
	private String type;
	private View view_line,view_line_bee;
    /**
     * True until onNewIntent runs; only while it is true does setViewState overwrite
     * resetAlaramDetect, so back always restores the state seen when the screen was first built.
     */
    private boolean isFirstEnter=true;
	private int smtType;
	private byte[] smtID;
	/**
	 * Request id returned by removeSmtDevice; onRemoveResponses acts only on a callback carrying
	 * the same id.
	 */
	private long deleteResponse;
	private ProgressDialog deleteDialog;
	/**
	 * Id of the camera's enabled scene mode; copySceneInfo is read from that mode and resetStatus
	 * writes back into it.
	 */
	private int modeEnableId;
	/**
	 * With the join flag, decides in setListener whether the link toggle gets a click listener.
	 */
	private boolean modeStatus;
	private MyViewerHelper helper;
	private Viewer mViewer;
	private List<SceneModeInfo> mSceneModeInfoList;
	private List<SensorConfig> mSensorConfigList;
	DeviceInfoCache deviceInfoCache;
	/**
	 * Working copies filled by getConfig; widgets and dialogs change these, and only setConfig
	 * pushes them to the cache and the camera.
	 */
	private SensorConfig copySensorConfig;
	private SensorInfoOfScene copySceneInfo;
	private boolean isOpen;
	private String deviceName;
    /**
     * Link state captured on first entry, re-sent by resetStatus when the user leaves with back.
     */
    private boolean resetAlaramDetect;
    private Scene mScene;
	/**
	 * Left empty: the camera id comes from the "cid" extra in onCreate.
	 */
	@Override
	protected void setCid(String cid) { }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_device_out);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.smart_body_alarm, R.string.back_nav_item, R.string.smart_finish, -1);
		mCid = getIntent().getStringExtra("cid");
		idStr = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		isOpen = getIntent().getBooleanExtra("open", false);
		// A missing or non-numeric "type" extra throws NumberFormatException here.
		smtType=Integer.parseInt(type);
		smtID=SmartUtils.hexStringToBytes(idStr);
		deleteDialog = new ProgressDialog(this);
		deleteDialog.setMessage(getResources().getString(R.string.loading_label));
		helper=MyViewerHelper.getInstance(getApplicationContext());
		 mViewer= Viewer.getViewer();
		// Makes this activity receive the Viewer's smart-device callbacks, including the delete
		// result.
		mViewer.setSmtDeviceCallback(this);
		mScene=mViewer.getScene();
		// Order matters: setViewState needs both the views and the copies, and setListener reads
		// modeStatus and the join flag set by getConfig.
		initView();
		getConfig();
		setViewState();
		setListener();
	}
	private void setListener() {
		back_linlayout.setOnClickListener(this);
		opt_linlayout.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
    	// Without this listener, taps on the link toggle never reach onClick.
    	if (modeStatus&&copySensorConfig!=null&&copySensorConfig.isJoin()) {
    		smartToggle.setOnClickListener(this);
		}
	}
	private void setViewState() {
		// 设置蜂鸣器的显示
		if (SmartUtils.setBeeData().contains(smtType)) {
			rl_bee.setVisibility(View.VISIBLE);
			view_line_bee.setVisibility(View.VISIBLE);
		}else{
			rl_bee.setVisibility(View.GONE);
			view_line_bee.setVisibility(View.GONE);
		}
		// 设置其他不支持邮件和只支持邮件推送的显示
		if (smtType!=15&&smtType!=16
				&&smtType!=21) {
			// Reached for every type except 15, 16 and 21, which take the else branch and hide
			// push as well; email is hidden in both branches.
			rl_email.setVisibility(View.GONE);
			rl_push.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.GONE);
		}else{
			rl_email.setVisibility(View.GONE);
			rl_push.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}
		// 设置预置的各种服务
		if (copySensorConfig!=null) {
				setToggleStatus(copySensorConfig.isEnableEmail(),smart_email_Toggle);
				setToggleStatus(copySensorConfig.isEnablePush(), smart_push_Toggle);
				setToggleStatus(copySensorConfig.isEnableHummer(), smart_buzzer_toggle);
				et_smart_name.setText(copySensorConfig.getName());
				tv_device_name.setText(copySensorConfig.getName());
		}
		if (copySceneInfo!=null) {
			setToggleStatus(copySceneInfo.isOpen(), smartToggle);
			
			Log.i("DJC", "isFirstEnter=="+isFirstEnter);
			if (isFirstEnter) {
				resetAlaramDetect=copySceneInfo.isOpen();
				Log.i("DJC", "resetAlaramDetect=="+resetAlaramDetect);
			}
		}
		// The first call fills the type label and icon from smtType; the second sets only the
		// title text, passing no image view.
		SmartUtils.setSmartName(tv_type_name, iv_type, smtType, false);
		SmartUtils.setSmartName(title, null, smtType, false);
		back_linlayout.setVisibility(View.VISIBLE);
	}
	private  void setToggleStatus(boolean isOpen,ToggleButton smart_toggle){
		if (isOpen) {
			smart_toggle.setToggleOn();
		}else{
			smart_toggle.setToggleOff();
		}
	}
	private void getConfig() {
		// Fetched before the null check so resetStatus has a mode id even when the extras were
		// missing.
		modeEnableId = mScene.getWorkModeEnableId(Long.parseLong(mCid));
		if (idStr!=null&&type!=null) {
			// 获取默认模式状态
			modeStatus = mScene.getWorkModeStatus(Long.parseLong(mCid));
			helper.updateSmartCache(Long.parseLong(mCid),mScene);
			   // The entry for this camera is read from the static deviceCacheMap right after the
			   // update call and used without a null check.
			   deviceInfoCache = MyViewerHelper.deviceCacheMap.get(Long.parseLong(mCid));// 从缓存中获取该摄像头的对象信息
			mSceneModeInfoList = deviceInfoCache.getModeCacheList();
			mSensorConfigList = deviceInfoCache.getDeviceConfigCacheList();

			// Picks the mode whose id is modeEnableId; its sensor array is iterated below without
			// a null check.
			SceneModeInfo tmpSceneModeInfo = MyViewerHelper.getSceneModeInfo(mSceneModeInfoList, modeEnableId);//单个场景对象
		// 预设当前默认的探头的关联状态
			
		
		copySceneInfo=new SensorInfoOfScene();
		// A match needs both the normalised id string and the type; with no match copySceneInfo
		// stays a blank object, and with several the last one wins.
		for (SensorInfoOfScene Bean : tmpSceneModeInfo.getSensorInfo()) {
				String dstId=SmartUtils.getSmartId(Bean.getId());
				String resId=SmartUtils.getSmartId(smtID);
				if (dstId!=null&&dstId.equals(resId)&&smtType==Bean.getType()) {
					copySceneInfo.setId(Bean.getId());
					copySceneInfo.setType(Bean.getType());
					copySceneInfo.setOpen(Bean.isOpen());
				}
			}
			// A fresh config with its own ScheduleInfo receives the cached values;
			// MyViewerHelper.copySensorConfig takes the target first, as in setConfig where the
			// roles reverse.
			copySensorConfig=new SensorConfig();
			copySensorConfig.setScheduleInfo(new ScheduleInfo());
			MyViewerHelper.copySensorConfig(copySensorConfig, MyViewerHelper.getSensorConfig(mSensorConfigList, smtType, smtID));
		}
	}
	private void initView() {
		opt = (TextView) findViewById(R.id.opt);// 确定
		back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		opt.setTextColor(getResources().getColor(R.color.color_main_title_text));
		title = (TextView) findViewById(R.id.title);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		tv_device_name= (TextView) findViewById(R.id.tv_device_name);
		tv_type_name = (TextView) findViewById(R.id.tv_type_name);
		smartToggle = (ToggleButton) findViewById(R.id.smartToggle);
		rl_alarm_detect=(RelativeLayout) findViewById(R.id.rl_alarm_detect);
		et_smart_name = (EditText) findViewById(R.id.et_smart_name);
		rl_set_name = (RelativeLayout) findViewById(R.id.rl_set_name);
		tv_set_name_tip = (TextView) findViewById(R.id.tv_set_name_tip);
		smart_email_Toggle = (ToggleButton) findViewById(R.id.smart_email_Toggle);
		rl_email= (RelativeLayout) findViewById(R.id.rl_email);
		smart_push_Toggle = (ToggleButton) findViewById(R.id.smart_push_Toggle);
		rl_push= (RelativeLayout) findViewById(R.id.rl_push);
		ll_container= (LinearLayout) findViewById(R.id.ll_container);
		loading= (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		btn_delete= (Button) findViewById(R.id.btn_delete);
		view_line=findViewById(R.id.view_line);
		view_line_bee=findViewById(R.id.view_line_bee);
		rl_bee=(RelativeLayout) findViewById(R.id.rl_bee);
		smart_buzzer_toggle=(ToggleButton) findViewById(R.id.smart_buzzer_Toggle);
	
	}
	
	/**
	 * Required by SmtDeviceListener; this screen takes no action on device-list results.
	 */
	@Override
	public void onSmtDeviceList(long cameraID, boolean result,
			SmtDeviceInfo[] smartInfo, int half_num) {
	
	}

	@Override
	public void onCtrlResponses(long ctrlid, boolean result) {
	
	}


	@Override
	public void onAddResponses(long factID, AddSmtDeviceType addSmartID) {
	


	}

	@Override
	public void onRemoveResponses(long cameraID, boolean result) {
		// Dismissed before the id check, so any removal callback closes the progress dialog.
		deleteDialog.dismiss();
		// Only the callback for this screen's own delete request goes further.
		if (deleteResponse==cameraID) {
			if (result) {
			// Prunes the cached config list and the mode sensor arrays before returning to
			// SmartDeviceListActivity with the same cid.
			removeDeviceFromCache();
				Toast.makeText(SmartDeviceSetActivity.this, getResources().getString(R.string.warnning_delete_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, SmartDeviceListActivity.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
				finish();
				
			}else {
				Toast.makeText(SmartDeviceSetActivity.this, getResources().getString(R.string.warnning_delete_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * A config is dropped when both its type and its getSmartId string equal this sensor's; mode
	 * indices 0 to 3 are then rebuilt, so mSceneModeInfoList must hold at least four entries.
	 */
	private void removeDeviceFromCache() {

		// 默认模式设备
		for (int i = 0; i < mSensorConfigList.size(); i++) {
			SensorConfig deletconfig = mSensorConfigList.get(i); 
			int deletType = deletconfig.getType();
			String deletSmartIdStr = SmartUtils.getSmartId(deletconfig.getId());
			String deletIdStr = SmartUtils.getSmartId(smtID);
			if (deletType==smtType&&deletIdStr.equals(deletSmartIdStr)) {
				mSensorConfigList.remove(i);
			}
		}
		// 除去四个场景模式下的设备
		for (int i = 0; i < 4; i++) {
			removeEveryModeDevice(i);
		}
		}
	
	/**
	 * The sensor array is copied into a list, matches removed, and a new array of fresh
	 * SensorInfoOfScene objects (open, id and type copied) replaces the old one. Example: a mode
	 * with three sensors, one matching, ends with a two-element array.
	 */
	public void removeEveryModeDevice(int modeID) {
		SensorInfoOfScene[] deletSensorInfo= mSceneModeInfoList.get(modeID).getSensorInfo();
		List<SensorInfoOfScene> deletInfoSceneList=new ArrayList<SensorInfoOfScene>();
		for (int j = 0; j < deletSensorInfo.length; j++) {
			deletInfoSceneList.add(deletSensorInfo[j]);
		}
		for (int i = 0; i < deletInfoSceneList.size(); i++) {
			SensorInfoOfScene deletScene = deletInfoSceneList.get(i); 
			int deletType = deletScene.getType();
			String deletSmartIdStr = SmartUtils.getSmartId(deletScene.getId());
			String deletIdStr = SmartUtils.getSmartId(smtID);
			if (deletType==smtType&&deletSmartIdStr.equals(deletIdStr)) {
				deletInfoSceneList.remove(i);
			}
		}
		SensorInfoOfScene[] newSensorInfo = new SensorInfoOfScene[deletInfoSceneList.size()];
		for (int j = 0; j < newSensorInfo.length; j++) {
			SensorInfoOfScene scene = new SensorInfoOfScene();
			scene.setOpen(deletInfoSceneList.get(j).isOpen());
			scene.setId(deletInfoSceneList.get(j).getId());
			scene.setType(deletInfoSceneList.get(j).getType());
			newSensorInfo[j]=scene;
		}
		mSceneModeInfoList.get(modeID).setSensorInfo(newSensorInfo);
	}
	/**
	 * Required by SmtDeviceListener; home-status results are not used here.
	 */
	@Override
	public void onSmtHomeStatus(long cameraID, boolean result) {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) { 	
		// The trimmed name is read first because setConfig uses deviceName; the device list for
		// this camera opens afterwards.
		case R.id.opt_linlayout:
			deviceName=et_smart_name.getText().toString().trim();
			setConfig();
			 Intent intent = new Intent(this, SmartDeviceListActivity.class);
			 intent.putExtra("cid", mCid);
			startActivity(intent);
			finish();
			break;
		case R.id.back_linlayout:
			// Edits live only in the copies, so finishing here drops them; resetStatus re-sends
			// the link state recorded on first entry.
			resetStatus();
			finish();
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
		case R.id.smartToggle:
			// Disabled while a tip dialog is open; each dialog button re-enables it, as does the
			// direct flip below. For a type string other than "out" or "smart" it stays disabled.
			smartToggle.setEnabled(false);
			String smartType = SmartUtils.getSmartType(smtType);
			if ("out".equals(smartType)) {
				//提示去编辑
				showInTipDialog();
			}else if ("smart".equals(smartType)) {
				if (copySensorConfig.isJoin()) {
					//提示从某个模式下移除去编辑
					showOutTipDialog();
				}else {
					smartToggle.setEnabled(true);
					// Flips the visual state only; setConfig reads the new value on finish.
					if (smartToggle.isChecked()) {
						smartToggle.setToggleOff();
					}else {
						smartToggle.setToggleOn();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	private void resetStatus() {
		// Writes into the enabled mode (modeEnableId), while setConfig writes to mode 0;
		// copySceneInfo must be non-null, which getConfig ensures when the id and type extras
		// exist.
		copySceneInfo.setOpen(resetAlaramDetect);
		mScene.setSensorInfoOfScene(Long.parseLong(mCid), modeEnableId, copySceneInfo.getType(), copySceneInfo.getId(), resetAlaramDetect);
	}
	
	/**
	 * The link state saved here is taken from the link toggle. The name is
	 * replaced only when the trimmed text is not empty.
	 */
	private void setConfig() {
	
		// All four toggle states are read up front, but they are applied only when both copies
		// exist.
		boolean linkChecked = smartToggle.isChecked();
		boolean pushChecked = smart_push_Toggle.isChecked();
		boolean emailChecked = smart_email_Toggle.isChecked();
		boolean buzzChecked = smart_buzzer_toggle.isChecked();
		if (copySceneInfo != null && copySensorConfig != null) {
	
			copySceneInfo.setOpen(linkChecked);
			copySensorConfig.setEnableEmail(emailChecked);
			copySensorConfig.setEnablePush(pushChecked);
			copySensorConfig.setEnableHummer(buzzChecked);
				if (!TextUtils.isEmpty(deviceName)) {
					tv_device_name.setText(deviceName);
					copySensorConfig.setName(deviceName);
				}
			
			
			// These locals shadow the fields and re-read the cache lists before updating them.
			List<SceneModeInfo> mSceneModeInfoList = deviceInfoCache.getModeCacheList();
			// Uses the default mode, not modeEnableId, so the cached link flag changed below is
			// the default mode's entry.
			SceneModeInfo tmpSceneModeInfo = MyViewerHelper.getSceneModeInfo(mSceneModeInfoList,SceneType.DEFAULT_MODE.intValue());
			List<SensorConfig> mSensorConfigList = deviceInfoCache.getDeviceConfigCacheList();
			// 更新场景关联属性
			for (SensorInfoOfScene Bean : tmpSceneModeInfo.getSensorInfo()) {
				String dstId = SmartUtils.getSmartId(Bean.getId());
				String resId = SmartUtils.getSmartId(smtID);
				if (dstId != null && dstId.equals(resId) && smtType == Bean.getType()) {
					Bean.setOpen(copySceneInfo.isOpen());
				}
			}
			// Copies the edited config back into the cached entry for this type and id.
			MyViewerHelper.copySensorConfig(MyViewerHelper.getSensorConfig(mSensorConfigList, smtType, smtID), copySensorConfig);
			// Sends the link flag for mode 0 and then the full config to the camera through Scene.
			mScene.setSensorInfoOfScene(Long.parseLong(mCid), 0, copySceneInfo.getType(), copySceneInfo.getId(), linkChecked);
			mScene.setSensorConfig(Long.parseLong(mCid), copySensorConfig.getType(), copySensorConfig.getId(), copySensorConfig);
				}
	}
	private void showDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SmartDeviceSetActivity.this);
		dialog.setTitle(getResources().getString(R.string.before_search_instruction_title));
		dialog.setMessage(getResources().getString(R.string.confirm_delete));
		dialog.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// The returned id is kept so onRemoveResponses can match the result; the progress
				// dialog stays up until that callback.
				deleteResponse = mViewer.removeSmtDevice(Long.parseLong(mCid), smtType, smtID);
				dialog.dismiss();
				deleteDialog.show();
			}

		});
		dialog.create().show();
	}
	private void showOutTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SmartDeviceSetActivity.this, R.style.SmartDialog);
		View view = LayoutInflater.from(SmartDeviceSetActivity.this).inflate(R.layout.smart_body_alarm_dialog, null);	
		
		final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		final TextView  tv_confirm=(TextView) view.findViewById(R.id.tv_confirm);
		final TextView  dialog_tv_title=(TextView) view.findViewById(R.id.dialog_tv_title);
		final TextView  dialog_tv_msg=(TextView) view.findViewById(R.id.dialog_tv_msg);
		final  LinearLayout ll_tv_container=(LinearLayout) view.findViewById(R.id.ll_tv_container);
		dialog_tv_msg.setVisibility(View.VISIBLE);
		ll_tv_container.setVisibility(View.GONE);
		dialog_tv_title.setText(getResources().getString(R.string.before_search_instruction_title));
		dialog_tv_msg.setText(getResources().getString(R.string.mode_remove_tip));

		// Button roles are swapped against their ids: tv_cancle carries the confirm text and does
		// the action, while tv_confirm carries cancel and only closes.
		tv_cancle.setText(getResources().getString(R.string.confirm_btn));
		tv_confirm.setText(getResources().getString(R.string.cancel));
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		Display display = getWindowManager().getDefaultDisplay();
		// Example: a display 1080 pixels wide gives an 864-pixel dialog, the cast dropping any
		// fraction.
		dialog.getWindow().setLayout((int)(display.getWidth()*0.8), LayoutParams.WRAP_CONTENT);// 设置宽高需要在对话框展示后才有效
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				smartToggle.setEnabled(true);
				// Flips relative to copySceneInfo rather than the widget, stores the flipped value
				// and clears the join flag, so later taps take the direct-flip branch in onClick.
				// Example: open true becomes toggle off and open false.
				boolean clickOpen = copySceneInfo.isOpen();
				if (clickOpen) {
					smartToggle.setToggleOff();
				}else {
					smartToggle.setToggleOn();
				}
				
				copySceneInfo.setOpen((!clickOpen)?true:false);
				copySensorConfig.setJoin(false);
				dialog.dismiss();
				
			}

		});
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				smartToggle.setEnabled(true);
				dialog.dismiss();
			}

		});

	}
/**
 * Same layout and swapped button roles as showOutTipDialog; here the action button opens
 * SmartModeSetActivity for this camera with OUTSET true, and the link state is left unchanged.
 */
private void showInTipDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SmartDeviceSetActivity.this, R.style.SmartDialog);
		View view = LayoutInflater.from(SmartDeviceSetActivity.this).inflate(R.layout.smart_body_alarm_dialog, null);
		
		final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		final TextView  tv_confirm=(TextView) view.findViewById(R.id.tv_confirm);
		final TextView  dialog_tv_title=(TextView) view.findViewById(R.id.dialog_tv_title);
		final TextView  dialog_tv_msg=(TextView) view.findViewById(R.id.dialog_tv_msg);
		final  LinearLayout ll_tv_container=(LinearLayout) view.findViewById(R.id.ll_tv_container);
		dialog_tv_msg.setVisibility(View.VISIBLE);
		ll_tv_container.setVisibility(View.GONE);
		dialog_tv_title.setText(getResources().getString(R.string.before_search_instruction_title));
		dialog_tv_msg.setText(getResources().getString(R.string.mode_edit_tip));
		tv_cancle.setText(getResources().getString(R.string.mode_edit));
		tv_confirm.setText(getResources().getString(R.string.cancel));
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		Display display = getWindowManager().getDefaultDisplay();
		dialog.getWindow().setLayout((int)(display.getWidth()*0.8), LayoutParams.WRAP_CONTENT);// 设置宽高需要在对话框展示后才有效
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(SmartDeviceSetActivity.this, SmartModeSetActivity.class);		
				intent.putExtra("cid", mCid);
				intent.putExtra("OUTSET", true);
				startActivity(intent);
				// Re-enabled after starting the mode screen so the toggle works again on return.
				smartToggle.setEnabled(true);
			}

		});
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				smartToggle.setEnabled(true);
				dialog.dismiss();
			}

		});
	
	}

	/**
	 * Clearing isFirstEnter keeps the recorded back-button state while the copies and widgets are
	 * rebuilt from the cache; mCid and the sensor ids are not re-read from the new intent.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	isFirstEnter=false;
    	getConfig();
    	setViewState();

    }
}
