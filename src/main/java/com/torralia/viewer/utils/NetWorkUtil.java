package com.torralia.viewer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * State of the phone's network connection.
 */
public class NetWorkUtil {

	/** 0 no connection, 1 Wi-Fi, 2 another network (e.g. mobile data). */
	public static int netWorkIsAvailable(Context context) {
		int type = getNetType(context);
		if (type == -1) {
			return 0;
		}
		return type == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * The ConnectivityManager type of the connected network (TYPE_WIFI 1, TYPE_MOBILE 0, ...), -1
	 * when not connected.
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return (info == null || !info.isConnected()) ? -1 : info.getType();
	}

	/** The SSID of the current Wi-Fi, without the quotes the system adds. */
	public static String getWifiName(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
	}
}
