/*
 * Shows the online store in a WebView and completes purchases for the camera whose cid arrives in
 * the launch intent. onCreate builds the start URL from the server region, company id, session id,
 * language, camera app version and SDK level, then registers MyWebViewClient and a chrome client
 * that exposes StoreUtil to page script. Payment starts three ways: payment links caught in
 * shouldOverrideUrlLoading, Alipay order strings from script run on a worker thread whose result
 * returns through mHandler, and script callbacks such as paypalFinish. Each success path opens
 * CardListActivity with the same cid and finishes this screen.
 */
package com.torralia.viewer.cloud.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.api.RetrofitService;
import com.torralia.viewer.cloud.bean.PayResult;
import com.torralia.viewer.cloud.card.CardListActivity;
import com.torralia.viewer.cloud.ctrl.AlipayHandler;
import com.torralia.viewer.cloud.response.SuborderRespDesc;
import com.torralia.viewer.cloud.wexin.WeixinPay;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.sdkhelp.InfoHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class IpCameraStore extends BaseActivity implements InjectedChromeClient.LoadingProgressCallback {

	private WebView webView;
	/**
	 * After onCreate this holds the fully formatted start URL. Back compares against it to decide
	 * whether to close, and retry reloads it.
	 */
	String loadUrl;
	Viewer viewer;
	TextView titleText;
	SuborderRespDesc orderInfo;
	/**
	 * Becomes false when a load error is reported and stays false until the fail layout is tapped.
	 * While false, the WebView is not re-shown when a page finishes, and back closes the screen
	 * instead of going back.
	 */
	boolean finsh_flag = true;
	LinearLayout load_fail_layout;
	private View opt_linlayout;
	private ImageView save_icon;
	ProgressBar webview_pb;
	private WeixinPay weixinPay;
	private String mCid;
	private AlipayHandler alipay;
	private static final int SDK_PAY_FLAG = 1;
	// 已跳转到微信支付，返回页面时进入卡片列表
	private boolean hasPay = false;
	/**
	 * Maps each finished URL to the title text shown when it first finished, so revisiting that
	 * URL restores the title.
	 */
	Map<String, String> urlMap;
	String sessionid;
	private View mLoading_view;
	private SharedPreferences userInfo;

	/**
	 * 拦截商城页面的支付跳转，并维护页面标题和加载失败界面
	 */
	WebViewClient MyWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the URL itself. Branches that defer to
			// super return the default handling instead.
			boolean isSkip = true;
			Log.i("ZXH", "########### url =" + url);
			/* 拦截微信支付的跳转 */
			if (url.startsWith("weixin://wap/pay?")) {
				// With the app installed, the payment link goes to it through a VIEW intent, and
				// hasPay makes onResume treat the return as completion. Otherwise a dialog offers
				// only closing the screen.
				if (isWeixinAvilible(IpCameraStore.this)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					startActivity(intent);
					hasPay = true;
				} else {
					new AlertDialog.Builder(IpCameraStore.this).setMessage(R.string.not_install_weixin)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();

					isSkip = super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url.contains("alipay")) {
				// Every URL containing alipay is offered to the SDK interceptor. When the SDK
				// takes the payment, the page steps back, and the callback later loads the return
				// URL through runOnUiThread because it may arrive off the UI thread. This branch
				// always returns true.
				PayTask task = new PayTask(IpCameraStore.this);
				boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
					@Override
					public void onPayResult(final H5PayResultModel result) {
						final String url = result.getReturnUrl();
						if (!TextUtils.isEmpty(url)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.loadUrl(url);
								}
							});
						}
					}
				});
				if (!isIntercepted) {
					view.loadUrl(url);// 打开支付页面
				} else {
					webView.goBack();
				}
			} else {
				// The substring out_trade_no=SUCCESS in any other navigation is taken as a
				// finished payment. The page still gets default handling after this screen
				// finishes.
				if (url.contains("out_trade_no=SUCCESS")) {
					Toast.makeText(IpCameraStore.this, R.string.pay_complete, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent().setClass(IpCameraStore.this, CardListActivity.class);
					intent.putExtra("cid", mCid);
					startActivity(intent);
					finish();
					hasPay = false;
				}
				isSkip = super.shouldOverrideUrlLoading(view, url);
			}
			return isSkip;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Re-shows the WebView only when no error has been flagged. Retry hides the WebView
			// until this callback runs again.
			if (finsh_flag) {

				webView.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);
			}

			if (!urlMap.containsKey(url)) {
				urlMap.put(url, titleText.getText().toString());
			} else {
				titleText.setText(urlMap.get(url));// 设置标题
			}

		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The flag stays false until the fail layout is tapped, which also blocks back
			// navigation inside the page.
			finsh_flag = false;
			load_fail_layout.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// 提示证书无效，并停止加载该页面
			AlertDialog.Builder builder = new AlertDialog.Builder(IpCameraStore.this);
			// Both buttons cancel the handler, so a page with a certificate error is never loaded,
			// whichever button is chosen.
			builder.setMessage("ssl cert invalid");
			builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcamera_store);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.client_title_is_none,
				R.string.back_nav_item, 0, 2);
		// cid is parsed with Long.parseLong below, outside any try, so the intent must carry a
		// numeric string.
		mCid = getIntent().getStringExtra("cid");
		isShowNetWorkDialog = false;
		mLoading_view = findViewById(R.id.loading_view);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_layout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.store_title);
		opt_linlayout = findViewById(R.id.opt_linlayout);
		save_icon = (ImageView) findViewById(R.id.save_icon);
		opt_linlayout.setVisibility(View.GONE);
		optBtn.setVisibility(View.GONE);
		save_icon.setVisibility(View.VISIBLE);
		save_icon.setImageResource(R.drawable.store_to_main);
		webview_pb = (ProgressBar) findViewById(R.id.webview_pb);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// 启用内置缩放装置
		settings.setBuiltInZoomControls(true);
		// 启用支持javascript
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		viewer = Viewer.getViewer();
		sessionid = InfoHandler.getInstance().getUserSessionId();
		weixinPay = new WeixinPay(this);
		// The region flag picks both the base address and the is_cn value. The four braces are
		// MessageFormat slots filled further down, so the template must not contain apostrophes,
		// which MessageFormat treats as quoting.
		if (UserHttpApi.getInstance().isUsedCnUrl()) {
			loadUrl = RetrofitService.BASEURL_CN + "/ichanostore/anjia/security.html?" + "company_id="
					+ MyViewerHelper.getInstance(null).getCompanyID()
					+ "&session_id={0}&language={1}&avs_version={2}&viewer_version={3}&is_cn=1";
		} else {
			loadUrl = RetrofitService.BASEURL_COM + "/ichanostore/anjia/security.html?" + "company_id="
					+ MyViewerHelper.getInstance(null).getCompanyID()
					+ "&session_id={0}&language={1}&avs_version={2}&viewer_version={3}&is_cn=0";
		}
		String mCurVersion = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.parseLong(mCid))
				.getAppVersion();
		try {
			// The version is cut after its last v and before the first dot: for example,
			// app_v170506.2 gives 170506. Null, empty, no v, or any exception falls back to
			// 170101.
			if (mCurVersion == null || mCurVersion.isEmpty() || !mCurVersion.contains("v")) {
				mCurVersion = "170101";
			} else {
				mCurVersion = mCurVersion.substring(mCurVersion.lastIndexOf("v") + 1, mCurVersion.length());
				mCurVersion = mCurVersion.split("\\.")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			mCurVersion = "170101";
		}

		// The slots get, in order, the session id, the language value, the parsed version and the
		// SDK level. SDK_INT is an int and is formatted as a number.
		loadUrl = MessageFormat.format(loadUrl, sessionid, CommonUtil.getLanguageValue(), mCurVersion,
				Build.VERSION.SDK_INT);
		Log.i("ZXH", "########### loadUrl =" + loadUrl);
		webView.loadUrl(loadUrl);
		webView.setWebViewClient(MyWebViewClient);
		// Page script calls StoreUtil's static methods under the name StoreJsObject. setInit gives
		// those methods this activity to act on.
		InjectedChromeClient chromeClient = new InjectedChromeClient("StoreJsObject", StoreUtil.class);
		chromeClient.setLoadingProgressCallback(this);
		webView.setWebChromeClient(chromeClient);
		StoreUtil.setInit(this);

		// Page callbacks are posted to the main thread, so onPageFinished cannot read urlMap
		// before onCreate returns and this line runs.
		urlMap = new HashMap<String, String>();
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.back_linlayout) {
			// Back closes the screen at the start page. Otherwise it steps back through the page
			// history when possible and no error is flagged, and closes the screen in any other
			// case.
			if (loadUrl.equals(webView.getUrl())) {
				finish();
			} else if (webView.canGoBack() && finsh_flag) {
				webView.goBack();
			} else {
				finish();
			}
		} else if (v_id == R.id.load_fail_layout) {
			// Retry resets the error flag, reloads the start URL and hides the WebView until
			// onPageFinished shows it again.
			finsh_flag = true;
			webView.loadUrl(loadUrl);
			load_fail_layout.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else if (v_id == R.id.opt_linlayout) {
			finish();
		}
	}

	@Override
	protected void setCid(String mCid) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("ZXH", "onResume### hasPay = " + hasPay);
		// hasPay is set only when a payment link was handed to the external app, so coming back
		// here from it opens the card list. The flag is then cleared.
		if (hasPay) {
			Toast.makeText(IpCameraStore.this, R.string.pay_complete, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent().setClass(IpCameraStore.this, CardListActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
			finish();
			hasPay = false;
		}
	}

	@Override
	protected void onPause() {
		Log.i("ZXH", "onPause###");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadingProgress(int newProgress) {
		webview_pb.setProgress(newProgress);
		// The progress bar and loading view show below 100 percent and hide at 100.
		if (newProgress >= 100) {
			webview_pb.setVisibility(View.GONE);
			mLoading_view.setVisibility(View.GONE);
			if (finsh_flag) {
				load_fail_layout.setVisibility(View.GONE);
				mLoading_view.setVisibility(View.GONE);
			}

		} else {
			webview_pb.setVisibility(View.VISIBLE);
			mLoading_view.setVisibility(View.VISIBLE);
		}
	}

	public void buyToLogin() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startAlipay(final String payKey, final String payPrice, final String orderId, final String paySubject,
			final String paybody, final String returnUrl) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				String orderInfo = "123";

				PayTask alipay = new PayTask(IpCameraStore.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void openPay(String url) {
		webView.loadUrl(url);
	}

	public void paymentComplete() {
		finish();
	}

	/**
	 * Created with the activity on the main thread, so its messages run there and can touch views
	 * and start activities.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG:// 支付宝支付结果
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();

				// Only status 9000 leads to the card list. Every other status shows the failure
				// toast and leaves the store open.
				if (TextUtils.equals(resultStatus, "9000")) {
					// 常规支付成功后，跳转相应的主界面
					Toast.makeText(IpCameraStore.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(IpCameraStore.this, CardListActivity.class);
					intent.putExtra("cid", mCid);
					startActivity(intent);
					finish();
				} else {
					// 支付失败，以及支付宝各种支付异常
					Toast.makeText(IpCameraStore.this, R.string.pay_failer, Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}

		;
	};

	/**
	 * Maps four result statuses to message resources. 0 means there is no message for the status.
	 */
	private int getErrorMsg(String resultStatus) {
		if (TextUtils.equals(resultStatus, "8000")) {
			return R.string.alipay_code_in_progress;
		} else if (TextUtils.equals(resultStatus, "4000")) {
			return R.string.alipay_code_fail;
		} else if (TextUtils.equals(resultStatus, "6001")) {
			return R.string.alipay_code_user_canceled;
		} else if (TextUtils.equals(resultStatus, "6002")) {
			return R.string.alipay_code_net_error;
		} else {
			return 0;
		}

	}

	public void alipayOrderInfo(final String orderinfo) {

		// payV2 waits for the payment to end, so it runs on a new thread. The result map is sent
		// as SDK_PAY_FLAG to mHandler, which applies it on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(IpCameraStore.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderinfo, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Called from page script. Both outcomes close the store, but only success opens the card list
	 * first.
	 */
	public void paypalFinish(boolean success) {
		// 常规支付成功后，跳转相应的主界面
		if (success) {
			Toast.makeText(IpCameraStore.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(IpCameraStore.this, CardListActivity.class);
			intent.putExtra("cid", mCid);
			startActivity(intent);
			finish();
		} else {
			// 支付失败
			Toast.makeText(IpCameraStore.this, R.string.pay_failer, Toast.LENGTH_SHORT).show();

			finish();
		}
	}

	/**
	 * Scans every installed package for an exact package-name match. A null list or no match gives
	 * false.
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
}
