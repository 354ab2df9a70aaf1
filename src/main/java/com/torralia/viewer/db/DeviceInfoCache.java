/*
 * Holds, for one mCid value, two lists: scene mode entries and sensor configuration entries. Both
 * lists start empty; the getters return the live lists and the setters replace them, so callers
 * share and mutate the same list objects.
 */
package com.torralia.viewer.db;

import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoCache {
	private long mCid;
	private List<SceneModeInfo> modeCacheList = new ArrayList<SceneModeInfo>();
	private List<SensorConfig> deviceConfigCacheList = new ArrayList<SensorConfig>();
	public long getmCid() {
		return mCid;
	}
	public void setmCid(long mCid) {
		this.mCid = mCid;
	}
	public List<SceneModeInfo> getModeCacheList() {
		return modeCacheList;
	}
	public void setModeCacheList(List<SceneModeInfo> modeCacheList) {
		this.modeCacheList = modeCacheList;
	}
	public List<SensorConfig> getDeviceConfigCacheList() {
		return deviceConfigCacheList;
	}
	public void setDeviceConfigCacheList(List<SensorConfig> deviceConfigCacheList) {
		this.deviceConfigCacheList = deviceConfigCacheList;
	}
}
