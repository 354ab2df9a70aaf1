/*
 * Shows a static upgrade screen under a custom title bar with a back item. Both the title bar's
 * back button and the hardware back key take the user to MainActivity, while clicks on the next
 * button reach onClick and do nothing there.
 */
package com.torralia.viewer.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.torralia.viewer.MainActivity;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class CloudNeedUpgradeActivity extends BaseActivity{
	
	@Override
	protected void setCid(String cid) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_need_upgrade_view);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.app_name, R.string.back_nav_item, 0, 2);
		findViewById(R.id.next).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId){
		// CLEAR_TOP removes every activity stacked above an existing MainActivity, so this screen
		// and anything on top of it leave the stack instead of a second main screen being pushed.
		case R.id.back_linlayout:
			Intent mIntent = new Intent();
            mIntent.setClass(this, MainActivity.class);
          	mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          	mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
			break;
		case R.id.next:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Goes to MainActivity the same way as the title bar back button, then still hands the key
  		// to the default handling.
  		if(keyCode == KeyEvent.KEYCODE_BACK){
  			Intent mIntent = new Intent();
            mIntent.setClass(this, MainActivity.class);
          	mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          	mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
  		}
  		return super.onKeyDown(keyCode, event);
  	}
	
}
