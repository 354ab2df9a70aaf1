/*
 * Hosts the phone and email registration fragments in one container and switches between them as
 * tabs, with a title that follows the selected tab. onCreate looks the fragments up by tag before
 * selecting tab 0, and setTabSelection hides both and then shows or adds the chosen one.
 * PhoneRegisterFragment calls setTabSelection(1) to switch to email, and calls
 * registerAndLoginSuccess to leave for MainActivity.
 */
package com.torralia.viewer.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torralia.viewer.MainActivity;
import com.torralia.viewer.R;

/**
 * 功能描述：注册界面
 */
public class RegisterMainActivity extends FragmentActivity implements View.OnClickListener {

    private PhoneRegisterFragment phoneRegisterFragment;
    private EmailRegisterFragment emailRegisterFragment;

    //title
    private TextView title;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main_layout);
        initView();
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragments already in the manager are found by tag,
        // so setTabSelection shows them instead of adding duplicates.
        phoneRegisterFragment = (PhoneRegisterFragment) fragmentManager.findFragmentByTag("phone");
        emailRegisterFragment = (EmailRegisterFragment) fragmentManager.findFragmentByTag("email");
        setTabSelection(0);
    }


    private void initView() {
        findViewById(R.id.back_linlayout).setOnClickListener(this);
        findViewById(R.id.opt_linlayout).setVisibility(View.INVISIBLE);
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_linlayout) {
            finish();
        }
    }

    /**
     * Index 0 selects phone and 1 selects email. Any other value leaves both fragments hidden,
     * with the title unchanged. Fragments are created lazily on first selection under the same
     * tags that onCreate searches for.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                title.setText(R.string.client_register_by_phone_title);
                if (phoneRegisterFragment == null) {
                    phoneRegisterFragment = new PhoneRegisterFragment();
                    transaction.add(R.id.main_layout, phoneRegisterFragment, "phone");
                } else {
                    transaction.show(phoneRegisterFragment);
                }
                break;
            case 1:
                title.setText(R.string.client_register_by_email_title);
                if (emailRegisterFragment == null) {
                    emailRegisterFragment = new EmailRegisterFragment();
                    transaction.add(R.id.main_layout, emailRegisterFragment, "email");
                } else {
                    transaction.show(emailRegisterFragment);
                }
                break;
        }
        // Commits even when the state is already saved, accepting that this change may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (phoneRegisterFragment != null) {
            transaction.hide(phoneRegisterFragment);
        }
        if (emailRegisterFragment != null) {
            transaction.hide(emailRegisterFragment);
        }
    }

    public void registerAndLoginSuccess(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
