/*
 * Describes one recorded cloud clip: id, name, thumbnail, creation time, duration, size, version
 * and record type, plus a flag saying whether it may be watched. Only the eight-argument
 * constructor computes that flag. It looks up the camera by cid through MyViewerHelper, takes a
 * window in days from that camera's CloudInfo, and asks CommonUtil.videoCanWatch whether
 * createTime falls inside it. The seven-argument constructor leaves cid at 0 and the flag false.
 * setEnableWatch(boolean) can overwrite the flag at any time.
 */
package com.torralia.viewer.cloud.bean;

import android.util.Log;

import com.taltavik.rvs.viewer.bean.CloudInfo;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.utils.CommonUtil;

import java.io.Serializable;

public class AlarmVideo implements Serializable{
	private static final String TAG = "AlarmVideo";
	private static final long serialVersionUID = 1L;
	private String eid;
	private String name;     
	private AwsImage thumbnail;
	private boolean isNew;
	private String createTime;
	private int duration;
	private long size;
	private int version;
	private int recordType;
	/**
	 * Starts as an empty string rather than null; no constructor sets it.
	 */
	private String ymd = "";
	/**
	 * Stays 0 when the seven-argument constructor is used.
	 */
	private long cid;//当前云拍摄像头

	public AlarmVideo(String eid, String name, String createTime, int duration, long size, int recordType, int version) {
		super();
		this.eid = eid;
		this.name = name;
		this.createTime = createTime;
		this.duration = duration;
		this.size = size;
		this.recordType = recordType;
		this.version = version;
	}


	/**
	 * Defaults to false; only the eight-argument constructor or the public setter changes it.
	 */
	private boolean	isEnableWatch = false;	//是否可观看视频，是否在可观看范围类

	public AlarmVideo(String eid, String name, String createTime, int duration, long size, int recordType, int version, long cid) {
		super();
		this.eid = eid;
		this.name = name;
		this.createTime = createTime;
		this.duration = duration;
		this.size = size;
		this.recordType = recordType;
		this.version = version;
		this.cid = cid;
		// This call must come last, after cid and createTime are assigned, because the lookup and
		// the date check read both.
		setEnableWatch();
	}

	/**
	 * Picks the window as follows. If CloudInfo is present, a positive watchDays is used, and 0 or
	 * less keeps the default of 31. If CloudInfo is missing, a charge status of 1 gives 1 day and
	 * anything else keeps 31. For example, watchDays 7 gives 7, watchDays 0 gives 31, and no
	 * CloudInfo with charge status 1 gives 1.
	 */
	private void setEnableWatch(){
		// Looks up the camera record for this clip's cid; null is passed to getInstance.
		CameraInfo cameraInfo = MyViewerHelper.getInstance(null).getCameraInfo(cid);
		CloudInfo cloudinfo = cameraInfo.getCloudInfo();	//可观看视频天数
		int watchDays = 31;
		if (cloudinfo != null) {
			if (cloudinfo.watchDays > 0) {
				watchDays = cloudinfo.watchDays;
			}
		}else {
			Log.e(TAG,"cid:"+cid +"cloudinfo==null");
			if (cameraInfo.getChargeStatus() == 1) {
				watchDays = 1;
			}
		}

		// The flag is simply the result of videoCanWatch for createTime against the chosen window.
		if (CommonUtil.videoCanWatch(createTime, watchDays)) {
			isEnableWatch = true;
		}else {
			isEnableWatch = false;
		}
		// Logs the raw watchDays, or "null" when CloudInfo is missing, next to the chosen window,
		// so the two can be compared.
		Log.i(TAG,"cid:"+cid + "  createTime:"+createTime+"  cloudinfo.watchDays:"+(cloudinfo != null ? String.valueOf(cloudinfo.watchDays) : "null")
				+ "  watchDays:"+watchDays+ "  isEnableWatch"+ isEnableWatch);
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AwsImage getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(AwsImage thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getYmd() {
		return ymd;
	}

	public void setYmd(String ymd) {
		this.ymd = ymd;
	}

    public boolean isEnableWatch() {
        return isEnableWatch;
    }

    public void setEnableWatch(boolean enableWatch) {
        isEnableWatch = enableWatch;
    }
}
