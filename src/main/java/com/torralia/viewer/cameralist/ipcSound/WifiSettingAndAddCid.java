/*
 * Walks a camera through WiFi setup and then registers it. At startup the screen reads the cid and
 * credentials from the launching intent, opens a streamer connection and starts listening for
 * online-state broadcasts. Pressing start runs a 120-second countdown driven by mTimeHandler. When
 * a broadcast reports the matching cid online, the camera is added once: through
 * CidOperationHandler when logged in, otherwise stored locally. If the countdown is still running
 * at that moment, a success dialog ends it, and results of the remote add come back as messages to
 * addhandler.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.video.BaseActivity;

public class WifiSettingAndAddCid extends BaseActivity{
	Button start,stop;
	TextView times,wifi_name;
	ProgressBar setting_progress;
	/**
	 * Seconds left in the countdown. initView also uses it as the progress bar maximum, so the bar
	 * spans 0 to 120; stop and the success dialog set it to -1.
	 */
	int count=120;
	LinearLayout backLayout;
	String cid,username,password;
	private UserInfo mUserInfo;
	CidOperationHandler addCidHandler;
	private ProgressDialog mWaitingDialog;
	EditText wifi_pass;
	InputMethodManager imm;
	/**
	 * Set as soon as requestStr runs, so repeated online broadcasts for the same cid trigger only
	 * one add. The failure dialog's retry calls requestStr directly and so bypasses this check.
	 */
	boolean isAdd=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature has to be requested before the content view is set, so this
		// precedes setContentView and customTitleBar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisettingandaddcid);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.setting_page_set_wifi, R.string.back_nav_item, 0,
				2);
		initView();
		getIntentStr();
		mUserInfo = UserInfo.getUserInfo(this);
		// addhandler receives the result codes of the remote add; onDestroy detaches this handler
		// through removeCallBack.
		addCidHandler = new CidOperationHandler(addhandler, this, "WifiSettingAndAddCid");
	}
	
	private void initView(){
		times=(TextView)findViewById(R.id.times);
		wifi_name=(TextView)findViewById(R.id.wifi_name);
		wifi_pass=(EditText)findViewById(R.id.wifi_pass);
		start=(Button)findViewById(R.id.start);
		stop=(Button)findViewById(R.id.stop);
		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		// Enabled state and alpha 255/128 are toggled together on both buttons, so stop starts
		// dimmed and disabled until a countdown runs.
		stop.getBackground().setAlpha(128);
		stop.setEnabled(false);
		setting_progress=(ProgressBar)findViewById(R.id.setting_progress);
		setting_progress.setMax(count);
		backLayout = (LinearLayout) findViewById(R.id.back_linlayout);
		backLayout.setOnClickListener(WifiSettingAndAddCid.this);
		wifi_name.setText(NetWorkUtil.getWifiName(this));
		imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Registers the online-state receiver, which onDestroy unregisters, and reads cid, username
	 * and password from the extras. The extras must be present and cid must parse as a long, or
	 * the bundle access or Long.valueOf throws. A network type other than 1 only opens a warning
	 * dialog; setup can still be started.
	 */
	private void getIntentStr(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("torralia.viewer.ser_online_state");
		filter.setPriority(1000);
		registerReceiver(broadReceiver, filter);
		Bundle bundle=getIntent().getExtras();
		cid=bundle.getString("cid");
		username=bundle.getString("username");
		password=bundle.getString("password");
		Viewer.getViewer().connectStreamer(Long.valueOf(cid), username, password);
		if(NetWorkUtil.getNetType(this)!=1)
			openDialogMessage(R.string.alert_title, R.string.warnning_try_after_wifi_connect, false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.start:
			Log.i("AddCidLog","start cid:"+cid);
			String pwd=wifi_pass.getText().toString();
			// An empty password only focuses the field and opens the keyboard; no countdown
			// starts.
			if(CommonUtil.isEmpty(pwd)){
				wifi_pass.setFocusableInTouchMode(true);
				wifi_pass.requestFocus();
				imm.showSoftInput(wifi_pass, 0);
			}else{
				imm.hideSoftInputFromWindow(start.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				start.setEnabled(false);
				start.getBackground().setAlpha(128);
				stop.setEnabled(true);
				stop.getBackground().setAlpha(255);
				times.setVisibility(View.VISIBLE);
				setting_progress.setVisibility(View.VISIBLE);
				// Resets the countdown and schedules the first tick one second later; each tick
				// then schedules the next one itself.
				count=120;
				mTimeHandler.sendEmptyMessageDelayed(0, 1000);
			}
			break;
		case R.id.stop:
			// Pending ticks are removed first, so no timeout toast can follow a manual stop.
			mTimeHandler.removeMessages(0);
			start.setEnabled(true);
			start.getBackground().setAlpha(255);
			stop.setEnabled(false);
			stop.getBackground().setAlpha(128);
			count = -1;
			times.setVisibility(View.GONE);
			setting_progress.setVisibility(View.GONE);
			break;
		case R.id.back_linlayout:
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void setCid(String str) {
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		count=0;
		unregisterReceiver(broadReceiver);
		// Cancels any pending tick; the tick handler additionally ignores messages once isDestory
		// is set.
		mTimeHandler.removeMessages(0);
		addCidHandler.removeCallBack();
	}
	
	void quiteActivity(){
		backToMainActivity();
		finish();
	}
	
	private void showWaitDialog() {
		// Created on first use and reused afterwards; it is cancelable, so the user can close it
		// before a result arrives.
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
			mWaitingDialog.setMessage(getString(R.string.waiting));
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.setCancelable(true);
		}
		mWaitingDialog.show();
	}
	
	Handler mTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isDestory)
				return;
			if (msg.what == 0) {
				// One tick per second. Starting from 120, the first tick gives count 119 and
				// progress 1, and the 120th tick reaches 0. At that point the countdown ends with
				// the failure toast instead of rescheduling.
				count--;
				if (count == 0) {
					start.setEnabled(true);
					stop.setEnabled(false);
					start.getBackground().setAlpha(255);
					stop.getBackground().setAlpha(128);
					times.setVisibility(View.GONE);
					setting_progress.setVisibility(View.GONE);
					Toast.makeText(WifiSettingAndAddCid.this, R.string.wifi_settting_fail_warn, Toast.LENGTH_LONG).show();
				}else{
					setting_progress.setProgress(120-count);
					times.setText(String.format(getString(R.string.wait_time_txt), String.valueOf(count)));
					mTimeHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("torralia.viewer.ser_online_state")) {
				Log.i("AddCidLog", "CONNECTIVITY_SESSION_STATE:"+intent.getStringExtra("cid")+"--online:"+intent.getBooleanExtra("online", false));
				if(intent.getStringExtra("cid").equals(cid)){
					if(intent.getBooleanExtra("online", false)){
						Log.i("AddCidLog", "CONNECTIVITY_SESSION_STATE online");
						// 监听到该cid上线，触发添加摄像头
						if (!isAdd)
							requestStr();
						// 倒计时进行中时该cid上线，说明WiFi设置成功
						if (stop.isEnabled())
							openDialogMessagesTosetName();
						
					}
				}
			}
		}
	};
	
	Handler addhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 2001 and 2002 both lead to the failure dialog that offers a retry. 2003 is also sent
			// by requestStr itself when the camera is already stored locally. Every branch first
			// closes the wait dialog if it is showing.
			switch (msg.what) {
			case 2001:
			case 2002:
				if (mWaitingDialog != null && mWaitingDialog.isShowing())
					mWaitingDialog.dismiss();
				openDialogMessages();
				break;
			case 2003:
				if (mWaitingDialog != null && mWaitingDialog.isShowing())
					mWaitingDialog.dismiss();
				showToast(R.string.warnning_cid_already_exist);
				// Unlike the other cases, this one leaves the screen through backToMainActivity.
				backToMainActivity();
				break;
			case 2004:
				if (mWaitingDialog != null && mWaitingDialog.isShowing())
					mWaitingDialog.dismiss();
				Toast.makeText(WifiSettingAndAddCid.this, R.string.warnning_add_failed_by_otheraccount_binded, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * isAdd is set before the local lookup, so even the already-stored path counts as the single
	 * add attempt.
	 */
	private void requestStr(){
		isAdd = true;
		if(MyViewerHelper.getInstance(this).getCameraInfo(Long.valueOf(cid)) != null){
			//摄像头已经添加过了，不需要再添加
			addhandler.sendEmptyMessage(2003);
			return;
		}
		// When logged in, the add goes through CidOperationHandler and its result arrives in addhandler.
		// Otherwise the streamer is only stored locally, no wait dialog is shown and no result
		// message follows.
		if (mUserInfo.isLogin) {
			showWaitDialog();
			addCidHandler.addCid(cid, username, password);
		}else{
			MyViewerHelper.getInstance(WifiSettingAndAddCid.this).addOrUpdateStreamer(Long.valueOf(cid), username, password);
			MyViewerHelper.getInstance(WifiSettingAndAddCid.this).updateCidList();
		}
	}
	
	/**
	 * Shown for codes 2001 and 2002. OK calls requestStr again, which reopens the wait dialog and
	 * repeats the remote add; cancel leaves the camera unadded.
	 */
	private void openDialogMessages() {
		   AlertDialog.Builder builder=new AlertDialog.Builder(this);
		   builder.setTitle(R.string.alert_title);
		   builder.setMessage(R.string.add_cid_fail_when_set_wifi_with_audio);
		   builder.setCancelable(false);
		   builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog,
		      int which) {
		     builder.create().dismiss();
		    }
		   });
		   builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog,
					   int which) {
				   builder.create().dismiss();
				   requestStr();
			   }
		   });
		   builder.show();
	}
	
	private void openDialogMessagesTosetName() {
		   // Ends a running countdown the way stop does before the dialog opens; both dialog
		   // buttons then return to the main screen.
		   mTimeHandler.removeMessages(0);
		   start.setEnabled(true);
		   stop.setEnabled(false);
		   count = -1;
		   times.setVisibility(View.GONE);
		   setting_progress.setVisibility(View.GONE);
		   AlertDialog.Builder builder=new AlertDialog.Builder(this);
		   builder.setTitle(R.string.wifi_settting_sucess_warn);
		   builder.setMessage(R.string.wifi_settting_sucess_warn);
		   builder.setCancelable(false);
		   builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				builder.create().dismiss();
				backToMainActivity();
			}
		   });
		   builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				builder.create().dismiss();
				backToMainActivity();
			}
		   });
		   builder.show();
	}
}
