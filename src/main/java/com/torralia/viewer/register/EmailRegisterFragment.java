/*
 * Email sign-up screen: it checks the email and password fields, then passes them to
 * UserAccoutInfoHandler, whose results come back as messages on this fragment's Handler. onAttach
 * builds the account handler with that Handler and the preferences, so onAttach must run before
 * any click. A what of 0 auto-logs in and tells RegisterMainActivity that sign-up succeeded. Other
 * codes only show a toast. The progress dialog shown on submit is dismissed on every reply and in
 * onDestroy.
 */
package com.torralia.viewer.register;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.torralia.viewer.R;
import com.torralia.viewer.sdkhelp.UserAccoutInfoHandler;
import com.torralia.viewer.utils.CommonUtil;

public class EmailRegisterFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private TextView register_by_phone_tv;
    private EditText email_edit;
    private EditText password_edit;
    private Button register_btn;
    private InputMethodManager inputMethodManager;
    private String mEmail;
    private String mPassword;
    private ProgressDialog dialog;
    private UserAccoutInfoHandler userAccoutInfoHandler;
    private SharedPreferences userInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler field is set by its initializer when the fragment is constructed, so it is
        // already non-null when passed here.
        userAccoutInfoHandler = new UserAccoutInfoHandler(handler,context);
        userAccoutInfoHandler.getUserInfoSP(userInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_email_layout, container, false);
        initView(view);
        setListener();
        return view;
    }

    private void setListener() {
        register_btn.setOnClickListener(this);
        register_by_phone_tv.setOnClickListener(this);
    }

    private void initView(View view) {
        email_edit = (EditText) view.findViewById(R.id.email_edit);
        password_edit = (EditText) view.findViewById(R.id.password_edit);
        register_btn = (Button) view.findViewById(R.id.register_btn);
        register_by_phone_tv = (TextView) view.findViewById(R.id.register_by_phone_tv);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.register_btn) {	// 提交注册
            // Both values are trimmed, so input made only of spaces counts as empty.
            mEmail = email_edit.getText().toString().trim();
            mPassword = password_edit.getText().toString().trim();
            // Checks run in order (empty email, empty password, email format), and only the first
            // failure is reported.
            if(CommonUtil.isEmpty(mEmail)) {
                email_edit.setFocusableInTouchMode(true);
                email_edit.requestFocus();
                inputMethodManager.showSoftInput(email_edit, 0);
                return;
            }
            if(CommonUtil.isEmpty(mPassword)) {
                password_edit.setFocusableInTouchMode(true);
                password_edit.requestFocus();
                inputMethodManager.showSoftInput(password_edit, 0);
                return;
            }
            if (!CommonUtil.checkEmailFormat(mEmail)) {
                Toast.makeText(context, R.string.warnning_email_address_validation, Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog stays up until a reply reaches the handler below, or until onDestroy.
            progressDialog(R.string.loading_label);
            userAccoutInfoHandler.register(mEmail,mPassword);
            inputMethodManager.hideSoftInputFromWindow(email_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }else if (viewId == R.id.register_by_phone_tv) {	// 切换到手机注册
            ((RegisterMainActivity) getActivity()).setTabSelection(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses email_edit's window token, so onCreateView must have run before the fragment
        // pauses.
        inputMethodManager.hideSoftInputFromWindow(email_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(userAccoutInfoHandler != null) {
            // Unhooks this fragment's handler so replies that arrive after destruction are not
            // delivered to it.
            userAccoutInfoHandler.removeCallBack();
        }
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Replies from UserAccoutInfoHandler: 0 is success, 1 is a failed request, 1003 is a timeout,
     * and the other listed codes select a matching toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every reply, so a code not listed below just closes the dialog with no
            // message.
            if(dialog != null) {
                dialog.dismiss();
            }
            if (msg.what == 0) {
                // On success the same credentials are used to log in at once, then the callback is
                // removed so no further replies arrive.
                userAccoutInfoHandler.autoLogin(true);
                userAccoutInfoHandler.removeCallBack();
                inputMethodManager.hideSoftInputFromWindow(email_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                Toast.makeText(context,R.string.warnning_member_login_success,Toast.LENGTH_SHORT).show();
                ((RegisterMainActivity) getActivity()).registerAndLoginSuccess();
            }else if (msg.what == 1) { // 网络请求失败
                Toast.makeText(context,R.string.warnning_request_failed,Toast.LENGTH_SHORT).show();
            } else if(msg.what == 1003) { // 超时
                Toast.makeText(context,R.string.warnning_request_time_out,Toast.LENGTH_SHORT).show();
            }else if(msg.what == 1005) {
                Toast.makeText(context,R.string.member_cid_status_wrong_password,Toast.LENGTH_SHORT).show();
            }else if(msg.what == 1006) {//account_already_exist
                Toast.makeText(context,R.string.warnning_member_account_already_exist,Toast.LENGTH_SHORT).show();
            }else if(msg.what == 1007) {
                Toast.makeText(context,R.string.warnning_recommend_mail_result_sent,Toast.LENGTH_SHORT).show();
            }else if(msg.what == 1020) {
                Toast.makeText(context,R.string.warnning_invalid_account,Toast.LENGTH_SHORT).show();
            }else if(msg.what == 1023) {
                Toast.makeText(context,R.string.warnning_register_failed_msg,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reuses a single dialog across submissions and only swaps its message, so repeated clicks
     * never stack dialogs.
     */
    public void progressDialog(int id) {
        if(dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(getString(id));
        dialog.show();
    }
}
