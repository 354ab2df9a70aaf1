/*
 * Shows the smart-sensor control panel for one device, whose id comes in the "cid" argument, using
 * either a pager layout or a standalone layout chosen by "isFromViewPager". Setup loads the
 * device's mode and sensor caches and reads the scene's work-mode status and enabled mode id. If a
 * mode is enabled, it replays a click on that mode's button; onClick then runs setColor, which
 * copies the mode into mode zero and rebuilds the sensor grid. Taps on the grid toggle a sensor's
 * open flag in mode zero of the scene. The add button requests the home status, and the matching
 * reply opens a scanner or a retrieval screen; a custom-data query for 433 capability shows or
 * hides that button.
 */
package com.torralia.viewer.smart.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.SmtDeviceListener;
import com.taltavik.rvs.viewer.constant.AddSmtDeviceType;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.bean.PresetGetBean;
import com.torralia.viewer.db.DeviceInfoCache;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.smart.SmartDeviceListActivity;
import com.torralia.viewer.smart.SmartDeviceRetrievalActivity;
import com.torralia.viewer.smart.SmartModeSetActivity;
import com.torralia.viewer.smart.adapter.ModeConterNoAdapter;
import com.torralia.viewer.smart.constants.SmartUtils;
import com.torralia.viewer.smart.view.ModeGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the viewer as smart-device listener and, in the standalone layout, as
 * custom-data callback; onDestroyView detaches both.
 */
@SuppressWarnings("deprecation")
public class SmartModeFragment extends Fragment implements
		SmtDeviceListener, View.OnClickListener, CustomDataRecvCallback{
	private LinearLayout ll_athome,ll_outhome,ll_night,ll_mode_edit,ll_container_mode_close,ll_mode_edit_close
						,ll_container, ll_container_vp,ll_mode_switch_vp,ll_mode_edit_vp,ll_add_smart_vp,ll_device_manage_vp,ll_add_container_vp;

	private RelativeLayout rl_add_smart;
	private TextView tv_mode_select;
	private GridView new_gv_mode;
	private ModeGridView new_gv_mode_vp;
	private ImageView iv_mode_select;
	private Context context;
	private String mCid;
	private boolean isFromViewPager;
	/**
	 * A mode click leaves exactly one of isAtHome, isOutHome and isNight true; isSetMode mirrors
	 * the scene's work-mode status and decides which sensor list a grid tap indexes into.
	 */
	private boolean isAtHome,isOutHome,isNight,isSetMode,isShowAdd;
	/**
	 * Both use 1 for at home, 2 for out of home and 3 for night, and setModeConfig uses the same
	 * number as an index into modeCacheList, where index 0 is mode zero.
	 */
	private int modeEnableId,selectIndex;
	private LinearLayout ll_container_popu;
	/**
	 * Popup mode switcher, built in showPopuwindow; it stays null until the switch button is first
	 * pressed.
	 */
	public PopupWindow pw;
	private ScrollView sv_vp;
	/**
	 * Each sensor list is filled in step with its config list in selectModeAdapter, so index i of
	 * a sensor list matches index i of its config list.
	 */
	private List<SensorInfoOfScene> inSensorList = new ArrayList<>();
	private List<SensorInfoOfScene> outSensorList = new ArrayList<>();
	private List<SensorInfoOfScene> smartSensorList = new ArrayList<>();
	private List<SensorConfig> inConfigList = new ArrayList<>();
	private List<SensorConfig> outCongfigList = new ArrayList<>();
	private List<SensorConfig> smartConfigList = new ArrayList<>();
	private List<SensorConfig> allConfig = new ArrayList<>();
	private List<SensorInfoOfScene> allSensor = new ArrayList<>();
	/**
	 * Holds the subset of allConfig whose sensors are not joined; allModeSensor holds the matching
	 * sensors in the same order.
	 */
	private List<SensorConfig> allModeConfig = new ArrayList<>();//模板关联的所有
	private List<SensorInfoOfScene> allModeSensor = new ArrayList<>();
	private ModeConterNoAdapter inAdapterNo;
	private MyViewerHelper helper;
	private SensorConfig sensorConfig;
	private Viewer mViewer;
	private Scene mScene;
	/**
	 * Starts as a one-element array; selectModeAdapter either writes mode zero into slot 0 or
	 * replaces the whole array with modeInfoZeroCache.
	 */
	private SceneModeInfo[] sceneModeConfigCache = new SceneModeInfo[1];
	private DeviceInfoCache deviceInfoCache;
	/**
	 * Built by setModeConfig and null before the first mode click, so selectModeAdapter with a
	 * non-zero position must run after setModeConfig, as setColor does.
	 */
	private SceneModeInfo[] modeInfoZeroCache;
	private List<SceneModeInfo> modeCacheList ;
	private List<SensorConfig> sensorConfigCachesList ;
	private Command command;
	/**
	 * Request id of the home-status query sent by the add button; onSmtHomeStatus acts only on the
	 * reply carrying this id.
	 */
	private long homeStatusResponse;
	private ProgressDialog dialog;

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view;
		context = getActivity();
		// The arguments must carry "isFromViewPager" and "cid"; the first decides which layout is
		// inflated and which grid and containers are used.
		isFromViewPager = getArguments().getBoolean("isFromViewPager");
		if (isFromViewPager){
			view = LayoutInflater.from(context).inflate(R.layout.smart_control_center_vp, null);
		}else {
			view = LayoutInflater.from(context).inflate(R.layout.smart_control_center, null);
		}
		// initView must run before init, because setListener and initData work on the views it
		// looks up.
		initView(view);
		init();
        return view;
    }

    /**
     * helper and mScene are assigned before initSceneModeInfo, which uses both, and the callback
     * is registered before getConfigInfo sends its home-status request.
     */
    private void init(){
		mCid = getArguments().getString("cid");
		dialog = new ProgressDialog(context);
		dialog.setMessage(getResources().getString(R.string.loading_label));
		helper = MyViewerHelper.getInstance(context.getApplicationContext());
		mViewer = Viewer.getViewer();
		mScene = mViewer.getScene();
		mViewer.setSmtDeviceCallback(this);
		// On a missing or empty cache the host activity is already finishing, so only a toast is
		// shown and no listeners, grid or query are set up.
		boolean isInit = initSceneModeInfo();
		if (!isInit){
			Toast.makeText(context, getResources().getString(R.string.update_config_fail),Toast.LENGTH_SHORT).show();
		}else {
			// getConfigInfo must come before initData, which branches on the isSetMode and
			// modeEnableId values it reads.
			getConfigInfo();
			setListener();
			initData();
			sendCmd();
		}
	}

	private void sendCmd(){
		SharedPreferences sp = context.getSharedPreferences("get433CapReq", Context.MODE_PRIVATE);
		// The store is cleared right before the read, so result is always the default "0" here and
		// the query goes out whenever the fragment is not in the pager.
		sp.edit().clear().commit();
		String result = sp.getString("result","0");
		if (!isFromViewPager && "0".equals(result)){
			try {
				String format = "{\"msgname\":\"get433CapReq\",\"requestid\":\"\"}";
				command = mViewer.getCommand();
				// The callback is attached before sending so that the reply reaches
				// onReceiveCustomData.
				command.setCustomDataRecvCallback(this);
				// Only the encoding exception is caught; a cid that is not a number throws
				// NumberFormatException out of this method.
				command.sendCustomData(Long.parseLong(mCid), format.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With a mode enabled, shows the mode containers for the current layout and replays a click on
	 * the matching mode button to fill the grid; with none, shows the closed-mode panel and lists
	 * mode zero.
	 */
	public void initData(){
		if (isSetMode){
			  ll_container_mode_close.setVisibility(View.GONE);
			if (isFromViewPager){
				ll_add_container_vp.setVisibility(View.VISIBLE);
				ll_container_vp.setVisibility(View.VISIBLE);
				ll_container.setVisibility(View.GONE);
				rl_add_smart.setVisibility(View.GONE);
			}else {
				ll_add_container_vp.setVisibility(View.GONE);
				ll_container_vp.setVisibility(View.GONE);
				ll_container.setVisibility(View.VISIBLE);
				rl_add_smart.setVisibility(View.VISIBLE);
			}
			// Any enabled id other than 1, 2 or 3 triggers no click, so this branch then sets no
			// grid adapter.
			if (modeEnableId == 1){
				ll_athome.performClick();
			}else if (modeEnableId== 2){
				ll_outhome.performClick();
			}else if (modeEnableId == 3){
				ll_night.performClick();
			}
		}else {
			ll_container_mode_close.setVisibility(View.VISIBLE);
			if (isFromViewPager){
				rl_add_smart.setVisibility(View.GONE);
				ll_add_container_vp.setVisibility(View.VISIBLE);
			}else {
				ll_add_container_vp.setVisibility(View.GONE);
				rl_add_smart.setVisibility(View.VISIBLE);
			}
			ll_container.setVisibility(View.GONE);
			ll_container_vp.setVisibility(View.GONE);
			// Position 0 lists mode zero straight from the cache, with no setModeConfig call.
			selectModeAdapter(0);
		}
	}

    public void getConfigInfo() {
		// The request id returned here is not stored in homeStatusResponse, so onSmtHomeStatus
		// does not navigate on this reply.
		mViewer.getSmtHomeStatus(Long.parseLong(mCid));
		isSetMode = mScene.getWorkModeStatus(Long.parseLong(mCid));
		modeEnableId = mScene.getWorkModeEnableId(Long.parseLong(mCid));
    }

	private void setListener(){
		ll_add_smart_vp.setOnClickListener(this);
		ll_device_manage_vp.setOnClickListener(this);
		ll_mode_edit_vp.setOnClickListener(this);
		ll_athome.setOnClickListener(this);
		ll_outhome.setOnClickListener(this);
		ll_night.setOnClickListener(this);
		rl_add_smart.setOnClickListener(this);
		ll_mode_edit.setOnClickListener(this);
		ll_mode_edit_close.setOnClickListener(this);
		ll_mode_switch_vp.setOnClickListener(this);
		if (isFromViewPager){
			// In the pager layout, touching the scroll view or the grid closes the popup;
			// returning false lets scrolling and item clicks go on as usual.
			sv_vp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					disMissPopu();
					return false;
				}
			});
			new_gv_mode_vp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					disMissPopu();
					return false;
				}
			});
			new_gv_mode_vp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onGridViewItemClick(view,position);
				}
			});
		}else {
			new_gv_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onGridViewItemClick(view, position);
				}
			});
		}
	}

	/**
	 * Position indexes allModeSensor when a mode is enabled and allSensor otherwise, the same
	 * lists selectModeAdapter gave the current adapter.
	 */
	public void onGridViewItemClick(View view,int position){
		TextView tv_open_or_close = (TextView) view.findViewById(R.id.tv_open_or_close);
		ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
		SensorInfoOfScene clickScene;
		if (isSetMode){
			clickScene = allModeSensor.get(position);
		}else {
			clickScene = allSensor.get(position);
		}
		if (clickScene != null){
            // The label and its color are chosen from the old state and the icon from the new one:
            // an open sensor gets the smart_close label, then turns closed.
            boolean NoModeIsOpen = clickScene.isOpen();
            if(NoModeIsOpen){
                tv_open_or_close.setText(context.getResources().getString(R.string.smart_close));
                tv_open_or_close.setTextColor(context.getResources().getColor(R.color.video_play_time));
            }else {
                tv_open_or_close.setText(context.getResources().getString(R.string.smart_open));
                tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_outhome));
            }
			NoModeIsOpen = !NoModeIsOpen;
			SmartUtils.setSmartName(tv_type,iv_type,clickScene.getType(),NoModeIsOpen);
			clickScene.setOpen(NoModeIsOpen);
			// The new flag is written to scene mode 0 whichever mode is shown, matching the
			// mode-zero data the grid lists.
			mScene.setSensorInfoOfScene(Long.parseLong(mCid), 0,clickScene.getType(),clickScene.getId(),NoModeIsOpen);
		}
		inAdapterNo.notifyDataSetChanged();
	}


	public void disMissPopu(){
		if (pw != null && pw.isShowing()){
			pw.dismiss();
		}
	}

	/**
	 * Refreshes the static device cache from the scene, then requires both the mode list and the
	 * sensor-config list to be non-empty; otherwise it finishes the host activity and returns
	 * false.
	 */
	private boolean initSceneModeInfo(){
		helper.updateSmartCache(Long.parseLong(mCid), mScene);
		deviceInfoCache = MyViewerHelper.deviceCacheMap.get(Long.parseLong(mCid));
		if(deviceInfoCache == null){
			getActivity().finish();
			return false;
		}
		modeCacheList = deviceInfoCache.getModeCacheList();
		sensorConfigCachesList = deviceInfoCache.getDeviceConfigCacheList();
		if (modeCacheList.size() > 0 && sensorConfigCachesList.size() > 0){
			return true;
		}else {
			getActivity().finish();
			return false;
		}
	}

	private void initView(View view) {
        rl_add_smart = (RelativeLayout) view.findViewById(R.id.rl_add_smart);
		ll_athome = (LinearLayout) view.findViewById(R.id.ll_athome);
        ll_outhome = (LinearLayout) view.findViewById(R.id.ll_outhome);
        ll_night = (LinearLayout) view.findViewById(R.id.ll_night);
        ll_mode_edit = (LinearLayout) view.findViewById(R.id.ll_mode_edit);
        // Only one of the two grids is used, new_gv_mode_vp in the pager layout and new_gv_mode
        // otherwise.
        new_gv_mode_vp = (ModeGridView) view.findViewById(R.id.new_gv_mode_vp);
        new_gv_mode = (GridView) view.findViewById(R.id.new_gv_mode);
        ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
        ll_container_vp = (LinearLayout) view.findViewById(R.id.ll_container_vp);
        ll_mode_switch_vp = (LinearLayout) view.findViewById(R.id.ll_mode_switch_vp);
        ll_mode_edit_vp = (LinearLayout) view.findViewById(R.id.ll_mode_edit_vp);
        ll_add_container_vp = (LinearLayout) view.findViewById(R.id.ll_add_container_vp);
        ll_add_smart_vp = (LinearLayout) view.findViewById(R.id.ll_add_smart_vp);
        ll_device_manage_vp = (LinearLayout) view.findViewById(R.id.ll_device_manage_vp);
        ll_container_mode_close = (LinearLayout) view.findViewById(R.id.ll_container_mode_close);
        ll_mode_edit_close = (LinearLayout) view.findViewById(R.id.ll_mode_edit_close);
        tv_mode_select = (TextView) view.findViewById(R.id.tv_mode_select);
        iv_mode_select = (ImageView) view.findViewById(R.id.iv_mode_select);
        sv_vp = (ScrollView) view.findViewById(R.id.sv_vp);
	}


	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// In the pager layout, every click except the switch button closes the popup; the switch
		// button toggles the popup itself in showPopuwindow.
		if(vId != R.id.ll_mode_switch_vp){
			if (isFromViewPager){
				disMissPopu();
			}
		}
		if (vId == R.id.opt_linlayout || vId == R.id.ll_device_manage_vp) {
			Intent mIntent = new Intent(context, SmartDeviceListActivity.class);
			mIntent.putExtra("cid", mCid);
			mIntent.putExtra("isFromViewPager",isFromViewPager);
			startActivity(mIntent);
		} else if (vId == R.id.ll_mode_edit || vId == R.id.ll_mode_edit_vp || vId == R.id.ll_mode_edit_close) {
			Intent intent = new Intent(context, SmartModeSetActivity.class);
			intent.putExtra("cid", mCid);
			intent.putExtra("isFromViewPager",isFromViewPager);
			startActivity(intent);
		} else if (vId == R.id.ll_athome || vId == R.id.ll_popu_athome) {
			isAtHome = true;
			isOutHome = false;
			isNight = false;
			setColor(getResources().getColor(R.color.smart_athome));
		} else if (vId == R.id.ll_outhome || vId == R.id.ll_popu_outhome) {
			isAtHome = false;
			isOutHome = true;
			isNight = false;
			setColor(getResources().getColor(R.color.smart_outhome));

		} else if (vId == R.id.ll_night|| vId == R.id.ll_popu_night) {
			isAtHome = false;
			isOutHome = false;
			isNight = true;
			setColor(getResources().getColor(R.color.smart_night));

		} else if (vId == R.id.rl_add_smart || vId== R.id.ll_add_smart_vp) {
			// The dialog stays up until onSmtHomeStatus, and the stored id lets that callback tell
			// this reply apart from others.
			dialog.show();
			homeStatusResponse = mViewer.getSmtHomeStatus(Long.parseLong(mCid));
		}else if (vId == R.id.ll_mode_switch_vp){
			showPopuwindow();
			// The enabled id is read again after the popup opens so that the popup background
			// matches the scene's current mode.
			modeEnableId = mScene.getWorkModeEnableId(Long.parseLong(mCid));
			if (modeEnableId == 1){
				ll_container_popu.setBackgroundResource(R.drawable.shape_smart_popu_athome);
			}else if (modeEnableId == 2){
				ll_container_popu.setBackgroundResource(R.drawable.shape_smart_popu_outhome);
			}else if (modeEnableId == 3){
				ll_container_popu.setBackgroundResource(R.drawable.shape_smart_popu_night);
			}
		}
	}

	private void showPopuwindow(){
		// Pressing the switch button while the popup is showing closes it; otherwise a new popup
		// as wide as the button is built.
		if (pw != null && pw.isShowing()){
			pw.dismiss();
		}else {
			pw = new PopupWindow(ll_mode_switch_vp.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			View view = LayoutInflater.from(context).inflate(
					R.layout.smart_control_center_mode_popu_vp, null);
			initPopu(view);
			pw.setContentView(view);
			// Measuring with unspecified sizes gives the content height before display, used to
			// place the popup above the button: a button top at y 1200 and a height of 300 give y
			// 895.
			view.measure(0,0);
			view.getMeasuredWidth();
			int popupHeight = view.getMeasuredHeight();
			int[] location = new int[2];
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(false);
			pw.setTouchable(true);
			// Not focusable, so touches outside still reach the fragment's views, whose touch
			// listeners close the popup.
			pw.setFocusable(false);
			ll_mode_switch_vp.getLocationOnScreen(location);
			pw.setAnimationStyle(R.style.PopuAnim);
			pw.showAtLocation(ll_mode_switch_vp, Gravity.NO_GRAVITY, location[0], location[1]-popupHeight-5);
		}
	}

	private void initPopu(View view){
		LinearLayout ll_popu_athome = (LinearLayout) view.findViewById(R.id.ll_popu_athome);
		LinearLayout ll_popu_outhome = (LinearLayout) view.findViewById(R.id.ll_popu_outhome);
		LinearLayout ll_popu_night = (LinearLayout) view.findViewById(R.id.ll_popu_night);
		// Kept in a field so setSelectColor and the switch-button branch can recolor the popup.
		ll_container_popu = (LinearLayout) view.findViewById(R.id.ll_container_popu);
		ll_popu_athome.setOnClickListener(this);
		ll_popu_outhome.setOnClickListener(this);
		ll_popu_night.setOnClickListener(this);
	}

	/**
	 * setWorkModeEnableId and setModeConfig must run before selectModeAdapter, which reads the
	 * modeInfoZeroCache built by setModeConfig; for example, an out-of-home click sets selectIndex
	 * 2, copies mode 2's open flags into mode zero, and lists only the unjoined sensors.
	 */
	private void setColor(int color1) {
		ll_athome.setSelected(isAtHome);
		ll_outhome.setSelected(isOutHome);
		ll_night.setSelected(isNight);
		// Any existing popup is closed, so choosing a mode also closes the switcher.
		if (pw != null){
			pw.dismiss();
		}
		if (isAtHome) {
			selectIndex = 1;
			setSelectColor(getResources().getString(R.string.smart_at_home),context.getResources().getColor(R.color.smart_athome),R.drawable.smart_athome_select,R.drawable.shape_smart_athome_select,R.drawable.shape_smart_popu_athome);
		}
		if (isOutHome) {
			selectIndex = 2;
			setSelectColor(getResources().getString(R.string.smart_out_home),context.getResources().getColor(R.color.smart_outhome),R.drawable.smart_outhome_select,R.drawable.shape_smart_outhome_select,R.drawable.shape_smart_popu_outhome);
		}
		if (isNight) {
			selectIndex = 3;
			setSelectColor(getResources().getString(R.string.smart_nignt),context.getResources().getColor(R.color.smart_night),R.drawable.smart_night_select,R.drawable.shape_smart_night_select,R.drawable.shape_smart_popu_night);
		}
		mScene.setWorkModeEnableId(Long.parseLong(mCid), selectIndex);
		setModeConfig(selectIndex);
		selectModeAdapter(selectIndex);
	}

	private void setSelectColor(String modename,int tvColor,int ivSelect,int containerBg,int popuBg){
		tv_mode_select.setText(modename);
		tv_mode_select.setTextColor(tvColor);
		iv_mode_select.setImageResource(ivSelect);
		ll_mode_switch_vp.setBackgroundResource(containerBg);
		// ll_container_popu stays null until the popup is first built, so it is recolored only
		// after that.
		if (ll_container_popu != null){
			ll_container_popu.setBackgroundResource(popuBg);
		}
	}
	/**
	 * 把设置的模板数据给模板0
	 * @param postion
	 */
	private void setModeConfig(int postion) {
		// Index i of the selected mode's sensor array is written to index i of mode zero's, so
		// both arrays must list sensors in the same order, and mode zero's must be at least as
		// long.
		SceneModeInfo sceneModeZeroCache = modeCacheList.get(0);
		SceneModeInfo sceneModeInfoCache = modeCacheList.get(postion);
		SensorInfoOfScene[] sensorInfo = sceneModeInfoCache.getSensorInfo();
		for (int i = 0; i < sensorInfo.length; i++) {
			SensorInfoOfScene infoOfScene = sensorInfo[i];
			if (infoOfScene == null) {
				continue;
			}
			sensorConfig = mScene.getSensorConfig(
					Long.parseLong(mCid), infoOfScene.getType(),
					infoOfScene.getId());
			// A sensor with no config, or one not joined, keeps mode zero's existing open flag.
			if (sensorConfig == null){
				continue;
			}
			if (!sensorConfig.isJoin()) {
				continue;
			}else {
				boolean open = infoOfScene.isOpen();
				SensorInfoOfScene infoOfSceneZero = sceneModeZeroCache.getSensorInfo()[i];
				infoOfSceneZero.setOpen(open);
			}
		}
		// The mode-zero cache entry itself has been changed; the new array only wraps it for
		// selectModeAdapter.
		modeInfoZeroCache = new SceneModeInfo[1];
		modeInfoZeroCache[0] = sceneModeZeroCache;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching both callbacks stops later replies from updating the views of a destroyed
		// fragment view.
		mViewer.removeSmtDeviceCallback(this);
		if (command != null){
			command.setCustomDataRecvCallback(null);
		}
	}

	@Override
	public void onSmtDeviceList(long cid, boolean success, SmtDeviceInfo[] smtDeviceInfos, int count) {}

	@Override
	public void onCtrlResponses(long requestId, boolean success) {}

	@Override
	public void onAddResponses(long requestId,AddSmtDeviceType addSmtDeviceType) {
	}

	@Override
	public void onRemoveResponses(long requestId, boolean success) {

	}

	@Override
	public void onSmtHomeStatus(long requestID, boolean status) {
		// The dialog is closed on any reply, but only the reply to the add button's request
		// navigates: true opens the scanner with the SMART marker, false opens the retrieval
		// screen.
		if (dialog != null){
			dialog.dismiss();
		}
		if (homeStatusResponse == requestID ) {
			if (status) {
				Intent scanIntent = new Intent(context, CaptureActivity.class);
				scanIntent.putExtra("cid", mCid);
				scanIntent.putExtra("SMART", "SMART");
				scanIntent.putExtra("isFromViewPager",isFromViewPager);
				startActivity(scanIntent);
			} else {
				Intent intent = new Intent(context, SmartDeviceRetrievalActivity.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
			}
		}
	}

	/**
	 * All ten lists are cleared first, because they are reused each time the grid is rebuilt.
	 */
	private void selectModeAdapter(int postion){
		allConfig.clear();
		allSensor.clear();
		allModeConfig.clear();
		allModeSensor.clear();
		inSensorList.clear();
		inConfigList.clear();
		outSensorList.clear();
		outCongfigList.clear();
		smartSensorList.clear();
		smartConfigList.clear();
		if (postion == 0){
			if (modeCacheList.size() == 0){
				return;
			}
			SceneModeInfo sceneModeInfoCache = modeCacheList.get(0);
			if(sceneModeInfoCache == null){return;}
			sceneModeConfigCache[0] = sceneModeInfoCache;
		}else {
			// The else branch reads modeInfoZeroCache, which wraps the same mode-zero entry after
			// setModeConfig has copied the selected mode into it.
			if (modeInfoZeroCache.length == 0){
				return;
			}
			// This replaces the array reference, so a later position-0 call writes mode zero into
			// slot 0 of this array.
			sceneModeConfigCache = modeInfoZeroCache;
		}
		if (sceneModeConfigCache != null && sceneModeConfigCache.length > 0){
			SensorInfoOfScene[] sensorConfigZero = sceneModeConfigCache[0].getSensorInfo();
			for (int i = 0; i < sensorConfigZero.length; i++) {
				SensorInfoOfScene scene = sensorConfigZero[i];
				// The config is looked up by type and id in the device's config cache.
				SensorConfig configCache = MyViewerHelper.getSensorConfig(sensorConfigCachesList,scene.getType(), scene.getId());
				// A sensor without a cached config is skipped; the sensors after it are still listed.
				if(configCache == null){continue;}
				int type = scene.getType();
				String smartType = SmartUtils.getSmartType(type);
				// Sensors are grouped by SmartUtils type, and the groups are joined as in, out,
				// then smart, each keeping its original order; types in, smart, out, in become in,
				// in, out, smart, and a type in none of the three groups is left out.
				if ("in".equals(smartType)){
					inSensorList.add(scene);
					inConfigList.add(configCache);
				}
				else if ("out".equals(smartType)){
					outSensorList.add(scene);
					outCongfigList.add(configCache);
				}
				else if("smart".equals(smartType)){
					smartSensorList.add(scene);
					smartConfigList.add(configCache);
				}
			}
		}
		allSensor.addAll(inSensorList);
		allSensor.addAll(outSensorList);
		allSensor.addAll(smartSensorList);
		allConfig.addAll(inConfigList);
		allConfig.addAll(outCongfigList);
		allConfig.addAll(smartConfigList);
		if (postion == 0){
			// Position 0 lists every grouped sensor, with no join filter.
			inAdapterNo = new ModeConterNoAdapter(context, mCid ,allSensor,allConfig);
			if (isFromViewPager){
	    	    new_gv_mode_vp.setFocusable(false);
				new_gv_mode_vp.setAdapter(inAdapterNo);
			}else {
				new_gv_mode.setAdapter(inAdapterNo);
			}
		}else {
			// only sensors that are not joined to the mode are listed
			for (int i = 0; i < allSensor.size(); i++) {
				SensorInfoOfScene ofScene = allSensor.get(i);
				// The lookup searches allConfig, which holds only configs matched above, so each
				// sensor's config comes back from this list.
				SensorConfig config = MyViewerHelper.getSensorConfig(allConfig,ofScene.getType(),ofScene.getId());
				if (!config.isJoin()){
					allModeConfig.add(config);
					allModeSensor.add(ofScene);
				}
			}
			inAdapterNo = new ModeConterNoAdapter(context, mCid ,allModeSensor,allModeConfig);
			if (isFromViewPager){
	    	    new_gv_mode_vp.setFocusable(false);
				new_gv_mode_vp.setAdapter(inAdapterNo);
			}else {
				new_gv_mode.setAdapter(inAdapterNo);
			}
		}
	}

	@Override
	public void onReceiveCustomData(long remoteId, byte[] bytes) {
		// Decodes the reply as UTF-8 JSON; a get433CapRsp with result "1" shows the add button and
		// stores "1", while any other reply or a failed parse hides it and stores "-1".
		String result = "";
		try {
			result = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = context.getSharedPreferences("433result", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		PresetGetBean bean = JsonSerializer.deSerialize(result, PresetGetBean.class);
		if(bean != null && bean.getMsgname().equals("get433CapRsp")){
			if(bean.getParam().getResult().equals("1")){
				isShowAdd = true;
				edit.putString("result","1").commit();
			}else {
				isShowAdd = false;
				edit.putString("result","-1").commit();
			}
		}else {
			isShowAdd = false;
			edit.putString("result","-1").commit();
		}
		if (isShowAdd){
			rl_add_smart.setVisibility(View.VISIBLE);
		}else {
			rl_add_smart.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCustomCommandListener(long remoteId, int cmdId, String cmdContent) {

	}
}
