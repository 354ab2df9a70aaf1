/*
 * Hosts the smart-home mode fragment in a frame under a custom title bar, and the title bar's
 * option button opens the smart device list for the same camera. onCreate requests the custom
 * title feature, inflates the layout and fills the title bar. It then reads the "cid" extra and
 * gives it to a new SmartModeFragment as an argument before placing the fragment in the container.
 * A later intent reuses the same fragment and makes it reload, and title-bar clicks either pass
 * the cid on or close the page.
 */
package com.torralia.viewer.smart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.viewer.R;
import com.torralia.viewer.smart.fragment.SmartModeFragment;

/**
 * 智能家居容器页面
 * 放置智能家居的模式控制fragment等
 */
public class SmartControlCenterActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Values for customTitleBar's visiType: 0 shows both buttons, 1 hides back and 2 hides the
     * option button; the literal 3 hides both.
     */
    public final static int HIDDEN_NONE = 0;
    public final static int HIDDEN_BACK = 1;
    public final static int HIDDEN_OPT = 2;

    private FrameLayout fl_container;
    private SmartModeFragment modeFragment;

    private String mCid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate and setContentView, because window features can't be
        // requested once content is set; customTitleBar installs the title layout afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_control_center_container);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.smart_control_center, R.string.back_nav_item, R.string.device_manage, HIDDEN_NONE);

        // This can be null if the caller leaves out the extra; it is passed on unchanged to the
        // fragment and to the device list.
        mCid = getIntent().getStringExtra("cid");

        initView();
        initData();
    }

    private void initView() {
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
    }

    private void initData() {
        modeFragment = new SmartModeFragment();
        // The cid goes in as a fragment argument, so the fragment reads it from getArguments
        // instead of from the activity.
        Bundle bundle  = new Bundle();
        bundle.putString("cid",mCid);
        modeFragment.setArguments(bundle);
        // 默认显示模式配置fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container
        ,modeFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment exists once onCreate has run; on each new intent it first fetches its
        // config and then reruns its own initData, in that order.
        if(modeFragment != null) {
            modeFragment.getConfigInfo();
            modeFragment.initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opt_linlayout:
                Intent intent = new Intent(this, SmartDeviceListActivity.class);
                intent.putExtra("cid", mCid);
                startActivity(intent);
                break;
            case R.id.back_linlayout:
                finish();
                break;
        }
    }

    public void customTitleBar(int title_bar_id,int titleName,int back_btn,int opt_btn,int visiType) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_bar_id);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(titleName);
        LinearLayout back_linlayout=(LinearLayout)findViewById(R.id.back_linlayout);
        LinearLayout opt_linlayout=(LinearLayout)findViewById(R.id.opt_linlayout);
        TextView opt_btn_tv=(TextView) findViewById(R.id.opt);
        // Only HIDDEN_BACK and the default branch set the option label, because for 2 and 3 the
        // option view is gone. Both listeners are attached in every case.
        if(visiType==HIDDEN_BACK){
            back_linlayout.setVisibility(View.GONE);
            opt_btn_tv.setText(opt_btn);
        }else if(visiType==HIDDEN_OPT){
            opt_linlayout.setVisibility(View.GONE);
        }else if(visiType==3){
            back_linlayout.setVisibility(View.GONE);
            opt_linlayout.setVisibility(View.GONE);
        }else{
            opt_btn_tv.setText(opt_btn);
        }
        opt_linlayout.setOnClickListener(this);
        back_linlayout.setOnClickListener(this);
    }
}
