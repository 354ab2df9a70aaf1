/*
 * Builds a WeChat payment request from a server-supplied suborder and passes it to the installed
 * WeChat app through the Tencent SDK. startWeiXinPay records the order's app id in the static
 * WeixinAppid, creates and registers an IWXAPI for that id, and sends the request only when the
 * app reports a high enough API level.
 */
package com.torralia.viewer.cloud.wexin;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torralia.viewer.cloud.response.SuborderRespDesc;

public class WeixinPay {
	private IWXAPI api;
	Context context;
	SuborderRespDesc order;
	/**
	 * Static, so it is shared by all instances and holds the app id of the most recent
	 * startWeiXinPay call; it stays null until the first call.
	 */
	public static String WeixinAppid = null;

	public WeixinPay(Context context) {
		this.context = context;
	}

	/**
	 * The order is read before the try block, so a null order throws instead of returning false.
	 */
	public boolean startWeiXinPay(SuborderRespDesc order) { 
		WeixinAppid = order.getAppid();
		boolean isPaySupported = false;
		api = WXAPIFactory.createWXAPI(context, order.getAppid());
		api.registerApp(order.getAppid());
		// minimum WeChat API level that supports payment
		isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			try {
				PayReq req = new PayReq();
				req.appId = order.getAppid();
				req.partnerId = order.getPartnerid();
				req.prepayId = order.getPrepayid();
				req.nonceStr = order.getNoncestr();
				req.timeStamp = order.getTimestamp();
				req.packageValue = order.getPackageValue();
				req.sign = order.getSign();
				api.sendReq(req);
				// True only means sendReq was reached; the method does not wait for a payment
				// outcome.
				return true;
			} catch (Exception e) {
				Log.e("PAY_GET", "异常："+e.getMessage());
			}
		}
		return false;
	}    
}
