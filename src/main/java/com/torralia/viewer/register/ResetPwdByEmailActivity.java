/*
 * Shows the email password-reset screen with a custom title bar. Both the confirm button and the
 * back item open UserAccountLogin and close this screen. The activity itself is the click listener
 * that BaseActivity passes to its views, and setCid is an empty override.
 */
package com.torralia.viewer.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.torralia.viewer.R;
import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.video.BaseActivity;

/**
 * 功能描述：邮箱重置密码界面
 */
public class ResetPwdByEmailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The custom title feature has to be requested before super.onCreate and before
        // customTitleBar installs its layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_email_layout);
        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.member_forget_password_controller_title,
                R.string.back_nav_item, 0, 2);
        findViewById(R.id.confirm).setOnClickListener(this);

    }

    @Override
    protected void setCid(String cid) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Confirm only navigates; no reset request is sent from this screen.
        if (i == R.id.confirm || i == R.id.back_linlayout) {
            startActivity(new Intent(this, UserAccountLogin.class));
            finish();
        }
    }
}
