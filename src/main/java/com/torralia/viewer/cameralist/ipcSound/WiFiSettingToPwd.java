/*
 * Collects the Wi-Fi name and password a camera should join, then forwards them to the next setup
 * screen. When Wi-Fi is connected, the current SSID is prefilled and a password saved in PrefUtils
 * under that SSID is filled in if one exists. The "next" click checks for a name and for a
 * password or the no-password toggle. It then picks the next activity from the incoming extras: a
 * non-empty "apwifi" leads to WiFiSettingSmartWifi, otherwise a non-empty "cid" leads to
 * WiFiSettingForSoundAndBroadcast and an empty one to WiFiSettingSmartLink. A voice prompt plays
 * only while a MyViewerHelper flag reads "0", and the player is released in onStop.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

public class WiFiSettingToPwd extends BaseActivity{
	EditText wifi_name, wifi_pass;
	InputMethodManager imm;
	ToggleButton show_pwd, no_pwd;
	private Button to_wifi;
	LinearLayout no_pwd_layout;
	private String mPrefPwd;
	private boolean fromWifi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		useDefaultBroad = false;
		// Android requires window features to be requested before content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisettingtopwd);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.smart_add_title, R.string.back_nav_item, 0, 2);
		// The next button is routed to this class's onClick override below.
		findViewById(R.id.next).setOnClickListener(this);
		initView();
		this.isExit = false;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(MyViewerHelper.getInstance(getApplicationContext()).getIsWifiPwdPlay().equals("0")){
			playMusic();
			// Flipping the flag to "1" keeps later visits from replaying the prompt while the flag
			// keeps that value.
			MyViewerHelper.getInstance(getApplicationContext()).setIsWifiPwdPlay("1");
		}
	}
	
	private void initView(){
		wifi_name = (EditText)findViewById(R.id.wifi_name);
		wifi_pass = (EditText)findViewById(R.id.wifi_pass);
		no_pwd_layout = (LinearLayout)findViewById(R.id.no_pwd_layout);
		show_pwd = (ToggleButton)findViewById(R.id.show_pwd);
		show_pwd.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// On shows the password as plain text; off masks it again.
				if (on) {
					wifi_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					wifi_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		no_pwd = (ToggleButton)findViewById(R.id.no_pwd);
		no_pwd.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Hiding the row does not clear the password; onClick still sends its text
				// alongside no_pwd=true.
				if (on) {
					no_pwd_layout.setVisibility(View.GONE);
				}else{
					no_pwd_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi_connect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiManager wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Without a connected Wi-Fi network both fields stay empty for manual entry.
		if (wifi_connect.isConnected()) {
			// getSSID returns the name wrapped in double quotes for UTF-8 SSIDs; replaceAll strips
			// every quote, so "\"Home\"" becomes Home.
			wifi_name.setText(info.getSSID().toString().replaceAll("\"", ""));
			// Passwords are stored with the SSID as key, and WIFI_DEFAULT_NAME comes back when
			// nothing is saved, serving as the not-found marker checked next.
			mPrefPwd = PrefUtils.getString(this, wifi_name.getText().toString(), MyViewerHelper.WIFI_DEFAULT_NAME);
			if (!mPrefPwd.equals(MyViewerHelper.WIFI_DEFAULT_NAME)) {
				wifi_pass.setText(mPrefPwd);
			}
			CommonUtil.setEditTextCursor(wifi_name);
		}
		
		initWifi();
	}
	
	private void initWifi(){
		to_wifi = (Button)findViewById(R.id.to_wifi);
		to_wifi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
            	startActivity(wifiSettingsIntent);
            }
        });
		
		// With no extras, fromWifi stays false and the button keeps its layout visibility.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String cid = bundle.getString("cid");
			String strWifi = bundle.getString("apwifi");
			
			// TextUtils.isEmpty is true for both null and "", so a missing "apwifi" extra also
			// counts as not coming from Wi-Fi.
			if(TextUtils.isEmpty(strWifi)){
				fromWifi = false;
				to_wifi.setVisibility(View.GONE);
			}else{
				fromWifi = true;
				to_wifi.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next:
			// An empty name puts focus and the soft keyboard on the name field instead of moving
			// on.
			if (CommonUtil.isEmpty(wifi_name.getText().toString())) {
				wifi_name.setFocusableInTouchMode(true);
				wifi_name.requestFocus();
				imm.showSoftInput(wifi_name, 0);
			}else if(no_pwd.isChecked() || !CommonUtil.isEmpty(wifi_pass.getText().toString())){
				Bundle bundle = getIntent().getExtras();
				// Without extras, pressing next starts no screen.
				if(bundle != null){
					String cid = bundle.getString("cid");
					if(fromWifi){
						Intent intent = new Intent(this, WiFiSettingSmartWifi.class);
						intent.putExtra("wifiname", wifi_name.getText().toString());
						intent.putExtra("wifipwd", wifi_pass.getText().toString());
						intent.putExtra("no_pwd", no_pwd.isChecked());
						// All incoming extras, cid and apwifi included, travel on to the next
						// screen.
						intent.putExtras(getIntent().getExtras());
						startActivity(intent);
					}else{
						// With fromWifi false and a null cid, neither branch matches and nothing
						// starts.
						if(cid != null && !cid.isEmpty()){
							Intent intent = new Intent(this, WiFiSettingForSoundAndBroadcast.class);
							intent.putExtra("wifiname", wifi_name.getText().toString());
							intent.putExtra("wifipwd", wifi_pass.getText().toString());
							intent.putExtra("no_pwd", no_pwd.isChecked());
							intent.putExtras(getIntent().getExtras());
							startActivity(intent);
						}else if(cid != null && cid.isEmpty()){
							Intent intent = new Intent(this, WiFiSettingSmartLink.class);
							intent.putExtra("wifiname", wifi_name.getText().toString());
							intent.putExtra("wifipwd", wifi_pass.getText().toString());
							intent.putExtra("no_pwd", no_pwd.isChecked());
							intent.putExtras(getIntent().getExtras());
							startActivity(intent);
						}
					}
				}
			}else{
				wifi_pass.setFocusableInTouchMode(true);
				wifi_pass.requestFocus();
				imm.showSoftInput(wifi_pass, 0);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		// The prompt is cut off as soon as the screen leaves the foreground.
		stopMusic();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setCid(String mCurrentCid) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	MediaPlayer mediaPlayer;
	private void playMusic(){
		AudioManager am  = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (mediaPlayer == null) {
			// language values 1 and 3 use the Chinese voice prompt
			if(CommonUtil.getLanguageValue() == 1 || CommonUtil.getLanguageValue() == 3){
				mediaPlayer = MediaPlayer.create(this, R.raw.cn_step2);
			}else{
				mediaPlayer = MediaPlayer.create(this, R.raw.en_step2);
			}
			// Only started when no player exists yet, so a second call does not layer another
			// prompt.
			mediaPlayer.start();
		}
	}
	private void stopMusic(){
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}
}
