/*
 * Edits the stored password for one camera, which is named by the cid extra. readIntentExtra
 * parses the cid as a long and looks up the saved CameraInfo. When one is found, it prefills the
 * password and takes the user name from it; otherwise user stays "admin". Saving with an empty
 * password only refocuses the field. Otherwise a progress dialog is shown and updateCidInfo is
 * called. Results arrive through handler: 3000 leads to backToMainActivity and 3001 shows a
 * failure toast. onDestroy unregisters the operation handler.
 */
package com.torralia.viewer.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

public class CameraEditByCID extends BaseActivity
{
	String user, edit_cid;
	TextView cid_num;
	InputMethodManager imm;
	private Button keep_user_info;
	private String mCid;
	private CameraInfo mInfo;
	private EditText pass;
	private ToggleButton switcher;
	private CidOperationHandler cidOperationHandler;
	String userStr;
	String passStr;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athome_edit_camera_by_cid);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.edit_cid_controller_title, R.string.back_nav_item,
				R.string.save_btn, 2);

		cid_num = (TextView) findViewById(R.id.cid_num);
		// Default user name, kept when no CameraInfo is stored for this cid.
		user = "admin";
		pass = (EditText) findViewById(R.id.camera_add_by_cid_pass);
		switcher = (ToggleButton) findViewById(R.id.remeber_pass_cid_switcher);
		keep_user_info = (Button) findViewById(R.id.keep_user_info);
		keep_user_info.setOnClickListener(this);
		readIntentExtra();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// handler is a field initializer, so it already exists when it is passed here and can
		// receive results.
		cidOperationHandler = new CidOperationHandler(handler, this, "CameraEditByCID");

	}
	/*default*/ boolean sessionid_exit = false;

	private void readIntentExtra()
	{

		mCid = getIntent().getStringExtra("cid");
		setCid(mCid);
		cid_num.setText(mCid);
		edit_cid = mCid;
		mInfo = MyViewerHelper.getInstance(this).getCameraInfo(
				Long.valueOf(mCid));
		if(mInfo != null){
			String cameraPwd = mInfo.getCameraPwd();
			pass.setText(cameraPwd);
			user = mInfo.getCameraUser();
			pass.requestFocus();
		}
		
	}

	@Override
	public void onClick(View button)
	{
		super.onClick(button);
		switch (button.getId())
		{
		case R.id.keep_user_info:
			saveServerConfigInfo();
			break;
		}

	}
	

	public void saveServerConfigInfo()
	{
		userStr = user;
		passStr = pass.getText().toString();

		// With an empty password nothing is sent; the field takes focus and the soft keyboard
		// opens.
		if (CommonUtil.isEmpty(passStr))
		{
			pass.setFocusableInTouchMode(true);
			pass.requestFocus();
			imm.showSoftInput(pass, 0);
		}
		else
		{
			editCIDUser(userStr,passStr,edit_cid);
		}
	}
	
	private void editCIDUser(String userStr,String pwdStr,String cidString){
		progressDialogs();
		CameraInfo mTempInfo = new CameraInfo();
		mTempInfo.setCameraUser(userStr);
		mTempInfo.setCameraPwd(pwdStr);
		// The cid goes through a long and back to a string, so leading zeros are dropped: "0123"
		// is sent as "123".
		mTempInfo.setCid(Long.valueOf(cidString));
		// The cid comes from mTempInfo, so no stored CameraInfo for this cid is required. mTempInfo
		// carries the cid and the new user and password.
		cidOperationHandler.updateCidInfo(mTempInfo.getCid()+"", mTempInfo.getCameraUser(), mTempInfo.getCameraPwd());
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The progress dialog is dismissed for every message, including codes that are not
			// listed.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what)
			{
			case 3000:
				returnActivityResult();
				break;
			case 3001:
				Toast.makeText(CameraEditByCID.this, R.string.warnning_request_failed,
						Toast.LENGTH_SHORT).show();
				break;
			
			}
		}
	};

	private void returnActivityResult()
	{
		backToMainActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void setCid(String cid)
	{
		mBaseCid = cid;
		isShowConnect = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The operation handler was created in onCreate, and here it is released.
		if(cidOperationHandler!=null)
			cidOperationHandler.removeCallBack();
	}
}
