/*
 * Shows the cloud packages active on one camera. The cid from the launching intent selects a
 * CameraInfo, whose package-id map drives four fixed rows. A row whose package id is absent is
 * hidden, and a present row shows its expiry text. The first present row, in the order 30Days,
 * 15Days, 7Days, gif, is labelled as in use. With no CameraInfo, every row is hidden.
 */
package com.torralia.viewer.cloud.card;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.video.BaseActivity;

import java.util.Map;

public class ActivatedCardListActivity extends BaseActivity {
    /**
     * Decimal camera id from the "cid" extra, parsed to a long for the CameraInfo lookup.
     */
    private String mCid;
    private CameraInfo mCameraInfo;

    private RelativeLayout combo_30Days_layout;
    private TextView combo_30Days_name;
    private TextView combo_30Days_expire;
    private TextView combo_30Days_status;

    private RelativeLayout combo_15Days_layout;
    private TextView combo_15Days_name;
    private TextView combo_15Days_expire;
    private TextView combo_15Days_status;

    private RelativeLayout combo_7Days_layout;
    private TextView combo_7Days_name;
    private TextView combo_7Days_expire;
    private TextView combo_7Days_status;

    private RelativeLayout combo_gif_layout;
    private TextView combo_gif_name;
    private TextView combo_gif_expire;
    private TextView combo_gif_status;

    /**
     * Left empty; this screen reads its cid from the intent in onCreate instead.
     */
    @Override
    protected void setCid(String cid) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A custom title feature must be requested before the content view is set, so this comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activated_card_list);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.activatedCombo, R.string.back_nav_item, 0, 2);

        mCid = getIntent().getStringExtra("cid");

        // A missing or non-numeric cid makes Long.parseLong throw. A cid with no matching camera
        // leaves mCameraInfo null, and initData handles that case.
        mCameraInfo = MyViewerHelper.getInstance(getApplicationContext()).getCameraInfo(Long.parseLong(mCid));
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();

    }

    private void initView() {
        combo_30Days_layout =(RelativeLayout) findViewById(R.id.combo_30Days_layout);
        combo_30Days_name =(TextView) findViewById(R.id.combo_30Days_name);
        combo_30Days_expire=(TextView) findViewById(R.id.combo_30Days_expire);
        combo_30Days_status=(TextView) findViewById(R.id.combo_30Days_status);

        combo_15Days_layout =(RelativeLayout) findViewById(R.id.combo_15Days_layout);
        combo_15Days_name =(TextView) findViewById(R.id.combo_15Days_name);
        combo_15Days_expire=(TextView) findViewById(R.id.combo_15Days_expire);
        combo_15Days_status=(TextView) findViewById(R.id.combo_15Days_status);

        combo_7Days_layout =(RelativeLayout) findViewById(R.id.combo_7Days_layout);
        combo_7Days_name =(TextView) findViewById(R.id.combo_7Days_name);
        combo_7Days_expire=(TextView) findViewById(R.id.combo_7Days_expire);
        combo_7Days_status=(TextView) findViewById(R.id.combo_7Days_status);

        combo_gif_layout=(RelativeLayout) findViewById(R.id.combo_gif_layout);
        combo_gif_name =(TextView) findViewById(R.id.combo_gif_name);
        combo_gif_expire=(TextView) findViewById(R.id.combo_gif_expire);
        combo_gif_status=(TextView) findViewById(R.id.combo_gif_status);
    }

    private void initData(){
        if(mCameraInfo == null) {
            combo_30Days_layout.setVisibility(View.GONE);
            combo_15Days_layout.setVisibility(View.GONE);
            combo_7Days_layout.setVisibility(View.GONE);
            combo_gif_layout.setVisibility(View.GONE);
        }

        else {
            // only the first package found, in the order below, is marked as in use
            boolean isActive=false;
            String expire;
            // Keys are package ids, and each value is the text placed into the deadtime string;
            // each key checked below belongs to exactly one row.
            Map<Integer, String> packageIdMap = mCameraInfo.getPackageIdMap();
            // Example: with only keys 1096 and 1001, the 30Days and 7Days rows are hidden. The
            // 15Days row shows its date and the used label, and the gif row shows only its date.
            if (packageIdMap.containsKey(1128)) {
                expire = packageIdMap.get(1128);
                // The map value is substituted into the deadtime string resource as its format
                // argument.
                combo_30Days_expire.setText(getString(R.string.deadtime, expire));
                if(!isActive){
                    isActive = true;
                    combo_30Days_status.setText(R.string.combo_used);
                    // Rows not marked here keep the status text and colour given by the layout.
                    combo_30Days_status.setTextColor(getResources().getColor(R.color.color_combo_used));
                }
            } else {
                combo_30Days_layout.setVisibility(View.GONE);
            }
            if (packageIdMap.containsKey(1096)) {
                expire = packageIdMap.get(1096);
                combo_15Days_expire.setText(getString(R.string.deadtime, expire));
                if(!isActive){
                    isActive = true;
                    combo_15Days_status.setText(R.string.combo_used);
                    combo_15Days_status.setTextColor(getResources().getColor(R.color.color_combo_used));
                }
            } else {
                combo_15Days_layout.setVisibility(View.GONE);
            }
            if (packageIdMap.containsKey(1064)) {
                expire = packageIdMap.get(1064);
                combo_7Days_expire.setText(getString(R.string.deadtime, expire));
                if(!isActive){
                    isActive = true;
                    combo_7Days_status.setText(R.string.combo_used);
                    combo_7Days_status.setTextColor(getResources().getColor(R.color.color_combo_used));
                }
            } else {
                combo_7Days_layout.setVisibility(View.GONE);
            }
            if (packageIdMap.containsKey(1001)) {
                expire = packageIdMap.get(1001);
                combo_gif_expire.setText(getString(R.string.deadtime, expire));
                // isActive is not set here because no row is checked after this one.
                if (!isActive) {
                    combo_gif_status.setText(R.string.combo_used);
                    combo_gif_status.setTextColor(getResources().getColor(R.color.color_combo_used));
                }
            } else {
                combo_gif_layout.setVisibility(View.GONE);
            }
        }
    }


}
