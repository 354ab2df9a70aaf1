/*
 * Waits up to 120 seconds for a camera, named by the "cid" extra, to come online after Wi-Fi
 * setup, then registers it. onCreate reads the camera's credentials, registers for
 * "torralia.viewer.ser_online_state" broadcasts, asks Viewer to connect, and starts a thread that
 * posts each remaining second to handler on the main thread. An online broadcast for this cid
 * calls requestStr. requestStr adds the camera through CidOperationHandler if the user is logged
 * in, with result codes landing in addhandler, or stores it locally if not. If the countdown
 * reaches zero first, a dialog offers to restart setup at WiFiSettingMain or go back to the main
 * screen. onDestroy ends the countdown, unregisters the receiver and removes the handler's
 * callbacks.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.video.BaseActivity;

public class WiFiSettingToWait extends BaseActivity {
	String cid, username, password;
	TextView times, wait_time;
	/**
	 * Seconds remaining; volatile because the countdown thread and onDestroy on the main thread
	 * both write it.
	 */
	volatile int count = 120;
	int initflag = 0;
	int flag;
	int request;
	ImageView wait_load_img;
	private ProgressDialog mWaitingDialog;
	/**
	 * Set by requestStr; once true, neither the timeout dialog nor further online broadcasts act.
	 */
	boolean isAdd = false;
	CidOperationHandler addCidHandler;
	private SharedPreferences userInfo;
	private UserInfo mUserInfo;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the remaining seconds: the thread posts 120, 119, down to 0, which
			// is 121 messages about one second apart.
			int countDown = msg.what;
			if (countDown >= 0) {
				wait_time.setText(String.valueOf(countDown));
				times.setText(String.format(getString(R.string.wait_time_txt), String.valueOf(countDown)));
			}

			// Reaching 0 without an add means the camera never reported online in time.
			if (countDown == 0 && !isAdd) {
				jumpOpenDialogMessage();
			}
		}
	};

	// Handles the result codes reported by CidOperationHandler
	Handler addhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog from requestStr is closed before any result code is handled.
			if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
				mWaitingDialog.dismiss();
			}
			// 2000 leaves for the main screen, 2001 or 2002 offers a retry, 2003 warns and leaves,
			// 2004 warns but stays; other codes only close the dialog.
			if (msg.what == 2000) {
				backToMainActivity();
			} else if (msg.what == 2001 || msg.what == 2002) {
				openDialogMessages();
			} else if (msg.what == 2003) {
				showToast(R.string.warnning_cid_already_exist);
				backToMainActivity();
			} else if (msg.what == 2004) {
				Toast.makeText(WiFiSettingToWait.this, R.string.warnning_add_failed_by_otheraccount_binded,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("torralia.viewer.ser_online_state")) {
				Log.i("JordanRev", "CONNECTIVITY_SESSION_STATE:" + intent.getStringExtra("cid") + "--online:"
						+ intent.getBooleanExtra("online", false));
				// Only broadcasts for the camera being set up are considered.
				if (intent.getStringExtra("cid").equals(cid)) {
					// The isAdd check keeps repeated online broadcasts from starting a second add.
					if (intent.getBooleanExtra("online", false) && !isAdd) {
						Log.i("JordanRev", "CONNECTIVITY_SESSION_STATE online");
						requestStr();
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisettingtowait);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.app_name, R.string.quit_btn, 0, 2);

		userInfo = this.getSharedPreferences("", Context.MODE_PRIVATE);
		times = (TextView) findViewById(R.id.times);
		wait_time = (TextView) findViewById(R.id.wait_time);

		wait_load_img = (ImageView) findViewById(R.id.wait_load_img);
		wait_load_img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.wait_load));
		getIntentExtras();
		mUserInfo = UserInfo.getUserInfo(this);
		// Started after getIntentExtras has already asked Viewer to connect.
		startCountdown();
	}
	
	private void startCountdown() {
		new Thread() {
			public void run() {
				// Ends once count falls below 0, either after posting 0 or when onDestroy sets it
				// to -1.
				while (count >= 0) {
					try {
						WiFiSettingToWait.this.handler.sendEmptyMessage(WiFiSettingToWait.this.count);
						// Uses the same lock as onDestroy, so the check and decrement cannot
						// interleave with its write and count never goes below -1.
						synchronized (WiFiSettingToWait.this) {
							if (WiFiSettingToWait.this.count >= 0) {
								WiFiSettingToWait.this.count--;
							}
						}
						// An interrupt is only logged; the loop carries on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	private void getIntentExtras() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("torralia.viewer.ser_online_state");
		intentFilter.setPriority(1000);
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(broadReceiver, intentFilter);
		Bundle bundle = getIntent().getExtras();
		cid = bundle.getString("cid");
		username = bundle.getString("username");
		password = bundle.getString("password");
		addCidHandler = new CidOperationHandler(addhandler, this, "WiFiSettingToWait");
		// cid must be a decimal number string, since Long.valueOf throws NumberFormatException
		// otherwise.
		Viewer.getViewer().connectStreamer(Long.valueOf(cid), username, password);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linlayout:
			// The back button in the title bar asks for confirmation before leaving.
			quiteOpenDialog();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			quiteOpenDialog();
			// Returning true consumes the key, so back never finishes the activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			// The countdown thread sees -1 after its current sleep and exits.
			count = -1;
		}
		this.unregisterReceiver(broadReceiver);
		addCidHandler.removeCallBack();
	}

	private void requestStr() {

		// Set before anything else so the countdown hitting zero no longer shows the timeout
		// dialog.
		isAdd = true;
		if (MyViewerHelper.getInstance(this).getCameraInfo(Long.valueOf(cid)) != null) {
			// The message is only queued and handled after this method returns, so the add below
			// still runs.
			addhandler.sendEmptyMessage(2003);
		}

		// A logged-in user adds the camera through CidOperationHandler behind a wait dialog, and the
		// result arrives in addhandler. Otherwise the camera is only stored locally.
		if (mUserInfo.isLogin) {
			showWaitDialog();
			addCidHandler.addCid(cid, username, password);
		} else {
			MyViewerHelper myViewerHelper = MyViewerHelper.getInstance(WiFiSettingToWait.this);
			myViewerHelper.addOrUpdateStreamer(Long.valueOf(cid), username, password);
			myViewerHelper.updateCidList();
		}

	}

	private void quiteOpenDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.ask_exit_when_set_wifi);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				backToMainActivity();
			}
		});
		builder.show();
	}

	private void openDialogMessages() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.add_cid_fail_when_set_wifi_with_audio);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				// OK retries the whole add through requestStr.
				requestStr();
			}
		});
		builder.show();
	}

	private void jumpOpenDialogMessage() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.setting_fail);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				// Cancel gives up on setup and returns to the main screen.
				backToMainActivity();
			}
		});
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), WiFiSettingMain.class);
				// If WiFiSettingMain is already in the task, every activity above it, this one
				// included, is finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		builder.show();
	}

	@Override
	protected void setCid(String mCurrentCid) {
	}

	private void showWaitDialog() {
		// Built once and reused on each retry.
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
			mWaitingDialog.setMessage(getString(R.string.waiting));
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.setCancelable(true);
		}
		mWaitingDialog.show();
	}
}
