/*
 * Runs a cloud-service purchase page in a WebView and sends the package the user picks to a
 * payment channel. The caller must call setCloudBase first, because it builds the helpers, dialog
 * and logger and registers the WeChat Pay receiver. Then setPayInfo and initWebView load the page,
 * and page calls reach this instance through CloudJsScope. requestNewOrder creates a server order
 * on a worker thread and dispatches on the pay type. Results arrive through googlePayhandler, the
 * WeChat Pay broadcast or paidSucessForPaypal, all of which end in verifyPayment or showOrderToast
 * and share curOrderId, orderInfo and payPalFlag.
 */
package com.torralia.viewer.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.android.vending.billing.util.BillingHandler;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.bean.PlayInfoBean;
import com.torralia.viewer.cloud.bean.CloudWebAvsInfoBean;
import com.torralia.viewer.cloud.bean.PayPalBackBean;
import com.torralia.viewer.cloud.ctrl.AlipayHandler;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.dao.UserOrderDAO;
import com.torralia.viewer.cloud.request.PaidOrderReq;
import com.torralia.viewer.cloud.response.SuborderRespDesc;
import com.torralia.viewer.cloud.wexin.WeixinPay;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.apache.log4j.Logger;

/**
 * Implements the progress callback so the chrome client's page-load progress can be forwarded to
 * viewHandler as what=0.
 */
public class CloudBase implements InjectedChromeClient.LoadingProgressCallback {



	/**
	 * Holds Google purchases from the moment they are reported until the server confirms them;
	 * verifyPayment deletes the entry on success.
	 */
	private UserOrderDAO userOrderDAO;

	/**
	 * Stays null until loadingInfo runs, and doPayforGoogle does nothing while it is null.
	 */
	BillingHandler billingHandler;

	private AlipayHandler alipay;

	private CloudHandler cloudHandler;

	WebView cloud_webview;

	/**
	 * account and avsCid identify the buyer and the target device; every order, verification and
	 * analytics map uses them.
	 */
	String account;
	String avsCid;
	String webUrl;
	String buy_message_point;
	/**
	 * Owner's handler, which gets -1 on load error, 0 with progress in arg1, 1 after a paid order
	 * and 10 with the finished URL; it also runs UI work posted from worker threads.
	 */
	Handler viewHandler;
	Logger log;
	Context context;
	List<PlayInfoBean> list;
	ProgressDialog loadingDialog;
	/**
	 * Last order created by requestNewOrder; it is cleared before each new request and stays null
	 * when creation fails, and WxPayhandler reads its nonce.
	 */
	SuborderRespDesc orderInfo;
	String curOrderId;
	/**
	 * Package duration, reported as "type" in the success analytics event.
	 */
	String buy_time_money;
	private WeixinPay weixinPay;
	/**
	 * Set by startPaypal and cleared by paidSucessForPaypal, setPayFlag and destory; while set, a
	 * new pay type 3 or 5 order is refused with a "paying" dialog.
	 */
	private boolean payPalFlag = false;
	private static final boolean isDebug = true;

	/**
	 * 支付宝处理
	 */
	private Handler aliPayhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * weixin
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the WeChat Pay status action registered in setCloudBase is handled.
			if (intent.getAction().equals(
					"torralia.viewer.wxpay.status")) {
				// A missing extra defaults to 1, so it counts as a failed payment.
				int resultCode = intent.getIntExtra(
						"resultCode", 1);
				if (isDebug)
					log.debug("weixin resultCode==" + resultCode);
				WxPayhandler.sendEmptyMessage(resultCode);
			}
		}
	};
	/**
	 * Result 0 means paid and is verified with the server; any other code hides the loading dialog
	 * and shows the failure toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler WxPayhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Uses the nonce of orderInfo as the pay id, so orderInfo must still be the order
				// behind curOrderId.
				verifyPayment(curOrderId, orderInfo.getNoncestr(), "weixin");
			} else {
				loadingDialog.dismiss();
				showOrderToast(4, false, 0);
			}
		}
	};

	/**
	 * Receives BillingHandler results: 1 carries the product list for the page, 2 a purchased
	 * PaidOrderReq, 4 asks for the loading dialog, and anything else hides it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler googlePayhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isDebug)
					log.debug("JsonSerializer.serialize(list)===="
							+ JsonSerializer.serialize((List) msg.obj));
				// The list JSON is wrapped in a single-quoted JavaScript string and passed to the
				// page's service.set.
				cloud_webview.loadUrl("javascript:service.set('"
						+ JsonSerializer.serialize((List) msg.obj) + "');");
			} else if (msg.what == 2) {
				PaidOrderReq paidOrderReq = (PaidOrderReq) msg.obj;
				// The order is stored before verification, so a purchase the server does not
				// confirm stays recorded locally.
				userOrderDAO.addOneOrder(paidOrderReq.getOrderid(),
						paidOrderReq.getPayedid(), account, avsCid, "google");
				verifyPayment(paidOrderReq.getOrderid(),
						paidOrderReq.getPayedid(), "google");
			} else if (msg.what == 4) {
				showLoadingDialog();
			} else {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * Only keeps the context, which must be an Activity because setCloudBase casts it.
	 */
	public CloudBase(Context context) {
		this.context = context;

	}

	public void setCloudBase(Handler viewHandler, String webUrl,
			WebView cloud_webview) {
		this.viewHandler = viewHandler;
		this.webUrl = webUrl;
		this.cloud_webview = cloud_webview;

		// Throws ClassCastException if the context is not an Activity.
		alipay = new AlipayHandler((Activity) context, aliPayhandler);
		weixinPay = new WeixinPay(context);
		cloudHandler = new CloudHandler(UserInfo.getUserInfo(context));
		userOrderDAO = UserOrderDAO.getInstance(context);
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		log = Logger.getLogger("CloudBase");
		IntentFilter filter = new IntentFilter();
		filter.addAction("torralia.viewer.wxpay.status");
		filter.setPriority(1000);
		// Registered here and unregistered in destory.
		context.registerReceiver(broadReceiver, filter);

	}

	public void setPayInfo(String account, String avsCid) {
		this.account = account;
		this.avsCid = avsCid;

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings ws = cloud_webview.getSettings();
		ws.setJavaScriptEnabled(true);

		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关键点
		// Exposes CloudJsScope to the page under the name "CloudJsObject".
		InjectedChromeClient chromeClient = new InjectedChromeClient(
				"CloudJsObject", CloudJsScope.class);
		chromeClient.setLoadingProgressCallback(this);
		cloud_webview.setSaveEnabled(false);
		cloud_webview.setWebChromeClient(chromeClient);
		cloud_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("CloudBase", "shouldOverrideUrlLoading:" + url);
				view.loadUrl(url);
				return true;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadingDialog.dismiss();
				// what=-1 makes the owner show its load-failure view.
				viewHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("CloudBase", "url:" + url);
				viewHandler
						.sendMessage(viewHandler.obtainMessage(10, url));

			}
		});
		// Registers this instance with CloudJsScope before the first load, so page calls have a
		// target.
		CloudJsScope.setCallback(this);
		cloud_webview.loadUrl(webUrl);

	}

	@Override
	public void onLoadingProgress(int newProgress) {

		viewHandler.sendMessage(viewHandler.obtainMessage(0, newProgress, 0));
	}



	/**
	 * Turns the page's JSON package into a PlayInfoBean and asks for confirmation; OK starts
	 * requestNewOrder. For example, packvalue "30" and currency symbol "$" are shown as "30$" next
	 * to the duration.
	 */
	public void requestNewOrderDialog(String payinfo) {
		if (isDebug)
			log.debug("payinfo===" + payinfo);
		final PlayInfoBean payInfo = JsonSerializer.deSerialize(payinfo,
				PlayInfoBean.class);
		buy_time_money = payInfo.getDuration();
		if (payPalFlag) {
			// While a PayPal payment is pending, only Google (3) and PayPal (5) packages are
			// blocked; other types still get the confirmation dialog.
			if (payInfo.getPaytype() == 3 || payInfo.getPaytype() == 5) {
				openDialogMessage(R.string.alert_title,
						R.string.cloud_paypal_paying);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.purchase_cloudservice_rewardmoney_alert_title);
				builder.setMessage(String
						.format(context
								.getString(R.string.purchase_cloudservice_rewardmoney_alert_context_bymonth),
								payInfo.getPackvalue()
										+ payInfo.getCurrencysymbol(), payInfo
										.getDuration()));
				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								requestNewOrder(payInfo.getPaytype(),
										payInfo.getPackid(),
										payInfo.getCurrency(),
										payInfo.getDuration(),
										payInfo.getReturnurl() + "ss",
										payInfo.getProductid(),
										payInfo.getPackvalue());
							}
						});
				builder.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});

				builder.show();

			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.purchase_cloudservice_rewardmoney_alert_title);
			builder.setMessage(String
					.format(context
							.getString(R.string.purchase_cloudservice_rewardmoney_alert_context_bymonth),
							payInfo.getPackvalue()
									+ payInfo.getCurrencysymbol(), payInfo
									.getDuration()));
			builder.setPositiveButton(R.string.ok_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							requestNewOrder(payInfo.getPaytype(),
									payInfo.getPackid(), payInfo.getCurrency(),
									payInfo.getDuration(), payInfo.getReturnurl()
											+ "ss", payInfo.getProductid(),
									payInfo.getPackvalue());
						}
					});
			builder.setNegativeButton(R.string.cancel_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});

			builder.show();

		}
	}

	/**
	 * Looks up the camera for avsCid and sends its name to the page's service.avscid.info; nothing
	 * is sent if the camera is unknown. Long.valueOf throws on a cid that is not numeric.
	 */
	public void getCidInfo() {
		CameraInfo avsBean = MyViewerHelper
				.getInstance(null).getCameraInfo(Long.valueOf(avsCid));
		if (avsBean != null) {
			String deviceName = avsBean.getCameraName();
			// An empty camera name is replaced by the default device name string.
			if (CommonUtil.isEmpty(deviceName))
				deviceName = context.getString(R.string.default_new_device_name);
			String expireday = "";
			if (avsBean.getChargeInfo() != null) {
			}
			if (isDebug)
				log.debug("deviceName==" + deviceName + ",,," + expireday);
			cloud_webview.loadUrl("javascript:service.avscid.info('"
					+ JsonSerializer.serialize(new CloudWebAvsInfoBean(
							deviceName, expireday)) + "');");

		}
	}

	/**
	 * Orders only for an online camera, otherwise it shows the offline tip. The network request
	 * runs on a new thread, and every UI step inside it is posted through viewHandler.
	 */
	@Background
	void requestNewOrder(final int payType, final int poid,
			final String currencyCode, final String playTime,
			final String returnUrl, final String productid, final String price) {
		if (MyViewerHelper.getInstance(null)
				.getCameraInfo(Long.valueOf(avsCid)).getIsOnline() == CameraInfo.AvsState.ONLINE) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					showLoadingDialog();
					// Cleared first so that, if the request fails, no handler can act on the
					// previous order.
					orderInfo = null;
					orderInfo = cloudHandler.requestNewOrder(avsCid, payType,
							poid, currencyCode, price);
					if (orderInfo == null) {
						MobclickAgent.onEvent(context,
								"Purchase_Error_Order_Failed");
						// showToast also dismisses the loading dialog opened above.
						showToast(R.string.create_orderid_fail);
					} else {
						curOrderId = orderInfo.getOrderid();
						Log.e("devtag", "payType = " + payType);
						// Pay type 3 goes to Google billing, 5 to PayPal through the page, and any
						// other value to Alipay.
						if (payType == 3) {
							doPayforGoogle(productid);
						} else if (payType == 5) {
							startPaypal();
						} else {
							String title = context
									.getString(R.string.app_name_launcher)
									+ "云服务";

							// For example, account "u1", cid "42" and playTime "3" give
							// "u1_42,<app name>云套餐3个月服务".
							String orderContent = account
									+ "_"
									+ avsCid
									+ ","
									+ context
											.getString(R.string.app_name_launcher)
									+ "云套餐" + playTime + "个月服务";

							startAlipay(title, orderContent, curOrderId,
									orderInfo.getOfmoney(), returnUrl);
						}

					}

				}
			}).start();
		} else {

			showToast(R.string.purchase_cloudservice_tips_when_offline);
		}

	}

	/**
	 * Passes curOrderId with the product so the purchase is tied to the server order; nothing
	 * happens until loadingInfo has created billingHandler.
	 */
	void doPayforGoogle(String productid) {
		if (billingHandler != null) {
			if (isDebug)
				log.debug("google play curOrderId=======" + curOrderId);
			billingHandler.doGooglePay(productid, curOrderId);
		}

	}

	private void startAlipay(String subject, String body, String orderId,
			double price, String returnUrl) {

		alipay.doAlipay(subject, body, orderId, 0.01, returnUrl);

	}

	/**
	 * 微信支付
	 */
	void startWeixinPay(SuborderRespDesc order) {

		// A false return from startWeiXinPay is reported as the WeChat client not being installed.
		if (!weixinPay.startWeiXinPay(order)) {

			showToast(R.string.wxclient_is_not_installed_tips);
		}
	}

	/**
	 * Marks PayPal as pending, then on the UI thread shows the "paying" notice and passes the
	 * order id to the page's service.androidpay; the page's result comes back through
	 * paidSucessForPaypal.
	 */
	void startPaypal() {
		payPalFlag = true;

		viewHandler.post(new Runnable() {

			@Override
			public void run() {
				openDialogMessage(R.string.alert_title,
						R.string.cloud_paypal_paying);

				loadingDialog.dismiss();
				if (isDebug)
					log.debug("paypal curOrderId=======" + curOrderId);
				cloud_webview.loadUrl("javascript:service.androidpay('"
						+ curOrderId + "');");
			}
		});
	}

	/**
	 * Posted so worker threads such as the one in requestNewOrder can call it.
	 */
	void showLoadingDialog() {
		viewHandler.post(new Runnable() {

			@Override
			public void run() {
				loadingDialog.show();

			}
		});
	}

	/**
	 * show paypal paid result
	 * 
	 * @param payContent
	 */
	void paidSucessForPaypal(String payContent) {
		// Result 1000 updates the cloud list and reports success with type 2, so the page's
		// service.okey is not called. Any other code, or a parse failure, reloads webUrl through
		// service.urlinfo. 1002 shows cancelled, 1006 order failure, and other codes the generic
		// failure toast.
		if (isDebug)
			log.debug("paypal result===" + payContent);
		// Cleared before parsing, so new PayPal orders are allowed again whatever the result.
		payPalFlag = false;
		try {
			PayPalBackBean payPalBackBean = JsonSerializer.deSerialize(
					payContent, PayPalBackBean.class);
			if (payPalBackBean.getResultCode() == 1000) {
				CloudHandler.updateList(payPalBackBean.getAvscid(),
						payPalBackBean.getPackage_id(), payPalBackBean.getFlag(),
						payPalBackBean.getExpire_date(),
						payPalBackBean.getMid(), payPalBackBean.getPay_platform());

				showOrderToast(2, true, 0);

			} else {
				loadingDialog.dismiss();
				cloud_webview.loadUrl("javascript:service.urlinfo(\"" + webUrl
						+ "\");");
				if (payPalBackBean.getResultCode() == 1002) {
					showToast(R.string.alipay_code_user_canceled);
					MobclickAgent.onEvent(context, "Purchase_Error_Cancel");
				} else if (payPalBackBean.getResultCode() == 1006) {
					showToast(R.string.create_orderid_fail);
				} else {
					MobclickAgent.onEvent(context, "Purchase_Error_Rejected");
					showToast(R.string.alipay_code_fail);
				}

			}
		} catch (Exception e) {

			loadingDialog.dismiss();
			cloud_webview.loadUrl("javascript:service.urlinfo(\"" + webUrl
					+ "\");");
		}

	}


	/**
	 * Only paidTpe 1 calls the page's service.okey. On success it logs analytics, broadcasts
	 * UPDATE_CID_CLOUD_STATUS and sends what=1 to the owner. On failure a nonzero msg replaces the
	 * default message. A toast, which also dismisses the loading dialog, is always shown.
	 */
	void showOrderToast(int paidTpe, boolean sucess, int msg) {
		int message = R.string.order_paid_fail;

		if (sucess) {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("type", buy_time_money);
			map.put("pay_info", account + "+" + avsCid);
			map.put("success", sucess ? "true" : "false");
			MobclickAgent.onEvent(context, "Purchase_Successful", map);
			message = R.string.order_paid_success;
			if (paidTpe == 1) {
				viewHandler.post(new Runnable() {

					@Override
					public void run() {

						cloud_webview.loadUrl("javascript:service.okey();");

					}
				});
			}
			context.sendBroadcast(new Intent("UPDATE_CID_CLOUD_STATUS"));
			viewHandler.sendEmptyMessage(1);
		} else {
			MobclickAgent
					.onEvent(context, "Purchase_Error_Order_Check_Failed");
			if (msg != 0) {
				message = msg;
			}
		}

		showToast(message);
	}




	/**
	 * Runs the server check on a new thread, deletes the local order only when it is confirmed,
	 * and reports with paidTpe 1.
	 */
	@Background
	protected void verifyPayment(final String orderId, final String payId,
			final String payplatform) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean sucess = cloudHandler.verifyPayment(avsCid, account,
						orderId, payId, payplatform);
				if (sucess) {
					userOrderDAO.delOneOrder(orderId);
				}
				showOrderToast(1, sucess, 0);
			}
		}).start();

	}

	/**
	 * Maps a payment result code to a message id and logs analytics for 4000 and 6001; any other
	 * code gives 0, which showOrderToast treats as "use the default failure text".
	 */
	private int getErrorMsg(String ret) {
		int resultMsg = 0;
		if (TextUtils.equals(ret, "8000")) {
			// 代表支付未完成
			resultMsg = R.string.alipay_code_in_progress;
		} else if (TextUtils.equals(ret, "4000")) {
			// 代表订单处理异常（标错或非法请求）

			MobclickAgent.onEvent(context, "Purchase_Error_Rejected");
			resultMsg = R.string.alipay_code_fail;
		} else if (TextUtils.equals(ret, "6001")) {
			// 用户中途取消交易

			MobclickAgent.onEvent(context, "Purchase_Error_Cancel");
			resultMsg = R.string.alipay_code_user_canceled;
		} else if (TextUtils.equals(ret, "6002")) {
			// 网络连接出错
			resultMsg = R.string.alipay_code_net_error;
		}
		return resultMsg;
	}

	public void getCidItems() {
	}

	/**
	 * Later orders, verifications and getCidInfo use this device.
	 */
	public void setPayCid(String cid) {

		avsCid = cid;

	}

	/**
	 * Lets a new PayPal or Google order through requestNewOrderDialog again.
	 */
	public void setPayFlag() {
		payPalFlag = false;

	}

	/**
	 * Posted through viewHandler so worker threads can call it; it also hides the loading dialog
	 * each time.
	 */
	public void showToast(final int messageId) {
		viewHandler.post(new Runnable() {

			@Override
			public void run() {
				loadingDialog.dismiss();
				Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Builds and shows a dialog directly, so it must run on the UI thread; startPaypal posts its
	 * call for that reason.
	 */
	public void openDialogMessage(int title, int message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Parses the product list JSON. The billing handler is built once with the first list and
	 * googlePayhandler, but initBilling runs on every call.
	 */
	public void loadingInfo(String productInfo) {
		Type type = new TypeToken<ArrayList<PlayInfoBean>>() {
		}.getType();
		list = JsonSerializer.deSerialize(productInfo, type);
		if (isDebug)
			log.debug("productInfo===" + productInfo);
		if (billingHandler == null)
			billingHandler = new BillingHandler((Activity) context,
					googlePayhandler, list);
		billingHandler.initBilling();

	}

	/**
	 * Requires loadingInfo to have created billingHandler.
	 */
	public void verifyGooglePay(int requestCode, int resultCode, Intent data) {

		billingHandler.verifyGooglePay(requestCode, resultCode, data);
	}

	/**
	 * Clears the PayPal flag, unregisters the receiver and ignores any exception from that, and
	 * releases billing so a later loadingInfo builds a new handler.
	 */
	public void destory() {
		payPalFlag = false;
		try {
			context.unregisterReceiver(broadReceiver);
		} catch (Exception e) {
		}
		
		if (billingHandler != null) {
			billingHandler.destroy();
			billingHandler = null;
		}

	}

}
