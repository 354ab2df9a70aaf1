/*
 * Screen that sends a Wi-Fi name and password to a device as sound: tapping the send image builds
 * the payload and starts a PlayThread, which encodes and plays it once. While it plays, the send
 * image and back area are disabled. Message 100, posted when playback ends, re-enables them and
 * makes the next button usable.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class WiFiSettingForSound extends BaseActivity {
	Button next;
	ImageView send_img;
	String wifiname,wifipwd;
	PlayThread playThread;
	String content;
	LinearLayout back_linlayout;
	Long soundTime;
	/**
	 * Created on the UI thread, so messages posted from PlayThread are handled here on the main
	 * looper, where views may be touched.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==100){
				send_img.setClickable(true);
				send_img.setImageResource(R.drawable.send_sound);
				next.setBackgroundResource(R.drawable.red_btn_selector);
				next.setClickable(true);
				back_linlayout.setClickable(true);
				playThread.setStreamVolume();
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisettingforsound);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,R.string.app_name,R.string.back_nav_item,0,2);
		next=(Button)findViewById(R.id.next);
		next.setOnClickListener(this);
		send_img=(ImageView)findViewById(R.id.send_img);
		send_img.setOnClickListener(this);
		wifiname = getIntent().getStringExtra("wifiname");
		wifipwd = getIntent().getStringExtra("wifipwd");
		back_linlayout=(LinearLayout)findViewById(R.id.back_linlayout);
		// next stays disabled until one playback has completed and message 100 arrives.
		next.setClickable(false);
		isExit = false;
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next:
			
			break;
		case R.id.send_img:
			if(!getIntent().getBooleanExtra("no_pwd", false)){
				// Payload is 'S', the network name, a newline, then the password; an open network
				// sends a carriage return in place of the password.
				content = "S"+wifiname+"\n"+wifipwd;
			}else{
				content = "S"+wifiname+"\n"+"\r";
			}
			// The PlayThread constructor starts playback itself; the reference is kept so the
			// handler can reach it when message 100 arrives.
			playThread = new PlayThread(WiFiSettingForSound.this,content,handler);
			send_img.setClickable(false);
			send_img.setImageResource(R.drawable.send_sound_pressed);
			back_linlayout.setClickable(false);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setCid(String str) {
		
	}
}
