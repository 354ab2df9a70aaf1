/*
 * Offers several ways to add a camera: QR scan, WiFi setup, manual entry and LAN search. A scanned
 * QR text is split on "&". A deviceid form is first resolved through getAvsCidByLicense, whose
 * reply arrives on handler as 404, 405 or 407 with the resolved cid. A cid form is added at once.
 * When logged in, adds go to the server through cidOperationHandler, whose replies 2000 to 2005
 * also arrive on handler; when logged out, they go straight into the local list. ipcCid, ipcName
 * and ipcPwd carry the camera across these steps, and mIsAddIpcWifi decides whether a successful
 * add opens WiFi setup or closes the page.
 */
package com.torralia.viewer.cameralist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.taltavik.athome.camera.CaptureActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cameralist.avsfind.AvsWifiFind;
import com.torralia.viewer.cameralist.ipcSound.WiFiSettingMain;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.video.BaseActivity;

public class CameraAddCidExt extends BaseActivity {
    /**
     * These request codes tell onActivityResult which child screen answered. It acts on
     * SCANNIN_QR, MANUAL_ADD and LAN_ADD, and any other code reaches its default branch.
     */
    private static final int SCANNIN_QR_REQUEST_CODE = 1;
    private static final int MANUAL_ADD_REQUEST_CODE = 2;
    private static final int LAN_ADD_REQUEST_CODE = 3;
    private static final int SMART_ADD_REQUEST_CODE = 4;
    private static final int QR_ADD_REQUEST_CODE = 5;

    CidOperationHandler cidOperationHandler;

    UserInfo mUserInfo;

    /**
     * The camera being added. The QR parse fills the name and password, and the 404, 405 and 407
     * replies fill the cid. The dialog buttons and addCidBeforIpcWifi later read all three.
     */
    private String ipcCid;
    private String ipcName;
    private String ipcPwd;
    private ProgressDialog mWaitingDialog;// 提示




    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * activity. Each reply first dismisses the inherited dialog if one is set, then the wait
     * dialog in the cases that use it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(dialog != null){
                dialog.dismiss();
            }
            switch (msg.what) {

                // 404, 405 and 407 carry the cid resolved from a deviceid in msg.obj. A cid
                // already in the local list stops with a toast. Long.valueOf throws on a
                // non-numeric cid. 404 shows the need_to_set_wifi_with_audio prompt, and 405 shows
                // the setting_page_set_wifi prompt.
                case 404:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    ipcCid = (String) msg.obj;
                    CameraInfo info = MyViewerHelper.getInstance(CameraAddCidExt.this).getCameraInfo(Long.valueOf(ipcCid));
                    if(info != null) {
                        Toast.makeText(CameraAddCidExt.this, R.string.warnning_cid_already_exist, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    openDiagLogToActivity(R.string.need_to_set_wifi_with_audio,
                            WiFiSettingMain.class);
                    break;
                case 405:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    ipcCid = (String) msg.obj;
                    CameraInfo info2 = MyViewerHelper.getInstance(CameraAddCidExt.this).getCameraInfo(Long.valueOf(ipcCid));
                    if(info2 != null) {
                        Toast.makeText(CameraAddCidExt.this, R.string.warnning_cid_already_exist, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    openDiagLogToActivity(R.string.setting_page_set_wifi, WiFiSettingMain.class);

                    break;
                // 407 skips the prompt: the camera is added first, and the WiFi prompt follows
                // when the 2000 reply arrives.
                case 407:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    ipcCid = (String) msg.obj;
                    CameraInfo info3 = MyViewerHelper.getInstance(CameraAddCidExt.this).getCameraInfo(Long.valueOf(ipcCid));
                    if(info3 != null) {
                        Toast.makeText(CameraAddCidExt.this, R.string.warnning_cid_already_exist, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    addCidBeforIpcWifi();
                    break;
                // The add succeeded. If addCidBeforIpcWifi started it, the WiFi prompt opens and
                // the page stays. Otherwise the page returns RESULT_OK and closes. The flag is
                // cleared here and in each failure reply, so a later add starts from false.
                case 2000:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    if (mIsAddIpcWifi) {
                        openDiagLogToActivity(R.string.setting_page_set_wifi, WiFiSettingMain.class);
                    }
                    else {
                        returnActivityResult();
                    }
                    mIsAddIpcWifi = false;
                    break;
                case 2001:// 注册失败
                case 2002:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    // The failure replies only toast, and the page stays open for another try.
                    Toast.makeText(CameraAddCidExt.this, R.string.warnning_request_failed, Toast.LENGTH_SHORT).show();
                    mIsAddIpcWifi = false;
                    break;
                case 2003:// 重复
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    showToast(R.string.warnning_cid_already_exist);
                    mIsAddIpcWifi = false;
                    break;
                case 2004:// 已经被绑定
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(CameraAddCidExt.this, R.string.warnning_add_failed_by_otheraccount_binded, Toast.LENGTH_SHORT).show();
                    mIsAddIpcWifi = false;
                    break;
                case 2005:// cid无效
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(CameraAddCidExt.this, R.string.client_add_invalid_cid_tips, Toast.LENGTH_SHORT).show();
                    mIsAddIpcWifi = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 标识是否需要再设置ipc的无线网络才退出页面
     */
    private boolean mIsAddIpcWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowNetWorkDialog = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_addcid);

        // Each entry routes to onClick below, which tells them apart by view id.
        findViewById(R.id.back_to_main).setOnClickListener(this);
        findViewById(R.id.qr_code_layout).setOnClickListener(this);
        findViewById(R.id.smart_add_layout).setOnClickListener(this);
        findViewById(R.id.manual_add_layout).setOnClickListener(this);
        findViewById(R.id.lan_add_layout).setOnClickListener(this);
        findViewById(R.id.wifi_add_layout).setOnClickListener(this);

        // Created with handler, so the add and license replies come back to this activity.
        cidOperationHandler = new CidOperationHandler(handler, this, "CameraAddCidExt");

        mUserInfo = UserInfo.getUserInfo(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        // qr_code_layout and wifi_add_layout both open the scanner, but under different request
        // codes. Smart add opens WiFi setup with empty cid, username and password and waits for no
        // result. Manual and LAN add wait for a result.
        if (id == R.id.back_to_main) {
            finish();

        } else if (id == R.id.qr_code_layout) {

            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, SCANNIN_QR_REQUEST_CODE);

        } else if (id == R.id.smart_add_layout) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("cid", "");
            bundle.putString("username", "");
            bundle.putString("password", "");

            startActivity(new Intent(this, WiFiSettingMain.class).putExtras(bundle));

        } else if (id == R.id.manual_add_layout) {

            startActivityForResult(new Intent(this, CameraAddCID.class), MANUAL_ADD_REQUEST_CODE);

        } else if(id == R.id.lan_add_layout) {
            startActivityForResult(new Intent(this, AvsWifiFind.class), LAN_ADD_REQUEST_CODE);

        } else if(id == R.id.wifi_add_layout) {
            startActivityForResult(new Intent(this, CaptureActivity.class), QR_ADD_REQUEST_CODE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCANNIN_QR_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("barcode_result");
                    // These three checks only look for the keys anywhere in the text. The order of
                    // the parts and their count are checked after the split.
                    if (!scanResult.contains("deviceid=") && !scanResult.contains("cid=")) {
                        Toast.makeText(CameraAddCidExt.this, R.string.invalid_barcode,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (!scanResult.contains("username=") && !scanResult.contains("name=")) {
                        Toast.makeText(CameraAddCidExt.this, R.string.invalid_barcode,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (!scanResult.contains("password=")) {
                        Toast.makeText(CameraAddCidExt.this, R.string.invalid_barcode,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Example: "deviceid=X&username=u&password=p&flag=3" splits into four parts.
                    // This gives cid X, user u, password p, and flag 3 from the text after the
                    // first "=" of the fourth part.
                    String regTex = "&";
                    int flag = 1;
                    String userName;
                    String password;
                    String cid;
                    String[] results = scanResult.split(regTex);
                    if (results == null) {
                        break;
                    }

                    // 只有deviceid时使用默认的用户名和密码
                    if (results.length == 1 && results[0].contains("deviceid=")) {
                        cid = results[0].replace("deviceid=", "");
                        userName = "admin";
                        password = "admin";
                        flag = 6;
                        ipcName = userName;
                        ipcPwd = password;
                        Log.i(TAG, "device_id = " + cid + ", userName = " + userName);
                        // The license lookup answers on handler with 404, 405 or 407. ipcName and
                        // ipcPwd are kept here so that reply can use them.
                        cidOperationHandler.getAvsCidByLicense(MyViewerHelper.getInstance(this).getAppID(), cid,flag);
                        break;
                    }

                    // Apart from the lone deviceid case, exactly four "&" parts are needed.
                    if (results.length != 4) {
                        Toast.makeText(CameraAddCidExt.this, R.string.invalid_barcode,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (results[0].contains("deviceid=")) {
                        cid = results[0].replace("deviceid=", "");
                        // "username=" is tested first, because removing "name=" from "username=u"
                        // would leave "useru".
                        if (results[1].contains("username=")) {
                            userName = results[1].replace("username=", "");
                        } else {
                            userName = results[1].replace("name=", "");
                        }

                        password = results[2].replace("password=", "");

                        try {
                            // A fourth part with no number after its first "=" throws inside the
                            // try, and flag stays 1.
                            String temp = results[3].substring(results[3].indexOf("=") + 1);
                            flag = Integer.valueOf(temp);
                        }catch (Exception e ){

                        }

                        ipcName = userName;
                        ipcPwd = password;

                        Log.i(TAG, "device_id = " + cid + ", userName = " + userName);
                        showWaitDialog();
                        cidOperationHandler.getAvsCidByLicense(MyViewerHelper.getInstance(this).getAppID(), cid,flag);
                        // Returns instead of falling through: the camera is only added after the
                        // 404, 405 or 407 reply.
                        return;

                    } else {
                        // In the cid form the fields are read by position, and no license lookup
                        // is needed.
                        cid = results[0].replace("cid=", "");
                        userName = results[1].replace("username=", "");
                        password = results[2].replace("password=", "");
                    }

                    Log.i(TAG, "cid = " + cid + ", userName = " + userName);

                    // When logged in, this is a server add with the wait dialog, answered by 2000
                    // to 2005. When logged out, the camera is stored locally and the list
                    // refreshed; the page stays open and no reply is posted. Long.parseLong throws
                    // on a non-numeric cid.
                    if (mUserInfo.isLogin) {
                        showWaitDialog();
                        cidOperationHandler.addCid(cid, userName, password);
                    } else {
                        MyViewerHelper.getInstance(null).addOrUpdateStreamer(Long.parseLong(cid), userName,
                                password);
                        MyViewerHelper.getInstance(null).updateCidList();
                    }

                }

                break;

            // A manual or LAN add that closed with RESULT_OK is passed on: this page also returns
            // RESULT_OK and closes.
            case MANUAL_ADD_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    returnActivityResult();
                }

                break;

            case LAN_ADD_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    returnActivityResult();

                }

                break;

            default:
                break;
        }
    }

    /**
     * The back key cannot dismiss this prompt. Cancel adds the camera from the ipc fields: a
     * server add when logged in, answered on handler, or a local add otherwise. OK adds nothing
     * here; it opens class_activity with cid, username and password extras.
     */
    private void openDiagLogToActivity(int message,
                                       final Class<?> class_activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraAddCidExt.this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNeutralButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        builder.create().dismiss();
                        if (mUserInfo.isLogin) {
                            cidOperationHandler.addCid(ipcCid, ipcName, ipcPwd);
                        } else {
                            MyViewerHelper.getInstance(null).addOrUpdateStreamer(Long.parseLong(ipcCid), ipcName,
                                    ipcPwd);
                            MyViewerHelper.getInstance(null).updateCidList();
                        }
                    }
                });

        builder.setPositiveButton(R.string.ok_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        builder.create().dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", ipcCid);
                        bundle.putString("username", ipcName);
                        bundle.putString("password", ipcPwd);

                        startActivity(new Intent(CameraAddCidExt.this, class_activity).putExtras(bundle));
                    }
                });
        builder.show();
    }

    /**
     * 先添加设备，添加成功后再设置ipc的无线网络
     */
    private void addCidBeforIpcWifi() {
        mIsAddIpcWifi = true;
        // Logged in: server add, answered by 2000 to 2005. Logged out: local add only, after which
        // the 2000 reply is posted here. Long.parseLong throws on a non-numeric cid.
        if (mUserInfo.isLogin) {
            showWaitDialog();
            cidOperationHandler.addCid(ipcCid, ipcName, ipcPwd);
        } else {
            MyViewerHelper.getInstance(null).addOrUpdateStreamer(Long.parseLong(ipcCid), ipcName,
                    ipcPwd);
            MyViewerHelper.getInstance(null).updateCidList();
            handler.sendEmptyMessage(2000);
        }
    }

    @Override
    protected void setCid(String cid) {

    }

    /**
     * The intent is empty, so the caller only learns RESULT_OK.
     */
    private void returnActivityResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示进度圈
     */
    private void showWaitDialog() {
        // 初始化进度条
        if (mWaitingDialog == null) {
            // The dialog is created once and reused by later requests. It is cancelable, so the
            // back key can hide it, and the handler replies dismiss it.
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.waiting));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(true);
        }
        mWaitingDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        MyViewerHelper.getInstance(getApplicationContext()).setIsWifiPwdPlay("0");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the operation handler created in onCreate when the page is destroyed.
        if(cidOperationHandler != null) {
            cidOperationHandler.removeCallBack();
        }
    }
}
