/*
 * Runs the settings screen for one camera. It shows or hides groups of settings rows by the
 * camera's connection state, its server type and a stored upgrading flag, and each tapped row
 * opens the matching activity. Camera requests go out as UTF-8 JSON over the Viewer command
 * channel, and replies come back in onReceiveCustomData, which hands UI work to mHandler. mHandler
 * is also passed to CidOperationHandler and CidBindHandler, and its numbered cases close the wait
 * dialog and report bind and unbind outcomes. A firmware upgrade runs as a chain: upgradeChk, then
 * versionReq, then an HTTP fetch of the server version, a compare, a confirm dialog and
 * upgradeReq, after which upgradeChk repeats every five seconds.
 */
package com.torralia.viewer.cameralist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.CameraRotateType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.WifiListActivity;
import com.torralia.viewer.WifiListSsidActivity;
import com.torralia.viewer.bean.UpgradeGetBean;
import com.torralia.viewer.bean.UpgradeReqBean;
import com.torralia.viewer.cameralist.event.ListShowEvent;
import com.torralia.viewer.cameralist.ipcSound.WiFiSettingMain;
import com.torralia.viewer.cameralist.ipcSound.WifiSettingAndAddCid;
import com.torralia.viewer.cloud.card.CardMainActivity;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfo.AvsState;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.http.HttpApi;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.setting.AlarmActivity;
import com.torralia.viewer.setting.CameraEditByCID;
import com.torralia.viewer.setting.SettingIpcameraName;
import com.torralia.viewer.setting.TimeRecordActivity;
import com.torralia.viewer.setting.VideoDelSetting;
import com.torralia.viewer.setting.ipc.IPCameraChangePassword;
import com.torralia.viewer.setting.ipc.IPCameraSDSetting;
import com.torralia.viewer.setting.ipc.IpCameraTimeSetting;
import com.torralia.viewer.setting.ipc.SensorInfoActivity;
import com.torralia.viewer.smart.SmartDeviceActivity;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.video.AtHomeCameraVideolistNaoCan;
import com.torralia.viewer.video.LocalVideoList;
import com.torralia.viewer.widget.ToggleButton;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;

public class CidMainSettingsFragment extends BaseMainFragment implements
		OnClickListener, CustomDataRecvCallback, CommandCallback {

	/**
	 * Root view inflated in onCreateView. Every later findViewById goes through it, so no view
	 * field can be set before onCreateView has run.
	 */
	private View mView;

	private static final String TAG = CidMainSettingsFragment.class
			.getSimpleName();

	/**
	 * Camera id kept as a string and parsed with Long.valueOf wherever a numeric id is needed, so
	 * a non-numeric value throws NumberFormatException at the first such call.
	 */
	String mCid = "";

	/**
	 * Read from the "ssid" argument, defaulting to empty. It is used only when opening
	 * WifiListSsidActivity in AP mode, where it is sent under the extra key "cid".
	 */
	String mSsid = "";

	private View format_sd, ipc_time, ipc_wifi_setting, alarm_settings,
			record_settings, ipc_sensor, upgrade, ipc_wifi_settings_zone,
			sound_settings_wifi, broadcast_settings_wifi,
			broadcastandsound_settings_wifi, smartDevice, click_show_video,
			click_show_avs, local_video, local_pic, alarm_video, time_video,
			modify_dev_name, reset_name_psw, cloud_pay;

	private TextView alarm_all_ctrl_text;

	private ToggleButton alarm_toggle;

	private ToggleButton flip_toggle;

	private ToggleButton ap_toggle;

	private RelativeLayout flip_btn;

	private RelativeLayout ap_btn;

	private ProgressDialog mWaitingDialog;

	private TextView bind_avs, delete_video;

	private Button modify_password;

	private View video_zone, show_video, online_video, settings_zone, show_avs,
			show_ipc_zone;

	private TextView upgrade_text, upgrade_tip;

	private TextView stream_version_text;

	private Dialog mUpgradeDialog;

	/**
	 * Delay in milliseconds between repeated upgradeChk requests while an upgrade is running.
	 */
	private static final int REAPTER_TIME = 5000;

	private MyViewerHelper mMyViewerHelper;

	private CidOperationHandler cidOperationHandler;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the fragment. Runnables that background threads and SDK callbacks post here run on that
	 * thread, which is why all view changes from replies go through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every numbered case closes the wait dialog first, because each one ends a request
			// that showWaitDialog opened.
			case 1: {
				dismissDialog();
				showToast(R.string.warnning_request_failed);
				break;
			}

			// Leaves for MainActivity only while the fragment is still attached. A null
			// getActivity() would make the Intent's setClass call fail.
			case 3000: {
				dismissDialog();
				if (getActivity() != null) {
					backToMainActivity();
				}

				break;
			}
			case 3001: {
				dismissDialog();
				Toast.makeText(getActivity(), R.string.warnning_request_failed,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// After a successful bind the label changes to offer the opposite action, unbind. Case
			// 1004 changes it back to bind.
			case 1000: {
				dismissDialog();
				bind_avs.setText(R.string.setting_page_unbind);
				showToast(R.string.setting_hud_bind_success);
				break;
			}
			case 1004: {
				dismissDialog();
				bind_avs.setText(R.string.setting_page_bind);
				showToast(R.string.setting_hud_unbind_success);
				break;
			}
			// Opens BindStreamer with request code 4. An OK result comes back to onActivityResult,
			// which shows the wait dialog again and calls doThing(5).
			case 1040: {
				dismissDialog();
				Intent intent = new Intent();
				intent.setClass(getActivity(), BindStreamer.class);
				intent.putExtra("cid", mCid);
				startActivityForResult(intent, 4);
				break;
			}
			case 1041:
				dismissDialog();
				showToast(R.string.setting_bind_failed_alert);
				break;
			case 1042:
				dismissDialog();
				showToast(R.string.warnning_binded_by_other_account);
				break;

			// Self-rescheduling poll. Each run sends upgradeChk and queues the same message
			// REAPTER_TIME later, for example at 5 s, 10 s, 15 s after an upgrade starts. It stops
			// only when resetUpgradingState or onDestroy removes the pending message.
			case UPGRADING_CHK_REPEATE:
				checkUpgrade();
				mHandler.sendEmptyMessageDelayed(UPGRADING_CHK_REPEATE,
						REAPTER_TIME);
				break;
			}
		}
	};

	/**
	 * True while the video panel (show_video) is shown instead of the avs panel (show_avs). Both
	 * panel headers flip it.
	 */
	boolean isShowVideo = false;

	/**
	 * Uptime stamps of the five most recent taps on the version row. Index 0 holds the oldest and
	 * index 4 the newest.
	 */
	long[] mHints = new long[5];

	/**
	 * Redraws the screen when a session-state broadcast names this camera's id, or on any
	 * cloud-status broadcast. initView reads mInfo as already held and does not look it up again.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context,
				Intent intent) {
			if (intent.getAction().equals(
					"torralia.viewer.session_state")) {
				String aCid = intent.getStringExtra("cid");
				if (mCid.equals(aCid))
					initView();
			} else if (intent.getAction().equals(
					"UPDATE_CID_CLOUD_STATUS")) {
				initView();
			}
		}
	};

	private CidBindHandler mCidBindHandler;
	private UserInfo mUserInfo;
	private CameraInfoManager mCameraInfoManager;

	/**
	 * Only inflates the layout. Listeners are attached in onViewCreated, and state is drawn in
	 * onActivityCreated, which runs after it, so initView always finds its views set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.cidmainsetting, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment needs arguments that carry "cid". Without them data is null and the next
		// line throws.
		final Bundle data = getArguments();
		mCid = data.getString("cid");
		mSsid = data.getString("ssid", "");
		cidOperationHandler = new CidOperationHandler(mHandler, getActivity(),
				TAG);
		mCidBindHandler = new CidBindHandler(getActivity(), mHandler, mCid);
		mCameraInfoManager = new CameraInfoManager(getActivity());
		mUserInfo = UserInfo.getUserInfo(getActivity());

		// Looks the camera up by numeric id. In AP mode that record is replaced by the AP record
		// for the same id.
		mInfo = MyViewerHelper.getInstance(getActivity()).getCameraInfo(
				Long.valueOf(mCid));
		if (MyViewerHelper.getInstance(getActivity()).isIsApNow()) {
			mInfo = MyViewerHelper.getInstance(getActivity())
					.getApInfo(mCid);
		}
		// Asks the camera for its rotate, mirror and flip state before drawing. The flip toggle
		// stays unclickable until the GetRMFRsp reply or the 8-second timer set in onViewCreated.
		getFlipStatus();
		initView();
		this.registerReceiver();

	}

	/**
	 * Camera record shown on this screen. initView draws nothing while it is null.
	 */
	private CameraInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister in onDestroy. The three onEvent methods below
		// are the subscribers it finds.
		EventBus.getDefault().register(this);

		mMyViewerHelper = MyViewerHelper.getInstance(getActivity()
				.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// The receiver is registered in onActivityCreated, and this is its only unregister.
		getActivity().unregisterReceiver(broadReceiver);
		mHandler.removeMessages(UPGRADING_CHK_REPEATE);
		// Clears every pending message and Runnable, including the upgrade poll and the 8-second
		// unlock timers, so none of them runs against a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		// Replaces the custom-data callback with null, so the command channel no longer points at
		// this fragment.
		Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
		if (cidOperationHandler != null)
			cidOperationHandler.removeCallBack();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-read on every resume, so changes made in AlarmActivity show up when the user comes
		// back.
		initAlarm();
	}

	private void initAlarm() {
		// A set-flag of 0 hides the toggle and shows a text in its place. Otherwise the toggle is
		// on only when the detect flag is 1. The toggle listener writes 1 for on and 2 for off.
		if (NativeConfig.getInstance().getStreamerDetectSetFlag(
				Long.valueOf(mCid)) == 0) {
			alarm_toggle.setVisibility(View.GONE);
			alarm_all_ctrl_text.setVisibility(View.VISIBLE);
		} else {
			if (NativeConfig.getInstance()
					.getStreamerDetectFlag(Long.valueOf(mCid)) == 1) {
				alarm_toggle.setToggleOn();
			} else {
				alarm_toggle.setToggleOff();
			}
			alarm_toggle.setVisibility(View.VISIBLE);
			alarm_all_ctrl_text.setVisibility(View.GONE);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("torralia.viewer.session_state");
		filter.addAction("UPDATE_CID_CLOUD_STATUS");
		// Priority only decides the order among receivers of an ordered broadcast. It does not
		// filter anything.
		filter.setPriority(1000);
		getActivity().registerReceiver(broadReceiver, filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 4, the BindStreamer result, is handled. Cancelled results and all
		// other codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 4: {
				showWaitDialog();
				mCidBindHandler.doThing(5);
				break;
			}

			}
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (MyViewerHelper.getInstance(null).isIsApNow()) {
			view.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		view.findViewById(R.id.delete)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Deletion is blocked while an upgrade is marked as running.
						if (!isUpgrading) {
							new Builder(getActivity())
									.setTitle(R.string.delete_camera_dlg_title)
									.setPositiveButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// A logged-in user's camera is removed through
													// CidOperationHandler while the wait dialog shows.
													// Otherwise the record is dropped from the local
													// database and the helper's list, the list is
													// refreshed, and the host activity closes.
													if (mUserInfo.isLogin) {
														showWaitDialog();
														cidOperationHandler
																.removeCid(String
																		.valueOf(mInfo
																				.getCid()));
													} else {
														mCameraInfoManager
																.delete(mInfo);
														MyViewerHelper
																.getInstance(
																		getActivity())
																.removeCameraInfo(
																		mInfo);
														MyViewerHelper
																.getInstance(
																		getActivity())
																.updateCidList();
														getActivity().finish();
													}
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new android.content.DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					}
				});

		video_zone = mView.findViewById(R.id.video_zone);
		settings_zone = mView.findViewById(R.id.avs_settings_zone);
		cloud_pay = mView.findViewById(R.id.cloud_pay);
		ipc_wifi_settings_zone = mView.findViewById(R.id.ipc_wifi_settings_zone);
		sound_settings_wifi = mView.findViewById(R.id.sound_settings_wifi);
		broadcast_settings_wifi = mView
				.findViewById(R.id.broadcast_settings_wifi);
		broadcastandsound_settings_wifi = mView
				.findViewById(R.id.broadcastandsound_settings_wifi);
		modify_password = (Button) mView.findViewById(R.id.modify_password);
		sound_settings_wifi.setOnClickListener(this);
		broadcast_settings_wifi.setOnClickListener(this);
		broadcastandsound_settings_wifi.setOnClickListener(this);
		delete_video = (TextView) mView.findViewById(R.id.delete_video);
		show_video = mView.findViewById(R.id.show_video);
		online_video = mView.findViewById(R.id.online_video);
		show_avs = mView.findViewById(R.id.show_avs);
		show_ipc_zone = mView.findViewById(R.id.show_ipc_zone);
		// The screen starts with the avs panel visible and the video panel hidden, which matches
		// isShowVideo starting false.
		show_video.setVisibility(View.GONE);
		show_avs.setVisibility(View.VISIBLE);
		click_show_video = mView.findViewById(R.id.click_show_video);
		click_show_avs = mView.findViewById(R.id.click_show_avs);
		// Both headers swap the same two panels, so tapping either one moves to the other panel
		// whichever is showing.
		click_show_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowVideo) {
					isShowVideo = false;
					show_video.setVisibility(View.GONE);
					show_avs.setVisibility(View.VISIBLE);
				} else {
					isShowVideo = true;
					show_video.setVisibility(View.VISIBLE);
					show_avs.setVisibility(View.GONE);
				}

			}
		});
		click_show_avs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShowVideo) {
					isShowVideo = true;
					show_video.setVisibility(View.VISIBLE);
					show_avs.setVisibility(View.GONE);
				} else {
					isShowVideo = false;
					show_video.setVisibility(View.GONE);
					show_avs.setVisibility(View.VISIBLE);
				}
			}
		});
		alarm_video = mView.findViewById(R.id.alarm_video);
		time_video = mView.findViewById(R.id.time_video);
		local_video = mView.findViewById(R.id.local_video);
		local_pic = mView.findViewById(R.id.local_pic);

		delete_video.setOnClickListener(this);
		alarm_video.setOnClickListener(this);
		time_video.setOnClickListener(this);
		local_video.setOnClickListener(this);
		local_pic.setOnClickListener(this);
		mView.findViewById(R.id.click_cloud_pay).setOnClickListener(this);

		modify_dev_name = mView.findViewById(R.id.modify_dev_name);
		modify_dev_name.setOnClickListener(this);
		reset_name_psw = mView.findViewById(R.id.reset_name_psw);
		reset_name_psw.setOnClickListener(this);

		alarm_all_ctrl_text = (TextView) mView
				.findViewById(R.id.alarm_all_ctrl_text);
		alarm_toggle = (ToggleButton) mView.findViewById(R.id.alarm_toggle);
		// The toggle writes straight to NativeConfig: 1 when switched on, 2 when switched off.
		// initAlarm reads the same flag back.
		alarm_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					NativeConfig.getInstance().setStreamerDetectFlag(
							Long.valueOf(mCid), 1);
				} else {
					NativeConfig.getInstance().setStreamerDetectFlag(
							Long.valueOf(mCid), 2);
				}
			}
		});

		flip_toggle = (ToggleButton) mView.findViewById(R.id.flip_toggle);
		// The flip toggle starts locked. It is unlocked 8 seconds later, or earlier when GetRMFRsp
		// arrives.
		flip_toggle.setClickable(false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flip_toggle.setClickable(true);
			}
		}, 8000);
		flip_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {

				// isClickFlip lets only one rotate command out at a time. onCmdRequestStatus
				// releases the lock, and the timer below releases it after 8 seconds if no status
				// comes back.
				if (!isClickFlip) {
					isClickFlip = true;
					flip_toggle.setClickable(false);
					Viewer.getViewer().getCommand().setCmdCallback(CidMainSettingsFragment.this);
					Viewer.getViewer()
							.getCommand()
							.cameraRotate(Long.valueOf(mCid), 0,
									CameraRotateType.BOTH);
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isClickFlip) {
							isClickFlip = false;
							flip_toggle.setClickable(true);
						}
					}
				}, 8000);
			}
		});

		ap_toggle = (ToggleButton) mView.findViewById(R.id.ap_toggle);

		// The new toggle state is ignored. The saved "ap_mode_save" preference decides the
		// request, and sendAPModeMsg then flips that preference.
		ap_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				boolean mAPModeSave = PrefUtils.getBoolean(getActivity(),
						String.valueOf(mInfo.getCid()) + "ap_mode_save");
				sendAPModeMsg(mAPModeSave, mInfo.getCid());
			}
		});

		bind_avs = (TextView) mView.findViewById(R.id.bind_avs);
		bind_avs.setOnClickListener(this);

		alarm_settings = mView.findViewById(R.id.alarm_settings);
		alarm_settings.setOnClickListener(this);

		record_settings = mView.findViewById(R.id.record_settings);
		record_settings.setOnClickListener(this);

		ipc_wifi_setting = mView.findViewById(R.id.ipc_wifi_setting);
		ipc_wifi_setting.setOnClickListener(this);

		format_sd = mView.findViewById(R.id.format_sd);
		format_sd.setOnClickListener(this);

		ipc_time = mView.findViewById(R.id.ipc_time);
		ipc_time.setOnClickListener(this);

		ipc_sensor = mView.findViewById(R.id.ipc_sensor);
		ipc_sensor.setOnClickListener(this);

		smartDevice = mView.findViewById(R.id.smartDevice);
		smartDevice.setOnClickListener(this);
		// Once set, this flag keeps the smart-device row visible. Five quick taps on the version
		// row set it.
		boolean flag = PrefUtils.getBoolean(getActivity(),
				"show_smart_device_button_flag");

		if (flag) {
			smartDevice.setVisibility(View.VISIBLE);
		} else {
			smartDevice.setVisibility(View.GONE);
		}

		upgrade = mView.findViewById(R.id.upgrade);
		upgrade.setOnClickListener(this);

		upgrade_text = (TextView) mView.findViewById(R.id.upgrade_text);
		upgrade_tip = (TextView) mView.findViewById(R.id.upgrade_tip);

		mView.findViewById(R.id.stream_version).setOnClickListener(this);
		stream_version_text = (TextView) mView
				.findViewById(R.id.stream_version_text);

		modify_password.setOnClickListener(this);
	}

	/**
	 * Decides which rows show for mInfo. It first restores the upgrading flag, then lays out rows
	 * for an offline or failed camera, or for one that is online or upgrading, keyed by server
	 * type. In the online branch it parses the app version into SOC and project names and, for IPC
	 * Linux cameras, starts the upgrade check chain.
	 */
	private void initView() {

		if (mInfo != null) {
			if (mMyViewerHelper.isAvs433Enabled(mInfo.getCid())) {
				alarm_settings.setVisibility(View.GONE);
			} else {
				alarm_settings.setVisibility(View.VISIBLE);
			}

			boolean mAPModeSave = PrefUtils.getBoolean(getActivity(),
					String.valueOf(mInfo.getCid()) + "ap_mode_save");
			if (mAPModeSave) {
				ap_toggle.setToggleOn();

			} else {
				ap_toggle.setToggleOff();

			}

			String url = Viewer.getViewer().getStreamerInfoMgr()
					.getStreamerInfo(Long.valueOf(mCid)).getInfoServerUrl();
			Log.i("MartinServerUrl", "url:" + url);

			// The preference key is the camera id plus "_upgrading", for example "123_upgrading",
			// so each camera keeps its own flag.
			isUpgrading = PrefUtils.getBoolean(getActivity(), mCid
					+ _UPGRADING);
			// A username/password error clears a stored upgrading flag, so the screen falls
			// through to the error layout below.
			if (isUpgrading && mInfo.getIsOnline() == AvsState.USRNAME_PWD_ERR) {
				PrefUtils.putBoolean(getActivity(), String.valueOf(mInfo
						.getCid()) + _UPGRADING, false);
				isUpgrading = false;
			}
			// This branch runs only when the camera is not online and no upgrade is marked. An
			// upgrading camera uses the online layout even when it is offline.
			if (mInfo.getIsOnline() != AvsState.ONLINE && !isUpgrading) {
				if (mInfo.getIsOnline() == AvsState.OFFLINE
						|| mInfo.getIsOnline() == AvsState.CONNECTING
						|| mInfo.getIsOnline() == AvsState.UNKNOW) {
					delete_video.setVisibility(View.GONE);
					// With no camera name, every optional zone is hidden, whatever the server
					// type.
					if (mInfo.getCameraName().isEmpty()) {
						video_zone.setVisibility(View.GONE);
						cloud_pay.setVisibility(View.GONE);
						settings_zone.setVisibility(View.GONE);
						ipc_wifi_settings_zone.setVisibility(View.GONE);
						modify_password.setVisibility(View.GONE);

					} else if (mInfo.getServerType() == Constants.SER_TYPE_IPC_LINUX) {
						video_zone.setVisibility(View.GONE);
						online_video.setVisibility(View.GONE);
						cloud_pay.setVisibility(View.GONE);
						settings_zone.setVisibility(View.GONE);
						ipc_wifi_settings_zone.setVisibility(View.VISIBLE);
						modify_password.setVisibility(View.GONE);
					} else {
						video_zone.setVisibility(View.GONE);
						online_video.setVisibility(View.GONE);
						cloud_pay.setVisibility(View.GONE);
						settings_zone.setVisibility(View.GONE);
						ipc_wifi_settings_zone.setVisibility(View.GONE);
						modify_password.setVisibility(View.GONE);
					}
				} else if (mInfo.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
					video_zone.setVisibility(View.GONE);
					online_video.setVisibility(View.GONE);
					cloud_pay.setVisibility(View.GONE);
					settings_zone.setVisibility(View.GONE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.VISIBLE);
				}
			} else {
				// All online server types share settings_zone. Only IPC Linux also shows
				// show_ipc_zone, and an unlisted type leaves these zones as they were.
				int serverType = mInfo.getServerType();
				online_video.setVisibility(View.VISIBLE);
				cloud_pay.setVisibility(View.GONE);
				if (serverType == Constants.SER_TYPE_WINDOWS) {
					video_zone.setVisibility(View.GONE);
					settings_zone.setVisibility(View.VISIBLE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.GONE);
					show_ipc_zone.setVisibility(View.GONE);
				} else if (serverType == Constants.SER_TYPE_IOS) {
					video_zone.setVisibility(View.GONE);
					settings_zone.setVisibility(View.VISIBLE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.GONE);
					show_ipc_zone.setVisibility(View.GONE);
				} else if (serverType == Constants.SER_TYPE_MAC) {
					video_zone.setVisibility(View.GONE);
					settings_zone.setVisibility(View.VISIBLE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.GONE);
					show_ipc_zone.setVisibility(View.GONE);
				} else if (serverType == Constants.SER_TYPE_ANDROID) {
					video_zone.setVisibility(View.GONE);
					settings_zone.setVisibility(View.VISIBLE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.GONE);
					show_ipc_zone.setVisibility(View.GONE);
				} else if (serverType == Constants.SER_TYPE_ANDROID_TV) {
					video_zone.setVisibility(View.GONE);
					settings_zone.setVisibility(View.VISIBLE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.GONE);
					show_ipc_zone.setVisibility(View.GONE);
				} else if (serverType == Constants.SER_TYPE_IPC_LINUX) {
					video_zone.setVisibility(View.GONE);
					settings_zone.setVisibility(View.VISIBLE);
					ipc_wifi_settings_zone.setVisibility(View.GONE);
					modify_password.setVisibility(View.GONE);
					show_ipc_zone.setVisibility(View.VISIBLE);
				}
				delete_video.setVisibility(View.INVISIBLE);
				// bind_flag "1" means the button offers unbind. Any other value offers bind.
				if (mInfo.getBind_flag().equals("1"))
					bind_avs.setText(getString(R.string.setting_page_unbind));
				else
					bind_avs.setText(getString(R.string.setting_page_bind));
				mCurVersion = Viewer.getViewer().getStreamerInfoMgr()
						.getStreamerInfo(mInfo.getCid()).getAppVersion(); // get
																			// version
				Log.i(TAG, "getStreamerInfo mCurVersion:" + mCurVersion);
				// Example: "ABC.proj-v1.2.3" shows "v1.2.3". The first '.' is at index 3, so the
				// SOC name is "ABC". The last '-' is at index 8, so the project name is "proj". A
				// version without all three marks is shown as is, and the names stay unset.
				if (mCurVersion != null && !mCurVersion.isEmpty()
						&& mCurVersion.contains("v") && mCurVersion.contains(".")
						&& mCurVersion.contains("-")) {
					stream_version_text.setText(mCurVersion.substring(
							mCurVersion.lastIndexOf("v"),
							mCurVersion.length()));
					int dotIndex = mCurVersion.indexOf(".");
					int dashIndex = mCurVersion.lastIndexOf("-");
					IPC_SOC_NAME = mCurVersion.substring(0, dotIndex);
					IPC_PROJECT_NAME = mCurVersion.substring(dotIndex + 1,
							dashIndex);
					// This one SOC name is replaced by another string before it is used in the
					// upgrade URL.
					if (IPC_SOC_NAME.equals("YGT")) {
						IPC_SOC_NAME = "yangge";
					}
					Log.i(TAG, "IPC_SOC_NAME:" + IPC_SOC_NAME
							+ "     IPC_PROJECT_NAME:" + IPC_PROJECT_NAME);
				} else {
					stream_version_text.setText(mCurVersion);
				}

				// The upgrade row appears only for IPC Linux cameras, and never in AP mode.
				if (serverType == Constants.SER_TYPE_IPC_LINUX) {
					upgrade.setVisibility(View.VISIBLE);
					if (MyViewerHelper.getInstance(null).isIsApNow())
						upgrade.setVisibility(View.GONE);

					// With a known version, the check chain starts. An upgrade that began earlier
					// keeps its red "upgrading" label, and otherwise checkUpgrade runs to refresh
					// the label.
					if (mCurVersion != null && !mCurVersion.isEmpty()) {
						Viewer.getViewer().getCommand()
								.setCustomDataRecvCallback(this);
						if (mInfo.getIsOnline() == AvsState.OFFLINE
								&& isUpgrading) {
							upgrade_text.setText(R.string.upgrading_version);
							upgrade_text.setTextColor(Color.RED);
							upgrade_tip.setVisibility(View.VISIBLE);
						}
						if (mInfo.getIsOnline() == AvsState.ONLINE
								&& isUpgrading) {
							upgrade_text.setText(R.string.upgrading_version);
							upgrade_text.setTextColor(Color.RED);
							upgrade_tip.setVisibility(View.VISIBLE);
							checkUpgrade();
						}

						if (mInfo.getIsOnline() == AvsState.USRNAME_PWD_ERR
								&& isUpgrading) {
							resetUpgradingState();
							getActivity().finish();
						} else {
							upgrade_text.setTextColor(Color.GRAY);
							checkUpgrade();
						}
						resetUpgradingLayout();
					} else {
						upgrade.setVisibility(View.GONE);
					}
				} else {
					upgrade.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * The dialog is created once and reused. It is cancelable, so the user can close it before any
	 * handler message arrives.
	 */
	private void showWaitDialog() {
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(getActivity());
			mWaitingDialog.setMessage(getString(R.string.waiting));
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.setCancelable(true);
		}

		mWaitingDialog.show();
	}

	/**
	 * Any exception from dismiss is printed and swallowed, so a handler message that arrives late
	 * cannot crash the screen.
	 */
	private void dismissDialog() {
		try {
			if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
				mWaitingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Suffix added to the camera id to form the preference key for the upgrading flag.
	 */
	private String _UPGRADING = "_upgrading";

	/**
	 * In-memory copy of the stored upgrading flag. While it is true, every row in onClick and the
	 * delete button do nothing.
	 */
	private boolean isUpgrading = false;
	/**
	 * Set when the user taps the upgrade row. If a newer version is found while it is true, the
	 * confirm dialog opens instead of only updating the label.
	 */
	private boolean isFromChick;

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// Every row routed through this listener is ignored while an upgrade is marked as running.
		if (isUpgrading) {
			return;
		}

		if (id == R.id.delete_video) {
			Intent gotoWaiting = new Intent();
			gotoWaiting.putExtra("cid", mCid);
			gotoWaiting.setClass(getActivity(), VideoDelSetting.class);
			startActivity(gotoWaiting);
		} else if (id == R.id.modify_password) {
			Intent gotoWaiting = new Intent();
			gotoWaiting.putExtra("cid", mCid);
			gotoWaiting.setClass(getActivity(), CameraEditByCID.class);
			startActivity(gotoWaiting);
		} else if (id == R.id.alarm_video) {
			// Recorded-video lists open only for an online camera. Otherwise the host activity's
			// message dialog is used, which requires the host to be a CidMainSettingActivity.
			if (mInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
				Intent intent4 = new Intent();
				intent4.putExtra("video_type",
						RvsRecordType.PRERECORD.intValue());
				intent4.setClass(getActivity(),
						AtHomeCameraVideolistNaoCan.class);
				intent4.putExtra("cid", mCid);
				startActivity(intent4);
			} else
				((CidMainSettingActivity) getActivity())
						.openDialogMessage(R.string.alert_title, getResources()
								.getString(R.string.warnning_avs_state_offline));

		} else if (id == R.id.time_video) {
			if (mInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
				Intent intent3 = new Intent();
				intent3.putExtra("video_type",
						RvsRecordType.TIMINGRECORD.intValue());
				intent3.setClass(getActivity(),
						AtHomeCameraVideolistNaoCan.class);
				intent3.putExtra("cid", mCid);
				startActivity(intent3);
			} else
				((CidMainSettingActivity) getActivity())
						.openDialogMessage(R.string.alert_title, getResources()
								.getString(R.string.warnning_avs_state_offline));

		} else if (id == R.id.local_video) {
			// LocalVideoList is told which list to show only through "type": 1 here and 2 for
			// local pictures. No camera id is passed.
			startActivity(new Intent(getActivity(), LocalVideoList.class)
					.putExtra("type", 1));
		} else if (id == R.id.local_pic) {
			startActivity(new Intent(getActivity(), LocalVideoList.class)
					.putExtra("type", 2));
		} else if (id == R.id.modify_dev_name) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SettingIpcameraName.class);
			intent.putExtra("cid", mCid);
			intent.putExtra("camera_name", mInfo.getCameraName());
			startActivity(intent);
		} else if (id == R.id.reset_name_psw) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), IPCameraChangePassword.class);
			intent.putExtra("cid", mCid);
			intent.putExtra("camera_name", mInfo.getCameraName());
			startActivity(intent);
		} else if (id == R.id.bind_avs) {
			// When bound, the dialog names the camera user and sends type 6. When unbound, it
			// sends type 4. Either choice reaches mCidBindHandler.doThing only after the positive
			// button is pressed.
			if (mInfo.getBind_flag().equals("1")) {
				String message = String.format(
						getString(R.string.bindcid_page_tips_unbind),
						mInfo.getCameraUser());
				openBindDialog(R.string.alert_title, message,
						R.string.bindcid_page_unbind_btntitle, 6);
			} else {
				openBindDialog(R.string.tips_title, getActivity().getString(R.string.setting_bind_alert_msg),
						R.string.setting_bind_btn, 4);
			}
		} else if (id == R.id.ipc_wifi_setting) {
			// In AP mode the Wi-Fi list is keyed by SSID instead of camera id, but it uses the
			// same extra name.
			if (MyViewerHelper.getInstance(getActivity()).isIsApNow()) {
				Intent intent = new Intent();
				intent.putExtra("cid", mSsid);
				intent.setClass(getActivity(), WifiListSsidActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("cid", mCid);
				intent.setClass(getActivity(), WifiListActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.format_sd) {

			Intent intent = new Intent();
			intent.putExtra("cid", mCid);
			intent.setClass(getActivity(), IPCameraSDSetting.class);
			startActivity(intent);
		} else if (id == R.id.ipc_time) {
			Intent intent = new Intent();
			intent.putExtra("cid", mCid);
			intent.setClass(getActivity(), IpCameraTimeSetting.class);
			startActivity(intent);
		} else if (id == R.id.ipc_sensor) {
			Intent intent = new Intent();
			intent.putExtra("cid", mCid);
			intent.setClass(getActivity(), SensorInfoActivity.class);
			startActivity(intent);
		} else if (id == R.id.alarm_settings) {
			Intent intent = new Intent();
			intent.putExtra("cid", mCid);
			intent.setClass(getActivity(), AlarmActivity.class);
			startActivity(intent);
		} else if (id == R.id.record_settings) {
			Intent intent = new Intent();
			intent.putExtra("cid", mCid);
			intent.setClass(getActivity(), TimeRecordActivity.class);
			startActivity(intent);
		} else if (id == R.id.sound_settings_wifi) {
			// sound_settings_wifi and broadcastandsound_settings_wifi both open WiFiSettingMain.
			// broadcast_settings_wifi opens WifiSettingAndAddCid. All three pass cid, username and
			// password in a Bundle.
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("cid", mCid);
			mBundle.putString("username", mInfo.getCameraUser());
			mBundle.putString("password", mInfo.getCameraPwd());
			startActivity(new Intent(getActivity(), WiFiSettingMain.class)
					.putExtras(mBundle));
		} else if (id == R.id.broadcast_settings_wifi) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("cid", mCid);
			mBundle.putString("username", mInfo.getCameraUser());
			mBundle.putString("password", mInfo.getCameraPwd());

			startActivity(new Intent(getActivity(), WifiSettingAndAddCid.class)
					.putExtras(mBundle));
		} else if (id == R.id.smartDevice) {
			Intent intent = new Intent(getActivity(), SmartDeviceActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
		} else if (id == R.id.upgrade) {
			// Posts a ListShowEvent. The subscribers in this class only log it.
			EventBus.getDefault().post(
					new ListShowEvent("cid", "From Settings", null));
			// Repeat taps within 8 seconds do not start another check. The flag is cleared after 8
			// seconds, or when the version compare finishes, whichever comes first.
			if (!isFromChick) {
				isFromChick = true;
				checkUpgrade();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isFromChick = false;
					}
				}, 8000);
			}
		} else if (id == R.id.stream_version) {

			// five taps within two seconds reveal the smart device entry
			System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);

			// Example: taps at 0, 400, 800, 1200 and 1600 ms leave 0 in index 0 and 1600 in index
			// 4. 1600 − 0 ≤ 2000, so the row is revealed. A fifth tap at 2500 ms would compare
			// against 400, giving 2100, and would not reveal it.
			mHints[mHints.length - 1] = SystemClock.uptimeMillis();
			if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
				PrefUtils.putBoolean(getActivity(),
						"show_smart_device_button_flag", true);
				smartDevice.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.broadcastandsound_settings_wifi) {

			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("cid", mCid);
			mBundle.putString("username", mInfo.getCameraUser());
			mBundle.putString("password", mInfo.getCameraPwd());
			startActivity(new Intent(getActivity(), WiFiSettingMain.class)
					.putExtras(mBundle));
		} else if (id == R.id.click_cloud_pay) {
			Intent intent = new Intent().setClass(getActivity(),
					CardMainActivity.class);
			intent.putExtra("cid", String.valueOf(mInfo.getCid()));
			startActivity(intent);
		} else if (id == R.id.flip_btn) {

			if (!isClickFlip) {
				isClickFlip = true;
				flip_btn.setClickable(false);
				Viewer.getViewer().getCommand().setCmdCallback(this);
				Viewer.getViewer()
						.getCommand()
						.cameraRotate(Long.valueOf(mCid), 0,
								CameraRotateType.BOTH);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isClickFlip) {
						isClickFlip = false;
						flip_btn.setClickable(true);
					}
				}
			}, 8000);

		}

	}

	/**
	 * Builds a confirm dialog whose positive button shows the wait dialog and passes type to
	 * mCidBindHandler.doThing. The result returns as a numbered mHandler message.
	 */
	void openBindDialog(int title, String message, int positiveBtnStr, final int type) {
		final Builder builder = new Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtnStr,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWaitDialog();
						mCidBindHandler.doThing(type);
					}
				});
		builder.setNeutralButton(R.string.cancel_btn,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final AlertDialog dd = builder.create();
						dd.dismiss();
					}
				});
		builder.show();
	}

	public void showToast(int messageId) {
		Toast.makeText(getActivity(), messageId,
				Toast.LENGTH_SHORT).show();
	}

	private String IPC_SOC_NAME, IPC_PROJECT_NAME;

	/**
	 * Runs the network request off the UI thread. It fills the upgrade URL template with
	 * IPC_SOC_NAME and then IPC_PROJECT_NAME, stores the response body in mSerVersion, compares
	 * versions, and posts the label change back through mHandler.
	 */
	private void getServerIpcVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String ugrade_url = MyViewerHelper
							.getInstance(getActivity()).getUpgradeUrl();

					// If the URL or either name is missing, no request is made, and the compare
					// uses whatever mSerVersion already holds. A null value gives "no upgrade".
					if (null != ugrade_url && !"".equals(ugrade_url)
							&& IPC_SOC_NAME != null
							&& IPC_PROJECT_NAME != null) {
						final String url = String.format(ugrade_url,
								IPC_SOC_NAME, IPC_PROJECT_NAME);
						Log.i(TAG, "ugrade_url =" + url);
						mSerVersion = HttpApi.getInstance().sendHttpGet(url);
						Log.i(TAG, "service version get:" + mSerVersion);
					}
					// Newer server version while upgrading: the upgrade is taken as failed and the
					// poll stops. Newer and not upgrading: show the dialog if the user tapped the
					// row, otherwise a red "new version" label. Not newer: clear any upgrading
					// state and show the current-version label.
					if (isNeedUpgrade()) {
						if (isUpgrading) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									upgrade_text.setTextColor(Color.RED);
									upgrade_text
											.setText(R.string.upgrade_failer);
									resetUpgradingState();
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (isFromChick) {
										isFromChick = false;
										showUpgradeDlg();
									} else {
										upgrade_text
												.setText(R.string.check_new_version);
										upgrade_text.setTextColor(Color.RED);
										resetUpgradingLayout();
									}
								}
							});
						}

					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isUpgrading) {
									resetUpgradingState();
								}
								upgrade_text.setText(R.string.has_new_cur_version);
								upgrade_text.setTextColor(Color.GRAY);
								isFromChick = false;
								resetUpgradingLayout();
							}
						});
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e2) {

					e2.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The dialog is built once and shown again on later checks. Confirm sends upgradeReq.
	 */
	private void showUpgradeDlg() {
		if (mUpgradeDialog != null)
			mUpgradeDialog.show();
		else {
			mUpgradeDialog = new Builder(getActivity())
					.setMessage(R.string.upgrade_confirm)
					.setPositiveButton(R.string.confirm,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendUpgrade();
								}
							})
					.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			mUpgradeDialog.show();

		}
	};

	/**
	 * Compares the digits after the last 'v' with the dots removed. Example: current
	 * "ABC.proj-v1.2.3" gives 123, and server "v1.2.4\r\n" is trimmed and gives 124, so the result
	 * is true. A non-numeric tail throws NumberFormatException, which the caller's catch absorbs.
	 */
	private boolean isNeedUpgrade() {

		if (mCurVersion == null || mCurVersion.isEmpty() || mSerVersion == null
				|| mSerVersion.isEmpty())
			return false;

		int curVIndex = mCurVersion.lastIndexOf("v");
		long curVersionNum = Long.valueOf(mCurVersion.substring(curVIndex + 1,
				mCurVersion.length()).replace(".", ""));

		mSerVersion = mSerVersion.trim();
		mSerVersion = mSerVersion.replaceAll("\r|\n", "");
		int serVIndex = mSerVersion.lastIndexOf("v");
		long serVersionNum = Long.valueOf(mSerVersion.substring(serVIndex + 1,
				mSerVersion.length()).replace(".", ""));

		if (serVersionNum > curVersionNum) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Serializes upgradeReq with startUpgrade "yes" and an empty request id. It registers this
	 * fragment as the data callback before sending, so the upgradeRsp reply reaches
	 * onReceiveCustomData.
	 */
	public void sendUpgrade() {
		try {
			UpgradeReqBean bean = new UpgradeReqBean();
			bean.setMsgname("upgradeReq");
			bean.setRequestid("");

			UpgradeReqBean.Param param = new UpgradeReqBean.Param();
			param.setStartUpgrade("yes");
			bean.setParam(param);

			String content = JsonSerializer.serialize(bean);
			Viewer.getViewer().getCommand()
					.setCustomDataRecvCallback(CidMainSettingsFragment.this);
			Viewer.getViewer()
					.getCommand()
					.sendCustomData(Long.valueOf(mCid),
							content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the camera for its running version. The versionRsp reply stores it in mCurVersion and
	 * starts the server-version fetch.
	 */
	public void getAvsNewVersion() {
		try {
			String content = "{\"msgname\":\"versionReq\",\"param\":\"\",\"requestid\":\"\"}";
			Viewer.getViewer().getCommand()
					.setCustomDataRecvCallback(CidMainSettingsFragment.this);
			Viewer.getViewer()
					.getCommand()
					.sendCustomData(Long.valueOf(mCid),
							content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First step of the upgrade chain, and the request that the poll repeats. Its upgradeRsp reply
	 * decides whether to ask for the version or enter the upgrading state.
	 */
	public void checkUpgrade() {
		try {
			String content = "{\"msgname\":\"upgradeChk\",\"param\":\"\",\"requestid\":\"\"}";
			Viewer.getViewer().getCommand()
					.setCustomDataRecvCallback(CidMainSettingsFragment.this);
			Viewer.getViewer()
					.getCommand()
					.sendCustomData(Long.valueOf(mCid),
							content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for rotate, mirror and flip values. The GetRMFRsp reply sets the flip toggle.
	 */
	public void getFlipStatus() {
		try {

			String content = "{\"msgname\":\"GetRMFReq\",\"param\":\"\",\"requestid\":\"\"}";
			Viewer.getViewer().getCommand()
					.setCustomDataRecvCallback(CidMainSettingsFragment.this);
			Viewer.getViewer()
					.getCommand()
					.sendCustomData(Long.valueOf(mCid),
							content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mCurVersion starts as the app version and is replaced by versionRsp. mSerVersion holds the
	 * HTTP response. The last three keep the most recent non-empty GetRMFRsp values.
	 */
	private String mCurVersion, mSerVersion, mRotate, mMirror, mFlip;

	/**
	 * Decodes the bytes as UTF-8 and maps them to UpgradeGetBean, then dispatches on msgname. View
	 * changes and follow-up requests are posted to mHandler instead of run on the calling thread.
	 */
	@Override
	public void onReceiveCustomData(long cid, byte[] data) {

		String result = "";
		try {
			result = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.i(TAG, "upgrade onReceiveCustomData result:" + result);
		UpgradeGetBean bean = JsonSerializer.deSerialize(result,
				UpgradeGetBean.class);
		if (bean != null && bean.getMsgname().equals("upgradeRsp")) {
			if (bean.getParam().getStatus() != null
					&& !bean.getParam().getStatus().isEmpty()) {
				// Status "0" leads to a version request. Status "1" enters the upgrading state.
				// Any other status, or an empty one, is ignored.
				if (bean.getParam().getStatus().equals("0"))
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							getAvsNewVersion();
						}
					});
				else if (bean.getParam().getStatus().equals("1"))
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Stores the flag in preferences too, so a return to this screen shows
							// the upgrade in progress. Removing any queued poll before queueing
							// one keeps a single 5-second loop.
							isUpgrading = true;
							upgrade_text.setTextColor(Color.RED);
							upgrade_text
									.setText(R.string.upgrading_version);
							upgrade_tip.setVisibility(View.VISIBLE);
							PrefUtils.putBoolean(getActivity(), mCid
									+ _UPGRADING, true);
							if (mHandler
									.hasMessages(UPGRADING_CHK_REPEATE))
								mHandler.removeMessages(UPGRADING_CHK_REPEATE);
							mHandler.sendEmptyMessageDelayed(
									UPGRADING_CHK_REPEATE, REAPTER_TIME);

							resetUpgradingLayout();
						}
					});
			}
		} else if (bean != null && bean.getMsgname().equals("versionRsp")) {
			if (bean.getParam().getVersion() != null
					&& !bean.getParam().getVersion().isEmpty()) {
				mCurVersion = bean.getParam().getVersion();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						upgrade_tip.setVisibility(View.GONE);
						// Fetching the server version here makes the compare use the version the
						// camera just reported.
						getServerIpcVersion();
						if (mCurVersion != null && !mCurVersion.isEmpty()
								&& mCurVersion.contains("v"))
							stream_version_text.setText(mCurVersion
									.substring(mCurVersion.lastIndexOf("v"),
											mCurVersion.length()));
						else
							stream_version_text.setText(mCurVersion);

						if (isUpgrading) {
							upgrade_text.setTextColor(Color.GRAY);
							upgrade_text
									.setText(R.string.check_version_ing);
						}
					}
				});
			}
		} else if (bean != null && bean.getMsgname().equals("GetRMFRsp")) {
			// Each field is kept only when present and non-empty, so a partial reply leaves
			// earlier values in place.
			if (bean.getParam().getRotate() != null
					&& !bean.getParam().getRotate().isEmpty()) {
				mRotate = bean.getParam().getRotate();
				Log.i("GetRMFRsp", "mRotate: " + mRotate);
			}
			if (bean.getParam().getMirror() != null
					&& !bean.getParam().getMirror().isEmpty()) {
				mMirror = bean.getParam().getMirror();
				Log.i("GetRMFRsp", "mRotate: " + mMirror);
			}
			if (bean.getParam().getFlip() != null
					&& !bean.getParam().getFlip().isEmpty()) {
				mFlip = bean.getParam().getFlip();
				Log.i("GetRMFRsp", "mRotate: " + mFlip);
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					flip_toggle.setClickable(true);
					// The toggle shows on only for rotate "0", mirror "1" and flip "1" together.
					// Any other combination shows off.
					if ("0".equals(mRotate) && "1".equals(mMirror)
							&& "1".equals(mFlip)) {
						flip_toggle.setToggleOn();
					} else {
						flip_toggle.setToggleOff();
					}
				}
			});
		}
	}

	/**
	 * what code for the upgrade poll. It differs from the other mHandler cases (1, 1000, 1004,
	 * 1040–1042, 3000, 3001).
	 */
	protected static final int UPGRADING_CHK_REPEATE = 102;

	/**
	 * Clears the flag in memory and in preferences and cancels the pending poll. These are the
	 * steps that end the upgrading state.
	 */
	private void resetUpgradingState() {

		isUpgrading = false;
		PrefUtils.putBoolean(getActivity(), mCid + _UPGRADING, false);
		mHandler.removeMessages(UPGRADING_CHK_REPEATE);

	}

	/**
	 * While upgrading, the screen is cut down to the settings and IPC zones, with the version,
	 * bind and delete rows hidden. Otherwise those rows are restored, except delete, which stays
	 * hidden in AP mode.
	 */
	private void resetUpgradingLayout() {
		if (isUpgrading) {
			video_zone.setVisibility(View.GONE);
			settings_zone.setVisibility(View.VISIBLE);
			ipc_wifi_settings_zone.setVisibility(View.GONE);
			modify_password.setVisibility(View.GONE);
			show_ipc_zone.setVisibility(View.VISIBLE);

			mView.findViewById(R.id.ipc_upgrading_not_show1).setVisibility(
					View.GONE);
			mView.findViewById(R.id.ipc_upgrading_not_show2).setVisibility(
					View.GONE);
			mView.findViewById(R.id.stream_version).setVisibility(View.GONE);
			bind_avs.setVisibility(View.GONE);
			mView.findViewById(R.id.delete).setVisibility(View.GONE);
		} else {
			video_zone.setVisibility(View.GONE);
			mView.findViewById(R.id.ipc_upgrading_not_show1).setVisibility(
					View.VISIBLE);
			mView.findViewById(R.id.ipc_upgrading_not_show2).setVisibility(
					View.VISIBLE);
			mView.findViewById(R.id.stream_version).setVisibility(View.VISIBLE);

			bind_avs.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.delete).setVisibility(View.VISIBLE);

			if (MyViewerHelper.getInstance(null).isIsApNow()) {
				mView.findViewById(R.id.delete).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Subscribers to ListShowEvent for EventBus's main-thread, async and posting-thread delivery.
	 * They only log.
	 */
	public void onEventMainThread(ListShowEvent event) {
		Log.d("EventBus", "settings onEventMainThread:" + event.toString());
	}

	public void onEventAsync(ListShowEvent event) {
		Log.d("EventBus", "settings onEventAsync:" + event.toString());
	}

	public void onEvent(ListShowEvent event) {
		Log.d("EventBus", "settings onEvent:" + event.toString());
	}

	/**
	 * Lock shared by the flip toggle handlers and onCmdRequestStatus. It keeps one rotate command
	 * outstanding.
	 */
	private boolean isClickFlip;

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Any status ends the lock. The value is not checked, so success and failure both re-enable
	 * the toggle.
	 */
	@Override
	public void onCmdRequestStatus(long requestId,
			int status) {
		isClickFlip = false;
		flip_toggle.setClickable(true);
	}

	@Override
	public void onCustomCommandListener(long cid, int commandId,
			String command) {

	}

	/**
	 * Sends the opposite of the saved state and stores that opposite. Example: saved true stores
	 * false and sends switch "0". Saved false stores true and sends "1". The camera id is also
	 * saved under id plus "ap_cid_save".
	 */
	protected void sendAPModeMsg(boolean apMode, long ullCid) {
		if (apMode) {

			Log.i("sendAPModeMsg", "111 mAPModeSave: " + apMode);
			PrefUtils.putBoolean(getActivity(), String.valueOf(ullCid)
					+ "ap_mode_save", false);
			PrefUtils.putString(getActivity(),
					String.valueOf(ullCid) + "ap_cid_save",
					String.valueOf(ullCid));
			try {
				String content = "{\"msgname\":\"APModeReq\",\"requestid\":\"\",\"param\":{\"switch\":\""
						+ "0" + "\"}}";
				Viewer.getViewer().getCommand()
						.setCustomDataRecvCallback(CidMainSettingsFragment.this);
				Viewer.getViewer().getCommand()
						.sendCustomData(ullCid, content.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {

			Log.i("sendAPModeMsg", "222 mAPModeSave: " + apMode);
			PrefUtils.putBoolean(getActivity(), String.valueOf(ullCid)
					+ "ap_mode_save", true);

			PrefUtils.putString(getActivity(),
					String.valueOf(ullCid) + "ap_cid_save",
					String.valueOf(ullCid));
			try {
				String content = "{\"msgname\":\"APModeReq\",\"requestid\":\"\",\"param\":{\"switch\":\""
						+ "1" + "\"}}";
				Viewer.getViewer().getCommand()
						.setCustomDataRecvCallback(CidMainSettingsFragment.this);
				Viewer.getViewer().getCommand()
						.sendCustomData(ullCid, content.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * CLEAR_TOP together with REORDER_TO_FRONT brings a running MainActivity to the front instead
	 * of stacking a new one above this screen.
	 */
	protected void backToMainActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);

	}

}
