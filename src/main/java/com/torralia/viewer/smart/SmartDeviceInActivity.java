/*
 * Edits the settings of one smart sensor on one camera, chosen by the cid, id and type extras.
 * getConfig reads the camera's enabled work mode and this sensor's config from the shared
 * DeviceInfoCache into two working copies, and setViewState shows them in the toggles and the
 * sensitivity row. The finish button runs setConfig, which writes the screen's values back into
 * the cached beans, sends them through Scene and then opens SmartDeviceListActivity. Back instead
 * resends the motion-detect state recorded when the screen was first built. onNewIntent reloads
 * the copies and the view but keeps that recorded state.
 */
package com.torralia.viewer.smart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.ScheduleInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.DeviceInfoCache;
import com.torralia.viewer.smart.constants.SmartUtils;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

import java.util.List;

public class SmartDeviceInActivity extends BaseActivity implements View.OnClickListener{
    private String mCid;
    private Viewer mViewer;
    /**
     * Id of the camera's currently enabled work mode, read from Scene; it picks which
     * SceneModeInfo getConfig reads and setConfig writes.
     */
    private int modeEnableId;
    private ToggleButton smart_motion_Toggle;
    private LinearLayout back_linlayout;
    private LinearLayout opt_linlayout;
    private TextView opt, title;
    private String sensitive,idStr,type;
    private ImageView iv_type;
    private TextView tv_device_name, tv_sensitive,tv_type_name;
    private RelativeLayout rl_sensitive, rl_motion_detect1, rl_email,rl_push,rl_bee,rl_motion_detect;
    private ToggleButton smart_email_Toggle,smart_push_Toggle,smart_buzzer_Toggle;
    /**
     * Working copy of this sensor's entry in the enabled mode. Only id, type and the open flag are
     * filled, and the cached bean changes only in setConfig.
     */
    private SensorInfoOfScene copySceneInfo;
    /**
     * Working copy of the sensor config: getConfig copies the cached config into it and setConfig
     * copies it back.
     */
    private SensorConfig copySensorConfig;
    /**
     * Open state the sensor had when the screen was first built; resetStatus sends this value back
     * to the device.
     */
    private boolean resetMotionDetect;
    /**
     * Sensitivity level from 1 to 3, one more than its index in arraySensitive.
     */
    private int level,smtType;
    /**
     * Raw sensor id parsed from the hex id extra; compared with cached beans through
     * SmartUtils.getSmartId.
     */
    private byte[] smtID;
    private DeviceInfoCache deviceInfoCache;
    private String[] arraySensitive;
    private Scene mScene;
    private boolean isOpen;
    private LinearLayout ll_container;
    private ProgressBar loading;
    /**
     * Stays true until onNewIntent, so resetMotionDetect is only taken on the first build.
     */
    private boolean isFirstEnter = true;
    /**
     * Work mode status from Scene; the motion toggle gets a click listener only when this is true.
     */
    private boolean modeStatus;
    private MyViewerHelper helper;
    @Override
    protected void setCid(String cid) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_device_in);
        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.smart_body_alarm, R.string.back_nav_item, R.string.smart_finish, -1);
        mCid = getIntent().getStringExtra("cid");
        idStr = getIntent().getStringExtra("id");
        type=getIntent().getStringExtra("type");
        isOpen=getIntent().getBooleanExtra("open",false);
        mViewer = Viewer.getViewer();
        mScene=mViewer.getScene();
        // The type extra has to be a decimal integer string; parseInt throws on null or
        // non-numeric text.
        smtType=Integer.parseInt(type);
        smtID= SmartUtils.hexStringToBytes(idStr);
        helper=MyViewerHelper.getInstance(getApplicationContext());
        // initView and getConfig have to run first, because setViewState needs both the views and
        // the copies and setListener needs modeStatus.
        initView();
        getConfig();
        setViewState();
        setListener();
    }

    private void setListener() {
        back_linlayout.setOnClickListener(this);
        opt_linlayout.setOnClickListener(this);
        rl_sensitive.setOnClickListener(this);
        if(modeStatus){
            smart_motion_Toggle.setOnClickListener(this);
        }
    }

    private void setViewState() {
        tv_sensitive.setText(sensitive);
        opt.setTextColor(getResources().getColor(R.color.color_main_title_text));
        List<Integer> beeList=SmartUtils.setBeeData();
        // The buzzer row shows only for the sensor types in the list from SmartUtils.setBeeData.
        if(beeList.contains(smtType)){
            rl_bee.setVisibility(View.VISIBLE);
        }else{
            rl_bee.setVisibility(View.GONE);
        }
        if (copySceneInfo != null) {
            setToggleStatus(copySceneInfo.isOpen(), smart_motion_Toggle);
            // resetMotionDetect is only recorded on the first entry, so a reload through
            // onNewIntent cannot overwrite the state that back restores.
            if (isFirstEnter)
                resetMotionDetect = copySceneInfo.isOpen();
        }
        if(copySensorConfig!=null){
            setToggleStatus(copySensorConfig.isEnableEmail(), smart_email_Toggle);
            setToggleStatus(copySensorConfig.isEnablePush(), smart_push_Toggle);
            setToggleStatus(copySensorConfig.isEnableHummer(), smart_buzzer_Toggle);
        }
        tv_device_name.setText(copySensorConfig.getName());
        SmartUtils.setSmartName(tv_type_name, iv_type, smtType, false);
        SmartUtils.setSmartName(title, null, smtType, false);
    }
    private void setToggleStatus(boolean status, ToggleButton smart_toggle) {
        if (status) {
            smart_toggle.setToggleOn();
        } else {
            smart_toggle.setToggleOff();
        }
    }
    private void getConfig() {
        modeEnableId = mScene.getWorkModeEnableId(Long.parseLong(mCid));
        // When either extra is missing, nothing is read: the copies stay null and the sensitivity
        // text stays unset.
        if (idStr != null&&type!=null) {
            modeStatus=mScene.getWorkModeStatus(Long.parseLong(mCid));
            // The camera's cache entry is refreshed from Scene before it is read out of
            // deviceCacheMap.
            helper.updateSmartCache(Long.parseLong(mCid),mScene);
            deviceInfoCache= MyViewerHelper.deviceCacheMap.get(Long.parseLong(mCid));
            List<SceneModeInfo> mSceneModeInfoList = deviceInfoCache.getModeCacheList();
            List<SensorConfig> mSensorConfigList=deviceInfoCache.getDeviceConfigCacheList();
            SceneModeInfo tmpSceneModeInfo = MyViewerHelper.getSceneModeInfo(mSceneModeInfoList, modeEnableId);
            copySceneInfo=new SensorInfoOfScene();
            // A bean matches when its id string and its type both equal this sensor's. If several
            // match, the last one wins; if none matches, the copy stays empty.
            for (SensorInfoOfScene bean : tmpSceneModeInfo.getSensorInfo()) {
                String dstId= SmartUtils.getSmartId(bean.getId());
                String resId=SmartUtils.getSmartId(smtID);
                if(dstId!=null&&dstId.equals(resId)&&smtType==bean.getType()){
                    copySceneInfo.setId(bean.getId());
                    copySceneInfo.setType(bean.getType());
                    copySceneInfo.setOpen(bean.isOpen());
                }
            }
            copySensorConfig=new SensorConfig();
            // The copy gets its own ScheduleInfo before the cached values are copied into it.
            copySensorConfig.setScheduleInfo(new ScheduleInfo());
            MyViewerHelper.copySensorConfig(copySensorConfig,MyViewerHelper.getSensorConfig(mSensorConfigList,smtType,smtID));
            arraySensitive = getResources().getStringArray(R.array.video_quality);
            level=copySensorConfig.getLevel();
            // A stored level of 0 is shown as 3. For example, 0 becomes 3 and shows
            // arraySensitive[2], and 2 shows arraySensitive[1]. Any other value leaves sensitive
            // unchanged.
            if(level==0){
                level=3;
            }
            if(level==1){
                sensitive=arraySensitive[0];
            }else if(level==2){
                sensitive=arraySensitive[1];
            }else if(level==3){
                sensitive=arraySensitive[2];
            }
        }

    }

    private void initView() {
        opt = (TextView) findViewById(R.id.opt);
        back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
        opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
        opt.setTextColor(getResources().getColor(R.color.text_color));
        title=(TextView)findViewById(R.id.title);
        iv_type=(ImageView)findViewById(R.id.iv_type);
        tv_device_name=(TextView)findViewById(R.id.tv_device_name);
        tv_type_name=(TextView)findViewById(R.id.tv_type_name);
        smart_motion_Toggle=(ToggleButton)findViewById(R.id.smart_motion_Toggle);
        rl_motion_detect=(RelativeLayout)findViewById(R.id.rl_motion_detect);
        // The motion-detect row is hidden, but setConfig still reads smart_motion_Toggle.
        rl_motion_detect.setVisibility(View.GONE);
        tv_sensitive=(TextView)findViewById(R.id.tv_sensitive);
        rl_sensitive=(RelativeLayout)findViewById(R.id.rl_sensitive);
        smart_email_Toggle=(ToggleButton)findViewById(R.id.smart_email_Toggle);
        rl_email=(RelativeLayout)findViewById(R.id.rl_email);
        smart_push_Toggle=(ToggleButton)findViewById(R.id.smart_push_Toggle);
        rl_push=(RelativeLayout)findViewById(R.id.rl_push);
        smart_buzzer_Toggle=(ToggleButton)findViewById(R.id.smart_buzzer_Toggle);
        rl_bee=(RelativeLayout)findViewById(R.id.rl_bee);
        ll_container=(LinearLayout)findViewById(R.id.ll_container);
        loading=(ProgressBar)findViewById(R.id.loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opt_linlayout:
                // setConfig runs before the list screen starts, so the list is rebuilt from the
                // cache after it has been updated.
                setConfig();
                Intent intent_start = new Intent(this,SmartDeviceListActivity.class);
                intent_start.putExtra("cid", mCid);
                startActivity(intent_start);
                finish();
                break;
            case R.id.back_linlayout:
                // Leaving by back resends the state recorded at first entry and drops the other
                // edits, which were only made on the copies.
                resetStatus();
                finish();
                break;
            case R.id.rl_sensitive:
                // Turns level 1..3 into the preselected index 0..2; for example, level 2 checks
                // the second item.
                showSelectLevel(level-1);
                break;
            case R.id.smart_motion_Toggle:
                // The toggle stays disabled while the dialog is open; both dialog buttons enable
                // it again.
                smart_motion_Toggle.setEnabled(false);
                showInTipDialog();
                break;
        }

    }

    private void resetStatus() {
        // The recorded state is sent for the enabled mode even if the user never changed it.
        copySceneInfo.setOpen(resetMotionDetect);
        mScene.setSensorInfoOfScene(Long.parseLong(mCid), modeEnableId, copySceneInfo.getType(), copySceneInfo.getId(), resetMotionDetect);

    }

    private void showSelectLevel(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(arraySensitive, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("DJC", "level++++++" + which);
                // level changes as soon as an item is picked. Both buttons only dismiss the
                // dialog, so the choice is kept whichever one is pressed.
                level = which + 1;
                tv_sensitive.setText(arraySensitive[which]);
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Writes the edited copy into the cached bean of the enabled mode, which getConfig read it from,
     * and the cached sensor config, then sends the scene state for that mode and the sensor config
     * to the device.
     */
    private void setConfig() {
        // The toggle states are read before the null check; the writes below use the copies' id
        // and type.
        boolean isSceneInfoOpen = smart_motion_Toggle.isChecked();
        boolean isEnableEmail=smart_email_Toggle.isChecked();
        boolean isEnablePush=smart_push_Toggle.isChecked();
        boolean isEnableBuzzer=smart_buzzer_Toggle.isChecked();
        if(copySensorConfig==null||copySceneInfo==null)
            return;

        // The copies are updated first, so the cached beans and the device both receive the same
        // values.
        copySceneInfo.setOpen(isSceneInfoOpen);
        copySensorConfig.setEnableEmail(isEnableEmail);
        copySensorConfig.setEnablePush(isEnablePush);
        copySensorConfig.setEnableHummer(isEnableBuzzer);
        copySensorConfig.setLevel(level);
        List<SceneModeInfo> mSceneModeInfoList = deviceInfoCache.getModeCacheList();
        SceneModeInfo tmpSceneModeInfo = MyViewerHelper.getSceneModeInfo(mSceneModeInfoList, modeEnableId);
        List<SensorConfig> mSensorConfigList=deviceInfoCache.getDeviceConfigCacheList();
        // The cached bean is updated in place, matched by the same id-and-type test that getConfig
        // uses.
        for (SensorInfoOfScene bean : tmpSceneModeInfo.getSensorInfo()) {
            String dstId= SmartUtils.getSmartId(bean.getId());
            String resId=SmartUtils.getSmartId(smtID);
            if(dstId!=null&&dstId.equals(resId)&&smtType==bean.getType()){
                bean.setOpen(copySceneInfo.isOpen());

            }
        }
        // Same helper as in getConfig with the arguments swapped, so the edited copy goes into the
        // cached config.
        MyViewerHelper.copySensorConfig(MyViewerHelper.getSensorConfig(mSensorConfigList,smtType,smtID), copySensorConfig);
        // The motion state and the sensor config are sent as two separate Scene calls, both keyed
        // by the camera id.
        mScene.setSensorInfoOfScene(Long.parseLong(mCid), modeEnableId, copySceneInfo.getType(), copySceneInfo.getId(), isSceneInfoOpen);
        mScene.setSensorConfig(Long.parseLong(mCid), copySensorConfig.getType(), copySensorConfig.getId(), copySensorConfig);

    }
    private void showInTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.smart_body_alarm_dialog, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView dialog_tv_title = (TextView) view.findViewById(R.id.dialog_tv_title);
        TextView dialog_tv_msg = (TextView) view.findViewById(R.id.dialog_tv_msg);
        LinearLayout ll_tv_container = (LinearLayout) view.findViewById(R.id.ll_tv_container);
        dialog_tv_msg.setVisibility(View.VISIBLE);
        ll_tv_container.setVisibility(View.GONE);
        dialog_tv_title.setText(getResources().getString(R.string.before_search_instruction_title));
        dialog_tv_msg.setText(getResources().getString(R.string.mode_edit_tip));
        // The tv_cancle view shows the mode-edit text and opens SmartModeSetActivity, while
        // tv_confirm shows cancel and only closes the dialog.
        tv_cancle.setText(getResources().getString(R.string.mode_edit));
        tv_confirm.setText(getResources().getString(R.string.cancel));
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        // The size is set after show(), at 80% of the display width; for example, 864 px on a 1080
        // px wide display.
        dialogWindow.setLayout((int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smart_motion_Toggle.setEnabled(true);
                dialog.dismiss();
                Intent intent = new Intent(SmartDeviceInActivity.this,SmartModeSetActivity.class);
                intent.putExtra("cid", mCid);
                // The INSET flag tells SmartModeSetActivity it was opened from this screen.
                intent.putExtra("INSET", true);
                startActivity(intent);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smart_motion_Toggle.setEnabled(true);
                dialog.dismiss();
            }
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the flag before reloading keeps resetMotionDetect at its first-entry value.
        isFirstEnter = false;
        getConfig();
        setViewState();
    }
}
