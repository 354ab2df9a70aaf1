/*
 * Shows a FAQ page in a WebView under a custom title bar. On a fresh start it builds the URL from
 * the helper's FAQ address plus the current language value, enables JavaScript and loads it. Load
 * progress fills a progress bar until it reaches 100, which reveals the page and the title line. A
 * restored instance finishes at once, and both the back key and the back button close the screen.
 */
package com.torralia.viewer.cameralist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import org.apache.log4j.Logger;

public class FaqManagerActivity extends BaseActivity {
	private static final String Tag = "FaqManagerActivity";
	Logger log;
	WebView api_manager_webview;
	ProgressBar webview_pb;
	private String webUrl;
	LinearLayout load_fail_layout;
	ImageView title_line;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the custom title feature is in place when
		// customTitleBar installs its layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// A recreated instance closes instead of rebuilding the page.
		if (savedInstanceState == null) {
			MobclickAgent.onEvent(this, "Enter_Purchase_Page");
			setContentView(R.layout.faq_manager_layout);
			customTitleBar(R.layout.athome_camera_title_bar_with_button,R.string.api_manager,R.string.back_nav_item, 0, 2);
			log = Logger.getLogger("FaqManagerActivity");
			// Turns off the inherited isShowNetWorkDialog flag for this screen.
			isShowNetWorkDialog = false;
			api_manager_webview = (WebView) findViewById(R.id.api_manager_webview);
			webview_pb = (ProgressBar) findViewById(R.id.webview_pb);
			load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
			title_line = (ImageView) findViewById(R.id.title_line);
			// The language value is appended directly, with no separator added here.
			webUrl = MyViewerHelper.getInstance(getApplicationContext()).getFAQUrl() + CommonUtil.getLanguageValue();
			Log.d(TAG, "webUrl = " + webUrl);
			log.debug("webUrl===" + webUrl);
			api_manager_webview.setHorizontalScrollBarEnabled(false);
			api_manager_webview.setVerticalScrollBarEnabled(true);
			api_manager_webview.getSettings().setJavaScriptEnabled(true);
			api_manager_webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the progress bar and failure layout are hidden and the page and title
					// line shown; below 100 only the bar moves. Nothing here ever shows
					// load_fail_layout.
					if (newProgress == 100) {
						webview_pb.setVisibility(View.GONE);
						load_fail_layout.setVisibility(View.GONE);
						api_manager_webview.setVisibility(View.VISIBLE);
						title_line.setVisibility(View.VISIBLE);
					} else {
						webview_pb.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress); 
				}
			});
			api_manager_webview.loadUrl(webUrl);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linlayout:
			clickBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling in super does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return clickBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean clickBack() {
		finish();
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only logged.
		log.debug("onActivityResult(" + requestCode + "," + resultCode + ","+ data);
	}

	/**
	 * No camera id is used on this screen.
	 */
	@Override
	protected void setCid(String cid) {
		
	}

}
