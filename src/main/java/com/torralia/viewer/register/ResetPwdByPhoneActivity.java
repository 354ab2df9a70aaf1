/*
 * Takes the zone code and phone number passed in by the caller, sends an SMS verification code to
 * that number, and submits the code with a new password to reset the account. Both SMS results and
 * replies from UserAccoutInfoHandler arrive as messages on one Handler, so all toasts and
 * navigation happen in its handleMessage. A Runnable posted to the same Handler counts the resend
 * button down once per second. onDestroy stops the countdown and unregisters the SMS listener.
 */
package com.torralia.viewer.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torralia.viewer.R;
import com.torralia.viewer.bean.SmsErrorBean;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.sdkhelp.UserAccoutInfoHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

public class ResetPwdByPhoneActivity extends BaseActivity {
	
	private EditText verify_code_edit,password_edit;
	private TextView send_verify_code,phone_number_tv;
	private String phone_number,mPassword,mZoneCode,mVerifyCode;
	private InputMethodManager inputMethodManager;
	private Button resetpwd_btn;
	private UserAccoutInfoHandler userAccoutInfoHandler;
	/**
	 * Seconds left before a resend is allowed. Each send resets it to 60, and the runnable shows
	 * 60 down to 2, one per second, before re-enabling the button.
	 */
	private int _splashTime = 60;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView and customTitleBar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_phone_layout);
		//标题栏
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.member_forget_password_controller_title,
				R.string.back_nav_item, 0, 2);
		initView();
		//获取用户信息
		userAccoutInfoHandler = new UserAccoutInfoHandler(handler, this);
		userAccoutInfoHandler.getUserInfoSP(userInfo);
		//注册短信监听器
		SMSSDK.registerEventHandler(eventHandler);
	}

	private void initView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		verify_code_edit = (EditText) findViewById(R.id.verify_code_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		send_verify_code = (TextView) findViewById(R.id.send_verify_code);
		phone_number_tv = (TextView) findViewById(R.id.phone_number_tv);
		resetpwd_btn = (Button) findViewById(R.id.resetpwd_btn);
		mZoneCode = getIntent().getStringExtra("zone_code");
		phone_number = getIntent().getStringExtra("phone_number");
		// The extras are only shown and stripped when both are present. Otherwise the fields stay
		// as delivered, and the send button's notEmpty check then does nothing. For example, "+86"
		// is shown as given but kept as "86" for the SMS call and the 11-digit check.
		if (CommonUtil.notEmpty(mZoneCode) && CommonUtil.notEmpty(phone_number)) {
			phone_number_tv.setText(mZoneCode + " " + phone_number);
			if (mZoneCode.contains("+")) {
				mZoneCode = mZoneCode.replace("+", "");
			}
		}
		send_verify_code.setOnClickListener(this);
		resetpwd_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops the countdown from touching views after destruction.
		// Unregistering stops SMS callbacks from reaching this activity.
		handler.removeCallbacks(runnable);
		SMSSDK.unregisterEventHandler(eventHandler);
		if (userAccoutInfoHandler != null) {
			userAccoutInfoHandler.removeCallBack();
		}
	}

	/**
	 * 短信事件回调
	 * **/
	EventHandler eventHandler = new EventHandler(){
		public void onRegister() {
			super.onRegister();
		};
		// A Throwable as data means the SMS request failed; its message text is forwarded as 1026
		// for JSON parsing in handleMessage. Without an error, only event 2 yields 1025, and other
		// events are ignored.
		public void afterEvent(int event, int result, Object data) {
			if(data instanceof Throwable){
				Throwable e=(Throwable) data;
				String msg = e.getMessage();
				Message message = Message.obtain();
				message.what = 1026;
				message.obj = msg;
				handler.sendMessage(message);
				
			}else{
				if(event==2){
					//发送验证码
					handler.sendEmptyMessage(1025);
				}
			}
		};
		
	};

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the progress dialog first, whether it answers the SMS
			// request or the reset request.
			if (dialog != null) {
				dialog.dismiss();
			}
			if(msg.what == 1){
				showToast(R.string.warnning_request_failed);
			}else if (msg.what == 1008) {//重置密码成功
				Toast.makeText(ResetPwdByPhoneActivity.this,
						R.string.client_resetpwd_auccess, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ResetPwdByPhoneActivity.this, UserAccountLogin.class));
				finish();
			}else if(msg.what == 1011){//失败验证码错误
				showToast(R.string.client_send_verify_code_failed_invaild);
			}else if(msg.what == 1020){//无效的账号及密码验证
				showToast(R.string.warnning_invalid_account);
			}else if(msg.what == 1025){//验证码发送成功
				showToast(R.string.client_send_verify_code_success);
			}else if (msg.what == 1026) {
				try {//json解析失败会崩溃
					String msg1 = (String) msg.obj;
					// The error text is parsed as JSON with a status field. If parsing throws, or
					// status is null so equals throws, the catch shows the common failure toast. A
					// null bean shows nothing.
					SmsErrorBean bean = JsonSerializer.deSerialize(msg1, SmsErrorBean.class);
					if (bean != null) {
						String status = bean.getStatus();
						if (status.equals("457") || status.equals("603")) {//手机号码格式错误
							showToast(R.string.client_send_verify_code_incorrect_phonenumber);
						} else if (status.equals("477")) {//发送短信验证码超出上限
							showToast(R.string.client_send_verify_code_failed_upper_limit);
						} else {
							showToast(R.string.client_send_verify_code_failed_common);
						}
					}
				} catch (Exception e) {
					showToast(R.string.client_send_verify_code_failed_common);
				}
			}
		};
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace: starting at 60, each run shows the value and decrements it. The run that sees
			// 1 shows the resend text instead, about 59 seconds after the send.
			if(_splashTime <= 1){
				send_verify_code.setText(R.string.client_send_verify_code_resend);
				send_verify_code.setClickable(true);
				handler.removeCallbacks(this);
			}else{
				send_verify_code.setClickable(false);
				send_verify_code.setText(String.format(getString(R.string.client_send_verify_code_countdown), _splashTime));
				_splashTime --;
				handler.postDelayed(this, 1000);
			}
		}
	};
	/**
	 * The send button checks the number, shows progress, requests the code and restarts the
	 * countdown. The reset button needs both a password and a code before calling the account
	 * handler.
	 */
	public void onClick(View v) {
		super.onClick(v);
		int id1 = v.getId();
		if (id1 == R.id.send_verify_code) {
				if(CommonUtil.notEmpty(mZoneCode) && CommonUtil.notEmpty(phone_number)){
					// Only zone 86 is length-checked, and it needs exactly 11 digits. Numbers in
					// other zones pass as entered.
					if(mZoneCode.equals("86") && phone_number.length() != 11){
						showToast(R.string.client_send_verify_code_incorrect_phonenumber);
					}else{
						progressDialog(R.string.loading_label);
						SMSSDK.getVerificationCode(mZoneCode, phone_number);
						
						// Resetting the count and removing any pending runnable before posting
						// keeps a repeated tap from running two countdowns that would each
						// decrement the count every second.
						_splashTime = 60;
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 0);
					}
				}
		} else if (id1 == R.id.send_verify_code) {
				if(CommonUtil.notEmpty(mZoneCode) && CommonUtil.notEmpty(phone_number)){
					if(mZoneCode.equals("86") && phone_number.length() != 11){
						showToast(R.string.client_send_verify_code_incorrect_phonenumber);
					}else{
						progressDialog(R.string.loading_label);
						SMSSDK.getVerificationCode(mZoneCode, phone_number);
						
						_splashTime = 60;
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 0);
					}
				}
		} else if (id1 == R.id.resetpwd_btn) {
				mVerifyCode = verify_code_edit.getText().toString().trim();
				mPassword = password_edit.getText().toString().trim();
				// The password is checked before the code, so when both are empty the focus and
				// keyboard go to the password field.
				if(CommonUtil.isEmpty(mPassword)){
					password_edit.setFocusableInTouchMode(true);
					password_edit.requestFocus();
					inputMethodManager.showSoftInput(password_edit, 0);
				}else if(CommonUtil.isEmpty(mVerifyCode)){
					verify_code_edit.setFocusableInTouchMode(true);
					verify_code_edit.requestFocus();
					inputMethodManager.showSoftInput(verify_code_edit, 0);
				}else{
					progressDialog(R.string.loading_label);
					// mZoneCode has already lost its plus sign in initView.
					userAccoutInfoHandler.resetPwdByMobilephone(mZoneCode, phone_number, mPassword, mVerifyCode);
				}
		}
	}

	@Override
	protected void setCid(String aid) {
		
	}

}
