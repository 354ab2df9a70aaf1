/*
 * Screen that renames a camera. It reads the camera id, its current name and a wifiSetting flag
 * from the intent, then prefills the input with the name, or with the id when there is no name.
 * Pressing the button checks the text, shows a progress dialog and calls setStreamerName on a
 * worker thread. A Handler brings the result back to the main thread. On success the handler
 * updates the stored CameraInfo and the cached id list. The wifiSetting flag decides where back
 * navigation goes and whether a successful save closes the screen.
 */
package com.torralia.viewer.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

public class SettingIpcameraName extends BaseActivity {
    InputMethodManager imm;
    EditText camera_input;
    Button update_camera;
    int mMaxLenth=30;
    String cidStr;
    String devicesName;
    String msgindict;
    /**
     * True when the screen is opened from the setup flow. Back then goes to the main activity, and
     * a successful save leaves the screen open.
     */
    boolean wifiSetting=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_ipcamera_name);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.setting_page_camera_name, R.string.back_nav_item, 0, 2);
        cidStr = getIntent().getStringExtra("cid");
        // Stores the id as mBaseCid and sets isShowConnect.
        setCid(cidStr);
        wifiSetting=getIntent().getBooleanExtra("wifiSetting", false);
        camera_input = (EditText) findViewById(R.id.camera_input);
        devicesName=getIntent().getStringExtra("camera_name");
        // When no name is passed, the id string is shown and edited as the name.
        if(!CommonUtil.notEmpty(devicesName)){//没有名称时用cid代替
            devicesName=cidStr;
        }
        if(CommonUtil.notEmpty(devicesName)){
            camera_input.setText(devicesName.trim());
            CommonUtil.setEditTextCursor(camera_input);
        }
        update_camera = (Button) findViewById(R.id.update_camera);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        update_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String name=camera_input.getText().toString().trim();
                // Empty input shows no toast; instead it focuses the field and opens the keyboard.
                if(CommonUtil.isEmpty(name)){
                    camera_input.setFocusableInTouchMode(true);
                    camera_input.requestFocus();
                    imm.showSoftInput(camera_input, 0);
                }else if(!CommonUtil.isLegal(name)){
                    showToast(R.string.set_devicename_invalid_label);
                }else{
                    progressDialog(R.string.loading_label);
                    // Cancelling the progress dialog closes the whole screen, not just the dialog.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            finish();
                        }
                    });
                    setDeviceName();
            }
            }
        });
    }


    /**
     * Reads the input again on the worker thread and reports through handler: message 0 for
     * success, 1 for failure.
     */
    private void setDeviceName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sucess=Viewer.getViewer().getStreamerInfoMgr().setStreamerName(Long.valueOf(cidStr), camera_input.getText().toString().trim());
                if(sucess){
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper and can
     * touch views and dialogs.
     */
    Handler handler = new Handler(){
        private CameraInfoManager cameraInfoManager;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null)
                dialog.dismiss();
            if(msg.what==0){
                showToast(R.string.warnning_save_successfully);
                // The stored record is only updated when it already exists; the device-side rename
                // has already succeeded either way.
                CameraInfo info= MyViewerHelper.getInstance(SettingIpcameraName.this).getCameraInfo(Long.valueOf(cidStr));
                if(info!=null){
                    info.setCameraName(camera_input.getText().toString().trim());
                    cameraInfoManager=new CameraInfoManager(SettingIpcameraName.this);
                    cameraInfoManager.update(info);
                    MyViewerHelper.getInstance(SettingIpcameraName.this).updateCidList();
                }
                if(wifiSetting==false){//非配置界面进入当前界面，只操作名称修改，保持原界面
                    finish();
                }
            }else if(msg.what==-1){
                showToast(R.string.warnning_request_failed);
            }else {
                showToast(R.string.warnning_request_failed);
            }
        }
    };
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_linlayout) {
            if(wifiSetting==true){
                backToMainActivity();
            }else{
                finish();
            }
        }
    }
    /**
     * Back is always consumed here, going to the main activity or finishing according to
     * wifiSetting; other keys fall through to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            if(wifiSetting==true){//配置界面跳转到当前界面，点击返回按钮时返回主界面
                backToMainActivity();
            }else{//非配置界面进入当前界面，只操作名称修改，保持原界面
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void setCid(String cid) {
        mBaseCid = cid;
        isShowConnect = true;
    }
}
