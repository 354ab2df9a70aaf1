/*
 * Drives phone-number registration: the user picks a zone code, requests an SMS verification code
 * through SMSSDK, then submits phone, code and password to UserAccoutInfoHandler. Every click
 * lands in onClick, which normalises the zone code first and then branches on the view id. Results
 * come back as Messages on the shared handler, which receives SMSSDK events forwarded by
 * eventHandler and is also given to UserAccoutInfoHandler in onAttach. The handler dismisses the
 * progress dialog and shows one toast per result code; on code 0 it logs in and hands off to
 * RegisterMainActivity. Runnable runs the resend countdown on that same handler.
 */
package com.torralia.viewer.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;
import com.torralia.viewer.R;
import com.torralia.viewer.bean.SmsErrorBean;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.sdkhelp.UserAccoutInfoHandler;
import com.torralia.viewer.utils.CommonUtil;

public class PhoneRegisterFragment extends Fragment implements View.OnClickListener {
    private ImageView area_code_img, phone_number_img;
    private TextView area_cede_name, area_cede_tv;
    private LinearLayout area_cede_layout;
    private RelativeLayout select_phone_area;
    private EditText phone_number_edit, verify_code_edit, password_edit;
    private TextView send_verify_code, register_by_email_tv;
    private Button register_btn;

    /**
     * Filled from the inputs at click time rather than kept in sync with them; mZoneCode is
     * rebuilt on every click, whichever view was tapped.
     */
    private String phoneNum, mPassword, mVerifyCode, mZoneCode;

    private InputMethodManager inputMethodManager;
    private UserAccoutInfoHandler userAccoutInfoHandler;
    private Context context;
    private SharedPreferences userInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The helper gets the same handler that receives SMSSDK events, so the register results
        // and the SMS results share one switch over msg.what.
        userAccoutInfoHandler = new UserAccoutInfoHandler(handler, context);
        userAccoutInfoHandler.getUserInfoSP(userInfo);
        MobSDK.init(context);
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied against the container.
        View view = LayoutInflater.from(context).inflate(R.layout.register_phone_layout,
                null);
        initView(view);
        setListener();
        return view;
    }

    private void setListener() {
        register_btn.setOnClickListener(this);
        register_by_email_tv.setOnClickListener(this);
        send_verify_code.setOnClickListener(this);
        select_phone_area.setOnClickListener(this);
    }

    private void initView(View view) {
        area_code_img = (ImageView) view.findViewById(R.id.area_code_img);
        area_cede_name = (TextView) view.findViewById(R.id.area_cede_name);
        area_cede_tv = (TextView) view.findViewById(R.id.area_cede_tv);
        area_cede_layout = (LinearLayout) view.findViewById(R.id.area_cede_layout);
        select_phone_area = (RelativeLayout) view.findViewById(R.id.select_phone_area);

        phone_number_edit = (EditText) view.findViewById(R.id.phone_number_edit);
        phone_number_img = (ImageView) view.findViewById(R.id.phone_number_img);

        verify_code_edit = (EditText) view.findViewById(R.id.verify_code_edit);
        send_verify_code = (TextView) view.findViewById(R.id.send_verify_code);

        password_edit = (EditText) view.findViewById(R.id.password_edit);
        register_btn = (Button) view.findViewById(R.id.register_btn);

        register_by_email_tv = (TextView) view.findViewById(R.id.register_by_email_tv);
    }


    @Override
    public void onClick(View v) {
        // Any plus sign is removed, so a chosen code shown as "+86" becomes "86", which is the
        // form compared below and passed on to SMSSDK and the register call.
        mZoneCode = area_cede_tv.getText().toString().trim();
        if (CommonUtil.notEmpty(mZoneCode)) {
            if (mZoneCode.contains("+")) {
                mZoneCode = mZoneCode.replace("+", "");
            }
        }
        switch (v.getId()) {
            case R.id.send_verify_code:
                phoneNum = phone_number_edit.getText().toString().trim();
                // An empty number only moves focus to that field and opens the keyboard; no
                // request is sent and no toast is shown.
                if (CommonUtil.isEmpty(phoneNum)) {
                    phone_number_edit.setFocusableInTouchMode(true);
                    phone_number_edit.requestFocus();
                    inputMethodManager.showSoftInput(phone_number_edit, 0);
                } else {
                    if (mZoneCode.equals("86")) {//中国区域
                        // The 11-digit length check applies only to zone 86; every other zone is
                        // sent to SMSSDK without a length check.
                        if (phoneNum.length() != 11) {
                            Toast.makeText(context,
                                    R.string.client_send_verify_code_incorrect_phonenumber,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            SMSSDK.getVerificationCode(mZoneCode, phoneNum);
                            // Starts the countdown at 60. Removing runnable first means repeated
                            // taps restart a single countdown instead of stacking several
                            // self-reposting chains.
                            _splashTime = 60;
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 0);
                        }
                    } else {//其他国际区域
                        SMSSDK.getVerificationCode(mZoneCode, phoneNum);
                        _splashTime = 60;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 0);
                    }
                }
                break;
            case R.id.select_phone_area:
                Intent intent = new Intent(context, ZoneCodeActivity.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.register_by_email_tv:
                ((RegisterMainActivity) getActivity()).setTabSelection(1);
                break;
            case R.id.register_btn:
                phoneNum = phone_number_edit.getText().toString().trim();
                mPassword = password_edit.getText().toString().trim();
                mVerifyCode = verify_code_edit.getText().toString().trim();
                // Fields are checked in the order phone, password, verification code, and only the
                // first empty one gets focus and the keyboard.
                if (CommonUtil.isEmpty(phoneNum)) {
                    phone_number_edit.setFocusableInTouchMode(true);
                    phone_number_edit.requestFocus();
                    inputMethodManager.showSoftInput(phone_number_edit, 0);
                } else if (CommonUtil.isEmpty(mPassword)) {
                    password_edit.setFocusableInTouchMode(true);
                    password_edit.requestFocus();
                    inputMethodManager.showSoftInput(password_edit, 0);
                } else if (CommonUtil.isEmpty(mVerifyCode)) {
                    verify_code_edit.setFocusableInTouchMode(true);
                    verify_code_edit.requestFocus();
                    inputMethodManager.showSoftInput(verify_code_edit, 0);
                } else {
                    // The dialog stays up until the handler receives any message, because
                    // handleMessage dismisses it before it looks at the code.
                    progressDialog(R.string.loading_label);
                    userAccoutInfoHandler.registerByPhoneNumber(mZoneCode, phoneNum, mVerifyCode,
                            mPassword);
                    inputMethodManager.hideSoftInputFromWindow(phone_number_edit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the dialog, including 1025 from a code request, which does
            // not show one.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (msg.what == 0) {
                // Code 0 is the success path: it logs in automatically, stops callbacks from the
                // helper, and then lets the activity start the main screen and finish.
                userAccoutInfoHandler.autoLogin(true);
                userAccoutInfoHandler.removeCallBack();
                inputMethodManager.hideSoftInputFromWindow(phone_number_edit.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Toast.makeText(context, R.string.warnning_member_login_success,
                        Toast.LENGTH_SHORT).show();
                ((RegisterMainActivity) getActivity()).registerAndLoginSuccess();

            } else if (msg.what == 1) {
                Toast.makeText(context, R.string.warnning_request_failed,
                        Toast.LENGTH_SHORT).show();

            } else if (msg.what == 1003) {
                Toast.makeText(context, R.string.warnning_request_time_out,
                        Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == 1005) {
                Toast.makeText(context,
                        R.string.member_cid_status_wrong_password,
                        Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == 1006) {
                Toast.makeText(context,
                        R.string.warnning_member_account_already_exist,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1007) {
                Toast.makeText(context,
                        R.string.warnning_recommend_mail_result_sent,
                        Toast.LENGTH_SHORT).show();

            } else if (msg.what == 1010) {
                Toast.makeText(context,
                        R.string.client_register_phonenumber_have_exist,
                        Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == 1011) {
                Toast.makeText(context,
                        R.string.client_send_verify_code_failed_invaild,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1020) {
                Toast.makeText(context,
                        R.string.warnning_invalid_account,
                        Toast.LENGTH_SHORT)
                        .show();

            } else if (msg.what == 1023) {
                Toast.makeText(context, R.string.warnning_register_failed_msg,
                        Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == 1025) {
                Toast.makeText(context, R.string.client_send_verify_code_success,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1026) {
                try {
                    String error = (String) msg.obj;
                    // msg.obj holds the Throwable message text from afterEvent, parsed here as
                    // JSON. Statuses 457 and 603 map to the incorrect-number text, and 477 maps to
                    // the upper-limit text. Any other status shows the common failure text. A null
                    // bean shows nothing.
                    SmsErrorBean bean = JsonSerializer.deSerialize(error, SmsErrorBean.class);
                    if (bean != null) {
                        String status = bean.getStatus();
                        if (status.equals("457") || status.equals("603")) {
                            Toast.makeText(context,
                                    R.string.client_send_verify_code_incorrect_phonenumber,
                                    Toast.LENGTH_SHORT).show();
                        } else if (status.equals("477")) {
                            Toast.makeText(context,
                                    R.string.client_send_verify_code_failed_upper_limit,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,
                                    R.string.client_send_verify_code_failed_common,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context,
                            R.string.client_send_verify_code_failed_common,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Counts down the seconds left before a new code can be requested. Only runnable and the
     * send-code click change it.
     */
    private int _splashTime;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the button reads 60, 59 … 2, one value per second. On the run
            // after it shows 2 the value is 1, so the button switches to the resend text and
            // becomes clickable again, about 59 seconds after the tap.
            if (_splashTime <= 1) {
                send_verify_code.setText(R.string.client_send_verify_code_resend);
                send_verify_code.setClickable(true);
                handler.removeCallbacks(this);
            } else {
                send_verify_code.setClickable(false);
                send_verify_code.setText(String.format(getString(R.string
                                .client_send_verify_code_countdown),
                        _splashTime));
                _splashTime--;
                handler.postDelayed(this, 1000);
            }
        }
    };
    private ProgressDialog dialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only matches the zone picker started with request code 1000. The picked code goes into
        // area_cede_tv, which onClick reads on the next click.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            area_cede_name.setText(data.getStringExtra("zone_name").trim());
            area_cede_tv.setText(data.getStringExtra("zone_code").trim());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inputMethodManager.hideSoftInputFromWindow(phone_number_edit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting countdown so it cannot touch this fragment's views after
        // destruction.
        handler.removeCallbacks(runnable);
        if (userAccoutInfoHandler != null) {
            userAccoutInfoHandler.removeCallBack();
        }
        // Pairs with the registration in onAttach so SMSSDK no longer calls into this fragment's
        // handler.
        SMSSDK.unregisterEventHandler(eventHandler);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //注册验证码
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void onRegister() {
            super.onRegister();
        }

        @Override
        public void afterEvent(int event, int result, Object data) {
            // A Throwable result is forwarded as 1026 carrying only its message text. Other
            // results are forwarded only for event 2, as 1025. Sending through handler runs the
            // toasts on the handler's looper rather than on whatever thread delivers the event.
            if (data instanceof Throwable) {
                Throwable throwable = (Throwable) data;
                String error = throwable.getMessage();
                Message message = Message.obtain();
                message.what = 1026;
                message.obj = error;
                handler.sendMessage(message);
            } else {
                // event 2: verification code requested
                if (event == 2) {
                    handler.sendEmptyMessage(1025);
                }
            }
        }
    };

    public void progressDialog(int res) {
        // The dialog is created once, reused, and cannot be closed by touching outside it; each
        // call only swaps the message and shows it again.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(getString(res));
        dialog.show();
    }
}
