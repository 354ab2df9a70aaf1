/*
 * Lets the user set a new password for the camera's "admin" login. The click handler checks the
 * two fields and sends changeStreamerLoginUserPwd through the shared SDK Command. It keeps the
 * returned id in requestid. onCmdRequestStatus matches the asynchronous reply against that id. On
 * success outside AP mode, the new credentials go to CidOperationHandler. Outcomes reach handler
 * as message codes, and handler closes the progress dialog before acting on them.
 */
package com.torralia.viewer.setting.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

public class IPCameraChangePassword extends BaseActivity implements
		CommandCallback {
	EditText new_pass, new_pass_again;
	Button change_pass_btn;
	String username, cidStr;
	private CameraInfoManager mCameraInfoManager;
	private CameraInfo mInfo;
	InputMethodManager imm;
	/**liveVideo 是否是在视频界面开始设置界面**/
	boolean liveVideo = false;
	
	long requestid;
	private Command cmd;

	CidOperationHandler cidOperationHandler;
	
	/**
	 * Every message first closes the progress dialog. Code 3000 counts as success: in live-video
	 * mode it shows a confirmation dialog, and otherwise it finishes. Every other code, including
	 * the 1 sent from onCmdRequestStatus, shows the request-failed toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 3000) {
				if (liveVideo) {
					openDialogMessage(R.string.alert_title,
							R.string.change_psw_success_hud_text, false, true);
				}else {
					finish();
				}

			} else if (msg.what == 3001) {
				showToast(R.string.warnning_request_failed);
			} else {
				showToast(R.string.warnning_request_failed);
			}
		}
	};

	String msgindict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The flag is set before super.onCreate, so the base class sees it during its own
		// creation.
		isShowConnect = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcamera_changepassword);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.menu_change_password_label, R.string.back_nav_item,
				R.string.save_btn, 2);
		cidStr = getIntent().getStringExtra("cid");
		setCid(cidStr);
		// The "cid" extra must parse as a long, or this throws NumberFormatException.
		mInfo = MyViewerHelper.getInstance(this).getCameraInfo(
				Long.valueOf(cidStr));
		// In AP mode the camera info comes from the AP record instead of the stored camera list.
		if (MyViewerHelper.getInstance(this).isIsApNow()){
			mInfo = MyViewerHelper.getInstance(this).getApInfo(cidStr);
		}

		mCameraInfoManager = new CameraInfoManager(IPCameraChangePassword.this);
		liveVideo = getIntent().getBooleanExtra("liveVideo", false);
		cmd = Viewer.getViewer().getCommand();
		// Registers this activity on the shared Command, so status replies for
		// changeStreamerLoginUserPwd arrive in onCmdRequestStatus.
		cmd.setCmdCallback(this);
		initView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passing handler means results from updateCidInfo are delivered to handleMessage above.
		cidOperationHandler = new CidOperationHandler(handler,this,"IPCameraChangePassword");
	}

	private void initView() {
		// The account name is fixed; only its password can be changed here.
		username = "admin";
		new_pass = (EditText) findViewById(R.id.new_pass);
		new_pass_again = (EditText) findViewById(R.id.new_pass_again);
		change_pass_btn = (Button) findViewById(R.id.change_pass_btn);
		change_pass_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String passWord = new_pass.getText().toString();
				String passWord2 = new_pass_again.getText().toString();

				// An empty field is not rejected with a message. Instead it takes focus and the
				// soft keyboard opens on it.
				if (CommonUtil.isEmpty(new_pass.getText().toString())) {
					new_pass.setFocusableInTouchMode(true);
					new_pass.requestFocus();
					imm.showSoftInput(new_pass, 0);
				} else if (CommonUtil
						.isEmpty(new_pass_again.getText().toString())) {
					new_pass_again.setFocusableInTouchMode(true);
					new_pass_again.requestFocus();
					imm.showSoftInput(new_pass_again, 0);
				} else if (passWord.length() < 6
						|| CommonUtil.isNumeric(passWord)
						|| CommonUtil.isWord(passWord)) {
					showToast(R.string.change_pwd_instruction_content);
				} else {
					if (!passWord.equals(passWord2)) {
						Toast.makeText(
								IPCameraChangePassword.this,
								R.string.warnning_member_password_different,
								Toast.LENGTH_SHORT).show();
					} else {
						progressDialog(R.string.loading_label);
						// The dialog cannot be cancelled, so the user waits for the status reply.
						dialog.setCancelable(false);
						imm.hideSoftInputFromWindow(
								new_pass.getWindowToken(), 2);
						msgindict = "setnewlogininfo";
						requestid = cmd.changeStreamerLoginUserPwd(
								Long.valueOf(cidStr), username,
								new_pass.getText().toString());

						// A non-positive id means the command was not issued. The dialog is closed
						// and a time-out toast is shown right away.
						if (requestid <= 0) {
							if (dialog != null) {
								dialog.dismiss();
							}
							Toast.makeText(
									IPCameraChangePassword.this,
									R.string.warnning_request_time_out,
									Toast.LENGTH_SHORT).show();
						}
					}
				}


			}
		});

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltavik.rvs.viewer.callback.CommandCallback#onCmdRequestStatus (long, int)
	 */
	@Override
	public void onCmdRequestStatus(long requestID, int statusCode) {
		// Only the reply to the pending request is acted on. A reply with another id sends message
		// 1, which shows the failure toast.
		if (requestID == this.requestid) {
			if (statusCode == 0) {
				if (MyViewerHelper.getInstance(null).isIsApNow()) {
					// In AP mode the activity just closes and no stored credentials are updated.
					finish();
				} else {
					if (mInfo != null) {
						// The temporary CameraInfo only gathers the cid, user and new password
						// that are passed to updateCidInfo.
						CameraInfo info = new CameraInfo();
						info.setCid(mInfo.getCid());
						info.setCameraPwd(new_pass.getText().toString());
						info.setCameraUser(username);
						cidOperationHandler.updateCidInfo(String
								.valueOf(mInfo.getCid()), info.getCameraUser(), info.getCameraPwd());
					}
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void setCid(String cid) {
		mBaseCid = cid;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the handler when the screen is destroyed.
		if (cidOperationHandler !=null ) {
			cidOperationHandler.removeCallBack();
		}
	}

}
