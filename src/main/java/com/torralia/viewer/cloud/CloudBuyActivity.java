/*
 * Hosts the cloud purchase page for the camera whose id arrives in the "cid" extra. It builds the
 * page URL from the session, cid, language and app version, then gives CloudBase the WebView and a
 * handler. The handler switches between the WebView and a retry view as load progress and failures
 * arrive, and records a completed purchase. The back key walks the page history or closes the
 * screen, with RESULT_OK after a purchase, and Google billing results are forwarded to CloudBase.
 */
package com.torralia.viewer.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.R;
import com.torralia.viewer.http.HttpRequestAddress;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.InfoHandler;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import java.text.MessageFormat;

import org.androidannotations.annotations.EActivity;
import org.apache.log4j.Logger;

@EActivity
public class CloudBuyActivity extends BaseActivity {
	private String avsCid;
	private String webUrl;
	private UserInfo mUserInfo;
	CloudBase cloudBase;
	Logger log;
	WebView cloud_buy_webview;
	ProgressBar webview_pb;

	LinearLayout load_fail_layout;
	ImageView title_line;
	private boolean loadFail = false;
	private boolean buySucess = false;

	private static final String Tag = "CloudBuyActivity";
	/**
	 * avs 信息
	 */
	String deviceName;
	String renewExpireday;
	int buycloudtype;
	int cid_status;

	/**
	 * Handles CloudBase messages: -1 marks the load as failed, 0 updates progress and, at 100 or
	 * more, hides the bar and shows the page unless it failed, and 1 records a purchase; what=10
	 * is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {

				loadFail = true;
				cloud_buy_webview.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);

			} else if (msg.what == 0) {
				int newProgress = msg.arg1;
				webview_pb.setProgress(newProgress);
				if (newProgress >= 100) {// 进度条已经消失,webview显示
					webview_pb.setVisibility(View.GONE);
					if (!loadFail) {
						load_fail_layout.setVisibility(View.GONE);
						cloud_buy_webview.setVisibility(View.VISIBLE);
						title_line.setVisibility(View.VISIBLE);
					}

				}

			} else if (msg.what == 1) {

				buySucess = true;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// A recreated instance finishes at once instead of restoring the purchase page.
		if (savedInstanceState == null) {
			MobclickAgent.onEvent(this, "Enter_Purchase_Page");

		} else {
			finish();
			return;
		}
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.app_name_launcher, R.string.back_nav_item, 0, 2);
		setContentView(R.layout.cloud_buy_layout);
		log = Logger.getLogger("CloudBuyActivity");
		isShowNetWorkDialog = false;
		// Requires the "cid" extra; without any extras, getExtras returns null and this throws.
		avsCid = getIntent().getExtras().getString("cid");
		cloud_buy_webview = (WebView) findViewById(R.id.cloud_buy_webview);
		webview_pb = (ProgressBar) findViewById(R.id.webview_pb);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		title_line = (ImageView) findViewById(R.id.title_line);

		cloudBase = new CloudBase(this);

		mUserInfo = UserInfo.getUserInfo(this);
		String account = mUserInfo.name;
		String sessionId = InfoHandler.getInstance().getUserSessionId();
		HttpRequestAddress instance = HttpRequestAddress.getInstance();
		// The four arguments fill the URL template's placeholders by index in the order session,
		// cid, language, version.
		webUrl = MessageFormat.format(instance.CLOUD_BUY_URL, sessionId,
				avsCid, CommonUtil.getLanguageValue(),
				CommUtil.getVersionName(this));
		Log.e("devtag", "webUrl = "+webUrl);
		log.debug("webUrl===" + webUrl);
		// setCloudBase has to come before initWebView, which uses the WebView, URL and dialog it
		// sets up.
		cloudBase.setCloudBase(handler, webUrl, cloud_buy_webview);
		cloudBase.setPayInfo(account, avsCid);
		cloudBase.initWebView();

		cloud_buy_webview.setHorizontalScrollBarEnabled(false);// 水平滚动条不显示
		cloud_buy_webview.setVerticalScrollBarEnabled(false); // 垂直滚动条不显示

		load_fail_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The failure flag is reset before reloading, so a 100% progress report can show
				// the page again.
				loadFail = false;
				webview_pb.setProgress(0);
				webview_pb.setVisibility(View.VISIBLE);
				cloud_buy_webview.loadUrl(webUrl);
			}
		});

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.back_linlayout) {
			clickBack();
		}

	}

	@Override
	protected void setCid(String cid) {
	}

	@Override
	protected void onDestroy() {

		// Unregisters the WeChat Pay receiver and releases billing before the activity goes away.
		if (cloudBase != null) {
			cloudBase.destory();
			cloudBase = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			return clickBack();

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * After a purchase or a failed load, back closes the screen, with RESULT_OK only after a
	 * purchase; otherwise it steps back in page history first. It always returns true, so the key
	 * is consumed.
	 */
	private boolean clickBack() {
		if (buySucess || loadFail) {
			if (buySucess)
				setResult(RESULT_OK);
			finish();
		} else {
			if (cloud_buy_webview.canGoBack()) {
				cloud_buy_webview.goBack();
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.debug("onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Only results that carry data are forwarded to Google billing verification.
		if (data != null) {

			cloudBase.verifyGooglePay(requestCode, resultCode, data);

		}

	}
}
