/*
 * Shows and saves two daily recording schedules for one camera. When the camera is not
 * isAnjiaHigh, onCreate first sends a GetRecordCfgReq, and onReceiveCustomData parses the reply
 * into mRecBean and mParamBean before it builds the views; otherwise the views are built at once.
 * getTimeInfo loads the per-camera RvsTimeRecordInfo records from the streamer manager and, on the
 * non-isAnjiaHigh path, overwrites camera 0's two schedule slots from mParamBean. onSave checks
 * the enabled slots and writes each record through the manager; for non-isAnjiaHigh cameras it
 * also sends a SetRecordCfgReq. Outcomes reach the user through handler message codes.
 */
package com.torralia.viewer.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.taltavik.rvs.viewer.StreamerInfoMgr;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.ScheduleSetting;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.setting.ipc.gsonMode.RecParamBean;
import com.torralia.viewer.setting.ipc.gsonMode.RspRecordCfgParam;
import com.torralia.viewer.video.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TimeRecordActivity extends BaseActivity implements CustomDataRecvCallback {

	/**
	 * The two cards both receive the same record array and differ only in the fourth setData
	 * argument, 0 and 1.
	 */
	private TimeCardView mTimeView1, mTimeView2;

	/**
	 * After getTimeInfo runs with at least one camera, this array has two non-null slots.
	 */
	private ScheduleSetting scheduleSettings[];
	private StreamerInfoMgr mStreamerMgr;
	private StreamerInfo mStreamerInfo;
	/**
	 * getTimeInfo always resets this to 0, so both cards work on the first camera.
	 */
	private int iCam;
	private String mCid;
	private CameraInfo mCameraInfo;
	private int mAvsType;
	
	private FrameLayout progressbar;
	private ScrollView record_setview;
	/**
	 * Holds one entry per camera reported by the streamer info; it has length 0 when no streamer
	 * info is found.
	 */
	RvsTimeRecordInfo rvsTimeRecordInfo[];
	
	/**
	 * Runs on the activity's thread. It first dismisses any open dialog, then maps codes: 0 saved
	 * and close, 1 and -1 request failed, 2 and 3 test-mail result, 6 failure dialog, 7 start time
	 * equals end time.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != dialog) {
				dialog.dismiss();
			}

			if (msg.what == 0) {
				showToast(R.string.warnning_save_successfully);
				finish();
			}
			else if (msg.what == 1) {
				showToast(R.string.warnning_request_failed);
			} 
			else if (msg.what == 2) {// 发送邮件成功
				showToast(R.string.warnning_send_test_mail_success);
			} else if (msg.what == 3) {// 发送邮件失败
				showToast(R.string.warnning_send_test_mail_fail);
			} else if (msg.what == -1) {
				showToast(R.string.warnning_request_failed);
			}
			else if (msg.what == 6) {// 邀请相关
				openDialogMessage(R.string.alert_title, R.string.warnning_request_failed, false);
			}
			else if(msg.what == 7){
				showToast(R.string.motion1_notSet_alert);
			}
		};
	};

	// 录像配置相关
	private ArrayList<RecParamBean> mParamBean = new ArrayList<RecParamBean>();
	/**
	 * Holds the last parsed GetRecordCfgRsp; an empty reply sets it back to null.
	 */
	RspRecordCfgParam mRecBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onlyUseNetwork = true;
		// Android requires the custom title feature to be requested before any content view is
		// set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_carviewcontent);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.menu_scheduled_recording_label,
				R.string.back_nav_item, R.string.save_btn, 0);

		progressbar = (FrameLayout)findViewById(R.id.progressbar_zone);
		record_setview = (ScrollView)findViewById(R.id.record_setview);
		// The progress zone stays visible until the schedule data can be shown.
		progressbar.setVisibility(View.VISIBLE);
		record_setview.setVisibility(View.GONE);
			
		mCid = getIntent().getStringExtra("cid");
		setCid(mCid);
		// Long.valueOf throws NumberFormatException if the cid extra is not numeric. In AP mode,
		// the AP entry replaces the stored camera info.
		mCameraInfo = MyViewerHelper.getInstance(this).getCameraInfo(Long.valueOf(mCid));
		if(MyViewerHelper.getInstance(this).isIsApNow()){
			mCameraInfo = MyViewerHelper.getInstance(this).getApInfo(mCid);
		}
		mAvsType = mCameraInfo.getServerType();
		// On the non-isAnjiaHigh path, the views are built later in onReceiveCustomData, once the
		// camera answers.
		if (!mCameraInfo.isAnjiaHigh()) {
			getRecordCfg();// 获取录像配置
		}else {
			progressbar.setVisibility(View.GONE);
			record_setview.setVisibility(View.VISIBLE);
			
			initView();
			setBtnEvent();
			getTimeInfo();
			initData();
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_linlayout) {
			finish();
		} else if (id == R.id.opt_linlayout) {
			onSave();
		}
		// super.onClick runs after the local handling, including for the back and save ids.
		super.onClick(v);
	}

	private void initView() {
		mTimeView1 = (TimeCardView) findViewById(R.id.time1);
		mTimeView2 = (TimeCardView) findViewById(R.id.time2);
		
		progressbar.setVisibility(View.GONE);
		record_setview.setVisibility(View.VISIBLE);
	}

	private void initData() {
		mTimeView1.setData(null, rvsTimeRecordInfo, iCam, 0, getString(R.string.menu_scheduled_recording_label), 1, mAvsType);
		mTimeView2.setData(null, rvsTimeRecordInfo, iCam, 1, getString(R.string.menu_scheduled_recording_label), 1, mAvsType);
	}

	private void setBtnEvent() {

	}

	/**
	 * Builds one record per camera and makes sure camera 0 has exactly two usable schedule slots.
	 * The cards and onSave both read the result.
	 */
	private void getTimeInfo() {
		iCam = 0;
		mStreamerMgr = Viewer.getViewer().getStreamerInfoMgr();
		mStreamerInfo = this.mStreamerMgr.getStreamerInfo(Long.valueOf(mCid));
		int iCamCount = 0;
		if (mStreamerInfo != null) {
			iCamCount = mStreamerInfo.getCamCount();
		}
		rvsTimeRecordInfo = new RvsTimeRecordInfo[iCamCount];
		scheduleSettings = new ScheduleSetting[2];
		for (int i = 0; i < iCamCount; i++) {
			// The manager's return value is stored as is, so an entry can be null.
			rvsTimeRecordInfo[i] = mStreamerMgr.getStreamerTimeRecordInfo(Long.valueOf(mCid), i);
		}

		// This guard prevents indexing into an empty array when no streamer info was found.
		if (iCamCount > 0) {
			scheduleSettings = rvsTimeRecordInfo[0].getScheduleSettings();
			// A missing array, or one with fewer than two slots, is replaced by a fresh array of
			// two; a single existing slot is then dropped.
			if (scheduleSettings == null || scheduleSettings.length <= 1) {
				scheduleSettings = new ScheduleSetting[2];
			}

			if (scheduleSettings[0] == null) {
				scheduleSettings[0] = new ScheduleSetting();
			}

			if (scheduleSettings[1] == null) {
				scheduleSettings[1] = new ScheduleSetting();
			}
			
			// 将相机返回的录像配置映射到定时设置
			if (!mCameraInfo.isAnjiaHigh() && mParamBean.size() >= 2) {
				for (int k = 0; k < 2; k++) {
					RecParamBean param = mParamBean.get(k);
					// An entry is copied only when its seq matches its position. For example,
					// get(1) with seq "1" fills slot 1, while a mismatched seq leaves that slot as
					// loaded. Enable "1" means true and anything else false. Start and end times
					// are parsed as integers, which throws on non-numeric text.
					if (k == 0 && param.getSeq().equals("0")) {
						if (param.getEnable().equals("1")) {
							scheduleSettings[k].setEnable(true);
						} else {
							scheduleSettings[k].setEnable(false);
						}
						scheduleSettings[k].setStartSecond(Integer.valueOf(param.getStarttime()));
						scheduleSettings[k].setEndSecond(Integer.valueOf(param.getEndtime()));
					}
					if (1 == k && param.getSeq().equals("1")) {
						if (param.getEnable().equals("1")) {
							scheduleSettings[k].setEnable(true);
						} else {
							scheduleSettings[k].setEnable(false);
						}
						scheduleSettings[k].setStartSecond(Integer.valueOf(param.getStarttime()));
						scheduleSettings[k].setEndSecond(Integer.valueOf(param.getEndtime()));
					}
				}
				// Stores the normalized slots back on the record, so the cards and onSave see
				// them.
				rvsTimeRecordInfo[0].setScheduleSettings(scheduleSettings);
			}
		}

	}

	/**
	 * Returns silently if the views are not built yet. setConfig pushes the card values into the
	 * shared records before they are checked.
	 */
	public void onSave() {
		if (mTimeView1 == null || rvsTimeRecordInfo == null) {
			return;
		}
		mTimeView1.setConfig();
		mTimeView2.setConfig();
		
		boolean ret = false;

		// For each record, an enabled slot with start equal to end stops with code 7; on
		// isAnjiaHigh cameras, start after end stops with code 8. Records written before a failing
		// check or write stay written.
		for (RvsTimeRecordInfo recordInfo : rvsTimeRecordInfo) {
			if (null != recordInfo) {
				for (ScheduleSetting setting : recordInfo.getScheduleSettings()) {
					if (setting.isEnable()) {
						if (!mCameraInfo.isAnjiaHigh()) {// 判断开始结束时间是否相同
							if (setting.getStartSecond() == setting.getEndSecond()) {
								handler.sendEmptyMessage(7);
								return;
							}
						} else {// 安家高，开始和结束时间必须有一个跨一天
							if (setting.getStartSecond() == setting.getEndSecond()) {
								handler.sendEmptyMessage(7);
								return;
							} else if (setting.getStartSecond() > setting.getEndSecond()) {
								handler.sendEmptyMessage(8);
								return;
							}
						}
					
					}
				}
				
				recordInfo.setSetFlag(1);
				// Both slots get weekflag 127, which is later copied into the SetRecordCfgReq.
				recordInfo.getScheduleSettings()[0].setWeekFlag(127);
				recordInfo.getScheduleSettings()[1].setWeekFlag(127);
				ret = Viewer.getViewer().getStreamerInfoMgr()
						.setStreamerTimeReocrdInfo(Long.valueOf(mCid), recordInfo);
					
				if (ret) continue;
				else {
					handler.sendEmptyMessage(1);
					return;
				}
			}
		}
		
		// ret reflects only the last write, and it stays false if every record is null. Code 0
		// closes the activity, but the runnable posted below is still queued and runs.
		if(ret){
			handler.sendEmptyMessage(0);
		}
		
			// 非安家高设备，另行通过自定义数据下发定时录像配置
			if(!mCameraInfo.isAnjiaHigh() && rvsTimeRecordInfo.length > 0 && rvsTimeRecordInfo[0] != null
					&& mParamBean.size() >= 2){
				
				scheduleSettings = rvsTimeRecordInfo[0].getScheduleSettings();
				// The runnable reads scheduleSettings when it runs. It overwrites the first two
				// mParamBean entries in place: seq becomes the index, enable becomes "1" or "0",
				// and the times and weekflag become decimal strings. It then serializes a
				// SetRecordCfgReq and sends it as UTF-8.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						for(int i=0;i<2;i++){
							mParamBean.get(i).setSeq(Integer.toString(i));
							if(scheduleSettings[i].isEnable()){
								mParamBean.get(i).setEnable("1");
							}else{
								mParamBean.get(i).setEnable("0");
							}
							mParamBean.get(i).setStarttime(Integer.toString(scheduleSettings[i].getStartSecond()));
							mParamBean.get(i).setEndtime(Integer.toString(scheduleSettings[i].getEndSecond()));
							mParamBean.get(i).setWeekflag(Integer.toString(scheduleSettings[i].getWeekFlag()));
						}
						RspRecordCfgParam recordBean = new RspRecordCfgParam();
						recordBean.setMsgname("SetRecordCfgReq");
						recordBean.setRequestid("");
						recordBean.setParam(mParamBean);
						String json = JsonSerializer.serialize(recordBean);
						
						try {
							Viewer.getViewer().getCommand().setCustomDataRecvCallback(TimeRecordActivity.this);
							Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), json.getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			}
	}
		
	

	/**
	 * Registers the callback before sending, so the reply reaches onReceiveCustomData.
	 */
	private void getRecordCfg(){
		try {
			String json = "{\"msgname\":\"GetRecordCfgReq\",\"requestid\":\"\",\"param\":{}}";
			Log.i("TimeRercordActivity", "GetRecordCfgReq: "+json);
			Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
			Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), json.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Replaces the list with the parsed one; the caller has already checked that it is non-empty.
	 */
	protected void analyzeRecData(){
		mParamBean = mRecBean.getParam();
	}
	
	@Override
	protected void setCid(String cid) {
		super.mBaseCid = cid;
		this.isShowConnect = true;
	}

	@Override
	public void onReceiveCustomData(long streamerId, final byte[] bytes) {
		try {
			final String result = new String(bytes, "utf-8");
			handler.post(new Runnable() {
				public void run() {
					if (result != null && !result.isEmpty()) {
						Log.i(TAG, "RecordSetting onReceiveCustomData:" + result);
						if (result.contains("GetRecordCfgRsp")) {// 相机录像  GetRecordCfgRsp
							mRecBean = JsonSerializer.deSerialize(result, RspRecordCfgParam.class);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (mRecBean != null && mRecBean.getParam() != null
											&& mRecBean.getParam().size() > 0) {
										analyzeRecData();
									}

									initView();
									setBtnEvent();
									getTimeInfo();
									initData();
								}
							});

						}
					} else {
						mRecBean = null;
					}
				}
			});
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCustomCommandListener(long streamerId, int customCmd, String des) {
		
	}

}
