/*
 * Points a camera at the phone's current Wi-Fi network. A background thread asks the SDK whether
 * the camera is on the same LAN. On the UI thread, SetWifiValue then either shows the phone's SSID
 * and stores its WifiInfo, or shows the reminder layout. Submit needs that stored info: it sends
 * the SSID and typed password through setStreamerWifi. The status arrives in onCmdRequestStatus
 * and is passed to handler. On success the screen returns RESULT_OK with the network name.
 */
package com.torralia.viewer.setting.ipc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.constant.RvsWifiEncryptType;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class IPCameraWiFiSetting extends BaseActivity implements
		CommandCallback {

	String cidStr;
	TextView wifi_name, remind_txt;
	Button wifi_btn_submit;
	EditText wifi_pass;
	private RelativeLayout layout_remind;
	WifiInfo info;
	private Command command;
	long requestid;

	/**
	 * Message 0 shows a success dialog that cannot be cancelled. Message -1 shows request-failed.
	 * Any other code, including 1 from onCmdRequestStatus, shows setting-failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						IPCameraWiFiSetting.this);
				builder.setTitle(R.string.alert_title);
				builder.setMessage(R.string.warnning_set_wifi_success_alert);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								builder.create().dismiss();
								setResult(RESULT_OK);
								// This second call replaces the result set just above, so the
								// caller gets RESULT_OK with the displayed name as the "wifi_name"
								// extra.
								setResult(RESULT_OK, new Intent().putExtra("wifi_name", wifi_name.getText().toString()));
								finish();
							}
						});
				builder.show();

			} else if (msg.what == -1) {
				showToast(R.string.warnning_request_failed);
			} else {
				showToast(R.string.warnning_setting_failed);// 设置失败
			}

		}
	};
	String msgindict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		command = Viewer.getViewer().getCommand();
		setContentView(R.layout.ipcamera_wifisetting);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.setting_page_set_wifi, R.string.back_nav_item,
				R.string.save_btn, 2);
		cidStr = getIntent().getStringExtra("cid");
		setCid(cidStr);
		
		initView();
		command.setCmdCallback(this);
	}

	private void initView() {
		wifi_name = (TextView) findViewById(R.id.wifi_name);
		remind_txt = (TextView) findViewById(R.id.remind_txt);
		wifi_pass = (EditText) findViewById(R.id.wifi_pass);
		layout_remind = (RelativeLayout) findViewById(R.id.layout_remind);

		// This activity is the click listener for both views; clicks reach the onClick override
		// below.
		layout_remind.setOnClickListener(this);
		wifi_pass = (EditText) findViewById(R.id.wifi_pass);
		wifi_btn_submit = (Button) findViewById(R.id.wifi_btn_submit);
		wifi_btn_submit.setOnClickListener(this);

		checkWifiStatus();

	}

	private void checkWifiStatus() {
		// The same-LAN check runs on a new thread, and its result is shown on the UI thread. The
		// "cid" extra must parse as a long.
		new Thread() {

			@Override
			public void run() {
				final boolean isSameLan = Viewer.getViewer()
						.checkSameLanNetwork(Long.parseLong(cidStr));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SetWifiValue(isSameLan);
					}
				});
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		// The base class's onClick runs first for every click.
		super.onClick(v);
		// Submit does nothing until the same-LAN check has read the Wi-Fi info.
		if (v.getId() == R.id.wifi_btn_submit && info != null) {

			msgindict = "setdevicewifi";
			progressDialogs();
			dialog.setCancelable(true);

			// Android may wrap the SSID in double quotes, and they are removed before sending. For
			// example, "\"HomeNet\"" becomes "HomeNet".
			String ssid = info.getSSID().toString().replace("\"", "");
			// The encryption type is always sent as WEP, whatever the network uses.
			requestid = command.setStreamerWifi(Long
					.valueOf(cidStr), ssid, RvsWifiEncryptType.WEP,
					wifi_pass.getText().toString());

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onCmdRequestStatus(long requestID, int status) {
		// Replies to other requests are ignored. Status 0 maps to message 0, and any other status
		// maps to 1.
		if (requestid == requestID) {
			if (status == 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void SetWifiValue(boolean isSameWifi) {
		if (isSameWifi) {
			ConnectivityManager manage = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi_connect = manage
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// info is stored before the connection test. So on the same LAN without a Wi-Fi
			// connection, submit is still visible and enabled, with no SSID shown.
			info = wifi.getConnectionInfo();
			if (wifi_connect.isConnected()) {
				wifi_name.setText(info.getSSID().toString().replaceAll("\"", ""));
			} else {
				layout_remind.setVisibility(View.VISIBLE);
				remind_txt
						.setText(getString(R.string.ipcam_set_wifi_controller_tips_no_network));
			}
		} else {
			// If the camera is not on the same LAN, submit is hidden and info stays null.
			layout_remind.setVisibility(View.VISIBLE);
			wifi_btn_submit.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setCid(String cid) {
		mBaseCid = cid;
		// Sets the base class's isShowConnect flag together with the camera id.
		isShowConnect = true;
	}
}
