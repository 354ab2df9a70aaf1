/*
 * Edits one email address and returns it to the caller. The field is prefilled from the
 * emailContent extra. The confirm button refocuses the field and opens the keyboard when it is
 * empty. It shows a toast when CommonUtil.isEmail rejects the text, and otherwise finishes with
 * RESULT_OK and the text in the email extra.
 */
package com.torralia.viewer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

public class EmailAccountActivity extends BaseActivity {
	private EditText email;
	private Button okBtn;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athome_camera_email_account);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.select_mail_controller_title,
				R.string.back_nav_item, 0, 2);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		email = (EditText) findViewById(R.id.email_account_email);
		email.setText(getIntent().getStringExtra("emailContent"));
		CommonUtil.setEditTextCursor(email);

		okBtn = (Button) findViewById(R.id.delete_cid_server);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptiness is checked before the format, so an empty field gets focus instead of
				// the validation toast.
				if (CommonUtil.isEmpty(email.getText().toString())) {
					email.setFocusableInTouchMode(true);
					email.requestFocus();
					imm.showSoftInput(email, 0);
				} else if (!CommonUtil.isEmail(email.getText().toString())) {
					showToast(R.string.warnning_email_address_validation);
				} else {
					Intent i = new Intent();
					i.putExtra("email", email.getText().toString());
					setResult(RESULT_OK, i);
					finish();
				}

			}
		});

	}

	@Override
	protected void setCid(String cid) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
