/*
 * Starts adding a smart device to a camera. Pressing the add button shows a progress dialog and
 * asks the shared Viewer for the home status of the camera whose id arrived as the "cid" extra.
 * The reply arrives in onSmtHomeStatus, which closes the dialog and, on success, opens
 * CaptureActivity with the same cid and a "SMART" extra. The activity registers itself as the
 * Viewer's device callback only on click, and unregisters in onDestroy.
 */
package com.torralia.viewer.smart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;
import com.taltavik.rvs.viewer.callback.SmtDeviceListener;
import com.taltavik.rvs.viewer.constant.AddSmtDeviceType;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class SmartDeviceRetrievalActivity extends BaseActivity implements
		SmtDeviceListener {

	private Button btn_add;
	private String mCid;
	private Viewer viewer;
	private ProgressDialog dialog;
	private LinearLayout ll_container;
	private long homeStatusID;

	@Override
	protected void setCid(String mCid) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_device_retrieval);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.scan_smart_device, R.string.back_nav_item,
				R.string.smart_finish, 2);
		mCid = getIntent().getStringExtra("cid");
		viewer = Viewer.getViewer();
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading_label));
		initView();
		setListener();
	}
	/**
	 * 获取设备防区模式配置
	 */
	private void getConfig() {
		// The callback is registered before the request goes out so the reply reaches
		// onSmtHomeStatus. parseLong throws NumberFormatException if the cid extra is absent or
		// not a number.
		viewer.setSmtDeviceCallback(this);
		// The returned request id is stored so onSmtHomeStatus can tell this reply from others.
		homeStatusID = viewer.getSmtHomeStatus(Long.parseLong(mCid));
	}

	private void initView() {
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		btn_add = (Button) findViewById(R.id.btn_add);
	}

	private void setListener() {
		btn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_add:
			dialog.show();
			getConfig();
     		break;
		}
	}

	@Override
	public void onSmtDeviceList(long resuestID, boolean isSuccess,
			SmtDeviceInfo[] smtDeviceList, int state) {


	}

	@Override
	public void onCtrlResponses(long requestID, boolean isSuccess) {

	}

	@Override
	public void onAddResponses(long addSmtDeviceReqID,
			AddSmtDeviceType resultCode) {

	}

	@Override
	public void onRemoveResponses(long removeSmtDeviceReq, boolean isSuccess) {

	}

	@Override
	public void onSmtHomeStatus(long reqID, boolean isSuccess) {
		// The dialog is dismissed first, so it closes whatever the reply is, including replies to
		// other requests.
		dialog.dismiss();
		if (reqID == homeStatusID) {
			if (isSuccess == true) {
				Intent intent = new Intent(SmartDeviceRetrievalActivity.this,
						CaptureActivity.class);
				intent.putExtra("cid", mCid);
				intent.putExtra("SMART", "SMART");
				startActivity(intent);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.smart_add_failed),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Replies whose id differs from homeStatusID land here and show the success text
			// without opening the scanner.
			Toast.makeText(this,
					getResources().getString(R.string.smart_add_sucess),
					Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewer.removeSmtDeviceCallback(this);
	}

}
