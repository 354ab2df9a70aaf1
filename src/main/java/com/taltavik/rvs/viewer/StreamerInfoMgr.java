/*
 * Manages streamer configuration: its public methods forward reads and writes to the NativeConfig
 * singleton, mostly turning int statuses into a boolean that is true only for 0. Its onRecvMsg
 * turns incoming update messages into StreamerInfoUpdateCallback events. Updates only arrive after
 * init succeeds, because init is where this object registers with CbpSys under id 0; destroy
 * unregisters it and shuts native config down. The callback lives in one field that is read on
 * each message, so messages arriving while it is null are logged and dropped. The configuration
 * calls themselves do not check isInit.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.CloudInfo;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsBodyFaceDetectInfo;
import com.taltavik.rvs.viewer.bean.RvsStreamerAlarmCloudRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsStreamerTimeLapseRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.constant.PushMode;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;

/**
 * 这个类包含了RVS设备端的配置信息操作<br/>
 * 比如，修改设备名，修改摄像头名，允许推送，启用或关闭邮件通知等。
 */
public final class StreamerInfoMgr implements CbpSysCb {

	private static final String TAG = "StreamerInfoMgr";

	/**
	 * True only after native init returned 0. It lets repeated init calls skip both native init
	 * and a second CbpSys registration.
	 */
	private boolean isInit = false;

	/**
	 * A shared singleton, so every StreamerInfoMgr talks to the same native config object.
	 */
	private NativeConfig nativeConfig = NativeConfig.getInstance();

	/**
	 * Only one listener is kept: a new one replaces the old, and null stops update delivery.
	 */
	private StreamerInfoUpdateCallback callback;

	/**
	 * Three-state switch values in which 0 means never set, kept apart from closed (2).
	 */
	public static final int FLAG_NO_SET = 0;// 未设置开关

	public static final int FLAG_SET_OPEN = 1;// 开

	public static final int FLAG_SET_CLOSE = 2;// 关

	public final static int MANUAL_RUN_MODE = 0;
	public final static int AUTO_RUN_MODE = 1;
	public final static int BACKGROUND_RUN_MODE = 2;
	public final static int SUSPEND_RUN_MODE = 4;

	public final static int SDCARD_RECORD_MODE = 1;
	public final static int STORAGE_RECORD_MODE = 2;
	public final static int NO_RECORD_MODE = 0;

	public static final int SUPPORT_ECHOCANCEL = 1;
	public static final int NOT_SUPPORT_ECHOCANCEL = 0;

	public static final int SUPPORT_SETTIMEZONE = 1;
	public static final int NOT_SUPPORT_SETTIMEZONE = 0;

	public static final int ONE_STREAM_CONCURRENTLY = 0;	// 单路
	public static final int MULTI_STREAM_CONCURRENTLY = 1;	// 多路

	StreamerInfoMgr() {
	}

	/**
	 * Returns true when already initialised or when native init returns 0, and registers for
	 * messages only in the latter case. On a non-zero result it returns false with isInit still
	 * false, so the next call retries native init.
	 */
	boolean init() {
		if (!isInit) {
			int initRe = nativeConfig.init();
			if (initRe == 0) {

				CbpSys.registerCallBack(0, this);
				isInit = true;

			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs even if init never succeeded. Unregistering comes before native destroy, so the message
	 * handler is detached before native config is torn down.
	 */
	void destroy() {
		CbpSys.unregisterCallBack(0, this);
		nativeConfig.destroy();
		isInit = false;
	}

	/**
	 * 获取streamer设备信息
	 * 
	 * @param streamerCID
	 * @return align 后面 没值填 -1
	 */
	public StreamerInfo getStreamerInfo(long streamerCID) {

		StreamerInfo info = nativeConfig.getStreamerInfo(streamerCID);

		RvsLog.i(StreamerInfoMgr.class, "getStreamerInfo", "info = " + info);
		return info;
	}

	/**
	 * 获取设备时间录像的配置信息
	 * 
	 * @param cid
	 * @param camerId
	 * @return
	 */
	public RvsTimeRecordInfo getStreamerTimeRecordInfo(long cid, int camerId) {
		return nativeConfig.getStreamerRecordSchedule(cid, camerId);
	}

	/**
	 * 获取设备报警录像的配置信息
	 * 
	 * @param cid
	 * @param camerId
	 * @return
	 */
	public RvsAlarmRecordInfo getStreamerAlarmRecordInfo(long cid, int camerId) {
		return nativeConfig.getStreamerMotionSchedule(cid, camerId);
	}

	/**
	 * 设置streamer端的时间录像的配置信息
	 * 
	 * @param cid
	 * @param info
	 * @return
	 */
	public boolean setStreamerTimeReocrdInfo(long cid, RvsTimeRecordInfo info) {
		// A null info skips the native call and returns false. Otherwise the camera index comes
		// from the bean itself, so info must carry the target camera.
		boolean success = false;
		if (info != null) {
			success = nativeConfig.setStreamerTimeReocrdInfo(cid, info.getCamIndex(),
					info) == 0;
		}
		return success;
	}

	/**
	 * 设置streamer端的事件录像的配置信息
	 * 
	 * @param cid
	 * @param info
	 * @return
	 */
	public boolean setStreamerAlarmRecordInfo(long cid, RvsAlarmRecordInfo info) {
		boolean success = false;
		// Same contract as setStreamerTimeReocrdInfo, except the null case is also logged as an
		// error.
		if (info == null) {
			RvsLog.e(StreamerInfoMgr.class, "setStreamerAlarmRecordInfo()",
					"rvsAlarmRecordInfo == null");
			return success;
		}

		success = nativeConfig.setStreamerAlarmRecordInfo(cid,
				info.getCamIndex(), info) == 0;
		return success;
	}

	/**
	 * 设置Streamer端的设备名
	 * 
	 * @param cid
	 * @param name
	 * @return 成功返回true
	 */
	public boolean setStreamerName(long cid, String name) {
		// Status 0 maps to true and any other value, negative ones included, to false. The setters
		// below follow the same rule.
		int re = nativeConfig.setStreamerName(cid, name);
		if (re == 0)
			return true;
		else
			return false;
	}

	/**
	 * 设置streamer的摄像头名
	 * 
	 * @param cid
	 * @param camerId
	 * @param camName
	 * @return
	 */
	public boolean setStreamerCameName(long cid, int camerId, String camName) {
		int re = nativeConfig.setStreamerCameName(cid, camerId, camName);
		if (re == 0)
			return true;
		else
			return false;
	}

	/**
	 * 设置streamer的是否允许邮件通知
	 * 
	 * @param cid
	 * @param emailEnable
	 * @param emailAddress
	 * @return 成功返回true
	 */
	public boolean setStreamerEmailInfo(long cid, boolean emailEnable,
			String emailAddress) {
		int re = nativeConfig.setStreamerEmailInfo(cid, emailEnable,
				emailAddress);
		if (re == 0)
			return true;
		else
			return false;
	}

	/**
	 * 设置streamer的是否允许推送
	 * 
	 * @param cid
	 * @param pushEnable
	 * @return 成功返回true
	 */
	public boolean setStreamerPushEnable(long cid, boolean pushEnable) {
		int re = nativeConfig.setStreamerPushEnable(cid, pushEnable);
		if (re == 0)
			return true;
		else
			return false;
	}

	/**
	 * 设置StreamerPush是否为白名单模式
	 * 
	 * @param cid
	 * @param pushMode
	 * @return 成功返回true
	 */
	public boolean setStreamerPushMode(long cid, int pushMode) {
		int re = nativeConfig.setStreamerPushMode(cid, pushMode);
		if (re == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * This overload takes a PushMode, converted with intValue(), and returns the raw native status
	 * instead of a boolean, so callers must compare it with 0 themselves. A null pushMode throws
	 * NullPointerException.
	 */
	public int setStreamerPushMode(long cid,PushMode pushMode){
		return nativeConfig.setStreamerPushMode(cid, pushMode.intValue());
	}

	/**
	 * 设置streamer是否允许主通知
	 * 
	 * @param cid
	 * @param noticeEnable
	 * @return 成功返回true
	 */
	public boolean setStreamerNoticeEnable(long cid, boolean noticeEnable) {
		int re = nativeConfig.setStreamerNoticeEnable(cid, noticeEnable);
		if (re == 0)
			return true;
		else
			return false;
	}

	/**
	 * 设置streamer配置更新的的回调
	 * 
	 * @param callback
	 */
	public void setStreamerInfoUpdateCallback(StreamerInfoUpdateCallback callback) {
		this.callback = callback;
	}

	public boolean setStreamerCloudRecordFlag(long streamerCID,
			int cloudRecordFlag) {
		int re = nativeConfig.setStreamerCloudRecordFlag(streamerCID,
				cloudRecordFlag);
		return (re == 0);
	}

	public boolean setStreamerTimeLapseVideoCloudRecordFlag(long streamerCID, int timeLapseVideoCloudRecordFlag) {
		int re = nativeConfig.setStreamerTimeLapseVideoCloudRecordFlag(streamerCID,
				timeLapseVideoCloudRecordFlag);
		return (re == 0);
	}

	public boolean setStreamerTimeLapseVideoRecordMode(long streamerCID, int timeLapseVideoRecordMode, int timeLapseVideoRecordDuration) {
		int re = nativeConfig.setStreamerTimeLapseVideoRecordMode(streamerCID,
				timeLapseVideoRecordMode, timeLapseVideoRecordDuration);
		return (re == 0);
	}

	/**
	 * 获取streamer的事件云录模式设置
	 *
	 * @param streamerCID
	 * @return
	 */
	public RvsStreamerAlarmCloudRecordInfo getStreamerAlarmCloudRecordInfo(long streamerCID){
		return  nativeConfig.getStreamerAlarmCloudRecordInfo(streamerCID);
	}

	/**
	 * 获取streamer的延时摄影配置
	 *
	 * @param streamerCID
	 * @return
	 */
	public RvsStreamerTimeLapseRecordInfo getStreamerTimeLapseRecordInfo(long streamerCID){
		return  nativeConfig.getStreamerTimeLapseRecordInfo(streamerCID);
	}

	/**
	 * 向后台请求streamer的信息 后台会在StreamerInfoUpdateCallback回调信息
	 * 
	 * @param streamerCID
	 * @return
	 */
	public boolean refreshStreamerInfo(long streamerCID) {
		// True reflects only a 0 status for the request. The refreshed data is reported later
		// through the callback as handleBaseMsg dispatches it.
		int re = nativeConfig.refreshStreamerInfo(streamerCID);
		return (re == 0);
	}
	
	/**
	 * @param streamerCID
	 * @return
	 */
	public boolean forceRefreshStreamerInfo(long streamerCID) {
		int re = nativeConfig.forceRefreshStreamerInfo(streamerCID);
		return (re == 0);
	}

	@Override
	public int onRecvMsg(CbpMessage uspMsg) {
		// Only messages with source pid 0 are handled and others are ignored. Either way the
		// method returns 0.
		switch (uspMsg.getSrcPid()) {
		case 0:
			handleBaseMsg(uspMsg);
			break;
		}
		return 0;
	}

	
	private void handleBaseMsg(CbpMessage uspMsg) {
		RvsLog.i(StreamerInfoMgr.class, "handleBaseMsg()",
				"get msg = " + uspMsg.getMsgID());

		// With no callback set, the message is only logged and its fields are never read.
		if (callback != null) {

			// Tag 0 holds the streamer CID, tag 1 the update type and tag 2 the record type. Tag 2
			// is read even for types that do not use it.
			long streamerCID = uspMsg.getXXLSIZE(0, -1L);
			int type = uspMsg.getUI(1, 0);
			RvsLog.i(StreamerInfoMgr.class, "handleBaseMsg()", "get tag = " + type);
			int recordType = uspMsg.getUI(2, 0);
			// For example, type 2 reports STREAMERINFO, type 6 with record type 20 reports
			// SHORT_VIDEO, and type 7 reports ALARMCLOUDRECORD whatever tag 2 holds. Types 4 and 5
			// reach the default branch.
			switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
				callback.onStreamerInfoUpdate(streamerCID,
						StreamerInfoType.STREAMERINFO);
				break;
			case 6:
				// 0x06yyyyxx：0x06/0x07代表是哪个函数，yyyy代表录像类型（4为定时，33为事件，7为传感器，20为短视频），xx代表是哪个摄像头。
				if(4 == recordType){
					callback.onStreamerInfoUpdate(streamerCID,
							StreamerInfoType.TIMERECORDINFO);
				}else if(33 == recordType){
					callback.onStreamerInfoUpdate(streamerCID,
							StreamerInfoType.ALARMRECORDINFO);
				}else if(7 == recordType){
					callback.onStreamerInfoUpdate(streamerCID,
							StreamerInfoType.SENSORSINFO);
				}else if(20 == recordType){
					callback.onStreamerInfoUpdate(streamerCID,
							StreamerInfoType.SHORT_VIDEO);
				}
				break;
			case 7:
				callback.onStreamerInfoUpdate(streamerCID,
						StreamerInfoType.ALARMCLOUDRECORD);
				break;
			// The warning prints the message ID, not the unmatched type value logged above.
			default:
				RvsLog.w(StreamerInfoMgr.class, "handleBaseMsg()",
						"no case msg type: " + uspMsg.getMsgID());
				break;
			}

		}
	}

	/**
	 * 获取streamer基于配置阀值事件录像的的云录信息
	 *
	 * @param streamerCID
	 * @return
	 */
	public CloudInfo getStreamerAlarmReocrdCloudInfo(long streamerCID){
		return nativeConfig.getStreamerAlarmReocrdCloudInfo(streamerCID);
	}


	public RvsBodyFaceDetectInfo getBodyFaceDetectInfo(long streamerCid, int camerId) {
		return nativeConfig.getBodyFaceDetectInfo(streamerCid, camerId);
	}

	public boolean setBodyFaceDetectInfo(long streamerCid, RvsBodyFaceDetectInfo rvsBodyFaceDetectInfo) {
		// There is no null check here: a null bean throws NullPointerException at getCamIndex
		// before native code is reached, unlike setStreamerAlarmRecordInfo.
		return nativeConfig.setBodyFaceDetectInfo(streamerCid, rvsBodyFaceDetectInfo.getCamIndex(), rvsBodyFaceDetectInfo) == 0;
	}


	/**
	 * sendFlag, condition and interval go to native code without checks, and the result is true
	 * only for status 0.
	 */
	public boolean setSMSInfo(long streamerCID,int sendFlag, int condition , int interval){
		int re = nativeConfig.setSMSInfo(streamerCID, sendFlag, condition, interval);
		return (re == 0);
	}
}
