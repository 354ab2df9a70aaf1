/*
 * Forwards scene and sensor operations for a streamer to the NativeSceneMode singleton, passing
 * arguments through and returning native results unchanged. Its own logic is limited to two
 * things. The isInit flag keeps repeated init calls from reaching native init again.
 * setSceneModeInfo supplies the array length as the scene count.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.rvs.jni.NativeSceneMode;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;

/**
 * 场景设置类，用于对RVS场景进行操作
 * 
 */
public final class Scene {

	private static final String TAG = "Scene";

	/**
	 * Set by init and cleared by destroy. It guards only init; every other method calls native
	 * code whatever its value.
	 */
	private boolean isInit = false;

	/**
	 * Every Scene shares this one NativeSceneMode, so init and destroy from any Scene reach the
	 * same native object.
	 */
	private NativeSceneMode nativeSceneMode = NativeSceneMode.getInstance();

	/**
	 * Package-private: only code in com.taltavik.rvs.viewer can create a Scene.
	 */
	Scene() {
	}

	/**
	 * The long returned by native init is not examined, and isInit is set regardless.
	 * StreamerInfoMgr.init, by contrast, checks its native result for 0.
	 */
	public void init() {
		if (!isInit) {
			nativeSceneMode.init();
			isInit = true;
		}
	}

	/**
	 * Calls native destroy even if init never ran, then clears isInit so the next init reaches
	 * native init again.
	 */
	public void destroy() {
		nativeSceneMode.destroy();
		isInit = false;
	}

	public SensorConfig getSensorConfig(long streamerCID, int type, byte[] devId) {
		return nativeSceneMode.getSensorConfig(streamerCID, type, devId);
	}

	public SensorConfig setSensorConfig(long streamerCID, int type, byte[] devId, SensorConfig config) {
		return nativeSceneMode.setSensorConfig(streamerCID, type, devId, config);
	}

	public int setSensorName(long streamerCID, int type, byte[] id, String name) {
		return nativeSceneMode.setSensorName(streamerCID, type, id, name);
	}

	public int addSenorToScene(long streamerCID, int type, byte[] id) {
		return nativeSceneMode.addSenorToScene(streamerCID, type, id);
	}

	public int removeSenorToScene(long streamerCID, int type, byte[] id) {
		return nativeSceneMode.removeSenorToScene(streamerCID, type, id);
	}

	public boolean getWorkModeStatus(long streamerCID) {
		return nativeSceneMode.getWorkModeStatus(streamerCID);
	}

	public int setWorkModeStatus(long streamerCID, boolean isOpen) {
		return nativeSceneMode.setWorkModeStatus(streamerCID, isOpen);
	}

	public int getWorkModeEnableId(long streamerCID) {
		return nativeSceneMode.getWorkModeEnableId(streamerCID);
	}

	public int setWorkModeEnableId(long streamerCID, int id) {
		return nativeSceneMode.setWorkModeEnableId(streamerCID, id);
	}

	public SceneModeInfo[] getSceneModeInfo(long streamerCID) {
		return nativeSceneMode.getSceneModeInfo(streamerCID);
	}

	/**
	 * Passes info.length as the count. A null array throws NullPointerException here before any
	 * native call, and an empty array sends a count of 0.
	 */
	public int setSceneModeInfo(long streamerCID, SceneModeInfo info[]) {
		return nativeSceneMode.setSceneModeInfo(streamerCID, info, info.length);
	}

	public SensorInfoOfScene getSensorInfoOfScene(long streamerCID, int id, int type, byte[] devId) {
		return nativeSceneMode.getSensorInfoOfScene(streamerCID, id, type, devId);
	}

	public int setSensorInfoOfScene(long streamerCID, int id, int type, byte[] devId, boolean linkage) {
		return nativeSceneMode.setSensorInfoOfScene(streamerCID, id, type, devId, linkage);
	}

	public int setWorkModeName(long streamerCID, int id, String name) {
		return nativeSceneMode.setWorkModeName(streamerCID, id, name);
	}
}
