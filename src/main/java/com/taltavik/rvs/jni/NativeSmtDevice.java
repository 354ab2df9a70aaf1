/*
 * Declares native calls for smart-home devices attached to a streamer, addressed by the streamer
 * CID plus a device type and a byte-array device ID. All calls but getSmtDevListByAddress return a
 * long, and that one returns device beans for an address. Only the singleton lives on the Java
 * side.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;

/**
 * 智能家居设备相关的类
 */
public class NativeSmtDevice {

	// ~~~~~ 单例 begin ~~~~~
	private static NativeSmtDevice instance;

	private NativeSmtDevice() {
	}

	public static NativeSmtDevice getInstance() {
		if (instance == null) {
			instance = new NativeSmtDevice();
		}
		return instance;
	}
	// ~~~~~ 单例 end ~~~~~

	public native long init();

	public native long destroy();

	public native long getSmtHomeStatus(long streamerCID);

	public native long getSmtDeviceList(long streamerCID);

	public native long addSmtDevice(long streamerCID, int zigType, byte[] zigBbeeID);

	public native long ctrlSmtDevice(long streamerCID, int ctrlCmd, int zigType, byte[] zigBbeeID);

	public native long removeSmtDevice(long streamerCID, int zigType, byte[] zigBbeeID);

	public native long removeAllSmtDevice(long streamerCID);
	
	public native SmtDeviceInfo[] getSmtDevListByAddress(long streamerCID,int address);
	
}
