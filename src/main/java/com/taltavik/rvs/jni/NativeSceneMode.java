/*
 * Declares native scene-mode and sensor calls for a streamer, keyed by the streamer CID plus
 * either a sensor type and byte-array device ID or a scene ID. The Java side keeps only the lazily
 * created singleton, and Scene forwards to most of these methods.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;

/**
 * 场景模式相关的类
 * 
 */
public class NativeSceneMode {

	// ~~~~~ 单例 begin ~~~~~
	private static NativeSceneMode instance;

	private NativeSceneMode() {
	}

	public static NativeSceneMode getInstance() {
		if (instance == null) {
			instance = new NativeSceneMode();
		}
		return instance;
	}
	// ~~~~~ 单例 end ~~~~~

	public native long init();

	public native long destroy();


	public native int addSenorToScene(long streamerCID, int type, byte[] id);

	public native int removeSenorToScene(long streamerCID, int type, byte[] id);

	public native boolean getWorkModeStatus(long streamerCID);
	
	public native int setWorkModeStatus(long streamerCID,boolean isOpen);

	public native int getWorkModeEnableId(long streamerCID);


	public native int setWorkModeEnableId(long streamerCID, int id);

	public native SceneModeInfo[] getSceneModeInfo(long streamerCID);

	/**
	 * sceneCount is passed alongside the array, and Scene always supplies info.length for it.
	 */
	public native int setSceneModeInfo(long streamerCID,SceneModeInfo[] info, int sceneCount);
	
	/**
	 * Scene has no wrapper for this lookup by ID.
	 */
	public native SceneModeInfo getSceneModeInfoById(long streamerCID, int id);
	
	public native SensorInfoOfScene getSensorInfoOfScene(long streamerCID, int id, int type, byte[] devId);
	
	public native int setSensorInfoOfScene( long streamerCID,int id, int type, byte[] devId,boolean linkage);
	
	public native int setWorkModeName(long streamerCID,int id,String name);

	
	public native int setSensorName(long streamerCID,int type,byte[] devId,String name);
	
	public native SensorConfig getSensorConfig(long streamerCID, int type, byte[] devId);
	
	/**
	 * Unlike the other setters, this returns a SensorConfig instead of an int status.
	 */
	public native SensorConfig setSensorConfig(long streamerCID, int type, byte[] devId, SensorConfig config);

}
