/*
 * Hosts the camera settings fragment for one cid and passes it the cid and ssid from the starting
 * intent. The title shows MyViewerHelper.mSsids while in AP mode, and "CID:" plus the cid
 * otherwise.
 */
package com.torralia.viewer.cameralist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class CidMainSettingActivity extends BaseActivity {
	private String cidStr;
	private String ssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onlyUseNetwork = true;
		// requestWindowFeature must run before content is set, so it comes ahead of super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Extras are required, and starting this page without them throws here. ssid defaults to
		// "".
		cidStr = getIntent().getExtras().getString("cid");
		ssid = getIntent().getExtras().getString("ssid",  "");
		customTitleBar(R.layout.athome_camera_title_bar_with_button,R.string.menu_watch_recorded_video_label, R.string.back_nav_item ,R.string.video_list_controller_del_settings_btn, 2);
        TextView titleText = (TextView) findViewById(R.id.title);
        if(MyViewerHelper.getInstance(CidMainSettingActivity.this).isIsApNow()) {
        	titleText.setText(MyViewerHelper.mSsids);
        }else{
        	titleText.setText( "CID:"+cidStr);
        }
		// On recreation the fragment manager restores the fragment added earlier, so adding it
		// again would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		CidMainSettingsFragment fragment = new CidMainSettingsFragment();
		Bundle data = new Bundle();
		data.putString("cid", cidStr);
		data.putString("ssid", ssid);
		fragment.setArguments(data);
		fragmentTransaction.add(R.id.contain, fragment);
		fragmentTransaction.commit();

	}

	@Override
	protected void setCid(String cid) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MyViewerHelper.getInstance(getApplicationContext()).setIsWifiPwdPlay("0");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
