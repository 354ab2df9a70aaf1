/*
 * Native calls that start with an SSID and password, and stop.
 */
package com.taltavik.athome.camera;

public class WifiSettingAndAddCid {
	
	public static native int alinkStart(String ssid, String password);

	public static native void alinkStop();
}
