/*
 * Screen that collects an email address, SMTP host, password, port and encryption choice, then
 * saves them for the device whose id comes in the "cid" intent extra. The port and encryption rows
 * each open a dialog. Each dialog draws a blue dot next to the current choice and writes the
 * result back into fields of this activity. Save first checks the inputs on the UI thread. It then
 * calls Viewer.setEmailInfo on a worker thread and returns to the UI thread with the result. On
 * success it posts a filled EmailDataDesc through EventBus and closes the screen; on failure it
 * dismisses the progress dialog and shows a toast. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.torralia.viewer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.EmailDataDesc;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmailOtherActivity extends BaseActivity {

    private final String TAG = "AlarmActivity";

    /**
     * Device id read from the "cid" long extra; it falls back to 0 when the extra is absent and is
     * passed unchanged to setEmailInfo.
     */
    private long mCid;
    private EditText et_email;
    private EditText et_email_smtp;
    private EditText et_email_pwd;
    /**
     * These three strings hold a trimmed snapshot taken when save is pressed, so the worker thread
     * and the success runnable read the values that passed validation, not later edits.
     */
    private String email;
    private String email_smtp;
    private String email_pwd;
    private TextView tv_email_port;
    /**
     * Stays 0 until a fixed port (25, 465, 587) is picked or a custom one is confirmed, and save
     * refuses a 0 port.
     */
    private int port;
    private LinearLayout ll_email_bind_port;
    /**
     * View id of the dot to draw blue when the port dialog next opens; it is only read once
     * isFirst is false.
     */
    private int vId;
    /**
     * True until any row of the port dialog has been tapped; while true the dialog marks the
     * custom-port dot.
     */
    private boolean isFirst = true;
    /**
     * Plays the same role for the encryption dialog: while true, that dialog marks "no
     * encryption".
     */
    private boolean encryptionUnchosen = true;
    private int encryptionViewId;
    private TextView tv_email_encryption;
    private LinearLayout ll_email_bind_encryption;
    /**
     * Created once in onCreate, then filled and posted only after a successful save.
     */
    private EmailDataDesc emailDataDesc;

    /**
     * The cid for this screen comes from the intent in initData, so this override does nothing.
     */
    @Override
    protected void setCid(String cid) {
    }

    @Override
    @Subscribe
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_bind_other);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.bind_email,
                R.string.back_nav_item, R.string.save_btn, -1);
        // Asks for the soft keyboard to be visible as soon as the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        emailDataDesc = new EmailDataDesc();
        initView();
        initData();
        setListener();
    }

    private void initView() {
        et_email = findViewById(R.id.et_email);
        et_email_smtp = findViewById(R.id.et_email_smtp);
        et_email_pwd = findViewById(R.id.et_email_pwd);
        tv_email_port = findViewById(R.id.tv_email_port);
        tv_email_encryption = findViewById(R.id.tv_email_encryption);
        ll_email_bind_port = findViewById(R.id.ll_email_bind_port);
        ll_email_bind_encryption = findViewById(R.id.ll_email_bind_encryption);
    }

    private void initData() {
        Intent intent = getIntent();
        // The missing-extra default of 0 goes through unchecked.
        mCid = intent.getLongExtra("cid", 0);
    }

    /**
     * Routes clicks on these three views to onClick, which tells them apart by view id.
     */
    private void setListener() {
        ll_email_bind_port.setOnClickListener(this);
        ll_email_bind_encryption.setOnClickListener(this);
        tv_email_encryption.setOnClickListener(this);
    }

    @Subscribe
    @Override
    public void onClick(View v) {
        // Base handling runs first; each id check below is a separate if, so only the matching
        // block runs.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();

        }
        if (id == R.id.ll_email_bind_port) { //选择端口
            showDialog();

        }
        if (id == R.id.opt_linlayout) { //save按钮
            // Inputs are trimmed, so a field holding only spaces counts as empty in the check
            // below.
            email = et_email.getText().toString().trim();
            email_smtp = et_email_smtp.getText().toString().trim();
            email_pwd = et_email_pwd.getText().toString().trim();
            et_email.setHintTextColor(getResources().getColor(R.color.black));
            // An unset port is 0. For example, typing all three fields but never picking a port
            // still lands here.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email_smtp) || TextUtils.isEmpty(email_pwd) || port == 0) {
                Toast.makeText(EmailOtherActivity.this, R.string.input_email_pwd_or_smtp, Toast.LENGTH_SHORT).show();
            } else if (!CommonUtil.isEmail(email)) {
                Toast.makeText(EmailOtherActivity.this, R.string.warnning_email_address_validation, Toast.LENGTH_SHORT).show();
            } else {
                // Shows the progress dialog. The failure path dismisses it, and on success
                // finish() closes the whole screen.
                progressDialog(R.string.loading_label);
                Log.d(TAG, "mCid:" + mCid + "email:" + email + "email_smtp:" + email_smtp + "port:" + port);
                // The device call runs off the UI thread. Results come back through runOnUiThread,
                // because views and dialogs may only be touched on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The same address is passed in two positions, matching the success path
                        // that stores it as both the address and the sending address.
                        int ret = Viewer.getViewer().setEmailInfo(mCid, true, email, email, email_smtp, email_pwd, port);
                        // Adds a fixed one-second delay after the call returns, before either
                        // outcome is shown.
                        SystemClock.sleep(1000);
                        // Only a return of 0 posts the event and closes the screen; any other
                        // value leaves the activity open, with the failure shown.
                        if (ret == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emailDataDesc.setEmailEnable(true);
                                    emailDataDesc.setEmailAddr(email);//第一次设置email和sendemail一样
                                    emailDataDesc.setSendEmailAddr(email);
                                    emailDataDesc.setSendHost(email_smtp);
                                    emailDataDesc.setUiPort(port);
                                    emailDataDesc.setPwd(email_pwd);
                                    // Subscribers receive the filled description before the screen
                                    // closes.
                                    EventBus.getDefault().post(emailDataDesc);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showToast(R.string.warnning_setting_failed);
                                }
                            });
                        }
                    }
                }.start();

            }
        }
        if (id == R.id.tv_email_encryption) { //选择加密方式
            showEncryptionDialog();

        }
    }

    /**
     * Builds the encryption dialog. It marks the current choice, and each option dismisses the
     * dialog, sets the label text and records the choice for the next opening.
     */
    private void showEncryptionDialog() {
        AlertDialog.Builder encryptiondialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.port_encryption_dialog, null);
        LinearLayout ll_no_encryption = view.findViewById(R.id.ll_no_encryption);
        LinearLayout ll_ssl_encryption = view.findViewById(R.id.ll_ssl_encryption);
        LinearLayout ll_tls_encryption = view.findViewById(R.id.ll_tls_encryption);
        ImageView iv_no = view.findViewById(R.id.iv_no);
        ImageView iv_ssl = view.findViewById(R.id.iv_ssl);
        ImageView iv_tls = view.findViewById(R.id.iv_tls);
        encryptiondialog.setView(view);
        final AlertDialog alertDialog = encryptiondialog.create();
        // The window is resized after show(). The width is 70% of the display width, so a 1080 px
        // wide display gives int(756.0) = 756 px.
        alertDialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度自适应
        alertDialog.getWindow().setLayout(p.width, p.height);
        // Until an option has been picked, "no encryption" is the marked default.
        if (encryptionUnchosen) {
            encryptionViewId = R.id.iv_no; //说明是第一次进入默认值
        }
        // Exactly one dot is blue, and it matches encryptionViewId.
        if (encryptionViewId == R.id.iv_no) {
            iv_no.setBackgroundResource(R.drawable.point_blue);
            iv_ssl.setBackgroundResource(R.drawable.point_gray);
            iv_tls.setBackgroundResource(R.drawable.point_gray);
        }
        if (encryptionViewId == R.id.iv_ssl) {
            iv_no.setBackgroundResource(R.drawable.point_gray);
            iv_ssl.setBackgroundResource(R.drawable.point_blue);
            iv_tls.setBackgroundResource(R.drawable.point_gray);
        }
        if (encryptionViewId == R.id.iv_tls) {
            iv_no.setBackgroundResource(R.drawable.point_gray);
            iv_ssl.setBackgroundResource(R.drawable.point_gray);
            iv_tls.setBackgroundResource(R.drawable.point_blue);
        }
        // Tapping an option clears encryptionUnchosen, so later openings mark the stored choice
        // instead of the default.
        ll_no_encryption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_email_encryption.setText(R.string.no_encryption);
                encryptionViewId = R.id.iv_no;
                encryptionUnchosen = false;

            }
        });
        ll_ssl_encryption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_email_encryption.setText(R.string.ssl_encryption);
                encryptionViewId = R.id.iv_ssl;
                encryptionUnchosen = false;

            }
        });
        ll_tls_encryption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_email_encryption.setText(R.string.tls_encryption);
                encryptionViewId = R.id.iv_tls;
                encryptionUnchosen = false;
            }
        });
    }

    /**
     * Builds the port dialog with three fixed ports and a custom entry, sized and marked the same
     * way as the encryption dialog.
     */
    private void showDialog() {
        AlertDialog.Builder portdialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.port_dialog, null);
        LinearLayout ll_25 = view.findViewById(R.id.ll_25);
        LinearLayout ll_465 = view.findViewById(R.id.ll_465);
        LinearLayout ll_587 = view.findViewById(R.id.ll_587);
        LinearLayout ll_other = view.findViewById(R.id.ll_other);
        ImageView iv_25 = view.findViewById(R.id.iv_25);
        ImageView iv_465 = view.findViewById(R.id.iv_465);
        ImageView iv_587 = view.findViewById(R.id.iv_587);
        ImageView iv_other = view.findViewById(R.id.iv_other);
        portdialog.setView(view);
        final AlertDialog alertDialog = portdialog.create();
        alertDialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度自适应
        alertDialog.getWindow().setLayout(p.width, p.height);
        // Before the first pick the custom row is the marked default, even though port itself is
        // still 0.
        if (isFirst) {
            vId = R.id.iv_other; //说明是第一次进入默认值
        }
        if (vId == R.id.iv_other) {
            iv_25.setBackgroundResource(R.drawable.point_gray);
            iv_465.setBackgroundResource(R.drawable.point_gray);
            iv_587.setBackgroundResource(R.drawable.point_gray);
            iv_other.setBackgroundResource(R.drawable.point_blue);
        }
        if (vId == R.id.iv_25) {
            iv_25.setBackgroundResource(R.drawable.point_blue);
            iv_465.setBackgroundResource(R.drawable.point_gray);
            iv_587.setBackgroundResource(R.drawable.point_gray);
            iv_other.setBackgroundResource(R.drawable.point_gray);
        }
        if (vId == R.id.iv_465) {
            iv_25.setBackgroundResource(R.drawable.point_gray);
            iv_465.setBackgroundResource(R.drawable.point_blue);
            iv_587.setBackgroundResource(R.drawable.point_gray);
            iv_other.setBackgroundResource(R.drawable.point_gray);
        }
        if (vId == R.id.iv_587) {
            iv_25.setBackgroundResource(R.drawable.point_gray);
            iv_465.setBackgroundResource(R.drawable.point_gray);
            iv_587.setBackgroundResource(R.drawable.point_blue);
            iv_other.setBackgroundResource(R.drawable.point_gray);
        }
        // Each fixed-port row sets port directly and makes the encryption label unclickable; only
        // the custom row makes it clickable again.
        ll_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_email_port.setText("25");
                port = 25;
                tv_email_port.setTextColor(getResources().getColor(R.color.black));
                isFirst = false;
                vId = R.id.iv_25;
                tv_email_encryption.setClickable(false);

            }
        });
        ll_465.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_email_port.setText("465");
                port = 465;
                isFirst = false;
                vId = R.id.iv_465;
                tv_email_encryption.setClickable(false);
            }
        });
        ll_587.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_email_port.setText("587");
                port = 587;
                isFirst = false;
                vId = R.id.iv_587;
                tv_email_encryption.setClickable(false);
            }
        });
        // The custom row does not change port here. The old value stays until the input dialog is
        // confirmed, and cancelling that dialog keeps it.
        ll_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                isFirst = false;
                vId = R.id.iv_other;
                tv_email_encryption.setClickable(true);
                showInputDialog();

            }
        });
    }

    /**
     * A blank or non-numeric entry keeps the dialog open and shows a toast. Otherwise the port
     * label shows the entered text and the port field takes its value.
     */
    private void showInputDialog() {
        AlertDialog.Builder inputport = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.port_input_dialog, null);
        inputport.setView(view);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        final EditText et_input_port = view.findViewById(R.id.et_input_port);
        final AlertDialog alertDialog = inputport.create();
        alertDialog.show();
        // Makes the field focusable and focuses it so typing can start at once.
        et_input_port.setFocusable(true);
        et_input_port.setFocusableInTouchMode(true);
        et_input_port.requestFocus();
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local String port hides the int field of the same name, so the field is
                // set through EmailOtherActivity.this.
                String port = et_input_port.getText().toString().trim();
                // Worked cases: "587" parses to 587 and is accepted. "abc" and "99999999999"
                // (beyond int range) both throw NumberFormatException, fall back to 0 and are
                // rejected like "0" or a blank entry.
                int value = 0;
                try {
                    value = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (TextUtils.isEmpty(port) || value == 0) {
                    Toast.makeText(EmailOtherActivity.this, R.string.input_port, Toast.LENGTH_SHORT).show();
                } else {
                    EmailOtherActivity.this.port = value;
                    // The label shows the trimmed text as typed, while the field holds the parsed
                    // int.
                    tv_email_port.setText(port);
                    alertDialog.dismiss();

                }
            }
        });
    }
    /**
     * Unregisters from EventBus, matching the register call in onCreate.
     */
    @Subscribe
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
