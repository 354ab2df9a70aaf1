/*
 * Lists the camera whose Wi-Fi access point the phone has joined and connects the streamer SDK to
 * it. On resume and on connectivity broadcasts, addSsid reads the Wi-Fi state through
 * GetCurrentWifiState, keeps only the row whose SSID carries the helper's AP name prefix, and
 * registers that SSID with Viewer. When Viewer reports the streamer usable, the fragment asks for
 * its license and cid over a custom JSON channel and requests its time zone; onReqStreamerTimeZone
 * pushes the phone's date and offset if they differ. List refreshes go to a background
 * HandlerThread, come back through mHandler, and end in notifyDataSetChanged after the reorder
 * alarm fires. Row clicks open the viewer screen that watchIntent picks.
 */
package com.torralia.viewer.cameralist;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.QueryCommandCallback;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.FisheyeWatchActivity;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.WatchActivity;
import com.torralia.viewer.WatchActivityDirect;
import com.torralia.viewer.WifiListSsidActivity;
import com.torralia.viewer.bean.GetStreamerInfoFromSSIDRsp;
import com.torralia.viewer.cameralist.avsfind.AvsWifiFind;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.push.PushWifiActivity;
import com.torralia.viewer.setting.AlarmActivity;
import com.torralia.viewer.smart.SmartControlCenterActivity;
import com.torralia.viewer.utils.Alarm;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.OnAlarmListener;
import com.torralia.viewer.utils.SdkLog;
import com.torralia.viewer.video.VideoTabActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment itself is the SDK's SSID state, custom data and query command callback, so the
 * registrations in initSdk, sendMsgLicense and onRemoteStreamerStateChange route replies back to
 * methods of this same instance.
 */
public class ApListFragment extends BaseMainFragment implements
		View.OnClickListener, Toolbar.OnMenuItemClickListener,
		PopupMenu.OnMenuItemClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, DragLayer.touchCallback,CustomDataRecvCallback,
		Viewer.SsidStateCallback, QueryCommandCallback {

	private static final String TAG = ApListFragment.class.getSimpleName();

	/**
	 * Rows shown by the adapter, which reads this list directly. Entries are only added while it
	 * is empty, so it holds at most one SsidInfo.
	 */
	private List<SsidInfo> mCameraInfos = new ArrayList<SsidInfo>();

	private Toolbar mToolbar;

	private AlertDialog mAddCameraDlg;

	private Viewer mViewer;
	private MyViewerHelper mMyViewerHelper;
	private LayoutInflater mLayoutInflater;
	private CameraListAdapter mCameraListAdapter;
	private PullToRefreshListView mCameraListView;

	/**
	 * Has no message cases. It is used only to post runnables: the delayed end of the refresh
	 * animation and the UI update sent back from ExtractHandler. It is bound to the looper of the
	 * thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		};
	};

	private RelativeLayout mEmptyLayout;
	private RelativeLayout mBgLayout;
	private DragLayer mDraglayer;

	/**
	 * The SSID seen on the previous addSsid call while Wi-Fi was connected, whatever its prefix.
	 * Comparing it with the new SSID detects a move to another network.
	 */
	private String mLastSsid = "";

	private WifiManager mWifiManager;

	private Toast mToast;

	/**
	 * Set from the isFromMainAp argument. When false, the next onResume opens system settings once
	 * and then sets it back to true.
	 */
	private boolean isMainFrom = true;

	/**
	 * Request codes for startActivityForResult. onActivityResult does not branch on them.
	 */
	private static final int FROM_ADD_CID = 2;
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private TextView mEditText;

	private TextView mSelectTxt;

	private TextView mTitleText;

	private View mEditBtnZone;

	private View mBackZone;

	private String _UPGRADING = "_upgrading";
	/**
	 * Current access point SSID. addSsid sets it, together with mGateIp, when connected to a
	 * prefixed network and clears both to empty otherwise. onRefresh re-adds whatever is stored
	 * here.
	 */
	private String mSsid = "";
	private String mGateIp;
	/**
	 * Camera id that onReceiveCustomData resolves from mSsid. A value of zero or less means no id
	 * yet, which onItemClick reports with a toast.
	 */
	private long mCid = 0;
	private TextView tip_ap_name;
	/**
	 * Static, so a value given to setCidByQr on one instance is seen by every instance until
	 * onResume replaces it.
	 */
	private static String cid_by_qr;
	private View mBtn_ap_set_wifi;
	/**
	 * Row for the joined access point. Broadcasts and SDK replies update its online flag and cid.
	 */
	private SsidInfo mCurrentSsidInfo;
	private ProgressDialog mWaitingDialog;
	/**
	 * Worker thread and its handler, created lazily by extract and quit by destoryHandlerThread in
	 * onDestroy.
	 */
	private ExtractHandler mExtractHandler;
	private HandlerThread mHandlerThread;

	public static final int WIFI_SCAN_PERMISSION_CODE = 1;

	public void setMainFrom(boolean isMainFrom) {
		this.isMainFrom = isMainFrom;
	}

	public void setCidByQr(String cid) {
		this.cid_by_qr = cid;
	}

	@Override
	public void onDestroyView() {
        // Undoes what onViewCreated set up: the receiver added by registerReceiver and this
        // fragment as the helper's SSID callback. Without this, neither would be released when the
        // view is destroyed.
        getActivity().unregisterReceiver(broadReceiver);
        mMyViewerHelper.setmSsidCallback(null);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        // mMyViewerHelper is assigned in initSdk from onViewCreated, so it can still be null if
        // visibility changes earlier.
        if (mMyViewerHelper != null) {
			mMyViewerHelper.setApListFrgHidden(hidden);
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		registerReceiver();
		// initSdk must run before initView, because initView reads the AP password from
		// mMyViewerHelper.
		initSdk();
		initView(view);

		mCameraListAdapter = new CameraListAdapter(getActivity());
		mCameraListView.setOnItemClickListener(this);
		mCameraListView.setAdapter(mCameraListAdapter);
		doRequestHttpOnCreate();

		super.onViewCreated(view, savedInstanceState);

		// A missing isFromMainAp key reads as false, so a fragment created without it opens Wi-Fi
		// settings on its first resume. A missing cid reads as null, which onResume replaces.
		setMainFrom(getArguments().getBoolean("isFromMainAp"));
		setCidByQr(getArguments().getString("cid"));

		if (mMyViewerHelper != null) {
			mMyViewerHelper.setApListFrgHidden(false);
		}
	}

	//动态请求用户授权的权限
	private void checkPermission(){
		//检查用户是否打开GPS权限
		int locationPermission = ContextCompat.checkSelfPermission(getActivity(),
				"android.permission-group.LOCATION");
		//如果之前没有打开GPS权限去申请打开GPS权限
		if (locationPermission != PackageManager.PERMISSION_GRANTED) {
			// Asks for fine and coarse location plus Wi-Fi state under WIFI_SCAN_PERMISSION_CODE.
			// The answer arrives in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(getActivity(), new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_WIFI_STATE},
					WIFI_SCAN_PERMISSION_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			//再次打开GPS权限的回调
			case WIFI_SCAN_PERMISSION_CODE:
				// Only the first grant result is checked. A grant does nothing further, while a
				// denial or an empty result array shows the no-access toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_access_permission), Toast.LENGTH_SHORT).show();
					// 用户不同意，向用户展示该权限作用
				}
				break;
		}
	}
	private void showWaitDialog() {
		// The dialog is built once and reused. It cannot be dismissed with back or an outside
		// touch, so it stays up until dismissDlg runs from addSsid on a later connected Wi-Fi
		// state.
		if (mWaitingDialog == null || !mWaitingDialog.isShowing()) {
			//wifi连接设备的时候遮挡屏幕不让切换页面
			if (mWaitingDialog == null) {
				mWaitingDialog = new ProgressDialog(getActivity());
				mWaitingDialog.setMessage(getString(R.string.waiting));
				mWaitingDialog.setIndeterminate(true);
				mWaitingDialog.setCancelable(false);
				mWaitingDialog.setCanceledOnTouchOutside(false);
			}
			mWaitingDialog.show();
		}
	}

	private void dismissDlg() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	public void doRequestHttpOnCreate() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_list_ap, container, false);
	}

	private void initSdk() {
		// Viewer and MyViewerHelper are shared instances. Registering this fragment as the SSID
		// callback is what delivers onRemoteStreamerStateChange here, and onDestroyView removes
		// that registration.
		mViewer = Viewer.getViewer();
		mMyViewerHelper = MyViewerHelper.getInstance(getActivity().getApplicationContext());
		mMyViewerHelper.setmSsidCallback(this);
		// ExtractHandler re-arms the reorder alarm after each list update, and its listener then
		// refreshes the adapter.
		mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
	}

	private void initView(View view) {
		mLayoutInflater = LayoutInflater.from(getActivity());
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

		mDraglayer = (DragLayer) view.findViewById(R.id.draglayer);
		mDraglayer.setView(getActivity(), this, mToolbar);
		view.findViewById(R.id.add_cid).setOnClickListener(this);
		view.findViewById(R.id.add_cid_by_qr).setOnClickListener(this);
		view.findViewById(R.id.add_cid_wifi).setOnClickListener(this);
		mCameraListView = (PullToRefreshListView) view
				.findViewById(R.id.cameraList);
		mCameraListView.setOnRefreshListener(this);
		
		network_info = (LinearLayout) view.findViewById(R.id.network_info);

		mEmptyLayout = (RelativeLayout) view
				.findViewById(R.id.aplist_empty_layout);
		mBgLayout = (RelativeLayout) view.findViewById(R.id.aplist_bg_layout);

		mEditBtnZone = view.findViewById(R.id.opt_linlayout);
		mEditBtnZone.setVisibility(View.GONE);
		// This zone and mBtn_ap_set_wifi both open WifiListSsidActivity, passing the current SSID
		// under the key cid.
		mEditBtnZone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("cid", mSsid);
				intent.setClass(getActivity(), WifiListSsidActivity.class);
				startActivity(intent);
			}
		});
		mEditText = (TextView) view.findViewById(R.id.opt);
		mEditText.setText(R.string.wifi_setting);

		mBackZone = view.findViewById(R.id.back_linlayout);
		mBackZone.setVisibility(View.GONE);
		mSelectTxt = (TextView) view.findViewById(R.id.edit_from_back);
		mSelectTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mTitleText = (TextView) view.findViewById(R.id.title);
		mTitleText.setText(R.string.my_ap_device);
        tip_ap_name = (TextView) view.findViewById(R.id.aplist_empty_tip3);
		// With no AP password configured, both password tip views are hidden. Otherwise the
		// password text goes into the second view.
		String ap_pwd = mMyViewerHelper.getApPwd();
		if(ap_pwd==null || ap_pwd.equals("")){
			view.findViewById(R.id.aplist_empty_tip5).setVisibility(View.GONE);
			view.findViewById(R.id.aplist_empty_tip6).setVisibility(View.GONE);
		}else{
			((TextView)view.findViewById(R.id.aplist_empty_tip6)).setText(ap_pwd);
		}
		
		view.findViewById(R.id.ap_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both add buttons only open system settings, where the user joins the camera's
            	// access point. addSsid picks up the new network on the next resume or
            	// connectivity broadcast.
            	CommonUtil.StartToSettings(getActivity());
            }
        });
		view.findViewById(R.id.ap_add_btn_gray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CommonUtil.StartToSettings(getActivity());
            }
        });
		mBtn_ap_set_wifi=view.findViewById(R.id.ap_set_wifi);
		mBtn_ap_set_wifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("cid", mSsid);
				intent.setClass(getActivity(), WifiListSsidActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Each add option hides the drag menu and starts an activity for a result. The QR and
		// Wi-Fi find options share SCANNIN_GREQUEST_CODE and use FLAG_ACTIVITY_CLEAR_TOP.
		if (id == R.id.add_cid) {

			Intent intent = new Intent();
			intent.setClass(getActivity(), CameraAddCID.class);
			startActivityForResult(intent, FROM_ADD_CID);
			mDraglayer.hideMenu();
		} else if (id == R.id.add_cid_by_qr) {
			mDraglayer.hideMenu();
			Intent intent = new Intent();
			intent.setClass(getActivity(), CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		} else if (id == R.id.add_cid_wifi) {
			mDraglayer.hideMenu();
			Intent intent = new Intent();
			intent.setClass(getActivity(), AvsWifiFind.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checks run in order. A row for the joined network that is not yet online starts an
		// SDK connect first. Only after that does a click need a cid, fetched AVS config, a
		// license and an online row before a viewer opens. For example, when joined to the row's
		// SSID with isOnline false, the first branch runs even though mCid is 0.
		SsidInfo ssidInfo = (SsidInfo) parent.getAdapter().getItem(position);
		mCurrentSsidInfo = ssidInfo;

		GetCurrentWifiState getCurrentWifiState = new GetCurrentWifiState()
				.invoke();
		// Both sides are unquoted SSIDs, because invoke strips the quotes from the platform value.
		if (getCurrentWifiState.isConnected() && ssidInfo != null && getCurrentWifiState.getSsid().equals(ssidInfo.ssid) && !ssidInfo.isOnline) {
			addSsidToSdk(getCurrentWifiState.getSsid(), getCurrentWifiState.getGateIp());
			Toast.makeText(getActivity(), getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
		}else if(mCid <= 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.no_cid_getted), Toast.LENGTH_SHORT).show();
		} else if(!mMyViewerHelper.isApAvsHasGet()){
			notGetAvs();
		} else if(ssidInfo!=null && ssidInfo.ssid!=null && !ssidInfo.ssid.isEmpty() && MyViewerHelper.mSsidLicense != null && !MyViewerHelper.mSsidLicense.isEmpty() && ssidInfo!=null && ssidInfo.isOnline && Long.valueOf(ssidInfo.cid)>0){
			onItemClickToActivity(mMyViewerHelper.getApInfo(ssidInfo.cid), ssidInfo);
		}
	}

	private void onItemClickToActivity(CameraInfo ci, SsidInfo ssidInfo) {
		// Looks up the streamer info the SDK holds for the camera's cid. With no camera info yet,
		// it shows the offline toast but still opens the direct watch screen for the SSID.
		// Otherwise the first camera entry decides which viewer opens.
		RvsCameraInfo[] rvsCameraInfos = Viewer
				.getViewer()
				.getStreamerInfoMgr()
				.getStreamerInfo(ci.getCid()).getCameraInfo();

        //主动直连
        if (rvsCameraInfos == null) {
            showTextToast(getString(R.string.camera_offline));
            Intent intent = new Intent(getActivity(), WatchActivityDirect.class);
            intent.putExtra("cid", Long.valueOf(ci.getCid()));
            intent.putExtra("camera_name", "Direct");
            intent.putExtra("password", "pwd");
            intent.putExtra("ssid", ssidInfo.ssid);
            startActivity(intent);
        } else {
            startActivity(watchIntent(getActivity(), rvsCameraInfos[0], ci, ssidInfo.ssid, ssidInfo.ssid));
        }
    }

	/**
	 * Shared with CameraListFragment, which passes an empty ssid and the camera's name.
	 */
	static Intent watchIntent(Context context, RvsCameraInfo rvsCameraInfo, CameraInfo ci, String ssid, String name) {
            // picType picks the screen. A value of 2 opens the fisheye viewer in setup mode 1 with
            // the camera's rotation angle and a 180 view. A value of 1 opens it in setup mode 0
            // with angle 0 and a 360 view. Any other value opens WatchActivity with the stored
            // camera password. For example, picType 2 with a rotation of 90 sends degrees 90.0 and
            // fisheyeMode 180. The name argument becomes the camera_name extra.
            int picType = rvsCameraInfo.getPicType();
            float rotationAngle = rvsCameraInfo.getRotationAngle();
            Log.d(TAG, "########### picType = " + picType);
            Log.d(TAG, "########### rotationAngle = " + rotationAngle);

            Intent intent;

            if(picType == 2) {
                intent = new Intent(context, FisheyeWatchActivity.class);
                intent.putExtra("cid", ci.getCid());
                intent.putExtra("ssid", ssid);
                intent.putExtra("camera_name", name);
                intent.putExtra("setupMode", 1);
                intent.putExtra("degrees", rotationAngle);
                intent.putExtra("fisheyeMode", 180);
            }
            else if(picType == 1){
                intent = new Intent(context, FisheyeWatchActivity.class);
                intent.putExtra("cid", ci.getCid());
                intent.putExtra("ssid", ssid);
                intent.putExtra("camera_name", name);
                intent.putExtra("setupMode", 0);
                intent.putExtra("degrees", 0.0f);
                intent.putExtra("fisheyeMode", 360);
            }
            else {
                intent = new Intent(context, WatchActivity.class);
                intent.putExtra("cid", ci.getCid());
                intent.putExtra("ssid", ssid);
                intent.putExtra("camera_name", name);
                intent.putExtra("password", ci.getCameraPwd());
            }
            return intent;
    }

	private void notGetAvs(){
		Toast.makeText(getActivity(), getResources().getString(R.string.no_config_info), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every listed SSID other than the target is removed from the SDK first, so this list leaves
	 * only the target registered. The target is then added with its gateway address.
	 */
	private void addSsidToSdk(String ssid, String gateIp){

		//断开多余的连接
		if(mCameraInfos !=null && mCameraInfos.size()>0){
			for(SsidInfo info : mCameraInfos){
				if(!info.ssid.equals(ssid)){
					Viewer.getViewer().removeSsid(info.ssid);
				}
			}
		}
		Viewer.getViewer().addSsid(ssid, gateIp);
	}

	/**
	 * Asks for a password and builds a WPA configuration from it. connectWifi reopens this same
	 * dialog when enabling the network fails, so the user can retry until they cancel.
	 */
	private void inputToConnectWifi(final SsidInfo ssidInfo) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.wifi_choose_dialog, null);
		final EditText password = (EditText) view
				.findViewById(R.id.wifi_password);
		mAddCameraDlg = new AlertDialog.Builder(getActivity()).setView(view)
				.setTitle(R.string.input_wifi_password)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String ssid = ssidInfo.ssid;
						String passwd = password.getText().toString();
						WifiConfiguration wcg = createWifiInfo(
								ssid, passwd, TYPE_WPA);
						connectWifi(ssidInfo,wcg);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		mAddCameraDlg.show();
	}

	private void connectWifi(final SsidInfo ssidInfo, WifiConfiguration wcg) {
		// addNetwork returns the id that enableNetwork then enables; the true flag disables other
		// networks. On success the blocking wait dialog stays up until a connectivity change
		// reaches addSsid.
		int wcgID = mWifiManager.addNetwork(wcg);
		boolean b = mWifiManager.enableNetwork(wcgID, true);
		if(b){
			showWaitDialog();
		}else{
			inputToConnectWifi(ssidInfo);
			Toast.makeText(getActivity(), getResources().getString(R.string.sound_connect_failer), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If a saved configuration for the SSID exists, only its pre-shared key is replaced and the
	 * saved object is returned, whatever the type. Otherwise a new configuration is built for the
	 * type, and an unknown type gets only the quoted SSID. SSIDs and keys are wrapped in double
	 * quotes, the form WifiConfiguration uses for text values, so a password abc is stored as abc
	 * inside quotes.
	 */
	public WifiConfiguration createWifiInfo(String SSID, String password,
			int type) {
		Log.v(TAG, "SSID = " + SSID + "## Type = " + type);
		WifiConfiguration config = null;
		WifiConfiguration tempConfig = IsExsits(SSID);

		if (tempConfig != null) {
			tempConfig.preSharedKey = "\"" + password + "\"";
		} else {
			config = new WifiConfiguration();
			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
			config.SSID = "\"" + SSID + "\"";
			// An open network uses an empty WEP key slot and no key management.
			if (type == TYPE_NO_PASSWD) {
				config.wepKeys[0] = "";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.wepTxKeyIndex = 0;
			} else if (type == TYPE_WEP) {
				config.hiddenSSID = true;
				config.wepKeys[0] = "\"" + password + "\"";
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.wepTxKeyIndex = 0;
			} else if (type == TYPE_WPA) {
				config.preSharedKey = "\"" + password + "\"";
				config.hiddenSSID = true;
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.status = WifiConfiguration.Status.ENABLED;
			}
			tempConfig = config;
		}
		return tempConfig;
	}

	/**
	 * Compares against the quoted SSID, since saved configurations keep the quotes. Returns the
	 * first match, or null.
	 */
	private WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = mWifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	/**
	 * Security types for createWifiInfo. Within this class only TYPE_WPA is passed.
	 */
	public static final int TYPE_NO_PASSWD = 0x11; // 无密码
	public static final int TYPE_WEP = 0x12; // WEP加密方式
	public static final int TYPE_WPA = 0x13; // WPA加密方式

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CameraAddCidExt.class);
		startActivityForResult(intent, FROM_ADD_CID);
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Id of the last time zone request. onReqStreamerTimeZone ignores replies that carry any other
	 * id.
	 */
	private long requestid = (long) 0;
	private LinearLayout network_info;

	@Override
	public void onResume() {
		super.onResume();
		// Shows the AP name as the helper's prefix plus the cid from setCidByQr, then resets the
		// static value. A later resume without a new cid therefore shows the prefix followed by
		// the fixed default text.
		if (cid_by_qr == null) {
			cid_by_qr = "xxxxxxxx";
		}
		tip_ap_name.setText(mMyViewerHelper.getApNamePrefix() + cid_by_qr);
		cid_by_qr = "xxxxxxxx";
		
		// When opened from outside the main page, the first resume goes to system settings instead
		// of checking Wi-Fi. The flag is then reset, so the next resume runs addSsid.
		if (!isMainFrom) { // 非主页启动，添加wifi设备
			CommonUtil.StartToSettings(getActivity());
			isMainFrom = true;
		} else {
			addSsid(false);
			MobclickAgent.onResume(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the application context. createWifiInfo, IsExsits, connectWifi and
		// GetCurrentWifiState all need it set here before the view exists.
		mWifiManager = (WifiManager) getActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Stops the list worker thread, then removes every listed SSID from the SDK so no access
		// point from this list stays registered.
		destoryHandlerThread();
		if (mCameraInfos != null && mCameraInfos.size() > 0) {
			for (SsidInfo info : mCameraInfos) {
				Log.i("MartinAvsConfig", "remove ssid:"+info.ssid);
				Viewer.getViewer().removeSsid(info.ssid);
			}
		}
		super.onDestroy();
	}

	/**
	 * One list row. ssid is the unquoted network name, cid the camera id as decimal text once
	 * known, and isOnline whether the streamer on that SSID is usable.
	 */
	public class SsidInfo {
		public String ssid;
		public String license;
		public ScanResult result;
		public String cid;
		public boolean isOnline;
	}

	private long sTime;

	@Override
	public void onRemoteStreamerStateChange(String ssid,
			RemoteStreamerState remoteStreamerState, RvsError rvsError) {
		SdkLog.Logger(TAG, "ssid:" + ssid + "--remoteStreamerState:" + remoteStreamerState + "--rvsError:" + rvsError);
		// Only CANUSE together with SUCESS counts as connected. For the matching row it refreshes
		// the list, asks the streamer for its license by SSID, and requests its time zone, keeping
		// the request id for the reply. The row's online flag is not set here; the AP_HAS_ONLINE
		// broadcast sets it. Any other state marks the matching row offline and hides the Wi-Fi
		// setting button.
		if (remoteStreamerState == RemoteStreamerState.CANUSE && rvsError == RvsError.SUCESS) {
			if (mCameraInfos != null) {
				for (SsidInfo info : mCameraInfos) {
					if (info.ssid.equals(ssid)) {
						if (mCameraListAdapter != null) mCameraListAdapter.updatelist();
						sendMsgLicense(ssid);
						Viewer.getViewer().getCommand().setQueryCmdCallback(this);
						requestid = Viewer.getViewer().getCommand().reqStreamerTimeZone(mCid);
						return;
					}
				}
			}
		} else {
			for (SsidInfo info : mCameraInfos) {
				if (info.ssid.equals(ssid)) {
					info.isOnline = false;
	                mBtn_ap_set_wifi.setVisibility(View.GONE);
					return;
				}
			}
		}
	}

	/**
	 * Builds a GetStreamerInfoFromSSIDReq JSON message with an empty requestid and an empty param
	 * object and sends it as UTF-8 over the SSID channel. The callback is registered first, so the
	 * reply reaches onReceiveCustomData.
	 */
	private void sendMsgLicense(String ssid) {
		String content = "";

		String msgname = "GetStreamerInfoFromSSIDReq";
		content = "{\"msgname\":\"" + msgname
				+ "\",\"requestid\":\"\",\"param\":{}}";
		try {
			Viewer.getViewer().getCommand()
					.setCustomDataRecvCallback(this);
			Viewer.getViewer().getCommand()
					.sendCustomDatabySsid(ssid, content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drag menu if it is open. Otherwise it asks the host for the exit
		// dialog, so the host must be a MainActivity.
		if (mDraglayer.menuIsShow()) {
			mDraglayer.hideMenu();
		} else {
            ((MainActivity) getActivity()).showExitDlg();
        }
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull re-adds the last known access point to the SDK when one is stored. The refresh
		// animation then ends after 500 ms, whatever the outcome.
		if (!mSsid.isEmpty()) {
			SdkLog.Logger(TAG, "ssid:" + mSsid + "--gateIp:" + mGateIp);
			addSsidToSdk(mSsid, mGateIp);
		}
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCameraListView.onRefreshComplete();
			}
		}, 500);
	}

    private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("AP_HAS_ONLINE");
		// Priority 1000 places this receiver ahead of lower-priority receivers for ordered
		// broadcasts. AP_HAS_ONLINE is an app-defined action.
		intentFilter.setPriority(1000);
		getActivity().registerReceiver(broadReceiver, intentFilter);
		// A net type of 0 shows the network-type prompt once, at registration.
		if(NetWorkUtil.getNetType(getActivity()) == 0){
	        Toast.makeText(getActivity(), R.string.net_type_prompt, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Handles both filtered actions. When netWorkIsAvailable returns 0, a connectivity change
     * shows the no-network bar, refreshes the list and drops the current SSID from the SDK. Any
     * other result hides the bar and reruns addSsid with isFromRev true, so moving between
     * networks can open PushWifiActivity. AP_HAS_ONLINE marks the current row online and shows the
     * Wi-Fi setting button.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int type = NetWorkUtil.netWorkIsAvailable(context);
                if(type == 0) {
					network_info.setVisibility(View.VISIBLE);
					mCameraListAdapter.updatelist();
					if(mCurrentSsidInfo!=null && mCurrentSsidInfo.ssid != null &&
							!mCurrentSsidInfo.ssid.isEmpty()){
						Log.i("MartinAvsConfig", "remove ssid:"+mCurrentSsidInfo.ssid);
						Viewer.getViewer().removeSsid(mCurrentSsidInfo.ssid);
					}
				}else{
					network_info.setVisibility(View.GONE);
					addSsid(true);
				}
            }else if(action.equals("AP_HAS_ONLINE")){
            	if(mCurrentSsidInfo!=null){
	            	mCurrentSsidInfo.isOnline = true;
	            	if(mCameraListAdapter!=null){
	            		mCameraListAdapter.updatelist();
	            	}
	                mBtn_ap_set_wifi.setVisibility(View.VISIBLE);
            	}
			}
        }
    };

    /**
     * ExtractHandler cancels this alarm and sets it again with REORDER_DELAY on each list update.
     * Its listener then calls notifyDataSetChanged on the adapter.
     */
    private Alarm mReorderAlarm = new Alarm();
    private OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            Log.i("MartinCreateTime", "notifyDataSetChanged:"+(System.currentTimeMillis() - sTime));
			mCameraListAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Brings the list in line with the current Wi-Fi state. When connected to an SSID with the AP
	 * prefix, it stores the SSID and gateway, drops other rows as offline, makes sure a row exists
	 * for this SSID, and registers it with the SDK. When connected elsewhere, it clears
	 * everything. When disconnected, it clears SSID and gateway but keeps the row, marked offline.
	 * For example, joining the prefix plus 1234 with an empty list adds one offline row and calls
	 * addSsidToSdk.
	 */
	private void addSsid(boolean isFromRev){
		GetCurrentWifiState getCurrentWifiState = new GetCurrentWifiState()
				.invoke();
		boolean isConnected = getCurrentWifiState.isConnected();
		String ssid = getCurrentWifiState.getSsid();
		String gateIp = getCurrentWifiState.getGateIp();
		if (isConnected) { // wifi已经连接上
            if (ssid.startsWith(mMyViewerHelper.getApNamePrefix())) {
                // The push screen opens only for a broadcast-driven call, and only when the
                // previous connected SSID was non-empty and different. That covers a move from one
                // camera AP to another and a move from any other network onto a camera AP.
                if (mLastSsid != null && !mLastSsid.isEmpty()
                        && !mLastSsid.equals(ssid) && isFromRev) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushWifiActivity.class);
                    startActivity(intent);
                }
                mSsid = ssid;
                mGateIp = gateIp;
                // Also stored in MyViewerHelper's static mSsids.
                MyViewerHelper.mSsids = mSsid;
                ArrayList<SsidInfo> mTmps = new ArrayList<SsidInfo>();
                if (mCameraInfos != null && mCameraInfos.size() > 0) {
                    for (SsidInfo info : mCameraInfos) {
                        if (info.ssid.equals(mSsid)) {
                            mCurrentSsidInfo = info;
                        } else {
                            info.isOnline = false;
                            mTmps.add(info);
							mBtn_ap_set_wifi.setVisibility(View.GONE);
                        }
                    }
                    // Non-matching rows are collected in mTmps and removed after the loop, because
                    // removing them inside the for-each would throw
                    // ConcurrentModificationException.
                    mCameraInfos.removeAll(mTmps);
                    if (mCameraInfos.size() == 0) {
                        SsidInfo info = new SsidInfo();
                        info.isOnline = false;
                        info.ssid = ssid;
                        mCameraInfos.add(info);
                        mCurrentSsidInfo = info;
						mBtn_ap_set_wifi.setVisibility(View.GONE);
					}
                }else{
                	// An empty list gets a fresh offline row for the joined SSID, which becomes
                	// the current row.
                	if (mCameraInfos.size() == 0) {
                        SsidInfo info = new SsidInfo();
                        info.isOnline = false;
                        info.ssid = ssid;
                        mCameraInfos.add(info);
                        mCurrentSsidInfo = info;
						mBtn_ap_set_wifi.setVisibility(View.GONE);
                	}
                }

                if (mCameraInfos != null && mCurrentSsidInfo != null) {
					// Closes the wait dialog from connectWifi. The SDK connect repeats on every
					// call for the joined SSID, including each resume.
					dismissDlg();
					if (mCurrentSsidInfo.ssid.equals(mSsid)) {
						SdkLog.Logger(TAG, "ssid:" + ssid + "--gateIp:"
								+ gateIp);
						addSsidToSdk(ssid, gateIp);
						if (mCameraListAdapter != null) mCameraListAdapter.updatelist();
                    }
                }
            } else {
            	// A network without the camera prefix clears the current SSID, gateway, row and
            	// list, so onRefresh has nothing to re-add.
            	dismissDlg();
                mSsid = "";
                mGateIp = "";
                mCurrentSsidInfo = null;
                mCameraInfos.clear();
                mCameraListAdapter.updatelist();
            }
            mLastSsid = ssid;
        } else {
        	// When Wi-Fi is disconnected, the row stays in the list but shows offline, and the
        	// Wi-Fi setting button is hidden.
        	mSsid = "";
            mGateIp = "";
            if(mCurrentSsidInfo != null ){
            	mCurrentSsidInfo.isOnline=false;
            }
        	mBtn_ap_set_wifi.setVisibility(View.GONE);
        	if(mCameraListAdapter!=null){
        		mCameraListAdapter.updatelist();
        	}
        }
    }

	@Override
	public void onReceiveCustomData(long requestId, byte[] data) {
		// Decodes the reply as UTF-8. Only a GetStreamerInfoFromSSIDRsp message is acted on; any
		// other payload is only logged.
		String result = "";
		try {
			result = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SdkLog.Logger(TAG, "AP mode onReceiveCustomData result:" + result);

		if (result.contains("GetStreamerInfoFromSSIDRsp")) {
			GetStreamerInfoFromSSIDRsp bean = null;
			bean = JsonSerializer.deSerialize(result,
					GetStreamerInfoFromSSIDRsp.class);
			if (bean != null) {
				// The license and server mode go into MyViewerHelper's static fields. A non-empty
				// license is one of the conditions onItemClick checks before opening a viewer.
				MyViewerHelper.mSsidLicense = bean.getParam().license;
				MyViewerHelper.mSsidMode = bean.getParam().rvsvrmode;
				mCid = Viewer.getViewer().getCidFromSsid(mSsid);
				Log.i("MartinAvsConfig", "get cid:" + mCid);
				if(mMyViewerHelper!=null){
					mMyViewerHelper.setIsApNow(true);
				}
				// A positive cid is copied into the current row as text. The CameraInfo from
				// getApInfo is not kept; onItemClick calls getApInfo again when it opens the
				// viewer.
				if(mCurrentSsidInfo != null && mCid > 0){
					mCurrentSsidInfo.cid = String.valueOf(mCid);
					if(mMyViewerHelper!=null){
						MyViewerHelper.getInstance(getActivity()).getApInfo(String.valueOf(mCid));
					}
				}
			}
		}
	}

	@Override
	public void onCustomCommandListener(long requestId, int type,
			String command) {

	}

	@Override
	public int doBool() {
		Toast.makeText(getActivity(), R.string.warnning_request_failed, Toast.LENGTH_SHORT).show();
		return 0;
	}

	/**
	 * Wi-Fi snapshot filled in by invoke, which must run before the getters. Each caller creates a
	 * fresh instance, so readings are never shared between calls.
	 */
	private class GetCurrentWifiState {
		private boolean isConnected;
		private String gateIp;
		private String ssid;

		public boolean isConnected() {
			return isConnected;
		}

		public String getGateIp() {
			return gateIp;
		}

		public String getSsid() {
			return ssid;
		}

		public GetCurrentWifiState invoke() {
            NetworkInfo wifi_connect = ((ConnectivityManager) getActivity().
                    getSystemService(Context.CONNECTIVITY_SERVICE)).
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
			isConnected = wifi_connect.isConnected();
			// CommonUtil.intToIp turns the DHCP gateway integer into dotted text. The quotes the
			// platform puts around the SSID are removed, so a quoted Cam01 becomes Cam01.
			gateIp = CommonUtil.intToIp(dhcpInfo.gateway);
			ssid = wifiInfo.getSSID().replace("\"", "");
			return this;
		}
	}

    /**
     * Adapter over the outer mCameraInfos. updatelist does not notify directly; it hands off to
     * extract, and the notify comes later from the reorder alarm.
     */
    public class CameraListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public CameraListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCameraInfos == null ? 0 : mCameraInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mCameraInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder viewHolder;
            // Rows are recycled. A new row builds its ViewHolder with ViewHolder.of and tags it; a
            // recycled row reads it back from the tag.
            if (convertView == null) {
                view = mLayoutInflater.inflate(
                        R.layout.camera_list_item, null);
                viewHolder = ViewHolder.of(view);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            LinearLayout cloud_icon_right = (LinearLayout) view.findViewById(R.id.cloud_video);

            cloud_icon_right.setVisibility(View.INVISIBLE);

			final SsidInfo info = mCameraInfos.get(position);

            // Only the last row shows the bottom divider, so a single row always shows it.
            if (mCameraInfos.size() == (position + 1)) {
                viewHolder.lastLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lastLine.setVisibility(View.GONE);
            }

            viewHolder.thumbView.setImageResource(R.drawable.avs_type_ipc);
            viewHolder.cloudStateView.setVisibility(View.GONE);
            viewHolder.deadline_TxtView.setVisibility(View.GONE);

			// This second setImageResource replaces the first, so the row shows the default type
			// image.
			viewHolder.thumbView.setImageResource(R.drawable.avs_type_default);

            viewHolder.cameraName.setText(info.ssid);

            viewHolder.typeIcon.setImageResource(R.drawable.avs_type_ipc_right);
			
            viewHolder.cameraStateView
                    .setImageResource(info.isOnline ? R.drawable.avs_online
                            : R.drawable.avs_offline);
			viewHolder.cameraStateTxtView.setTextColor(getResources().getColor(
                    info.isOnline ? R.color.text_state_online
                            : R.color.text_state_offline));
            viewHolder.cameraStateTxtView.setText(info.isOnline ? R.string.online
                    : R.string.offline);
            viewHolder.apMode.setVisibility(View.GONE);
			viewHolder.lanSearch.setVisibility(View.GONE);
			viewHolder.logger.setVisibility(View.INVISIBLE);

            // The 433 check uses the fragment's mCid, not the row's cid. When it is enabled, the
            // smart control icon takes the place of the alarm icon.
            if(mMyViewerHelper.isAvs433Enabled(mCid)){
				viewHolder.smartctrl_img.setVisibility(View.VISIBLE);
				viewHolder.alarmImg.setVisibility(View.GONE);
			}else{
				viewHolder.smartctrl_img.setVisibility(View.GONE);
				viewHolder.alarmImg.setVisibility(View.VISIBLE);
			}

            //设置按钮
            viewHolder.settingView.setOnClickListener(
            		new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Settings open only after the AP's AVS configuration has been fetched,
					// passing mSsid and mCid as a string.
					if(mMyViewerHelper.isApAvsHasGet()){
						Intent intent = new Intent();
	                    intent.putExtra("ssid", mSsid);
						intent.putExtra("cid", String.valueOf(mCid));
						intent.setClass(getActivity(), CidMainSettingActivity.class);
						startActivity(intent);
					}else{
						notGetAvs();
					}
				}
			});
            //远程视频 点击按钮
            viewHolder.remotevideoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Uses the row's own cid for both the cid and the camera name extras.
                    // String.valueOf turns a missing cid into the text null.
                    if (info != null) {
                        if (info.isOnline) {
                            Intent videoIntent = new Intent(getActivity(), VideoTabActivity.class);
                            videoIntent.putExtra("cid", String.valueOf(info.cid));
                            videoIntent.putExtra("camera_name", String.valueOf(info.cid));
                            ApListFragment.this.startActivity(videoIntent);
                        } else {
                            showTextToast(getString(R.string.camera_offline));
                        }
                    }
                }
            });

            //报警文本
			if(info.cid !=null && !info.cid.isEmpty()){
                viewHolder.showAlarm(Long.parseLong(info.cid), info.isOnline);
                viewHolder.alarmCtrl.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
						if(mMyViewerHelper.isAvs433Enabled(mCid)) {
							//跳转到智能控制中心
							if (info != null) {
								if (info.isOnline) {
									Intent scanIntent = new Intent(getActivity(),
											SmartControlCenterActivity.class);
									scanIntent.putExtra("cid", String.valueOf(mCid));
									startActivity(scanIntent);
								} else {
									showTextToast(getString(R.string.camera_offline));
								}
							}
						}else if(mMyViewerHelper.isApAvsHasGet() && info.isOnline){
							viewHolder.toggleAlarm(getActivity(), Long.parseLong(info.cid));
						}
                    }
                }); 
			}else{
				viewHolder.alarmCtrl.setVisibility(View.INVISIBLE);
			}
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Queues MSG_RREFRESH_LIST on the worker thread through extract.
         */
        public void updatelist() {
            extract(MSG_RREFRESH_LIST);
        }

        private void sortList() {
        }
    }

    /**
     * Row views looked up once per inflated row. showAlarm and toggleAlarm keep the alarm icon in
     * step with NativeConfig's detection flags for the cid.
     */
    public static class ViewHolder {
        ImageView thumbView;
        ImageView cloudStateView;
        ImageView cameraStateView;
        TextView cameraName;
        TextView cameraStateTxtView;
        LinearLayout remotevideoView;
        ImageView typeIcon; // 中间的图标
        LinearLayout settingView;
        View lastLine;
        TextView deadline_TxtView;
        LinearLayout apMode;
        ImageView apModeImg;
        FrameLayout logger;
        ImageView loggerImg;
        LinearLayout lanSearch;
        FrameLayout red_icon;
        TextView text_num;
        LinearLayout alarmCtrl;
        ImageView alarmImg;
		ImageView smartctrl_img;
        ImageView play_icon;

        /**
         * The row helpers below are shared with CameraListFragment.
         */
        static ViewHolder of(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbView = (ImageView) view
                    .findViewById(R.id.thumb);
            viewHolder.cloudStateView = (ImageView) view
                    .findViewById(R.id.cloud_state);
            viewHolder.cameraStateView = (ImageView) view
                    .findViewById(R.id.online_icon);
            viewHolder.typeIcon = (ImageView) view.findViewById(R.id.type_icon);
            viewHolder.cameraName = (TextView) view
                    .findViewById(R.id.cameraName);
            viewHolder.cameraStateTxtView = (TextView) view
                    .findViewById(R.id.state_text);

            viewHolder.settingView = (LinearLayout) view
                    .findViewById(R.id.setting);
            viewHolder.remotevideoView = (LinearLayout) view
                    .findViewById(R.id.remote_video);

            viewHolder.lastLine = view.findViewById(R.id.last_line);
            viewHolder.deadline_TxtView = (TextView) view
                    .findViewById(R.id.deadline_txt);

            viewHolder.apMode = (LinearLayout) view.findViewById(R.id.apmode);
            viewHolder.apModeImg = (ImageView) view.findViewById(R.id.apmode_img);
            viewHolder.logger = (FrameLayout) view.findViewById(R.id.logger);
            viewHolder.loggerImg = (ImageView) view.findViewById(R.id.logger_img);
            viewHolder.red_icon = (FrameLayout) view.findViewById(R.id.red_icon);
            viewHolder.lanSearch = (LinearLayout) view.findViewById(R.id.lansearch);
            viewHolder.alarmCtrl = (LinearLayout) view.findViewById(R.id.alarmctrl);
            viewHolder.alarmImg = (ImageView) view.findViewById(R.id.alarmctrl_img);
            viewHolder.smartctrl_img = (ImageView) view.findViewById(R.id.smartctrl_img);

            viewHolder.play_icon = (ImageView) view.findViewById(R.id.play_icon);
            viewHolder.text_num = (TextView) view.findViewById(R.id.text_num);
            // Stored as the view's tag so getView can reuse it for recycled rows.
            view.setTag(viewHolder);
            return viewHolder;
        }

        void showAlarm(long cid, boolean isOnline) {
            // A set-flag of 0 shows the unlocked icon. Otherwise a detect flag of 1 shows the
            // locked icon and any other value shows the unlocked one. For example, a set-flag of 3
            // with a detect flag of 1 shows locked. Offline rows hide the control.
            int typeShow = NativeConfig.getInstance().getStreamerDetectSetFlag(cid);
            int type = NativeConfig.getInstance().getStreamerDetectFlag(cid);

            if(isOnline){
                if(typeShow == 0){
                    alarmImg.setImageResource(R.drawable.list_icon_alarm_unlock);
                }else if(type == 1){
                    alarmImg.setImageResource(R.drawable.list_icon_alarm_lock);
                }else{
                    alarmImg.setImageResource(R.drawable.list_icon_alarm_unlock);
                }
                alarmCtrl.setVisibility(View.VISIBLE);
            }else{
                alarmCtrl.setVisibility(View.INVISIBLE);
            }
        }

        void toggleAlarm(Context context, long cid) {
            // Switches the detect flag between 1 and 2 and changes the icon to match. Any value
            // other than 1, including 0, becomes 1. When the set-flag is 0, it opens the dialog
            // leading to AlarmActivity instead.
            int typeShow = NativeConfig.getInstance().getStreamerDetectSetFlag(cid);
            if(typeShow!=0){
                int type = NativeConfig.getInstance().getStreamerDetectFlag(cid);
                if(type == 1){
                    NativeConfig.getInstance().setStreamerDetectFlag(cid, 2);
                    alarmImg.setImageResource(R.drawable.list_icon_alarm_unlock);
                    Log.i("AlarmSetting", "cid:"+cid+"---set Alarm:2---get Alarm:"+NativeConfig.getInstance().getStreamerDetectFlag(cid));
                }else{
                    NativeConfig.getInstance().setStreamerDetectFlag(
                            cid , 1);
                    alarmImg.setImageResource(R.drawable.list_icon_alarm_lock);		
                    Log.i("AlarmSetting", "cid:"+cid+"---set Alarm:1---get Alarm:"+NativeConfig.getInstance().getStreamerDetectFlag(cid));
                }		
            }else{
                showDialog(context, String.valueOf(cid));
            }
        }
    }

    private static final int DELAY_TIME = 1000;
    private static final int MSG_RREFRESH_LIST = 1;
    /**
     * Delay given to the reorder alarm after each list update.
     */
    private static final int REORDER_DELAY = 500;

    public void extract(int what) {
        // Starts the worker HandlerThread on first use or after it has quit, then posts the
        // message. getLooper waits until the thread's looper is ready, so the handler is bound
        // before the message is sent.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.i(TAG, "extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }
        Message msg = mExtractHandler.obtainMessage(what);
        mExtractHandler.sendMessage(msg);
    }

    public void destoryHandlerThread(){
    	if(mHandlerThread != null && mHandlerThread.isAlive()
    			) {
    		// quit discards pending messages, so a list update still queued at destroy time never
    		// runs.
    		mHandlerThread.quit();
    	}
    }

    /**
     * Runs on the worker thread. It calls sortList there, then posts back through mHandler to
     * re-arm the reorder alarm and switch between the empty and list layouts, since views may only
     * be changed on the UI thread.
     */
    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RREFRESH_LIST:
                    mCameraListAdapter.sortList();

                    Log.i("MartinCreateTime", "sortList finish:"+(System.currentTimeMillis() - sTime));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mReorderAlarm.cancelAlarm();
                            mReorderAlarm.setAlarm(REORDER_DELAY);
                            if(mCameraInfos.size() > 0){
                                mEmptyLayout.setVisibility(View.GONE);
                                mBgLayout.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mBgLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    break;
            }
        }
    }

	@Override
	public void onReqStreamerSDCardInfo(long requestID, long totalSizeInByte,
			long freeSizeInByte) {
	}

	@Override
	public void onReqStreamerWifiStatus(long requestID, int wifiState) {
	}

	@Override
	public void onReqStreamerTimeZone(long requestID, String currTime,
								      int timeZone, int takeEffectImmediately) {
		// currTime is split on its first three dashes into year, month and day. If the date or the
		// time zone differs from the phone's, the phone's local time is sent as
		// year-month-day-hour:minute with the raw offset. Month, day and minute are zero-padded;
		// the hour is not. For example, a phone at UTC+8 has ZONE_OFFSET 28800000 ms and sends
		// 28800. ZONE_OFFSET excludes daylight saving. Any parse failure, such as a time with
		// fewer dashes, is swallowed and nothing is sent.
		if(requestid == requestID){
			Calendar calendar = Calendar.getInstance();
			int mYear = calendar.get(Calendar.YEAR);
			int mMonth = calendar.get(Calendar.MONTH)+1;
			int mDay = calendar.get(Calendar.DAY_OF_MONTH);
			int mHour = calendar.get(Calendar.HOUR_OF_DAY);
			int mMinute = calendar.get(Calendar.MINUTE);
			int mZoneOffset = calendar.get(Calendar.ZONE_OFFSET);//获取时区
			try{
				int year_index = currTime.indexOf("-");
				int month_index = currTime.indexOf("-",year_index + 1);
				int day_index = currTime.indexOf("-",month_index + 1);
				int year = Integer.valueOf(currTime.substring(0,year_index));
				int month = Integer.valueOf(currTime.substring(year_index + 1,month_index));
				int day = Integer.valueOf(currTime.substring(month_index + 1,day_index));
				if(CommonUtil.isEmpty(currTime) || timeZone!=(mZoneOffset/1000) || year != mYear || month != mMonth || day != mDay){
					Viewer.getViewer().getCommand().setStreamerTimeZone(mCid,
							mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-" + (mDay<10 ? "0" + mDay : mDay) + "-" + mHour + ":" + (mMinute<10 ? "0" + mMinute : mMinute),
							mZoneOffset/1000,false);
				}
			}catch (Exception e){}
		}
	}

    /**
     * Reuses a single Toast, so a repeated message replaces the shown text instead of queueing
     * another toast.
     */
    private void showTextToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Offered by toggleAlarm when the set-flag is 0. The positive button opens AlarmActivity for
     * the cid, using the given context.
     */
    private static void showDialog(final Context context, final String cid){
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert_title)
                .setMessage(R.string.alarm_settings_content)
                .setPositiveButton(R.string.alarm_settings_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent=new Intent();
                        intent.putExtra("cid", cid);
                        intent.setClass(context, AlarmActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
