/*
 * Form for adding a camera by cid and password. When not logged in, it saves the camera on the
 * device through MyViewerHelper and leaves. When logged in, it asks CidOperationHandler to remove
 * the cid first if it is known locally, then to add it, and reacts to reply codes in the handler.
 * If the screen was opened with a cid, a successful bind waits for a session-state broadcast
 * reporting that cid connected, or for the 30-second task, before returning to the main screen.
 */
package com.torralia.viewer.cameralist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.TimeTask.ITimeoutCallback;
import com.torralia.viewer.utils.TimeTask.TimeoutTaskStrong2;
import com.torralia.viewer.video.BaseActivity;

public class CameraAddCID extends BaseActivity {
	/**
	 * Tag passed to mTask.startTask when a successful bind must wait for the hinted cid to come
	 * online.
	 */
	private static final String TASK_WAIT_ONLINE = "TASK_WAIT_ONLINE";

	private EditText cid;
	private EditText user;
	private EditText pass;
	private String cidStr;
	private String userStr;
	private String passStr;

	CidOperationHandler cidOperationHandler;

	InputMethodManager imm;

	private CameraInfoManager mCameraInfoManager;

	private UserInfo mUserInfo;

	boolean sessionid_exit = false;

	TimeoutTaskStrong2 mTask;

	// 提示的cid
	private String mGetCid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(7);
		super.onCreate(savedInstanceState);

		// 设置界面内容
		setContentView(R.layout.athome_add_camera_by_cid);

		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.manual_add_cid_controller_title, R.string.back_nav_item, R.string.save_btn, 2);

		// 从上一个activity传过来的变量
		mGetCid = getIntent().getStringExtra("cid");
		// Turns a missing extra into an empty string, so that isGetCid and the broadcast
		// comparison work on one form. An empty value means the screen was opened without a cid.
		if (mGetCid == null || mGetCid.isEmpty()) {
			mGetCid = "";
		}

		cid = (EditText) findViewById(R.id.camera_add_by_cid_cid);
		user = (EditText) findViewById(R.id.camera_add_by_cid_user);
		pass = (EditText) findViewById(R.id.camera_add_by_cid_pass);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		cid.setFocusableInTouchMode(true);
		cid.requestFocus();
		CommonUtil.setEditTextCursor(cid);
		imm.showSoftInput(cid, 0);

		mUserInfo = UserInfo.getUserInfo(CameraAddCID.this);
		// 处理添加cid的网络消息handler
		cidOperationHandler = new CidOperationHandler(handler,
				CameraAddCID.this, "CameraAddCID");

		mCameraInfoManager = new CameraInfoManager(this);

		// With a hinted cid, the field is prefilled and the title bar back area is routed to
		// backToMainActivity.
		if (isGetCid()) {
			cid.setText(mGetCid);
			findViewById(R.id.back_linlayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToMainActivity();
				}
			});
		}

		findViewById(R.id.btn_add_cid).setOnClickListener(this);
		// The req callback shows a waiting-for-online dialog. The timeout callback, given 30000 ms
		// here, dismisses a dialog that is still showing and returns to the main screen. The
		// success callbacks do nothing.
		mTask = new TimeoutTaskStrong2(new ITimeoutCallback() {
			@Override
			public void timeout() {
				// 30s内没有等到回复，任务超时
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					backToMainActivity();
				}

			}

			@Override
			public void req() {
				if (dialog != null) {
					dialog.setMessage(getString(R.string.wait_for_online));
					dialog.show();
				}

			}

			@Override
			public void success() {

			}

			@Override
			public void success(String content) {

			}

			@Override
			public void success(Object object) {

			}

			@Override
			public void success(byte[] content) {

			}
		}, 30000L);

		// Stays registered for the whole life of the activity and is unregistered in onDestroy.
		registerReceiver();
	}

	/**
	 * Set when a logged-in add first removes an existing entry; it decides how code 3001 is
	 * handled.
	 */
	private boolean isDeleteCid = false;

	/**
	 * 注册会话状态的广播接收器
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("torralia.viewer.session_state");
		intentFilter.setPriority(1000);
		this.registerReceiver(broadReceiver, intentFilter);
	}

	/**
	 * 接收会话状态的广播，提示的cid已连接时返回主界面
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("torralia.viewer.session_state")) {
				// Screens opened without a cid ignore the broadcast.
				if (isGetCid()) {
					// Only the CONNECTED state for the given cid ends the wait. The
					// missing extra defaults to 0.
					if (String.valueOf(mGetCid).equals(intent.getStringExtra("cid"))
							&& intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED
							.intValue()) {
						if (mTask != null) {
							mTask.cancelTask();
						}
						Log.i("backToMainActivity", "isGetCid" + mGetCid);
						backToMainActivity();
					}
				}
			}
		}
	};


	/**
	 * True only for a non-null, non-empty hinted cid. For example, an intent with no cid extra
	 * gives false.
	 */
	private boolean isGetCid() {
		return mGetCid != null && !mGetCid.isEmpty();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_add_cid:
			case R.id.opt_linlayout:

				// These values are stored in fields because the handler reuses them after the
				// server replies, on codes 3000 and 3001.
				cidStr = cid.getText().toString().trim();
				// The user name is fixed to admin, and the user field's text is not read.
				userStr = "admin";
				passStr = pass.getText().toString().trim();

				// An empty field only gets focus and the keyboard, with no message. The checks run
				// in the order cid, user, password.
				if (CommonUtil.isEmpty(cidStr)) {
					cid.setFocusableInTouchMode(true);
					cid.requestFocus();
					imm.showSoftInput(cid, 0);

				} else if (CommonUtil.isEmpty(userStr)) {
					user.setFocusableInTouchMode(true);
					user.requestFocus();
					imm.showSoftInput(user, 0);

				} else if (CommonUtil.isEmpty(passStr)) {
					pass.setFocusableInTouchMode(true);
					pass.requestFocus();
					imm.showSoftInput(pass, 0);

				} else {
					progressDialog(R.string.loading_label);
					// Without a login, the camera is saved only on the device and the cid list is
					// refreshed, with no server call.
					if (!mUserInfo.isLogin) {
						/*
						 * 未登录状态下操作本地数据库
						 */
						/*
						 * 先判断是否存在则修改账号信息 否则直接写入数据表
						 */
						MyViewerHelper.getInstance(CameraAddCID.this).
								addOrUpdateStreamer(Long.valueOf(cidStr), userStr, passStr);
						MyViewerHelper.getInstance(CameraAddCID.this).updateCidList();

						// 结果处理
						setResult(0);
						// The setResult(0) above is RESULT_CANCELED, unlike the RESULT_OK sent
						// after a server bind.
						if (isGetCid()) {
							backToMainActivity();
						} else {
							finish();
						}
					} else {
						//先向服务器请求删除Cid
						CameraInfo cameraInfo = MyViewerHelper.getInstance(CameraAddCID.this).getCameraInfo(Long.valueOf(cidStr));
						Log.i("CameraAddCID", "get camera info");
						// A cid already known locally is removed on the server first, and the
						// handler sends the add on code 3000. An unknown cid is added directly.
						if (cameraInfo != null) {
							isDeleteCid = true;
							cidOperationHandler.removeCid(String.valueOf(cameraInfo.getCid()));
						} else {
							//再向服务器请求添加
							cidOperationHandler.addCid(cidStr, userStr, passStr);
						}
					}

				}
				break;
		}

	}


	/**
	 * 返回主界面
	 */
	@Override
	public void onBackPressed() {
		backToMainActivity();
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// removeCallBack runs here and again in onDestroy, so both ways out detach the operation
		// handler.
		super.finish();
		if (cidOperationHandler != null) {
			cidOperationHandler.removeCallBack();
		}
	}

	// 接收消息的handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes come from CidOperationHandler, and any code not listed is ignored.
			switch (msg.what) {
				case 2000: // 绑定成功
					// 关闭等待的Dialog
					dismissDlg();
					setResult(RESULT_OK);
					// With a hinted cid, the screen stays open after success and waits for the
					// online broadcast or the timeout. Otherwise it returns at once.
					if (isGetCid()) {
						mTask.startTask(TASK_WAIT_ONLINE);
					} else {
						backToMainActivity();
					}

					break;
				case 2001:
				case 2002:// 绑定摄像头失败
					// 关闭等待的Dialog
					dismissDlg();
					Toast toast = Toast.makeText(CameraAddCID.this, R.string.warnning_request_failed, Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 2003:// 该CID的摄像头已存在
					// 关闭等待的Dialog
					dismissDlg();
					showToast(R.string.warnning_cid_already_exist);
					break;
				case 2004:// 该CID已被其他账号绑定
					// 关闭等待的Dialog
					dismissDlg();
					Toast.makeText(CameraAddCID.this, R.string.warnning_add_failed_by_otheraccount_binded, Toast.LENGTH_SHORT).show();
					break;
				case 2005:
					// 关闭等待的Dialog
					dismissDlg();
					// 提示添加的CID无效
					Toast.makeText(CameraAddCID.this, R.string.client_add_invalid_cid_tips, Toast.LENGTH_SHORT).show();
					break;
				case 3001:
					// During a removal, 3001 retries removeCid once. The flag is cleared first, so
					// a second 3001 shows the failure toast instead of looping.
					if (isDeleteCid) {
						isDeleteCid = false;
						// Looks up the record again by cidStr. If it is gone, no retry is sent.
						CameraInfo cameraInfo = MyViewerHelper.getInstance(CameraAddCID.this).getCameraInfo(Long.valueOf(cidStr));
						Log.i("CameraAddCID", "delete failed!");
						if (cameraInfo != null) {
							cidOperationHandler.removeCid(String.valueOf(cameraInfo.getCid()));
						}
					} else {
						dismissDlg();
						Toast.makeText(CameraAddCID.this, R.string.warnning_request_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				case 3000:
					// Sends the add with the values captured at click time.
					cidOperationHandler.addCid(cidStr, userStr, passStr);
					break;
			}
		}
	};

	private void dismissDlg() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Left empty, so this screen gives BaseActivity no cid, unlike BindStreamer.
	 */
	@Override
	protected void setCid(String cidStr) {

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cidOperationHandler != null) {
			cidOperationHandler.removeCallBack();
		}
		if (broadReceiver != null) {
			unregisterReceiver(broadReceiver);
		}
		if (mTask != null) {
			// Setting mTask to null afterward makes the null-checked use in the receiver skip it.
			mTask.destoryTask();
			mTask = null;
		}
	}

}
