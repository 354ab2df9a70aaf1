/*
 * Shows a camera's SD card total and free space and lets the user format the card. Creation
 * requests the card info, and the sizes arrive in onReqStreamerSDCardInfo. Formatting is confirmed
 * in a dialog before formatStreamerSDCard is sent, and its status comes through onCmdRequestStatus
 * as message 0 or 1 to handler. Both requests share requestid, which always holds the most recent
 * one, so a reply to an older request is ignored.
 */
package com.torralia.viewer.setting.ipc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.QueryCommandCallback;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class IPCameraSDSetting extends BaseActivity implements
		QueryCommandCallback, CommandCallback {

	String sd_value;
	TextView sd_total, sd_free;
	Button sd_format;
	String cidStr;
	long requestid;
	private Command command;

	/**
	 * Message 0 marks a successful format. The free-space text is set to the total, because a
	 * formatted card is shown as fully free, and the screen then closes. Message 1 shows the
	 * format-failed toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				sd_free.setText(sd_total.getText().toString());
				showToast(R.string.format_success);
				finish();
			} else if (msg.what == 1) {

				showToast(R.string.warnning_sd_card_format_failed);// 设置失败
			}else if (msg.what == 3) {
				String warning = getResources().getString(R.string.warnning_sd_card_not_found);
				AlertDialog.Builder builder = new AlertDialog.Builder(IPCameraSDSetting.this);
				builder.setMessage(warning);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						finish();
					}
				});
				builder.show();
			}else if (msg.what == 4) {
				openDialogMessage(R.string.alert_title, R.string.sd_edit_warn, false);
			} 
			else if (msg.what == -1) {
				showToast(R.string.warnning_request_failed);
			}
		}
	};
	String msgindict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
 		super.onCreate(savedInstanceState);
		command = Viewer.getViewer().getCommand();
		setContentView(R.layout.ipcamera_sdsetting);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.menu_sd_card_setting_label,
				R.string.back_nav_item, R.string.save_btn, 2);
		cidStr = getIntent().getStringExtra("cid");
		setCid(cidStr);
		
		initView();
		command.setCmdCallback(this);
		command.setQueryCmdCallback(this);
	}

	private void initView() {

		sd_total = (TextView) findViewById(R.id.sd_total);
		sd_free = (TextView) findViewById(R.id.sd_free);
		sd_format = (Button) findViewById(R.id.sd_format);
		sd_format.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String warning = getResources().getString(
						R.string.alert_title);
				String prompt = getResources().getString(R.string.format_y);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						IPCameraSDSetting.this);
				builder.setTitle(warning);
				builder.setMessage(prompt);
				builder.setCancelable(true);
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								builder.create().dismiss();
							}
						});
				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog1,
									int which) {
								builder.create().dismiss();

								// The progress dialog here can be cancelled, unlike the one on the
								// password screen.
								progressDialog(R.string.loading_label);
								dialog.setCancelable(true);
								// This overwrites the id of the info request, so only the format
								// status is matched from now on.
								requestid = command
										.formatStreamerSDCard(Long
												.valueOf(cidStr));
							}
						});
				builder.show();
			}
		});

		getSdCardSetting();
	}

	private void getSdCardSetting() {
		
		progressDialog(R.string.loading_label);
		// The "cid" extra must parse as a long. The id returned here is matched in
		// onReqStreamerSDCardInfo.
		requestid = command.reqStreamerSDCardInfo(Long.valueOf(cidStr));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Required by QueryCommandCallback. This screen issues no time-zone query, so the method is
	 * empty.
	 */
	@Override
	public void onReqStreamerTimeZone(long requestID, String time, int timeZone,
			int syncFlag) {

	}

	@Override
	public void onReqStreamerSDCardInfo(long requestID, long totalSizeInMByte,
			long freeSizeInMByte) {
		// The progress dialog closes on any SD-info reply, even one whose id does not match.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (requestid == requestID) {
			// Sizes arrive in megabytes and are shown with an "MB" suffix, for example 30436
			// becomes "30436MB".
			sd_total.setText(totalSizeInMByte + "MB");
			sd_free.setText(freeSizeInMByte + "MB");
		}
		
	}

	@Override
	public void onReqStreamerWifiStatus(long requestID, int wifiState) {

	}

	@Override
	public void onCmdRequestStatus(long requestID, int status) {
		if (requestid == requestID) {
			// Status 0 means success. Any other status is treated as a failed format.
			if (status == 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void setCid(String cid) {
		mBaseCid = cid;
		// Sets the base class's isShowConnect flag together with the camera id.
		isShowConnect = true;
	}
}
