/*
 * Static bridge for page script: setInit stores the store activity, and each other method forwards
 * to it, so calls before setInit hit a null field.
 */
package com.torralia.viewer.cloud.store;

import android.webkit.WebView;

public class StoreUtil {
	/**
	 * Inside these methods the simple name IpCameraStore means this field, not the class, because
	 * a variable name obscures a type name.
	 */
	public static IpCameraStore IpCameraStore;

	public static void setInit(IpCameraStore IpCameraStore) {
		StoreUtil.IpCameraStore = IpCameraStore;
	}

	public static void requestLogin(WebView view) {
		IpCameraStore.buyToLogin();
	}

	public static void openPay(WebView view, String  url ) {
		IpCameraStore.openPay(url);
	}

	public static void paymentComplete() {
		IpCameraStore.paymentComplete();
	}

	public static void alipayOrderInfo(WebView view, String  orderinfo ) {
		IpCameraStore.alipayOrderInfo(orderinfo);
	}

	public static void paypalFinish(WebView view, boolean  success ) {
		IpCameraStore.paypalFinish(success);
	}

}
