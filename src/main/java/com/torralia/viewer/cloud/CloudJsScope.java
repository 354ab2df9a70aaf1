/*
 * Lets a WebView page call into the app. Each annotated static method either forwards to the one
 * shared CloudBase or does nothing. setCallback has to run before any forwarding call, because
 * cloudBase starts as null and is dereferenced without a check.
 */
package com.torralia.viewer.cloud;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class CloudJsScope {

	/**
	 * This static field is shared by every instance, and each setCallback call replaces the
	 * previous target.
	 */
	private static CloudBase cloudBase = null;

	public static void setCallback(CloudBase cloudBase) {
		CloudJsScope.cloudBase = cloudBase;
	}

	@JavascriptInterface
	public static void requestNewOrder(WebView mWebview, final String payinfo) {
		// payinfo is passed on to CloudBase unchanged.
		cloudBase.requestNewOrderDialog(payinfo);
	}

	@JavascriptInterface
	public static void requestPoint(WebView mWebview, final int point, final String pinfo) {
	}

	@JavascriptInterface
	public static void getPoint(WebView mWebview) {
	}

	public void redeemBuy(WebView webView, int point, int duration) {
	}

	@JavascriptInterface
	public static void setJumpURL(WebView webView, String jsurl) {
	}

	@JavascriptInterface
	public static void getCidInfo(WebView webView) {
		cloudBase.getCidInfo();
	}
	
	@JavascriptInterface
	public static void getCidItems(WebView webView){
		cloudBase.getCidItems();
	}

	@JavascriptInterface
	public static void setPayCid(WebView mWebview, String cid) {
		cloudBase.setPayCid(cid);
	}

	@JavascriptInterface
	public static void loadingInfo(WebView mWebview, final String pinfo) {
	}

	@JavascriptInterface
	public static void paidSucessForPaypal(WebView mWebview, final String content) {
		cloudBase.paidSucessForPaypal(content);
	}

}
