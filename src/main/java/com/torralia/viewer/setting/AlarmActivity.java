/*
 * Shows and saves the alarm settings of one camera: motion schedules, email alerts, push alerts,
 * the buzzer, the alarm email binding and links to the smart zone and smart line screens. For
 * cameras where isAnjiaHigh is false, onCreate first sends a GetAlarmCfgReq custom message and
 * waits. When onReceiveCustomData gets the GetAlarmCfgRsp reply, it stores the enable, sensitivity
 * and beep values and then runs initView, setBtnEvent, getAlarmInfo and initData in that order.
 * Other cameras run that same sequence at once. The values kept in fields (schedule records,
 * streamer info, email description, bind flags) are written back by onSave, which posts result
 * codes to the shared handler.
 */
package com.torralia.viewer.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.StreamerInfoMgr;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.EmailDataDesc;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsSensorInfo;
import com.taltavik.rvs.viewer.bean.ScheduleSetting;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.PushMode;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.setting.ipc.WatchSmartLine;
import com.torralia.viewer.setting.ipc.WatchSmartZone;
import com.torralia.viewer.setting.ipc.gsonMode.ReqSupportParam;
import com.torralia.viewer.setting.ipc.gsonMode.RspAlarmCfgParam;
import com.torralia.viewer.setting.ipc.gsonMode.RspSupportRuleParam;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmActivity extends BaseActivity implements CustomDataRecvCallback {

    /**
     * Keys and values for SharedPreferences. The key is smart_switch followed by the camera id,
     * and the value stays not_set until an ivsSupportRsp reply stores on or off.
     */
    private static final String smart_switch = "smart_switch";
    private static final String not_set = "not_set";
    private static final String on = "on";
    private static final String off = "off";

    private ToggleButton mPush;

    private EmailHandler mEmailHandler;
    private StreamerInfoMgr mStreamerMgr;
    private StreamerInfo mStreamerInfo;
    /**
     * Turns result codes into user feedback. Code 0 means the save worked and closes the screen; 1
     * and -1 show a failed-request toast; 2 and 3 report the test mail result; 6 opens an alert
     * dialog; 7 warns that motion is not set. The same handler is passed to EmailHandler in
     * onCreate. The no-argument constructor binds it to the looper of the thread that builds the
     * activity, so posted runnables run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An open progress dialog from the base class is closed before any code is handled,
            // including codes that match no branch.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (msg.what == 0) {
                showToast(R.string.warnning_save_successfully);
                AlarmActivity.this.finish();
            } else if (msg.what == 1) {
                showToast(R.string.warnning_request_failed);
            } else if (msg.what == 2) {
                showToast(R.string.warnning_send_test_mail_success);
            } else if (msg.what == 3) {
                showToast(R.string.warnning_send_test_mail_fail);
            } else if (msg.what == -1) {
                showToast(R.string.warnning_request_failed);
            } else if (msg.what == 6) {
                openDialogMessage(R.string.alert_title, R.string.warnning_request_failed, false);
            } else if (msg.what == 7) {
                showToast(R.string.motion1_notSet_alert);
            }
        }
    };
    /**
     * Index of the camera whose record is edited. getAlarmInfo is the only place that assigns it,
     * and it sets 0.
     */
    private int iCam;
    private TimeCardView mTimeView1;
    private TimeCardView mTimeView2;
    private String mCid;
    private ToggleButton mEmailSwitch;
    private View email_zone;
    private View get_email;
    private View send_email;
    private TextView email_show;
    private ToggleButton open_btn1;
    private ToggleButton alarm_switch_cell;
    private CameraInfo mCameraInfo;
    /**
     * Record fetched for camera 0 on the SER_TYPE_IPC_LINUX path. It is only read to set the
     * initial switch states.
     */
    private RvsAlarmRecordInfo alarmRecordInfo;
    private boolean isYGT;
    private ScheduleSetting[] scheduleSettings;
    private boolean emailalertStatus;
    private boolean pushalertStatus;
    private int mAvsType;
    private View sensor_zone;

    private View buzzer_zone;

    private ToggleButton buzzer_switch;
    private View smart_settings;

    private FrameLayout fl_bind_email;
    private FrameLayout fl_bind_email_older;

    private FrameLayout progressbar;
    private ScrollView alarm_setview;

    private TextView tv_emali_alarm_bind;
    private RelativeLayout rl_email_bind;
    private TextView tv_email_cancle;
    private String emailAddr;
    private String pwd;
    private EmailDataDesc emailDataDesc;

    /**
     * Set by getEmailBindStatus when a new binding arrives, and cleared once onSave has sent it
     * with setEmailInfo.
     */
    private boolean isBindEmail;
    private LinearLayout sen_zone;
    private int dayFlag_1;
    private RvsSensorInfo[] SensorsInfo;

    /**
     * Alarm values parsed from GetAlarmCfgRsp for cameras where isAnjiaHigh is false. getAlarmInfo
     * copies them into schedule slot 0, and onSave sends them back in a SetAlarmCfgReq.
     */
    private boolean mAlarmEanble;
    private int mAlarmSensitive;
    private int mAlarmBeep;

    @Override
    @Subscribe
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        onlyUseNetwork = true;

        // Android requires window features to be requested before any content is set, so this must
        // come before setContentView and the custom title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_carviewcontent);
        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.menu_alarm_settings_label, R.string.back_nav_item,
                R.string.save_btn, 0);

        progressbar = (FrameLayout) findViewById(R.id.progressbar_zone);
        alarm_setview = (ScrollView) findViewById(R.id.alarm_setview);
        // The scroll view stays hidden behind the progress zone until initView has found its views
        // and made it visible again.
        progressbar.setVisibility(View.VISIBLE);
        alarm_setview.setVisibility(View.GONE);
        // The "cid" extra must be a decimal long string, because it is passed to Long.valueOf here
        // and in many later calls; anything else throws NumberFormatException.
        mCid = getIntent().getStringExtra("cid");

        emailDataDesc = new EmailDataDesc();
        Log.d("onCreate", "address:" + emailDataDesc.getEmailAddr() + "enable:" + emailDataDesc.isEmailEnable() + "send:" + emailDataDesc.getSendEmailAddr() + "smtp:" + emailDataDesc.getSendHost() + "port:"
                + emailDataDesc.getUiPort());

        setCid(mCid);

        mCameraInfo = MyViewerHelper.getInstance(this).getCameraInfo(
                Long.valueOf(mCid));
        // In AP mode the camera info comes from the AP list, and it replaces the stored entry
        // fetched just above.
        if (MyViewerHelper.getInstance(AlarmActivity.this).isIsApNow()) {
            mCameraInfo = MyViewerHelper.getInstance(AlarmActivity.this)
                    .getApInfo(mCid);
        }
        mAvsType = mCameraInfo.getServerType();
        // Registered so getEmailBindStatus receives EmailDataDesc events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        mEmailHandler = new EmailHandler(AlarmActivity.this, handler);

        // Cameras where isAnjiaHigh is false must wait for the GetAlarmCfgRsp reply before the
        // views are built, because getAlarmInfo and onSave read the alarm values from that reply.
        // The other cameras build the screen at once from the streamer data.
        if (!mCameraInfo.isAnjiaHigh()) {
            getAlarmCfg();
        } else {
            progressbar.setVisibility(View.GONE);
            alarm_setview.setVisibility(View.VISIBLE);
            initView();
            setBtnEvent();
            getAlarmInfo();
            initData();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_linlayout:
            this.finish();
            break;
        case R.id.opt_linlayout:
            onSave();
            break;
        }

        super.onClick(v);
    }

    /**
     * Finds and sets up the views. It must run before setBtnEvent, getAlarmInfo and initData,
     * because those methods use the view fields assigned here.
     */
    private void initView() {
        String strAppversion = Viewer.getViewer().getStreamerInfoMgr()
                .getStreamerInfo(mCameraInfo.getCid()).getAppVersion();
        // isYGT is true only when an app version is known, the app is not in AP mode, and the
        // version string contains "YGT".
        if (null != strAppversion
                && !MyViewerHelper.getInstance(this).isIsApNow()) {
            isYGT = strAppversion.contains("YGT");
        } else {
            isYGT = false;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String smart_on = sp.getString(smart_switch + mCid, not_set);
        // The support query is sent only while the stored flag for this camera is still not_set.
        // After the first reply stores on or off, later visits reuse that cached answer.
        if (isYGT && smart_on.equals(not_set)) {
            // ask the camera whether it supports smart detection
            String content = "";
            ReqSupportParam bean = new ReqSupportParam();
            bean.setMsgname("ivsSupportReq");
            bean.setRequestid("");
            bean.setParam("");
            content = JsonSerializer.serialize(bean);
            try {
                Viewer.getViewer().getCommand()
                        .setCustomDataRecvCallback(AlarmActivity.this);
                Viewer.getViewer().getCommand()
                        .sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tv_emali_alarm_bind = (TextView) findViewById(R.id.tv_emali_alarm_bind);
        rl_email_bind = (RelativeLayout) findViewById(R.id.rl_email_bind);
        tv_email_cancle = (TextView) findViewById(R.id.tv_email_cancle);

        mTimeView1 = (TimeCardView) findViewById(R.id.time1);
        mTimeView2 = (TimeCardView) findViewById(R.id.time2);

        mEmailSwitch = (ToggleButton) findViewById(R.id.email_switch);
        email_zone = findViewById(R.id.email_zone);
        email_show = (TextView) findViewById(R.id.email_show);
        get_email = findViewById(R.id.get_email);
        send_email = findViewById(R.id.send_email);

        mPush = (ToggleButton) findViewById(R.id.push_switch);

        mPush = (ToggleButton) findViewById(R.id.push_switch);

        sensor_zone = findViewById(R.id.sensor_zone);
        buzzer_zone = findViewById(R.id.buzzer_zone);
        alarm_switch_cell = (ToggleButton) findViewById(R.id.alarm_switch_cell);
        buzzer_switch = (ToggleButton) findViewById(R.id.buzzer_switch);
        fl_bind_email = (FrameLayout) findViewById(R.id.fl_bind_email);
        fl_bind_email_older = (FrameLayout) findViewById(R.id.fl_bind_email_older);
        open_btn1 = (ToggleButton) findViewById(R.id.open_btn1);
        sen_zone = (LinearLayout) findViewById(R.id.sen_zone);

        // Camera versions below 170926 show the older email-binding frame. Otherwise both binding
        // frames are hidden.
        if (MyViewerHelper.getInstance(null).getVersionNumberYGT(mCameraInfo.getCid()) < 170926) {
            fl_bind_email_older.setVisibility(View.VISIBLE);
            fl_bind_email.setVisibility(View.GONE);
        } else {
            fl_bind_email_older.setVisibility(View.GONE);
            fl_bind_email.setVisibility(View.GONE);
        }

        smart_settings = findViewById(R.id.smart_settings);
        smart_line_settings = findViewById(R.id.smart_line_settings);

        // SER_TYPE_IPC_LINUX cameras use one schedule card and show the smart settings only when
        // the cached flag is on. Every other type hides the sensor, buzzer and smart views.
        if (mAvsType == Constants.SER_TYPE_IPC_LINUX) {

            mTimeView2.setVisibility(View.GONE);

            if (sp.getString(smart_switch + mCid, not_set).equals(on)) {
                smart_settings.setVisibility(View.VISIBLE);
                smart_line_settings.setVisibility(View.VISIBLE);
            } else {
                smart_settings.setVisibility(View.GONE);
                smart_line_settings.setVisibility(View.GONE);
            }

        } else {
            sensor_zone.setVisibility(View.GONE);
            buzzer_zone.setVisibility(View.GONE);
            smart_settings.setVisibility(View.GONE);
            smart_line_settings.setVisibility(View.GONE);
        }

        progressbar.setVisibility(View.GONE);
        alarm_setview.setVisibility(View.VISIBLE);

        // The bind label shows the bound address only while emailDataDesc is enabled. A fresh
        // EmailDataDesc from onCreate is shown as unbound unless its default says otherwise.
        if (emailDataDesc.isEmailEnable()) {
            tv_emali_alarm_bind.setText(emailDataDesc.getEmailAddr());
            tv_email_cancle.setVisibility(View.VISIBLE);
        } else {
            tv_emali_alarm_bind.setText(R.string.unbind);
            tv_email_cancle.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the cards and switches from the state that getAlarmInfo built, so it has to run after
     * that method. Card 1 gets schedule index 0 and card 2 gets index 1; the second card is not
     * filled for SER_TYPE_IPC_LINUX cameras.
     */
    private void initData() {
        mTimeView1.setData(rvsAlarmRecordInfo, null, iCam, 0, getString(R.string.alram_setting_controller_motion_cell_label),
                0, mAvsType);

        if (mAvsType != Constants.SER_TYPE_IPC_LINUX) {
            mTimeView2.setData(rvsAlarmRecordInfo, null, iCam, 1, getString(R.string.alram_setting_controller_motion_cell_label),
                    0, mAvsType);
        }

        // The email zone is shown only while the email switch is on. The listener in setBtnEvent
        // keeps the two in step after this.
        if (emailalertStatus) {
            mEmailSwitch.setToggleOn();
            email_zone.setVisibility(View.VISIBLE);
        } else {
            mEmailSwitch.setToggleOff();
            email_zone.setVisibility(View.GONE);
        }
        // The address label shows the address stored for this camera in its streamer info.
        String emailaddr = Viewer
                .getViewer()
                .getStreamerInfoMgr()
                .getStreamerInfo(Long.valueOf(mCid))
                .getEmailAddr();

        email_show.setText(emailaddr);

        if (pushalertStatus) {
            mPush.setToggleOn();
        } else {
            mPush.setToggleOff();
        }
    }

    /**
     * Attaches the listeners. It relies on initView having assigned every view field used here.
     */
    private void setBtnEvent() {

        // Toggling this switch writes the detect flag straight to NativeConfig at once: 1 when on,
        // 2 when off. It also shows or hides the sensitivity zone.
        open_btn1.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    NativeConfig.getInstance().setStreamerDetectFlag(Long.valueOf(mCid), 1);
                    sen_zone.setVisibility(View.VISIBLE);
                } else {
                    NativeConfig.getInstance().setStreamerDetectFlag(Long.valueOf(mCid), 2);
                    sen_zone.setVisibility(View.GONE);
                }
            }

        });
        // The push switch needs no live action, because onSave reads its checked state.
        mPush.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {

            }

        });

        // Opens the account screen with the current address. The reply comes back in
        // onActivityResult under request code 3.
        get_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(
                        new Intent(AlarmActivity.this, EmailAccountActivity.class).putExtra("emailContent", email_show.getText().toString()), 3);
            }
        });

        // A test mail is sent only when the address label is not empty. The result is reported
        // through handler codes 2 and 3.
        send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String email = email_show.getText().toString();
                if (CommonUtil.notEmpty(email)) {
                    mEmailHandler.sendEmail(mCid, email);
                } else {
                    Toast.makeText(
                            AlarmActivity.this,
                            getString(R.string.alram_setting_controller_email_addr_cell_alert),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        mEmailSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    email_zone.setVisibility(View.VISIBLE);
                } else {
                    email_zone.setVisibility(View.GONE);
                }
            }
        });

        // The smart zone and smart line screens open only while the camera reports ONLINE;
        // otherwise a long toast says it is offline.
        smart_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CameraInfo.AvsState.ONLINE == mCameraInfo.getIsOnline()) {
                    Intent intent = new Intent(AlarmActivity.this,
                            WatchSmartZone.class);
                    intent.putExtra("cid", mCameraInfo.getCid());
                    intent.putExtra("camera_name", mCameraInfo.getCameraName());
                    startActivity(intent);
                } else {
                    Toast.makeText(AlarmActivity.this, R.string.camera_offline,
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        smart_line_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CameraInfo.AvsState.ONLINE == mCameraInfo.getIsOnline()) {
                    Intent intent = new Intent(AlarmActivity.this,
                            WatchSmartLine.class);
                    intent.putExtra("cid", mCameraInfo.getCid());
                    intent.putExtra("camera_name", mCameraInfo.getCameraName());
                    startActivity(intent);
                } else {
                    Toast.makeText(AlarmActivity.this, R.string.camera_offline,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // With a binding enabled, this opens the edit screen for that address. With no binding, it
        // opens the email list for this camera.
        rl_email_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (emailDataDesc.isEmailEnable()) {
                    goToActivity();
                } else {
                    Intent intent = new Intent(AlarmActivity.this,
                            EmailListActivity.class);
                    intent.putExtra("cid", mCameraInfo.getCid());
                    startActivity(intent);
                }

            }
        });

        tv_email_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCancleBindDialog();
            }
        });
    }

    /**
     * Marks an unbind that is still pending. onSave sends it and then clears the flag.
     */
    private boolean isCancleBindEmail;

    /**
     * Asks the user to confirm removing the bound alarm email, showing the address in a custom
     * dialog layout.
     */
    private void showCancleBindDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(AlarmActivity.this);
        View dialoglayout = LayoutInflater.from(AlarmActivity.this).inflate(R.layout.cancle_bindemail_dialog, null);
        TextView tv_cancle = (TextView) dialoglayout.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) dialoglayout.findViewById(R.id.tv_confirm);
        TextView tv_cancle_bind = (TextView) dialoglayout.findViewById(R.id.tv_cancle_bind);
        tv_cancle_bind.setText(emailDataDesc.getEmailAddr());
        builder.setView(dialoglayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        WindowManager windowManager = AlarmActivity.this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The dialog width is 80% of the display width: on a display 1080 pixels wide, (int)(1080
        // * 0.8) gives 864. The layout is applied after show().
        int screenHeight = display.getWidth();
        alertDialog.getWindow().setLayout((int) (screenHeight * 0.8), LayoutParams.WRAP_CONTENT);

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming changes only local state: the binding is marked disabled and an
                // unbind is queued. Nothing is sent to the camera until onSave runs.
                alertDialog.dismiss();
                progressbar.setVisibility(View.VISIBLE);
                Log.d("setOnClickListener", "address:" + emailDataDesc.getEmailAddr() + "enable:" + emailDataDesc.isEmailEnable() + "send:" + emailDataDesc.getSendEmailAddr() + "smtp:" + emailDataDesc.getSendHost()
                        + "port:"
                        + emailDataDesc.getUiPort());
                isBindEmail = false;
                isCancleBindEmail = true;
                emailDataDesc.setEmailEnable(false);
                tv_emali_alarm_bind.setText(R.string.unbind);
                tv_email_cancle.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                Toast.makeText(AlarmActivity.this, R.string.canclepush, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the binding editor with SMTP host, port, type label, address and password preset for
     * six known mail domains. Addresses from any other domain go to EmailOtherActivity, which gets
     * no extras.
     */
    private void goToActivity() {

        emailAddr = emailDataDesc.getEmailAddr();
        pwd = emailDataDesc.getPwd();

        if (emailAddr.contains("@qq.com")) {
            startActivity(new Intent(AlarmActivity.this,
                    EmailBindActivity.class).putExtra("smtp", "smtp.qq.com")
                    .putExtra("cid", mCid)
                    .putExtra("port", "25").putExtra("emailType", "QQ")
                    .putExtra("email", emailAddr).putExtra("pwd", pwd));
        } else if (emailAddr.contains("@yahoo")) {
            startActivity(new Intent(AlarmActivity.this,
                    EmailBindActivity.class)
                    .putExtra("smtp", "smtp.mail.yahoo.com").putExtra("cid", mCid)
                    .putExtra("port", "587").putExtra("emailType", "YaHoo")
                    .putExtra("email", emailAddr).putExtra("pwd", pwd));
        } else if (emailAddr.contains("@gmail.com")) {
            startActivity(new Intent(AlarmActivity.this,
                    EmailBindActivity.class)
                    .putExtra("smtp", "smtp.gmail.com").putExtra("cid", mCid)
                    .putExtra("port", "587").putExtra("emailType", "Gmail")
                    .putExtra("email", emailAddr).putExtra("pwd", pwd));
        } else if (emailAddr.contains("@163.com")) {
            startActivity(new Intent(AlarmActivity.this,
                    EmailBindActivity.class)
                    .putExtra("smtp", "smtp.163.com").putExtra("cid", mCid)
                    .putExtra("port", "25").putExtra("emailType", "163")
                    .putExtra("email", emailAddr).putExtra("pwd", pwd));
        } else if (emailAddr.contains("@hotmail.com")) {
            startActivity(new Intent(AlarmActivity.this,
                    EmailBindActivity.class)
                    .putExtra("smtp", "smtp.live.com").putExtra("cid", mCid)
                    .putExtra("port", "587").putExtra("emailType", "HotMail")
                    .putExtra("email", emailAddr).putExtra("pwd", pwd));
        } else if (emailAddr.contains("@sina.com")) {
            startActivity(new Intent(AlarmActivity.this,
                    EmailBindActivity.class)
                    .putExtra("smtp", "smtp.sina.com").putExtra("cid", mCid)
                    .putExtra("port", "25").putExtra("emailType", "Sina")
                    .putExtra("email", emailAddr).putExtra("pwd", pwd));
        } else {
            startActivity(new Intent(AlarmActivity.this, EmailOtherActivity.class));
        }
    }

    /**
     * One alarm record per camera, filled by getAlarmInfo. Entry 0 is the one onSave rewrites for
     * SER_TYPE_IPC_LINUX cameras.
     */
    RvsAlarmRecordInfo[] rvsAlarmRecordInfo;

    /**
     * This fetches one alarm record per camera. When the streamer info is missing, camCount is 0,
     * the arrays stay empty and the switches keep their off state.
     */
    private void getAlarmInfo() {
        iCam = 0;
        mStreamerMgr = Viewer.getViewer().getStreamerInfoMgr();
        mStreamerInfo = mStreamerMgr.getStreamerInfo(Long.valueOf(mCid));
        int camCount = 0;
        if (mStreamerInfo != null) {
            camCount = mStreamerInfo.getCamCount();
        }
        rvsAlarmRecordInfo = new RvsAlarmRecordInfo[camCount];
        // Default holder with two empty slots. It is kept only when no record exists for camera 0.
        scheduleSettings = new ScheduleSetting[2];
        for (int j = 0; j < camCount; j++) {
            rvsAlarmRecordInfo[j] = mStreamerMgr
                    .getStreamerAlarmRecordInfo(Long.valueOf(mCid), j);
        }

        // Makes sure camera 0's record has at least schedule slot 0. For cameras where isAnjiaHigh
        // is false, that slot then takes the enable and sensitivity values from GetAlarmCfgRsp.
        // The array is then stored back on the record, so later reads see the same objects.
        if (camCount > 0 && rvsAlarmRecordInfo[0] != null) {
            scheduleSettings = rvsAlarmRecordInfo[0].getScheduleSettings();
            if (null == scheduleSettings) {
                scheduleSettings = new ScheduleSetting[2];
            }
            if (null == scheduleSettings[0]) {
                scheduleSettings[0] = new ScheduleSetting();
            }
            if (!mCameraInfo.isAnjiaHigh()) {
                scheduleSettings[0].setEnable(mAlarmEanble);
                scheduleSettings[0].setIntervalValue(mAlarmSensitive);
            }

            rvsAlarmRecordInfo[0].setScheduleSettings(scheduleSettings);
        }

        if (mStreamerInfo != null) {
            emailalertStatus = mStreamerInfo.isEnableEmail();
            pushalertStatus = mStreamerInfo.isEnablePush();
        }

        // For SER_TYPE_IPC_LINUX cameras, both the alarm switch and open_btn1 are turned on when
        // any schedule entry is enabled. With no record or no entries they stay off;
        // alarm_switch_cell is reset to off here first.
        if (mAvsType == Constants.SER_TYPE_IPC_LINUX) {
            alarm_switch_cell.setToggleOff();
            alarmRecordInfo = mStreamerMgr.getStreamerAlarmRecordInfo(Long
                    .valueOf(mCid), 0);
            if (null != alarmRecordInfo) {
                ScheduleSetting[] settings = alarmRecordInfo
                        .getScheduleSettings();
                if (null != settings && settings.length > 0) {
                    for (ScheduleSetting setting : settings) {
                        if (setting.isEnable()) {
                            alarm_switch_cell.setToggleOn();
                            open_btn1.setToggleOn();
                            break;
                        }
                    }
                }
            }

            // The buzzer state comes from the beep value in GetAlarmCfgRsp when isAnjiaHigh is
            // false. Otherwise it comes from the streamer notice flag.
            if (!mCameraInfo.isAnjiaHigh()) {
                if (mAlarmBeep == 1) {
                    buzzer_switch.setToggleOn();
                } else {
                    buzzer_switch.setToggleOff();
                }
            } else {
                if (mStreamerInfo != null && mStreamerInfo.isEnaleNotice()) {
                    buzzer_switch.setToggleOn();
                } else {
                    buzzer_switch.setToggleOff();
                }
            }

        }

    }

    /**
     * Asks the camera for its alarm settings. The receive callback is set before sending, so the
     * GetAlarmCfgRsp reply reaches onReceiveCustomData.
     */
    private void getAlarmCfg() {
        try {
            String content = "{\"msgname\":\"GetAlarmCfgReq\",\"requestid\":\"\",\"param\":{}}";
            Log.i("AlarmActivity", "GetAlarmCfgReq: " + content);
            Viewer.getViewer().getCommand()
                    .setCustomDataRecvCallback(AlarmActivity.this);
            Viewer.getViewer().getCommand()
                    .sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every setting back. Email binding changes run on a background thread; the schedule,
     * email, push, buzzer and custom-message steps run on the calling thread; feedback goes
     * through the handler.
     */
    public void onSave() {

        // At most one of these two blocks runs, because they need opposite enable states. The bind
        // case sends the new binding, the unbind case sends the disabled one, and each clears its
        // own pending flag.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (emailDataDesc.isEmailEnable() && isBindEmail) {
                    emailDataDesc.setEmailEnable(true);
                    Viewer.getViewer().setEmailInfo(Long.parseLong(mCid),
                            true, emailDataDesc.getEmailAddr(),
                            emailDataDesc.getSendEmailAddr(),
                            emailDataDesc.getSendHost(),
                            emailDataDesc.getPwd(), emailDataDesc.getUiPort());
                    isBindEmail = false;
                }
                if (!emailDataDesc.isEmailEnable() && isCancleBindEmail) {
                    Viewer.getViewer().setEmailInfo(Long.parseLong(mCid),
                            emailDataDesc.isEmailEnable(),
                            emailDataDesc.getEmailAddr(),
                            emailDataDesc.getSendEmailAddr(),
                            emailDataDesc.getSendHost(),
                            emailDataDesc.getPwd(), emailDataDesc.getUiPort());
                    isCancleBindEmail = false;
                }
            }
        }.start();

        // Each card writes its edits into the shared records first. For other camera types, record
        // iCam is then sent as a whole, and a failure posts code 1.
        mTimeView1.setConfig();

        if (mAvsType != Constants.SER_TYPE_IPC_LINUX) {
            mTimeView2.setConfig();
            if (!mStreamerMgr.setStreamerAlarmRecordInfo(Long.parseLong(mCid), rvsAlarmRecordInfo[iCam])) {
                handler.sendEmptyMessage(1);
            }
        }

        // temp keeps only the result of the last set call made. Each failure has already posted
        // code 1 on its own, and the success code 0 at the end depends on the last call alone.
        boolean temp = false;

        String email = email_show.getText().toString();
        // When the switch is on but the address is empty or malformed, only a toast is shown and
        // temp stays false, so code 1 follows.
        if (mEmailSwitch.isChecked()) {
            mStreamerInfo.setEnableEmail(true);
            if (CommonUtil.notEmpty(email) && CommonUtil.isEmail(email)) {
                mStreamerInfo.setEmailAddr(email);
                temp = mStreamerMgr.setStreamerEmailInfo(Long.valueOf(mCid),
                        mStreamerInfo.isEnableEmail(),
                        mStreamerInfo.getEmailAddr() == null ? "" : mStreamerInfo.getEmailAddr());
            } else {
                showToast(R.string.alram_setting_controller_email_addr_cell_alert);
            }
        } else {
            mStreamerInfo.setEnableEmail(false);
            temp = mStreamerMgr.setStreamerEmailInfo(Long.valueOf(mCid),
                    mStreamerInfo.isEnableEmail(),
                    mStreamerInfo.getEmailAddr() == null ? "" : mStreamerInfo.getEmailAddr());
        }
        if (!temp) {
            handler.sendEmptyMessage(1);
        }

        // When push is on, the push mode is PUSH_GIF; when it is off, the mode is PUSH_TXT.
        temp = mStreamerMgr.setStreamerPushEnable(Long.valueOf(mCid), mPush.isChecked());
        if (!temp) {
            handler.sendEmptyMessage(1);
        }
        if (mPush.isChecked()) {
            mStreamerMgr.setStreamerPushMode(Long.valueOf(mCid), PushMode.PUSH_GIF);
        } else {
            mStreamerMgr.setStreamerPushMode(Long.valueOf(mCid), PushMode.PUSH_TXT);
        }

        if (mAvsType == Constants.SER_TYPE_IPC_LINUX) {

            try {
                // Both branches do the same work. Each non-null schedule entry takes open_btn1's
                // state as its enable flag, a window from second 0 to 86340, and week flag 127
                // (all seven low bits set), and keeps its interval. A new record that holds only
                // those settings is then sent.
                boolean yes = alarm_switch_cell.isChecked();
                if (yes) {
                    if (rvsAlarmRecordInfo[0] != null) {
                        ScheduleSetting[] settings = rvsAlarmRecordInfo[0].getScheduleSettings();
                        if (null != settings && settings.length != 0) {
                            for (ScheduleSetting setting : settings) {
                                if (null != setting) {
                                    setting.setEnable(open_btn1.isChecked());
                                    setting.setStartSecond(0);
                                    setting.setEndSecond(86340);
                                    setting.setIntervalValue(setting
                                            .getIntervalValue());
                                    setting.setWeekFlag(127);
                                }
                            }
                        }
                        RvsAlarmRecordInfo rvsAlarmRecordInfo = new RvsAlarmRecordInfo();
                        rvsAlarmRecordInfo.setScheduleSettings(settings);
                        temp = mStreamerMgr.setStreamerAlarmRecordInfo(
                                Long.parseLong(mCid), rvsAlarmRecordInfo);
                        if (!temp) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } else {
                    if (rvsAlarmRecordInfo[0] != null) {
                        ScheduleSetting[] settings = rvsAlarmRecordInfo[0].getScheduleSettings();
                        if (null != settings && settings.length != 0) {
                            for (ScheduleSetting setting : settings) {
                                if (null != setting) {
                                    setting.setEnable(open_btn1.isChecked());
                                    setting.setStartSecond(0);
                                    setting.setEndSecond(86340);
                                    setting.setIntervalValue(setting
                                            .getIntervalValue());
                                    setting.setWeekFlag(127);
                                }
                            }
                        }
                        RvsAlarmRecordInfo rvsAlarmRecordInfo = new RvsAlarmRecordInfo();
                        rvsAlarmRecordInfo.setScheduleSettings(settings);
                        temp = mStreamerMgr.setStreamerAlarmRecordInfo(
                                Long.parseLong(mCid), rvsAlarmRecordInfo);
                        if (!temp) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while sending the schedule is logged and reported as code 1, and
                // the buzzer step still runs.
                Log.e("AlarmActivity", "setStreamerAlarmRecordInfo failed", e);
                handler.sendEmptyMessage(1);
            }
            // The buzzer switch is copied into the streamer notice flag before that flag is sent.
            if (buzzer_switch.isChecked()) {
                mStreamerInfo.setEnaleNotice(true);
            } else {
                mStreamerInfo.setEnaleNotice(false);
            }

            temp = mStreamerMgr.setStreamerNoticeEnable(Long.valueOf(mCid),
                    mStreamerInfo.isEnaleNotice());
            if (!temp) {
                handler.sendEmptyMessage(1);
            }
        }
        // Code 0 shows success and finishes the screen. The handler runs it later, so the code
        // below still executes in this call.
        if (temp) {
            handler.sendEmptyMessage(0);
        }
        if (!mCameraInfo.isAnjiaHigh()) {
            if (mAvsType == Constants.SER_TYPE_IPC_LINUX) {
                // These read the schedule objects that the loop above just changed in place. So
                // mAlarmEanble now equals open_btn1's state, and mAlarmSensitive equals slot 0's
                // interval.
                mAlarmEanble = rvsAlarmRecordInfo[iCam].getScheduleSettings()[0].isEnable();
                mAlarmSensitive = rvsAlarmRecordInfo[iCam].getScheduleSettings()[0].getIntervalValue();
                if (buzzer_switch.isChecked()) {
                    mAlarmBeep = 1;
                } else {
                    mAlarmBeep = 0;
                }
                // Builds a SetAlarmCfgReq on the handler thread. For example, with open_btn1 on,
                // interval 2 and the buzzer on, it sends enable "1", sensitive "2" and beep "1".
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        RspAlarmCfgParam bean = new RspAlarmCfgParam();
                        bean.setMsgname("SetAlarmCfgReq");
                        bean.setRequestid("");
                        RspAlarmCfgParam.Param param = new RspAlarmCfgParam.Param();
                        if (mAlarmEanble) {
                            param.setEnable("1");
                        } else {
                            param.setEnable("0");
                        }
                        // Any sensitivity other than 1 or 2, including the default 0, is sent as
                        // "3".
                        if (mAlarmSensitive == 1) {
                            param.setSensitive("1");
                        } else if (mAlarmSensitive == 2) {
                            param.setSensitive("2");
                        } else {
                            param.setSensitive("3");
                        }
                        if (mAlarmBeep == 1) {
                            param.setBeep("1");
                        } else {
                            param.setBeep("0");
                        }
                        bean.setParam(param);
                        String content = JsonSerializer.serialize(bean);
                        try {
                            Viewer.getViewer().getCommand()
                                    .setCustomDataRecvCallback(AlarmActivity.this);
                            Viewer.getViewer().getCommand()
                                    .sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the reply from the email account screen and replaces the shown address.
        if (resultCode == RESULT_OK && requestCode == 3) {
            String email = data.getStringExtra("email");
            email_show.setText(email);
        }
        // Code 4 carries a "dayVlaue" int, which is 0 when the extra is absent. Each card with its
        // start flag set gets the value and has the flag cleared; the second card must also be
        // visible.
        if (resultCode == RESULT_OK && requestCode == 4) {
            dayFlag_1 = data.getIntExtra("dayVlaue", 0);
            if (mTimeView1 != null && mTimeView1.getStartFlag()) {
                mTimeView1.setStartFlag(false);
                mTimeView1.checkContent(dayFlag_1);
            }
            if (mTimeView2 != null && mTimeView2.getVisibility() == View.VISIBLE
                    && mTimeView2.getStartFlag()) {
                mTimeView2.setStartFlag(false);
                mTimeView2.checkContent(dayFlag_1);
            }
        }
    }

    /**
     * Stores the camera id in the base class and sets isShowConnect to true. onCreate calls this
     * before loading the camera info.
     */
    @Override
    protected void setCid(String cid) {
        mBaseCid = cid;
        isShowConnect = true;
    }

    /**
     * The reply is decoded as UTF-8 and handled on the handler thread, so the view and preference
     * changes happen there. Replies are told apart by substring, and ivsSupportRsp is checked
     * first.
     */
    @Override
    public void onReceiveCustomData(long cid, byte[] bytes) {
        try {
            String result = new String(bytes, "utf-8");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != null && !result.isEmpty()) {
                        Log.i("AlarmActivity", "Alarm onReceiveCustomData:" + result);
                        if (result.contains("ivsSupportRsp")) {
                            RspSupportRuleParam bean = JsonSerializer
                                    .deSerialize(result, RspSupportRuleParam.class);
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AlarmActivity.this);
                            SharedPreferences.Editor editor = sp.edit();
                            // Only a param of exactly "true" stores on and shows the smart views.
                            // Any other value stores off and hides them.
                            if (bean.getParam().equals("true")) {
                                Log.i("AlarmActivity", "Alarm ivsSupportRsp: true");
                                editor.putString(smart_switch + mCid, on).commit();
                                smart_settings.setVisibility(View.VISIBLE);
                                smart_line_settings.setVisibility(View.VISIBLE);
                            } else {
                                Log.i("AlarmActivity", "Alarm ivsSupportRsp: false");
                                editor.putString(smart_switch + mCid, off).commit();
                                smart_settings.setVisibility(View.GONE);
                                smart_line_settings.setVisibility(View.GONE);
                            }
                        } else if (result.contains("GetAlarmCfgRsp")) {
                            isGetAlarmCfg = 1;
                            RspAlarmCfgParam bean = JsonSerializer
                                    .deSerialize(result, RspAlarmCfgParam.class);
                            if (bean.getParam().getEnable().equals("1")) {
                                mAlarmEanble = true;
                            } else {
                                mAlarmEanble = false;
                            }
                            // A sensitivity other than "1", "2" or "3" leaves mAlarmSensitive at
                            // its previous value.
                            if (bean.getParam().getSensitive().equals("1")) {
                                mAlarmSensitive = 1;
                            } else if (bean.getParam().getSensitive()
                                    .equals("2")) {
                                mAlarmSensitive = 2;
                            } else if (bean.getParam().getSensitive()
                                    .equals("3")) {
                                mAlarmSensitive = 3;
                            }
                            if (bean.getParam().getBeep().equals("1")) {
                                mAlarmBeep = 1;
                            } else {
                                mAlarmBeep = 0;
                            }
                            // The screen is built in a second posted runnable, after the alarm
                            // values are stored, because getAlarmInfo and initData read them.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                    setBtnEvent();
                                    getAlarmInfo();
                                    initData();
                                }
                            });
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomCommandListener(long l, int i, String s) {
    }

    private int isGetAlarmCfg = 0;
    private View smart_line_settings;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * EventBus delivers this on the main thread. It replaces the email description and marks a new
     * binding, so the next onSave sends it with setEmailInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEmailBindStatus(EmailDataDesc emailDataDesc) {
        this.emailDataDesc = emailDataDesc;
        isBindEmail = true;
        Log.d("getEmailBindStatus", "address:" + emailDataDesc.getEmailAddr() + "enable:" + emailDataDesc.isEmailEnable() + "send:" + emailDataDesc.getSendEmailAddr() + "smtp:" + emailDataDesc.getSendHost()
                + "port:"
                + emailDataDesc.getUiPort());
        tv_emali_alarm_bind.setText(emailDataDesc.getEmailAddr());
        tv_email_cancle.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the custom data callback and unregisters from EventBus, matching the setup in
     * onCreate and before each send.
     */
    @Override
    @Subscribe
    protected void onDestroy() {
        super.onDestroy();
        Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
        EventBus.getDefault().unregister(this);
    }

}
