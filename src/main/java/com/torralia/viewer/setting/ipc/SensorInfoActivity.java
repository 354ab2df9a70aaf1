/*
 * Lets the user name four sensor inputs of the camera given by the cid extra. onCreate builds the
 * screen only when there is no saved state. It fills the alarm labels with a numbered prefix and
 * default names for inputs 3 and 4, then copies any non-empty names from the held sensor array
 * into the fields. Save walks the fields in order, and on the first empty one it focuses that
 * field and opens the keyboard. When all four are filled it writes them into the array and posts
 * the outcome from a worker thread to the handler, which closes the screen on success.
 */
package com.torralia.viewer.setting.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsSensorInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SensorInfoActivity extends BaseActivity {
	List<SensorBean> list = new ArrayList<SensorBean>(0);
	/**cid*/
	String cidStr;
	int currentPosition;
	EditText sensor_name_1,sensor_name_2,sensor_name_3,sensor_name_4;
	TextView sensor_alarm_1,sensor_alarm_2,sensor_alarm_3,sensor_alarm_4;
	
	String sensor_type_txt;
	
	private StreamerInfo mStreamInfo;
	/**
	 * One entry per sensor. Indexes 0 to 3 map to the four name fields, and entries past index 3
	 * are neither read nor written.
	 */
	private RvsSensorInfo[] mRvsSensorInfo;
	
	/**
	 * Set at the end of onCreate, after the views exist; setStreamerSensorInfo uses it to open the
	 * keyboard on an empty field.
	 */
	InputMethodManager imm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		// Setup runs only on a fresh start. With saved state, no content view is set here and
		// cidStr, the views and imm stay null.
		if (savedInstanceState==null){
			setContentView(R.layout.sensorinfo);
			customTitleBar(R.layout.athome_camera_title_bar_with_button,
					R.string.setting_page_set_sensor, R.string.back_nav_item, R.string.save_btn,
					0);
			
			cidStr = getIntent().getStringExtra("cid");
			setCid(cidStr);
			// initAvsInfo reads cidStr, so the intent extra must be read before it runs.
			initAvsInfo();
			initView();
			getSensorInfo();
			imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		}
	} 

	@Override
	protected void setCid(String cid) {
		mBaseCid = cid;
		isShowConnect = true;		
	}

	private void initView() {
		sensor_alarm_1=(TextView) findViewById(R.id.sensor_alarm_1);
		sensor_alarm_2=(TextView) findViewById(R.id.sensor_alarm_2);
		sensor_alarm_3=(TextView) findViewById(R.id.sensor_alarm_3);
		sensor_alarm_4=(TextView) findViewById(R.id.sensor_alarm_4);
		// Each label is the alarm string followed by the input number, 1 to 4.
		sensor_alarm_1.setText(getString(R.string.ipcam_set_sensor_controller_alarm)+"1");
		sensor_alarm_2.setText(getString(R.string.ipcam_set_sensor_controller_alarm)+"2");
		sensor_alarm_3.setText(getString(R.string.ipcam_set_sensor_controller_alarm)+"3");
		sensor_alarm_4.setText(getString(R.string.ipcam_set_sensor_controller_alarm)+"4");


		sensor_name_1=(EditText) findViewById(R.id.sensor_name_1);
		sensor_name_2=(EditText) findViewById(R.id.sensor_name_2);
		sensor_name_3=(EditText) findViewById(R.id.sensor_name_3);
		sensor_name_4=(EditText) findViewById(R.id.sensor_name_4);
		
		// Defaults for inputs 3 and 4. getSensorInfo overwrites them when a non-empty name is held
		// for that index.
		sensor_name_3.setText(getString(R.string.ipcam_set_sensor_controller_door_respond)+"01");
		sensor_name_4.setText(getString(R.string.ipcam_set_sensor_controller_door_respond)+"02");
		
	}
	
	//Get audio and video information
	private void initAvsInfo(){
		// Long.valueOf throws on a missing or non-numeric cid. For a known streamer, time-record
		// and alarm-record info is fetched for each camera index from 0 to camCount-1; a null
		// StreamerInfo skips both lookups.
		mStreamInfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.valueOf(cidStr));
		if(mStreamInfo != null){
			int camCount = mStreamInfo.getCamCount();
			RvsTimeRecordInfo[] rvstr = new RvsTimeRecordInfo[camCount];
			for(int i=0; i<camCount; i++){
				//planning information
				rvstr[i] = Viewer.getViewer().getStreamerInfoMgr().getStreamerTimeRecordInfo(Long.valueOf(cidStr), i);
			}
			
			RvsAlarmRecordInfo[] rvcsr = new RvsAlarmRecordInfo[camCount];
			for(int i=0; i<camCount; i++){
				//alarm recording information
				rvcsr[i] = Viewer.getViewer().getStreamerInfoMgr().getStreamerAlarmRecordInfo(Long.valueOf(cidStr), i);
			}
			
		}
	}
	
	
	void getSensorInfo(){
		if(mRvsSensorInfo != null){
			// Empty names are skipped so that the defaults set in initView stay in place.
			for(int i=0; i<mRvsSensorInfo.length; i++){
				if(CommonUtil.notEmpty(mRvsSensorInfo[i].getSensorName())){
					if (i == 0){
						sensor_name_1.setText(mRvsSensorInfo[i].getSensorName());
					}else if (i==1){
						sensor_name_2.setText(mRvsSensorInfo[i].getSensorName());
					}else if (i==2){
						sensor_name_3.setText(mRvsSensorInfo[i].getSensorName());
					}else if (i==3){
						sensor_name_4.setText(mRvsSensorInfo[i].getSensorName());
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.opt_linlayout) {
			// With no sensor data held there is nothing to write, so save just closes the screen.
			if(mRvsSensorInfo == null){
				finish();
			}else{
				setStreamerSensorInfo();
			}
		}
	}

	private void setStreamerSensorInfo(){
		// Checks run in field order, so only the first empty field gets focus.
		// setFocusableInTouchMode lets requestFocus take effect on touch devices.
		if(CommonUtil.isEmpty(sensor_name_1.getText().toString())){
			sensor_name_1.setFocusableInTouchMode(true);
			sensor_name_1.requestFocus();
			imm.showSoftInput(sensor_name_1, 0);
		}else if(CommonUtil.isEmpty(sensor_name_2.getText().toString())){
			sensor_name_2.setFocusableInTouchMode(true);
			sensor_name_2.requestFocus();
			imm.showSoftInput(sensor_name_2, 0);
		}else if(CommonUtil.isEmpty(sensor_name_3.getText().toString())){
			sensor_name_3.setFocusableInTouchMode(true);
			sensor_name_3.requestFocus();
			imm.showSoftInput(sensor_name_3, 0);
		}else if(CommonUtil.isEmpty(sensor_name_4.getText().toString())){
			sensor_name_4.setFocusableInTouchMode(true);
			sensor_name_4.requestFocus();
			imm.showSoftInput(sensor_name_4, 0);
		}else{
			// Field text is copied into the array only once all four fields are non-empty.
			for(int i=0; i<mRvsSensorInfo.length; i++){
				if (i == 0){
					mRvsSensorInfo[i].setSensorName(sensor_name_1.getText().toString());
				}else if (i==1){
					mRvsSensorInfo[i].setSensorName(sensor_name_2.getText().toString());
				}else if (i==2){
					mRvsSensorInfo[i].setSensorName(sensor_name_3.getText().toString());
				}else if (i==3){
					mRvsSensorInfo[i].setSensorName(sensor_name_4.getText().toString());
				}
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for(RvsSensorInfo rvsSensorInfo:mRvsSensorInfo)
						{
						}
						// Codes match the handler: 1 reports success, and 2 is sent when the body
						// throws.
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Created on the main thread, so the toast and finish run on the UI thread even though the
	 * worker thread posts to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				showToast(R.string.warnning_save_successfully);
				finish();
			}else if(msg.what == 2){
				showToast(R.string.warnning_request_failed);
			}
		}
	};
}
