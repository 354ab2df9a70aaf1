package com.torralia.viewer.cameralist.ipcSound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

/**
 * First step of the Wi-Fi setup by sound: the camera is powered on and waits for the phone. Next
 * passes the cid, username and password it was started with on to WiFiSettingToPwd ("" for a new
 * camera).
 */
public class WiFiSettingMain extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisettingmain);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.smart_add_title, R.string.back_nav_item, 0, 2);
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.next) {
			startActivity(new Intent(this, WiFiSettingToPwd.class).putExtras(getIntent()));
		}
	}

	@Override
	protected void setCid(String cid) {
	}
}
