package com.torralia.viewer.cloud.ctrl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pays an order through Alipay. PayTask.payV2 blocks, so it runs on its own thread; its result
 * map goes to the handler as message SDK_PAY_FLAG, the same message IpCameraStore reads with
 * PayResult. The app holds no Alipay key, so the order string goes unsigned and Alipay's answer
 * to that reaches the handler like any other result.
 */
public class AlipayHandler {
	private static final String TAG = "AlipayHandler";
	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;
	private Handler handler;

	public AlipayHandler(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void doAlipay(final String subject, final String body, final String orderId, final double price,
			final String returnUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String orderInfo = orderInfo(subject, body, orderId, price, returnUrl);
					Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
					Log.i(TAG, "alipay result: " + result);
					handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
				} catch (Exception e) {
					Log.e(TAG, "alipay failed", e);
				}
			}
		}).start();
	}

	/**
	 * App-pay request: parameters sorted by name, values URL-encoded, the order in biz_content.
	 */
	private static String orderInfo(String subject, String body, String orderId, double price, String returnUrl)
			throws Exception {
		JSONObject biz = new JSONObject();
		biz.put("out_trade_no", orderId);
		biz.put("subject", subject);
		biz.put("body", body);
		biz.put("total_amount", String.format(Locale.US, "%.2f", price));
		biz.put("product_code", "QUICK_MSECURITY_PAY");
		Map<String, String> params = new TreeMap<String, String>();
		params.put("biz_content", biz.toString());
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("notify_url", returnUrl);
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		params.put("version", "1.0");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
