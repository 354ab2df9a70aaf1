/*
 * Edits how many days a streamer keeps recordings before deleting them automatically. init reads
 * the current day count from the streamer info, and a positive count means auto-delete is on. The
 * toggle and the seek bar update keep_days and its label. Saving calls
 * NativeConfig.setStreamerDelDays on a worker thread, and the handler copies the accepted value
 * back into the streamer info.
 */
package com.torralia.viewer.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.Viewer;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

public class VideoDelSetting extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	public static final String TAG = "AtHomeCameraServerSetting";
	ToggleButton autoDelete = null;
	String msgindict;
	Resources res = null;
	SeekBar old_than = null;
	TextView old_than_txt = null;
	int autoDeleteStatus;
	int deleteStatus;
	int keep_days;
	/**
	 * A format string from R.string.days, filled in with the day count.
	 */
	String fomart = "";
	private String cid;

	/**
	 * Code 0 means saved, and arg1 carries the day count copied into the streamer info. Codes 1, 4
	 * and -1 mean failure; code 3 means deleted; both codes 0 and 3 close the screen.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != dialog) {
				dialog.dismiss();
			}

			if (msg.what == 0) {
				showToast(R.string.warnning_save_successfully);
				Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.valueOf(cid)).setAutoDelDay(msg.arg1);
				finish();
			} else if (msg.what == 1) {
				showToast(R.string.warnning_request_failed);
			} else if(msg.what == 3){
				showToast(R.string.warnning_delete_success);
				finish();
			}else if(msg.what == 4){
				showToast(R.string.warnning_request_failed);;
			} else if (msg.what == -1) {
				showToast(R.string.warnning_request_failed);
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.athome_server_setting);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.delete_video_controller_title, R.string.back_nav_item,
				R.string.save_btn,0);
		
		cid = this.getIntent().getExtras().getString("cid");
		setCid(cid);
		init();
	}

	private void init() {
		res = getResources();

		keep_days = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.valueOf(cid))
				.getAutoDelDay();
		// For example, a stored 7 turns the toggle on with a label for 7 days, while a stored 0
		// leaves it off with the bar parked at 1 and disabled.
		deleteStatus = keep_days > 0 ? 1 : 0;
		autoDeleteStatus = deleteStatus;
		fomart = res.getString(R.string.days);

		old_than = (SeekBar) this.findViewById(R.id.server_old_than);
		old_than.setProgress(keep_days);
		old_than.setOnSeekBarChangeListener(this);
		old_than_txt = (TextView) this.findViewById(R.id.server_old_than_txt);
		autoDelete = (ToggleButton) this.findViewById(R.id.server_auto_delete);
		if (deleteStatus == 1) {
			autoDelete.setToggleOn();
			old_than.setEnabled(true);
			String str = null;
			str = String.format(fomart, keep_days);
			old_than_txt.setText("" + str);
			old_than_txt.setVisibility(View.VISIBLE);
		} else {
			autoDelete.setToggleOff();
			old_than.setProgress(1);
			old_than.setEnabled(false);
			old_than_txt.setVisibility(View.INVISIBLE);
		}

		autoDelete.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					autoDeleteStatus = 1;
					// keep_days is not cleared when the toggle is turned off, so turning it back
					// on restores the last value.
					old_than.setProgress(keep_days);
					old_than_txt.setVisibility(View.VISIBLE);

					String str = null;
					str = String.format(fomart, keep_days);
					old_than_txt.setText("" + str);
					old_than.setEnabled(true);
				} else {
					autoDeleteStatus = 0;
					old_than_txt.setVisibility(View.INVISIBLE);
					old_than.setEnabled(false);
				}
			}
		});

	}

	@Override
	protected void setCid(String cid) {
		super.mBaseCid = cid;
		this.isShowConnect = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == old_than) {
			// Progress 0 is treated as 1, so the bar never yields 0 days; 0 is what a save sends
			// when the toggle is off.
			if (progress == 0) {
				progress = 1;
			}
			keep_days = progress;

			String str = null;
			str = String.format(fomart, progress);
			old_than_txt.setText("" + str);
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.opt_linlayout){//保存
			progressDialog(R.string.loading_label);
			// The day count is fixed before the thread starts; with the toggle off it is 0.
			final int days = autoDelete.isChecked() ? keep_days : 0;
			new Thread() {
				public void run() {
					NativeConfig nativeConfig;
					nativeConfig = NativeConfig.getInstance();

					// The native call runs off the UI thread and returns 0 on success; the result
					// is posted to the handler with the day count in arg1.
					int ret = nativeConfig.setStreamerDelDays(Long.valueOf(cid), days);
					if (ret == 0) {
						handler.sendMessage(handler.obtainMessage(0, days, 0));
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session, which onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
