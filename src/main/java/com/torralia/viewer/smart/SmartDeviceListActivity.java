/*
 * Lists the smart sensors of one camera, taken from the DeviceInfoCache for the cid extra.
 * initData pairs each sensor entry of the first cached mode with the config at the same index and
 * sorts the pairs into in, out and smart groups by SmartUtils.getSmartType. It then joins the
 * groups in that order into allSensorList and allConfigList for ModeSetAdapter. Tapping a row
 * opens SmartDeviceInActivity for in sensors and SmartDeviceSetActivity for the rest, passing cid,
 * id, type and open. onNewIntent clears every list and rebuilds them from the same cache lists.
 */
package com.torralia.viewer.smart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.DeviceInfoCache;
import com.torralia.viewer.smart.adapter.ModeSetAdapter;
import com.torralia.viewer.smart.constants.SmartUtils;
import com.torralia.viewer.video.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SmartDeviceListActivity extends BaseActivity {
    private String mCid;
    private Viewer mViewer;
    private Scene mScene;
    private ListView lv_smart_list;
    /**
     * Each group is a pair of lists kept parallel: index i of a sensor list belongs with index i
     * of the matching config list.
     */
    private List<SensorInfoOfScene> inSensorList = new ArrayList<>();
    private List<SensorInfoOfScene> outSensorList = new ArrayList<>();
    private List<SensorInfoOfScene> smartSensorList = new ArrayList<>();
    private List<SensorConfig> inSensorConfigCaches = new ArrayList<>();
    private List<SensorConfig> outSensorConfigCaches = new ArrayList<>();
    private List<SensorConfig> smartSensorConfigCaches = new ArrayList<>();
    /**
     * The joined lists in in, out, smart order; a row position indexes both, in step with the
     * adapter.
     */
    private List<SensorInfoOfScene> allSensorList = new ArrayList<>();
    private List<SensorConfig> allConfigList = new ArrayList<>();
    private List<SceneModeInfo> modeCacheList;
    private List<SensorConfig> sensorConfigCaches;
    private ModeSetAdapter inAdapter;
    private RelativeLayout rl_container;
    private MyViewerHelper helper;
    /**
     * When false, back also opens SmartControlCenterActivity before this screen closes.
     */
    private boolean isFromViewPager;

    @Override
    protected void setCid(String cid) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_device_set);
        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.device_manage, R.string.back_nav_item, R.string.smart_finish, 2);
        mCid = getIntent().getStringExtra("cid");
        isFromViewPager = getIntent().getBooleanExtra("isFromViewPager", false);
        // getConfig loads the cache lists that initData reads, so it has to run first.
        getConfig();
        initView();
        initData();
        setListener();
    }

    private void getConfig() {
        mViewer = Viewer.getViewer();
        mScene = mViewer.getScene();
        helper = MyViewerHelper.getInstance(getApplicationContext());
        // The mode and config lists are fetched once here; onNewIntent rebuilds from these same
        // references.
        DeviceInfoCache deviceInfoCache= MyViewerHelper.deviceCacheMap.get(Long.parseLong(mCid));
        modeCacheList = deviceInfoCache.getModeCacheList();
        sensorConfigCaches = deviceInfoCache.getDeviceConfigCacheList();
    }

    private void initView() {
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        lv_smart_list = (ListView) findViewById(R.id.lv_smart_list);
    }

    private void initData() {
        // With no cached mode, the lists stay empty and no adapter is set.
        if (modeCacheList == null || modeCacheList.size() <= 0) return;
        // Only the first cached mode supplies the sensor entries.
        SceneModeInfo sceneModeInfo = modeCacheList.get(0);
        SensorInfoOfScene[] sensorInfo = sceneModeInfo.getSensorInfo();
        if (sensorInfo == null) return;
        // Sensors and configs are paired by index, and the loop stops at the first null entry. For
        // example, with configs [A, B, C] and sensors [s1, null, s3], only s1 is paired, with A.
        for (int i=0;i<sensorConfigCaches.size();i++) {
            SensorInfoOfScene sceneInfo = sensorInfo[i];
            if (sceneInfo == null) {
                break;
            }
            int type = sceneInfo.getType();
            SensorConfig sensorConfigCache = sensorConfigCaches.get(i);
            // A type that maps to none of the three group names is left out of the list.
            if ("in".equals(SmartUtils.getSmartType(type))) {
                inSensorList.add(sceneInfo);
                inSensorConfigCaches.add(sensorConfigCache);
            } else if ("out".equals(SmartUtils.getSmartType(type))) {
                outSensorList.add(sceneInfo);
                outSensorConfigCaches.add(sensorConfigCache);
            } else if ("smart".equals(SmartUtils.getSmartType(type))) {
                smartSensorList.add(sceneInfo);
                smartSensorConfigCaches.add(sensorConfigCache);
            }
        }
        // For example, groups in=[a], out=[b, c], smart=[d] give rows a, b, c, d.
        allSensorList.addAll(inSensorList);
        allSensorList.addAll(outSensorList);
        allSensorList.addAll(smartSensorList);
        allConfigList.addAll(inSensorConfigCaches);
        allConfigList.addAll(outSensorConfigCaches);
        allConfigList.addAll(smartSensorConfigCaches);
        inAdapter = new ModeSetAdapter(SmartDeviceListActivity.this, mCid, mScene, allSensorList, allConfigList);
        lv_smart_list.setAdapter(inAdapter);

    }

    private void setListener() {
        lv_smart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allSensorList, which holds the same order the adapter
                // shows.
                SensorInfoOfScene infoOfScene = allSensorList.get(position);
                String smartId = SmartUtils.getSmartId(infoOfScene.getId());
                Intent intent;
                if ("in".equals(SmartUtils.getSmartType(infoOfScene.getType()))) {
                    intent = new Intent(SmartDeviceListActivity.this, SmartDeviceInActivity.class);
                } else {
                    intent = new Intent(SmartDeviceListActivity.this, SmartDeviceSetActivity.class);
                }
                intent.putExtra("cid", mCid);
                intent.putExtra("id", smartId);
                intent.putExtra("type", String.valueOf(infoOfScene.getType()));
                // Passes the sensor's open state in the enabled mode for the screen being opened.
                intent.putExtra("open", infoOfScene.isOpen());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        inSensorList.clear();
        inSensorConfigCaches.clear();
        outSensorList.clear();
        outSensorConfigCaches.clear();
        smartSensorList.clear();
        smartSensorConfigCaches.clear();
        allConfigList.clear();
        allSensorList.clear();
        // Makes the container visible again before the lists are rebuilt.
        rl_container.setVisibility(View.VISIBLE);
        initData();
    }

    @Override
    public void onClick(View v) {
        // finish() sits outside the switch, so every click handled here closes the screen; back
        // first opens the control center unless the screen came from the view pager.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_linlayout:
                if (!isFromViewPager) {
                    Intent intent = new Intent(SmartDeviceListActivity.this, SmartControlCenterActivity.class);
                    intent.putExtra("cid", mCid);
                    startActivity(intent);
                }
                break;
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
