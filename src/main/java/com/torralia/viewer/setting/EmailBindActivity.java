/*
 * Collects a mail address and a password or code for one provider, chosen by the caller through
 * the "emailType" extra, and publishes the resulting settings on the default EventBus. initData
 * reads the intent extras and pre-fills the two fields. The save click in onClick checks and
 * copies the input, then runs setEmailData on a worker thread to fill the shared emailDataDesc
 * with host, port and credentials. The object is then posted and the screen closes. The activity
 * registers on EventBus in onCreate and unregisters in onDestroy.
 */
package com.torralia.viewer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.bean.EmailDataDesc;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmailBindActivity extends BaseActivity {
	private TextView tv_pwd_missmatch;
	private EditText et_email;
	private EditText et_email_smtp;
	private String emailType;
	private String smtp;
	/**
	 * Port as a decimal string from the intent; setEmailData parses it, so a missing or
	 * non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	private String port;
	private String email;
	private String pwd;
	private String emailSmtp;
	private final String TAG = "EmailBindActivity";
	/**
	 * Settings object filled by setEmailData and posted as the event; created once in onCreate and
	 * set to null in onDestroy.
	 */
	private EmailDataDesc emailDataDesc;

	@Subscribe
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_bind);
		EventBus.getDefault().register(this);
		initView();
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.bind_email,R.string.back_nav_item, R.string.save_btn, -1);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		emailDataDesc = new EmailDataDesc();
		initView();
		initData();
	}

	@Override
	protected void setCid(String pCid) {

	}

	private void initView() {
		tv_pwd_missmatch = (TextView) findViewById(R.id.tv_pwd_missmatch);
		et_email = (EditText) findViewById(R.id.et_email);
		et_email_smtp = (EditText) findViewById(R.id.et_email_smtp);
	}

	private void initData() {
		emailType = getIntent().getStringExtra("emailType");
		email = getIntent().getStringExtra("email");
		pwd = getIntent().getStringExtra("pwd");
		smtp = getIntent().getStringExtra("smtp");
		port = getIntent().getStringExtra("port");
		// Each case sets the hint of the second field. It then restores the address and password
		// extras when both are non-empty, or else seeds the address field with the provider's
		// domain suffix. Keys are compared case-sensitively, so they must equal those sent by
		// EmailListActivity; an unknown key leaves both fields blank.
		switch (emailType) {
		case "QQ":
			et_email_smtp.setHint(getResources().getString(R.string.input_smtp));
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				et_email.setText(email);
				et_email_smtp.setText(pwd);
			} else {
				et_email.setText("@qq.com");
			}
			break;
		case "YaHoo":
			et_email_smtp.setHint(getResources().getString(R.string.input_smtp));
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				et_email.setText(email);
				et_email_smtp.setText(pwd);
			} else {
				et_email.setText("@yahoo.com");
			}
			break;
		case "Gmail":
			et_email_smtp.setHint(getResources().getString(R.string.input_smtp));
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				et_email.setText(email);
				et_email_smtp.setText(pwd);
			} else {
				et_email.setText("@gmail.com");
			}

			break;
		case "HotMail":
			et_email_smtp.setHint(getResources().getString(R.string.input_pwd));
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				et_email.setText(email);
				et_email_smtp.setText(pwd);
			} else {
				et_email.setText("@hotmail.com");
			}

			break;
		case "163":
			et_email_smtp.setHint(getResources().getString(R.string.input_pwd));
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				et_email.setText(email);
				et_email_smtp.setText(pwd);
			} else {
				et_email.setText("@163.com");
			}
			break;
		case "Sina":
			et_email_smtp.setHint(getResources().getString(R.string.input_pwd));
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				et_email.setText(email);
				et_email_smtp.setText(pwd);
			} else {
				et_email.setText("@sina.com");
			}
			break;
		}

	}

	@Override
	@Subscribe
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.opt_linlayout:
			// The address is taken untrimmed, unlike the second field, so surrounding spaces reach
			// CommonUtil.isEmail.
			email = et_email.getText().toString().toString();
			// Both branches leave pwd equal to the trimmed second field, replacing any password
			// passed in the intent; the first also keeps a copy in emailSmtp.
			if (pwd == null) {
				emailSmtp = et_email_smtp.getText().toString().trim();
				pwd = emailSmtp;
			} else {
				pwd = et_email_smtp.getText().toString().trim();
			}
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				if (CommonUtil.isEmail(email)) {
					progressDialog(R.string.loading_label);
					// Subscribers receive emailDataDesc before finish is queued. finish goes
					// through runOnUiThread because this code runs on the worker thread.
					new Thread() {
						public void run() {
							super.run();
							setEmailData(email);
							EventBus.getDefault().post(emailDataDesc);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
					}.start();
				} else {
					Toast.makeText(EmailBindActivity.this, R.string.warnning_email_address_validation, Toast.LENGTH_SHORT).show();
				}
			} else {
				// With an empty address or secret, the toast joins the two placeholder strings and
				// "Smtp" with slashes to name the required fields.
				Toast.makeText(EmailBindActivity.this, getResources().getString(R.string.select_mail_controller_cell_placeholder) + "/" + getResources().getString(R.string.login_psw_textfield_placeholder)+"/Smtp", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void setEmailData(String toEmail) {
		if (toEmail.contains("@qq.com")) {
			emailDataDesc.setEmailEnable(true);
			emailDataDesc.setEmailAddr(toEmail);
			emailDataDesc.setSendEmailAddr(toEmail);
			emailDataDesc.setSendHost("smtp.qq.com");
			emailDataDesc.setUiPort(Integer.parseInt(port));
			emailDataDesc.setPwd(pwd);
		} else if (toEmail.contains("@yahoo")) {
			emailDataDesc.setEmailEnable(true);
			emailDataDesc.setEmailAddr(toEmail);
			emailDataDesc.setSendEmailAddr(toEmail);
			emailDataDesc.setSendHost("smtp.mail.yahoo.com");
			emailDataDesc.setUiPort(Integer.parseInt(port));
			emailDataDesc.setPwd(pwd);
		} else if (toEmail.contains("@gmail.com")) {
			emailDataDesc.setEmailEnable(true);
			emailDataDesc.setEmailAddr(toEmail);
			emailDataDesc.setSendEmailAddr(toEmail);
			emailDataDesc.setSendHost("smtp.gmail.com");
			emailDataDesc.setUiPort(Integer.parseInt(port));
			emailDataDesc.setPwd(pwd);
		} else if (toEmail.contains("@163.com")) {
			emailDataDesc.setEmailEnable(true);
			emailDataDesc.setEmailAddr(toEmail);
			emailDataDesc.setSendEmailAddr(toEmail);
			emailDataDesc.setSendHost("smtp.163.com");
			emailDataDesc.setUiPort(Integer.parseInt(port));
			emailDataDesc.setPwd(pwd);
		} else if (toEmail.contains("@hotmail.com")) {
			emailDataDesc.setEmailEnable(true);
			emailDataDesc.setEmailAddr(toEmail);
			emailDataDesc.setSendEmailAddr(toEmail);
			emailDataDesc.setSendHost("smtp.live.com");
			emailDataDesc.setUiPort(Integer.parseInt(port));
			emailDataDesc.setPwd(pwd);
		} else if (toEmail.contains("@sina.com")) {
			emailDataDesc.setEmailEnable(true);
			emailDataDesc.setEmailAddr(toEmail);
			emailDataDesc.setSendEmailAddr(toEmail);
			emailDataDesc.setSendHost("smtp.sina.com");
			emailDataDesc.setUiPort(Integer.parseInt(port));
			emailDataDesc.setPwd(pwd);
		} else {
			// With no known domain, the user is sent to EmailOtherActivity and nothing is set
			// here, yet the caller still posts emailDataDesc with whatever values it already
			// holds.
			startActivity(new Intent(this, EmailOtherActivity.class));
		}
	}

	@Subscribe
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		emailDataDesc = null;

	}
}
