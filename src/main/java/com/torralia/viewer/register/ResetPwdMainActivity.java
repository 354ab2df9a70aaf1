/*
 * Starts password recovery from one entry box that accepts either a phone number or an email
 * address. A numeric entry reveals a zone picker; ZoneCodeActivity is opened for a result and its
 * code fills the zone label. On next, a phone number opens ResetPwdByPhoneActivity with the zone
 * label text and number. An email address goes to UserAccoutInfoHandler.findPwdByEmail, and its
 * reply reaches the Handler.
 */
package com.torralia.viewer.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.viewer.R;
import com.torralia.viewer.sdkhelp.UserAccoutInfoHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

public class ResetPwdMainActivity extends BaseActivity {
	private EditText phone_number_edit;
	private Button reset_next_btn;
	private InputMethodManager inputMethodManager;
	private TextView area_cede_tv;
	private LinearLayout area_cede_layout;
	private UserAccoutInfoHandler userAccoutInfoHandler;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The custom title feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_main_layout);
		//标题栏
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.member_forget_password_controller_title,
				R.string.back_nav_item, 0, 2);
		initView();
		
		userAccoutInfoHandler = new UserAccoutInfoHandler(handler, this);
	}
	private void initView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		phone_number_edit = (EditText) findViewById(R.id.phone_number_edit);
		reset_next_btn = (Button) findViewById(R.id.reset_next_btn);
		area_cede_layout = (LinearLayout) findViewById(R.id.area_cede_layout);
		area_cede_tv = (TextView) findViewById(R.id.area_cede_tv);
		reset_next_btn.setOnClickListener(this);
		area_cede_layout.setOnClickListener(this);
		// The watcher is attached before the prefill below, so a prefilled numeric account also
		// shows the zone picker through onTextChanged.
		phone_number_edit.addTextChangedListener(textWatcher);
		
		//预填传入的账号
		if (CommonUtil.notEmpty(getIntent().getStringExtra("account"))) {
			phone_number_edit.setText(getIntent().getStringExtra("account"));
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String content = s.toString().trim();
			// The zone picker only makes sense for phone numbers, so it shows only for non-empty
			// numeric text and hides otherwise.
			if(!CommonUtil.isEmpty(content) && CommonUtil.isNumeric(content) && !content.contains("@")){
				area_cede_layout.setVisibility(View.VISIBLE);
			}else{
				area_cede_layout.setVisibility(View.GONE);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		public void afterTextChanged(Editable s) {
		}
	};
	

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Each reply first dismisses the progress dialog opened for the email request.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					showToast(R.string.warnning_request_failed);
					break;
				case 1007:// 用户请求找回密码(由邮箱地址)
					Intent reqPwd = new Intent(ResetPwdMainActivity.this,ResetPwdByEmailActivity.class);
					startActivity(reqPwd);
					break;
				case 1020:// 无效的账号及密码验证
					showToast(R.string.warnning_invalid_account);
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void setCid(String aid) {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.area_cede_layout:
				Intent intent = new Intent(this, ZoneCodeActivity.class);
				// Request code 1000 is the one onActivityResult checks for the picked zone.
				startActivityForResult(intent, 1000);
				break;
			case R.id.reset_next_btn:
				String account = phone_number_edit.getText().toString().trim();
				if(CommonUtil.isEmpty(account)){
					phone_number_edit.setFocusableInTouchMode(true);
					phone_number_edit.requestFocus();
					inputMethodManager.showSoftInput(phone_number_edit, 0);
				}else if(CommonUtil.isNumeric(account)){//手机号
					String zone = area_cede_tv.getText().toString().trim();
					// The zone is compared with its plus sign, e.g. "+86", because the label holds
					// the picker's value as shown. ResetPwdByPhoneActivity strips the plus itself.
					if(zone.equals("+86") && account.length() != 11){
						showToast(R.string.client_send_verify_code_incorrect_phonenumber);
					}else{
						//转到短信验证码页面
						userAccoutInfoHandler.removeCallBack();
						Intent i = new Intent(this, ResetPwdByPhoneActivity.class);
						i.putExtra("zone_code", zone);
						i.putExtra("phone_number", account);
						startActivity(i);
					}
				}else if(CommonUtil.isEmail(account)){//邮箱
					progressDialog(R.string.loading_label);
					userAccoutInfoHandler.findPwdByEmail(account);
				}else{
					showToast(R.string.warnning_email_address_validation);
				}
				break;

		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from request 1000 updates the label, so backing out of the picker
		// keeps the current zone.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			area_cede_tv.setText(data.getStringExtra("zone_code").trim());
		}
	}
}
