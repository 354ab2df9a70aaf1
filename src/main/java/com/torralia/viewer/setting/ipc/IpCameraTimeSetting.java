/*
 * Shows and edits a camera's clock settings for the cid passed in the intent. On start it
 * registers itself as both command callbacks on the shared Command object, shows a progress dialog
 * and sends a time-zone query. The reply arrives in onReqStreamerTimeZone, which fills the screen
 * through setContent. The toggle switches between network sync (syncflag 1, time-zone row shown)
 * and manual time (syncflag 0, date and time rows shown). The zone is picked in TimeZoneList and
 * comes back through onActivityResult as seconds in synctime_zone; save sends date, time, zone and
 * flag, and the status reply reaches the handler, which closes the screen on success.
 */
package com.torralia.viewer.setting.ipc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.QueryCommandCallback;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * sync time
 */

public class IpCameraTimeSetting extends BaseActivity implements QueryCommandCallback, CommandCallback {
	CommandCallBackTime times;
	/**
	 * Id of the latest query or save request. Both callbacks drop replies whose id differs, so
	 * sending a newer request makes replies to older ones be ignored.
	 */
	long requestid;
	TextView timeZone;
	TextView set_time, set_date;
	LinearLayout linlayout_showDate;
	RelativeLayout linlayout_settimezone;
	ToggleButton timesetting_switch;
	String timezone_id, cidStr;
	/**
	 * syncflag is 1 for network sync and 0 for manual time; synctime_zone is the zone offset in
	 * seconds, e.g. 28800 for a raw offset of 28800000 ms.
	 */
	int syncflag, synctime_zone;
	DateSelect date_select;
	private Command command;

	private List<TimeZoneBean> timeZonelist = new ArrayList<TimeZoneBean>(0);

	/**
	 * Created while the activity is constructed, so it runs on the main looper. Codes: 0 means the
	 * save succeeded, 1 and -1 mean failure, and 2 fills the screen from the times holder. Every
	 * message first dismisses the inherited progress dialog, if one is set.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null)
				dialog.dismiss();
			if (msg.what == 0) {
				showToast(R.string.warnning_save_successfully);// Save success !
				finish();
			} else if (msg.what == 1) {
				showToast(R.string.warnning_request_failed); // query fail
			} else if (msg.what == -1) {
				showToast(R.string.warnning_request_failed); // query fail
			} else if (msg.what == 2) {
				int synflag = times.getContent().getSyncflag();
				String syctime = times.getContent().getTime();
				synctime_zone = times.getContent().getZone();
				setContent(synflag, syctime);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		command = Viewer.getViewer().getCommand();

		setContentView(R.layout.ipcamera_timesetting);

		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.menu_sync_setting_label, R.string.back_nav_item,
				R.string.save_btn, 0);
		cidStr = getIntent().getStringExtra("cid");
		setCid(cidStr);

		date_select = new DateSelect(this);
		// Registered before getTimeSetting runs, so the query reply and later save status reach
		// this activity.
		command.setCmdCallback(this);
		command.setQueryCmdCallback(this);
		initView();
		// Loaded before the query so that setContent can map the returned offset to a zone label.
		timeZonelist = CommUtil.getTimeZoneList(this);
		getTimeSetting();

	}

	private void initView() {
		timeZone = (TextView) findViewById(R.id.set_timezone);

		set_time = (TextView) findViewById(R.id.set_time);
		set_date = (TextView) findViewById(R.id.set_date);
		findViewById(R.id.linlayout_setdate).setOnClickListener(this);
		findViewById(R.id.linlayout_settimes).setOnClickListener(this);
		linlayout_settimezone = (RelativeLayout) findViewById(R.id.linlayout_settimezone);
		linlayout_settimezone.setOnClickListener(this);
		linlayout_showDate = (LinearLayout) findViewById(R.id.linlayout_showDate);

		timesetting_switch = (ToggleButton) findViewById(R.id.timesetting_switch);
		timesetting_switch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
						// Sync on hides the manual date and time rows and shows the zone row; sync
						// off does the reverse. Only the flag is stored here, and it is sent on
						// save.
						if (on) {
							linlayout_showDate.setVisibility(View.GONE);
							linlayout_settimezone.setVisibility(View.VISIBLE);
							findViewById(R.id.zone_line).setVisibility(
									View.VISIBLE);
							syncflag = 1;
						} else {
							TranslateAnimation localAnim = new TranslateAnimation(0.0F, 0.0F,-150.0F, 0.0F);
							localAnim.setDuration(500L);
							linlayout_showDate.setVisibility(View.VISIBLE);
							linlayout_settimezone.setVisibility(View.GONE);
							findViewById(R.id.zone_line).setVisibility(
									View.GONE);
							syncflag = 0;
						}
			}
		});

		date_select.setTextView(set_date, set_time);
		date_select.updateDateDisplay();
		date_select.updateTimeDisplay();
	}

	private void getTimeSetting() {
		progressDialog(R.string.loading_label);
		// Long.valueOf throws NumberFormatException when the cid extra is missing or not numeric.
		requestid = command.reqStreamerTimeZone(Long.valueOf(cidStr));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.linlayout_settimezone) {
			// choose time zone
			Intent intent = new Intent(this, TimeZoneList.class );
			startActivityForResult(intent, 1000);

		} else if (i == R.id.linlayout_setdate) {
			showDialog(0);
		} else if (i == R.id.linlayout_settimes) {
			showDialog(1);
		} else if (i == R.id.opt_linlayout) {
			// In sync mode a zone must be chosen. The check compares the label with the
			// placeholder string and stops the save while they are equal.
			if (timesetting_switch.isChecked()) {
				if (getString(R.string.time_zone_select_label).equals(
						timeZone.getText().toString())) {
					Toast.makeText(this,
							R.string.warnning_select_time_zone_alert,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			progressDialog(R.string.loading_label);
			// The time string is the date text, a dash, then the time text, which is the same
			// shape that setContent splits at its last dash.
			requestid = command.setStreamerTimeZone(Long.valueOf(cidStr),
					set_date.getText().toString() + "-"
							+ set_time.getText().toString(), synctime_zone,
					syncflag != 0 ? true : false);// Configuration time

		}
	}

	@Override
	public Dialog onCreateDialog(int id) {

		AlertDialog localAlertDialog = null;
		switch (id) {
		case 0:
			// Pickers start from DateSelect's current fields and write back through its listeners.
			// Ids other than 0 and 1 yield null.
			localAlertDialog = new DatePickerDialog(this,
					date_select.mDateSetListener, date_select.mYear,
					date_select.mMonth, date_select.mDay);
			break;
		case 1:
			// true selects 24-hour mode.
			localAlertDialog = new TimePickerDialog(this,
					date_select.mTimeSetListener, date_select.mHour,
					date_select.mMinute, true);
			break;

		}
		return localAlertDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for any returned data, whatever the request or result code. The offset extra is in
		// milliseconds and is cut to whole seconds, e.g. "-18000000" gives -18000.
		if (data != null) {
			timeZone.setText(data.getStringExtra("timezone_time") + ","
					+ data.getStringExtra("timezone_name"));

			long offsetStr = Long.valueOf(data.getStringExtra("timezone_offset"))/1000;
			synctime_zone = Integer.valueOf(""+offsetStr);
		}
	}

	/**
	 * syctime must contain a dash. The date is everything before the last dash and the time is
	 * everything after it, so "a-b-c" shows date "a-b" and time "c"; with no dash, substring(0,
	 * -1) throws.
	 */
	private void setContent(int synflag, String syctime) {
		syncflag = synflag;
		if (synflag == 0) {
			linlayout_showDate.setVisibility(View.VISIBLE);
			linlayout_settimezone.setVisibility(View.GONE);
			findViewById(R.id.zone_line).setVisibility(View.GONE);
			timesetting_switch.setToggleOff();
		} else {
			linlayout_showDate.setVisibility(View.GONE);
			linlayout_settimezone.setVisibility(View.VISIBLE);
			findViewById(R.id.zone_line).setVisibility(View.VISIBLE);
			timesetting_switch.setToggleOn();
		}
		set_date.setText(syctime.substring(0, syctime.lastIndexOf("-")));
		set_time.setText(syctime.substring(syctime.lastIndexOf("-") + 1));
		// Picks the first listed zone whose raw offset in ms equals synctime_zone times 1000. If
		// none matches, the zone label is left unchanged.
		for (int i = 0; i < timeZonelist.size(); i++) {
			if (synctime_zone * 1000 == Integer.parseInt(timeZonelist.get(i)
					.getRawoffset())) {
				timeZone.setText(timeZonelist.get(i).getTime() + ",".concat(timeZonelist.get(i)
						.getName()));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setCid(String cid) {
		mBaseCid = cid;
		isShowConnect = true;
	}

	
	@Override
	public void onReqStreamerSDCardInfo(long rid, long totalSizeInByte,
			long freeSizeInByte) {

	}

	@Override
	public void onCmdRequestStatus(long rid, int status) {
		// Only the current request id is acted on, and status 0 maps to handler code 0; the UI
		// work is posted to the handler.
		if (requestid == rid) {
			if (status == 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onReqStreamerTimeZone(long rid, String time, int timeZone,
			int syncFlag) {
		if (requestid != rid) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		// An empty time is treated as a failed query and closes the screen.
		if (CommonUtil.isEmpty(time)) {
			showToast(R.string.warnning_request_failed);
			finish();
		} else {
			synctime_zone = timeZone;
			// In AP mode the time is always shown as manual and the sync switch row is hidden,
			// whatever flag the device sent.
			if (MyViewerHelper.getInstance(null).isIsApNow()){
				setContent(0, time);
				findViewById(R.id.linlayout_date_switch).setVisibility(View.GONE);
			}else {
				setContent(syncFlag, time);
			}

		}
	}

	@Override
	public void onReqStreamerWifiStatus(long requestId, int err) {
	}
}
