/*
 * Runs the sound-based Wi-Fi pairing screen: a button starts a PlayThread that plays the network
 * name and password, and a UDPReceive thread that waits for the camera's multicast reply on port
 * 8899. A 120-second countdown on the main-thread handler stops the attempt if no reply comes. A
 * reply either carries a cid directly or a license that CidOperationHandler turns into a cid
 * through mCidHandler, retrying up to twice. Once a cid is known, an owner message is sent over
 * TCP to the address from the reply, and WaitingForAddCamera is started. Worker threads report
 * back only by posting messages to handler.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.WaitingForAddCamera;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.SdkLog;
import com.torralia.viewer.video.BaseActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class WiFiSettingSmartLink extends BaseActivity {
	private static String TAG = WiFiSettingSmartLink.class.getSimpleName();
	/**
	 * Message codes handled by handler; the worker threads post these instead of touching views
	 * themselves.
	 */
	private static final int CID_DISMISS = 897;
	private static final int CID_WAIT = 898;
	private static final int GET_CID_FAIL = 895;
	private static final int UDP_FAIL = 896;
	private static final int GET_UDP = 901;

	/**
	 * UDPReceive binds its MulticastSocket to MULT_PORT; any datagram arriving on that port is
	 * read and checked for the reply marker.
	 */
	private static final String MULT_IP = "239.255.255.255";
	private static final int MULT_PORT = 8899;

	private MulticastSocket mMulticastSocket;
	private WifiManager.MulticastLock lock;

	private LinearLayout bottom_layout;
	LinearLayout back_linlayout;
	String wifiname;
	String wifipwd;
	/**
	 * Seconds left in the current attempt; also the progress bar maximum, and reset to 120 by
	 * clicksoundBtn and stopSound.
	 */
	int count = 120;

	private static final int MSG_COUNTDOWN = 899;

	boolean isAdd = false;
	/**
	 * True from a button press until stopSound; it makes the button act as a stop toggle and makes
	 * showExitDlg ask for confirmation.
	 */
	boolean isSendBroadcase = false;
	private Button click_msg;
	ImageView send_img;

	String username;
	String cid;

	ProgressBar setting_progress;
	String password;
	private Socket mTcpSocket;
	private TextView mNewTips;
	private TextView mCountDown_txt;

	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, so it comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// Set here and cleared in onDestroy, so the flag covers exactly the lifetime of this
		// screen.
		MyViewerHelper.getInstance(null).setInWatchActivity(true);
		setContentView(R.layout.wifisettingsmartlink);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.smart_add_title, R.string.back_nav_item, 0, 2);
		send_img = (ImageView) findViewById(R.id.send_img);
		click_msg = (Button) findViewById(R.id.click_msg);
		click_msg.setOnClickListener(this);

		wifiname = getIntent().getStringExtra("wifiname");
		wifipwd = getIntent().getStringExtra("wifipwd");

		TextView tips = (TextView) findViewById(R.id.tips);
		tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tips.getPaint().setAntiAlias(true);

		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottom_layout.setVisibility(View.GONE);
		back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		waitAlertDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.tips_title)
				.setMessage(R.string.wifiSetting_wait_message)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WiFiSettingSmartLink.this.backToMainActivity();
							}
						});

		setting_progress = (ProgressBar) findViewById(R.id.setting_progress);
		back_linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDlg();
			}
		});
		// The progress bar is sized to the countdown (120) while count still holds its starting
		// value.
		setting_progress.setMax(count);
		setting_progress.setVisibility(View.GONE);
		isExit = false;
		mNewTips = (TextView) findViewById(R.id.new_tips);
		mCountDown_txt = (TextView) findViewById(R.id.countdown_txt);
		mNewTips.setVisibility(View.INVISIBLE);
		mCountDown_txt.setVisibility(View.GONE);
		getIntentStr();
		mUserInfo = UserInfo.getUserInfo(this);

		// Results of cid lookups arrive on mCidHandler; the callback is removed again in onDestroy
		// and after GET_UDP.
		cidOperationHandler = new CidOperationHandler(mCidHandler, this, TAG);
	}

	/**
	 * Registers for the online and session-state broadcasts, reads cid and credentials from the
	 * extras, and connects the streamer only when both username and password are non-empty. If the
	 * cid extra is absent or not numeric, Long.valueOf throws.
	 */
	private void getIntentStr() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("torralia.viewer.ser_online_state");
		intentFilter.addAction("torralia.viewer.session_state");
		intentFilter.setPriority(1000);
		// Must stay paired with unregisterReceiver in onDestroy, which throws if the receiver was
		// never registered.
		registerReceiver(broadReceiver, intentFilter);
		Bundle bundle = getIntent().getExtras();
		cid = bundle.getString("cid");
		username = bundle.getString("username");
		password = bundle.getString("password");
		if (username != null && !username.isEmpty() && password != null
				&& !password.isEmpty()) {
			Viewer.getViewer().connectStreamer(Long.valueOf(cid), username,
					password);
		}
		
		int type = NetWorkUtil.getNetType(this);
		// Any network type other than 1 shows the warning dialog; pairing is still allowed to
		// start.
		if (type != 1) {
			openDialogMessage(R.string.alert_title,
					R.string.warnning_try_after_wifi_connect, false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next:
			startActivity(new Intent(WiFiSettingSmartLink.this,
					WiFiSettingToWait.class).putExtras(getIntent().getExtras()));
			break;
		case R.id.click_msg:
			clicksoundBtn();
			break;
		}
	}

	/**
	 * Toggles pairing: a second press while broadcasting only calls stopSound. Otherwise it builds
	 * the payload, starts both worker threads, switches the button to its pressed look and begins
	 * the per-second countdown.
	 */
	private void clicksoundBtn() {
		if (isSendBroadcase) {
			stopSound();
			return;
		}
		if (!getIntent().getBooleanExtra("no_pwd", false)) {
			// Example: name "Home" and password "abc" give "SHome\nabc"; with no_pwd set the
			// payload is "SHome\n\r".
			content = "S" + wifiname + "\n" + wifipwd;
		} else {
			content = "S" + wifiname + "\n\r";
		}
		if (!isSendBroadcase) {
			isSendBroadcase = true;
			count = 120;
		}
		// PlayThread receives handler so it can post back to this screen; UDPReceive returns at
		// once if another receiver still holds the mIsUdping flag.
		playThread = new PlayThread(this, content, handler);
		udpRecvThread = new UDPReceive();
		udpRecvThread.start();
		send_img.setClickable(false);
		send_img.setImageResource(R.drawable.send_sound_pressed);
		click_msg.setText(R.string.has_click_send_broadcast_sound);
		click_msg.setBackgroundResource(R.drawable.gray_btn_selector);
		mNewTips.setVisibility(View.VISIBLE);
		mCountDown_txt.setVisibility(View.VISIBLE);
		mCountDown_txt.setText(count + "s");
		// The first tick arrives one second later, and each tick schedules the next one.
		handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);

	}

	/**
	 * Stops both worker threads and restores the idle UI. Handler callbacks call it, as do the
	 * broadcast receiver and requestStr.
	 */
	private void stopSound() {
		if (isSendBroadcase) {
			isSendBroadcase = false;
		}
		if (playThread != null) {
			playThread.desory();
			playThread.interrupt();
			playThread = null;
		}
		// Resetting the retry counter gives the next attempt the full three cid requests.
		mGetCidReqNum = 0;
		// Only a running receiver is told to stop; onDesory closes the shared multicast socket,
		// which ends its blocking receive.
		if (udpRecvThread != null && udpRecvThread.isAlive()) {
			udpRecvThread.onDesory();
			udpRecvThread.interrupt();
			udpRecvThread = null;
		}
		send_img.setClickable(true);
		send_img.setImageResource(R.drawable.send_sound);
		click_msg.setText(R.string.click_send_broadcast_sound);
		click_msg.setBackgroundResource(R.drawable.red_btn_selector);
		count = 120;
		mNewTips.setVisibility(View.INVISIBLE);
		mCountDown_txt.setVisibility(View.GONE);
		// Drops every pending message on handler, including the next countdown tick, so no stale
		// tick fires after a stop.
		handler.removeCallbacksAndMessages(null);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops the worker threads the same way stopSound does, but leaves the views alone because the
	 * activity is going away.
	 */
	protected void onDestroy() {
		super.onDestroy();
		MyViewerHelper.getInstance(null).setInWatchActivity(false);
		if (isSendBroadcase)
			;
		if (playThread != null) {
			playThread.desory();
			playThread.interrupt();
			playThread = null;
		}

		if (udpRecvThread != null && udpRecvThread.isAlive()) {
			udpRecvThread.onDesory();
			udpRecvThread.interrupt();
			udpRecvThread = null;
		}

		waitSuccessDialog = null;
		waitAlertDialogBuilder = null;
		unregisterReceiver(broadReceiver);
		cidOperationHandler.removeCallBack();
	}

	@Override
	protected void setCid(String cid) {

	}

	PlayThread playThread;
	String content;
	private UDPReceive udpRecvThread;
	private AlertDialog waitSuccessDialog = null;
	private AlertDialog.Builder waitAlertDialogBuilder = null;

	/**
	 * Main-thread dispatcher for the worker threads: it restarts playback, starts the add-camera
	 * screen, shows or hides the wait dialog, reports failures and drives the countdown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 100 replaces the PlayThread with a new one while broadcasting is still on.
			// After a stop it only disposes of the old one.
			case 100:
				if (playThread != null) {
					playThread.desory();
					playThread.interrupt();
					playThread = null;
				}
				if (isSendBroadcase) {
					playThread = new PlayThread(WiFiSettingSmartLink.this,
							content, handler);
					send_img.setClickable(false);
					send_img.setImageResource(R.drawable.send_sound_pressed);
				}

				break;
			// A cid is known here, either straight from the multicast reply or from the lookup
			// plus TCP step. The static mGetCidStr is passed on to the next screen.
			case GET_UDP:
				stopSound();
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				Intent intent = new Intent(WiFiSettingSmartLink.this,
						WaitingForAddCamera.class);
				intent.putExtra("cid", mGetCidStr);
				startActivity(intent);
				cidOperationHandler.removeCallBack();
				break;
			case CID_WAIT:
				showWaitDialog();
				break;
			case CID_DISMISS:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				break;

			case UDP_FAIL:

				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				stopSound();
				Toast.makeText(WiFiSettingSmartLink.this,
						R.string.smartlink_fail, Toast.LENGTH_SHORT).show();
				break;
			case GET_CID_FAIL:
				SdkLog.Logger(TAG, "sdk call back GET_CID_FAIL");
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				stopSound();
				reGetCidShowDialog();
				break;
			// Example: count starts at 120, the first tick shows "119s", and the 120th tick brings
			// it to 0. That tick stops the sound and shows the timeout dialog instead of
			// scheduling another tick.
			case MSG_COUNTDOWN:
				count--;
				if (count > 0) {
					mNewTips.setVisibility(View.VISIBLE);
					mCountDown_txt.setVisibility(View.VISIBLE);
					mCountDown_txt.setText(count + "s");
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
				} else {
					stopSound();
					re120TimeOutShowDialog();
				}
				break;
			}
		};
	};

	/**
	 * Only session_state changes behaviour: when the session for this cid reports CONNECTED, the
	 * screen stops any broadcast and returns to the main activity. The online-state broadcast is
	 * just logged.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("torralia.viewer.ser_online_state")) {
				boolean isOnline = false;
				Log.i("MartinRev",
						"CONNECTIVITY_SESSION_STATE:"
								+ intent.getStringExtra("cid") + "--online:"
								+ intent.getBooleanExtra("online", false));
				if (intent.getStringExtra("cid").equals(cid)) {
					isOnline = intent.getBooleanExtra("online", false);
					if (isOnline) {
						Log.i("MartinRev", "CONNECTIVITY_SESSION_STATE online");
					}

				}

			}
			if (action.equals("torralia.viewer.session_state")) {

				if (intent.getStringExtra("cid").equals(cid)) {
					if (intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED.intValue()) {
						if (waitSuccessDialog != null
								&& waitSuccessDialog.isShowing()) {
							waitSuccessDialog.dismiss();
							backToMainActivity();
						} else {
							stopSound();
							backToMainActivity();
						}
					}
				}

			}

		}
	};

	/**
	 * Marks the camera as added, stops pairing and shows the final notice, whose OK button returns
	 * to the main activity.
	 */
	private void requestStr() {
		isAdd = true;
		stopSound();
		openDialogMessagesTosetName();
	}

	/**
	 * Maps add-camera result codes 2001 to 2004 to the retry dialog, the already-exists toast with
	 * return to the main screen, or the bound-to-another-account toast. In every case the wait
	 * dialog is dismissed first.
	 */
	Handler addhandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 2001:
			case 2002:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				openDialogMessages();
				break;
			case 2003:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				showToast(R.string.warnning_cid_already_exist);
				backToMainActivity();
				break;
			case 2004:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				Toast.makeText(WiFiSettingSmartLink.this,
						R.string.warnning_add_failed_by_otheraccount_binded,
						Toast.LENGTH_SHORT).show();

			default:
				break;
			}
		};
	};
	private ProgressDialog mWaitingDialog;

	/**
	 * Creates the progress dialog once and reuses it; if it is already showing, nothing happens.
	 */
	private void showWaitDialog() {
		if (mWaitingDialog == null || !mWaitingDialog.isShowing()) {
			if (null == mWaitingDialog) {
				mWaitingDialog = new ProgressDialog(this);
				mWaitingDialog.setMessage(getString(R.string.waiting));
				mWaitingDialog.setIndeterminate(true);
				mWaitingDialog.setCancelable(false);
				mWaitingDialog.setCanceledOnTouchOutside(false);
			}
			mWaitingDialog.show();
		}
	}

	private void openDialogMessagesTosetName() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(WiFiSettingSmartLink.this);
		builder.setTitle(R.string.tips_title);
		builder.setMessage(R.string.wifi_settting_sucess_warn);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok_btn,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						backToMainActivity();
					}
				});
		builder.show();
	}

	@TargetApi(17)
	private void openDialogMessages() {
		// Building a dialog for a finishing or destroyed activity would fail, so the method
		// returns early; isDestroyed needs API 17, hence the TargetApi annotation.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(WiFiSettingSmartLink.this);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.add_cid_fail_when_set_wifi_with_audio);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
		builder.setPositiveButton(R.string.ok_btn,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						requestStr();
					}
				});
		builder.show();
	}

	private Dialog mExitDialog;

	/**
	 * Leaves immediately when idle. While broadcasting it asks for confirmation first, building
	 * the dialog on first use and reusing it afterwards.
	 */
	private void showExitDlg() {
		if (mExitDialog != null && isSendBroadcase) {
			mExitDialog.show();
		} else {
			if (isSendBroadcase) {
				mExitDialog = new AlertDialog.Builder(WiFiSettingSmartLink.this)
						.setTitle(R.string.not_complete_broadcast_sound)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				mExitDialog.show();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		showExitDlg();
	}

	/**
	 * Connects to the host and port parsed from the multicast reply, writes the owner tag and
	 * closes the stream and socket in finally. Connect, parse and write errors are caught and
	 * logged.
	 */
	private boolean sendTcpStopIpcUdp() {
		boolean isSuccess = true;
		OutputStream os = null;
		try {
			mTcpSocket = new Socket(TCP_IP, Integer.parseInt(TCP_PORT));
			// The timeout covers reads only; the connect itself is not bounded by this value.
			mTcpSocket.setSoTimeout(5000);
			String sendstr = "<OWNER>owner</OWNER>";
			Log.i(TAG, "send tcp");
			SdkLog.Logger(TAG, "send tcp TCP_IP:" + TCP_IP + "--port:"
					+ TCP_PORT);
			os = mTcpSocket.getOutputStream();
			os.write(sendstr.getBytes());
		} catch (Exception e) {
			Log.e(TAG, "Tcp error :" + e);
			SdkLog.Logger(TAG, "send tcp error :" + e.toString());
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mTcpSocket != null) {
				try {
					mTcpSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Posts CID_WAIT instead of showing the dialog directly, so it can be called from UDPReceive
	 * and other background threads. This overload takes the app id from MyViewerHelper.
	 */
	private void getCidFromLicense() {
		handler.sendEmptyMessage(CID_WAIT);
		int type = 6;
		cidOperationHandler.getAvsCidByLicense(
				MyViewerHelper.getInstance(this).getAppID(), mLicense, type);
	}

	/**
	 * Same lookup, but with the app id taken from a four-field multicast reply.
	 */
	private void getCidFromLicense(String appId) {
		handler.sendEmptyMessage(CID_WAIT);
		int type = 6;
		cidOperationHandler.getAvsCidByLicense(appId, mLicense, type);
	}

	/**
	 * Allows two retries before giving up: the counter goes 0 to 1 and 1 to 2 with a new request
	 * each time, and at 2 it resets and posts GET_CID_FAIL. That makes three requests in total.
	 */
	private void getCidFail() {
		if (mGetCidReqNum < 2) {
			mGetCidReqNum++;
			reGetCid();
		} else {
			mGetCidReqNum = 0;
			Message msg = new Message();
			msg.what = GET_CID_FAIL;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Carries the error text in msg.obj; the UDP_FAIL case shows only a fixed toast.
	 */
	private void udpFail(String message) {
		Message msg = new Message();
		msg.what = UDP_FAIL;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Offers a manual retry after the automatic retries are used up; confirming runs the lookup on
	 * a new thread.
	 */
	private void reGetCidShowDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips_title);
		builder.setMessage(R.string.get_cid_failer);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();

					}
				});
		builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						reGetCid();
					}
				}).start();

			}
		});
		builder.show();
	}

	private void reGetCid() {
		getCidFromLicense();
	}

	/**
	 * Returns the first non-loopback address of any family from the interface list, or null if
	 * there is none or enumeration fails.
	 */
	private String getLocalIPAddress() {
		String ipv4 = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipv4 = inetAddress.getHostAddress().toString();
						return ipv4;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * Like getLocalIPAddress, but only IPv4 addresses qualify, and an empty string is returned
	 * when none is found.
	 */
	public String getLocalHostIp() {
		String ipaddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "\u83b7\u53d6\u672c\u5730ip\u5730\u5740\u5931\u8d25");
			e.printStackTrace();
		}
		return ipaddress;
	}

	/**
	 * Shown when the 120-second countdown runs out; the reconnect button restarts pairing through
	 * clicksoundBtn, which works because stopSound has already cleared isSendBroadcase.
	 */
	private void re120TimeOutShowDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sound_connect_failer);
		builder.setMessage(R.string.connectfailer_tips);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
		builder.setPositiveButton(R.string.reconnection_sound,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						clicksoundBtn();
					}
				});
		builder.show();
	}

	/**
	 * Background receiver for the camera's multicast reply. It loops until stopped, or until a
	 * three-field reply starts a license lookup; any exception posts UDP_FAIL.
	 */
	private class UDPReceive extends Thread {
		private boolean isStop = false;

		/**
		 * Closing the shared socket is what wakes a thread blocked in receive; the isStop flag
		 * alone would not.
		 */
		public void onDesory() {
			isStop = true;
			mIsUdping = false;
			if (mMulticastSocket != null) {
				mMulticastSocket.close();
			}
		}

		public void run() {
			// mLock together with mIsUdping lets at most one receiver run its loop at a time; a
			// second thread started meanwhile exits at once.
			synchronized (mLock) {
				if (mIsUdping) {
					return;
				} else {
					mIsUdping = true;
				}

				try {
					InetAddress.getByName(MULT_IP);
					mMulticastSocket = new MulticastSocket(MULT_PORT);
					while (!isStop) {
						WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						// Android may filter multicast packets unless a multicast lock is held, so
						// a lock is acquired before each receive and released right after a packet
						// arrives.
						lock = manager.createMulticastLock("multicastLock");
						lock.setReferenceCounted(true);
						lock.acquire();
						Log.i(TAG, "Ready to receive broadcast packets!");
						SdkLog.Logger(TAG, "Ready to receive broadcast packets!");
						byte[] recvBuf = new byte[15000];
						DatagramPacket packet = new DatagramPacket(recvBuf,
								recvBuf.length);
						mMulticastSocket.receive(packet);
						Log.i(TAG, "Packet received from: "
								+ packet.getAddress().getHostAddress());
						SdkLog.Logger(TAG, "Packet received from: "
								+ packet.getAddress().getHostAddress());
						// The string is built from the whole 15000-byte buffer, not just the
						// received length, so the payload is located by its tags rather than by
						// length.
						String data = new String(packet.getData());
						Log.i(TAG, "Packet received; data: " + data);
						lock.release();
						lock = null;
						// Any packet with the marker saves the network password under the network
						// name, before the payload is checked.
						if (data != null && data.contains("AJONLINE")) {
							PrefUtils.putString(WiFiSettingSmartLink.this, wifiname,
									wifipwd);
							// Payload between the tags: ip:port:license or ip:port:appId:(cid|license)
							String useData = data.substring(data.indexOf(">") + 1,
									data.lastIndexOf("<"));
							if (useData != null && !useData.isEmpty()
									&& useData.contains(":")) {
								// Example: a payload "h:p:L" splits into three fields: TCP host,
								// TCP port, license. With four fields the third is an app id. If a
								// closing '<' is missing, substring throws and the catch below
								// posts UDP_FAIL.
								String[] sp = useData.split(":");
								if (sp != null && sp.length == 3) {
									TCP_IP = sp[0];
									TCP_PORT = sp[1];
									mLicense = sp[2];
									SdkLog.Logger(TAG, "mLicense" + mLicense
											+ "--tcpIp:" + TCP_IP + "---port:"
											+ TCP_PORT);
									getCidFromLicense();
									// The three-field path ends the loop here; the four-field
									// paths keep looping and receiving until onDesory closes the
									// socket.
									break;
								} else if (sp != null && sp.length == 4) {
									TCP_IP = sp[0];
									TCP_PORT = sp[1];
									mAppId = sp[2];
									// An app id of "0" means the fourth field is already the cid,
									// so no lookup is needed.
									if (mAppId != null && mAppId.equals("0")) {
										mGetCidStr = sp[3];
										SdkLog.Logger(TAG, "cid" + mGetCidStr
												+ "--tcpIp:" + TCP_IP + "---port:"
												+ TCP_PORT + "--appid:" + mAppId);
										handler.sendEmptyMessage(GET_UDP);
									} else {
										mLicense = sp[3];
										SdkLog.Logger(TAG, "mLicense" + mLicense
												+ "--tcpIp:" + TCP_IP + "---port:"
												+ TCP_PORT + "--appid:" + mAppId);
										getCidFromLicense(mAppId);
									}
								}
							}
						}
					}

				} catch (IOException ex) {
					udpFail("IOException:" + ex.toString());
					Log.i(TAG, "OException" + ex);
					SdkLog.Logger(TAG, ex.toString());
				} catch (Exception e) {
					udpFail("Exception:" + e.toString());
					Log.i(TAG, "Exception" + e);
					SdkLog.Logger(TAG, e.toString());
				} finally {
					// Releases a lock still held when receive threw, then closes the socket and
					// clears mIsUdping so a later attempt can start.
					if (lock != null) {
						lock.release();
					}
					Log.i(TAG, "Thread finish");
					if (mMulticastSocket != null) {
						mMulticastSocket.close();
					}
					mIsUdping = false;
				}
			}
		}
	}

	/**
	 * Monitor guarding the single-receiver check in UDPReceive.run.
	 */
	private Object mLock = new Object();
	CidOperationHandler cidOperationHandler;
	private String TCP_IP = "";
	private String TCP_PORT = "";
	private String mLicense = "";
	private String mAppId = "";
	private boolean mIsUdping = false;
	/**
	 * Static, so the cid last obtained outlives this instance and is shared by all instances.
	 */
	private static String mGetCidStr = "";
	private UserInfo mUserInfo;
	/**
	 * Count of automatic cid retries in the current attempt, from 0 to 2, reset by getCidFail and
	 * stopSound.
	 */
	private int mGetCidReqNum = 0;
	/**
	 * Receives CidOperationHandler results: 407 brings the cid in msg.obj, and every other code
	 * counts as a failed lookup and goes through the retry rule in getCidFail.
	 */
	private Handler mCidHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 407:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				mGetCidStr = (String) msg.obj;
				// The TCP exchange is network I/O, so it runs on its own thread and reports back
				// through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (sendTcpStopIpcUdp()) {
								handler.sendEmptyMessage(GET_UDP);
							} else {
								getCidFail();
							}
						} catch (Exception e) {
							Log.e(TAG, "error to get cid" + e);
							getCidFail();
						}
					}
				}).start();
				break;
			default:
				getCidFail();
				break;
			}
		};
	};
}
