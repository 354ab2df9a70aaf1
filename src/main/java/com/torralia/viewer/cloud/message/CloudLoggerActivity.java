/*
 * Shows the message log for one camera, whose id arrives as the "cid" intent extra. onCreate
 * requests a custom title window feature before the content view is set, then builds the title
 * bar, looks up the camera record, and attaches a CloudLoggerFragment that receives the same cid
 * as an argument. The title bar's right button opens live video only when the camera is online;
 * otherwise it shows a toast. The back button calls backToMainActivity.
 */
package com.torralia.viewer.cloud.message;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.video.VideoTabActivity;

public class CloudLoggerActivity extends BaseActivity {

    private String mCid;
    private CloudLoggerFragment mCloudListFragment;
    private CameraInfo mCameraInfo;

    @Override
    protected void setCid(String cid) {
        // Stores the id in the BaseActivity fields and turns off isShowConnect for this screen.
        mBaseCid = cid;
        isShowConnect = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window features before content is added, so this must come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_main_layout);
        customTitleBar(R.layout.title_bar_remote_cloud, getString(R.string.msglogger), R.string.back_nav_item, R.string.sdcard_video, 2);

        mCid = getIntent().getStringExtra("cid");
        // Long.parseLong throws if the extra is missing or not numeric, so callers must always
        // pass a numeric cid.
        mCameraInfo = MyViewerHelper.getInstance(null).getCameraInfo(Long.parseLong(mCid));
        setCid(mCid);
        initFragment();
    }
    /**
     * 自定义一个带两个按钮的titlebar
     *
     * @param layoutId, 布局layout的id
     * @param title, 居中部分要显示的标题
     * @param backId, 左边部分的显示
     * @param optId, 右边部分显示的id
     * @param hiddenType, 隐藏按钮的类型
     */
    @Override
    public void customTitleBar(int layoutId, String title, int backId, int optId, int hiddenType) {
        // Needs the custom title feature that onCreate requested; the title views looked up below
        // exist only after this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(title);
        LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
        LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
        TextView optBtn = (TextView) findViewById(R.id.opt);
        // hiddenType 1 hides back and shows plain text, 2 hides the right button (as onCreate
        // uses), 3 hides both, and any other value shows the right label underlined.
        if (hiddenType == 1) {
            back_linlayout.setVisibility(View.GONE);
            optBtn.setText(optId);
        }else if (hiddenType == 2){
            opt_linlayout.setVisibility(View.GONE);
        }
        else if(hiddenType == 3){
            back_linlayout.setVisibility(View.GONE);
            opt_linlayout.setVisibility(View.GONE);
        }
        else {
            optBtn.setText(Html.fromHtml("<u>" + getString(optId) + "</u>"));
        }
        opt_linlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 观看视频
                if (mCameraInfo != null && mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                    Intent intent = new Intent(CloudLoggerActivity.this, VideoTabActivity.class);
                    intent.putExtra("cid", mCid);
                    startActivity(intent);
                } else {
                    Toast.makeText(CloudLoggerActivity.this, R.string.camera_offline, Toast.LENGTH_SHORT).show();
                }
            }
        });
        back_linlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainActivity();
            }
        });
    }

    private void initFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // After a recreation, the manager may already hold the fragment under this tag, so it is
        // reused and shown instead of a second copy being added.
        Fragment fragment = getFragmentManager().findFragmentByTag("cloudmainfragment");
        if (fragment == null) {
            mCloudListFragment = new CloudLoggerFragment();
            fragmentTransaction.add(R.id.content, mCloudListFragment, "cloudmainfragment");
        } else {
            mCloudListFragment = (CloudLoggerFragment) fragment;
            fragmentTransaction.show(mCloudListFragment);
        }
        // Arguments are set only when the fragment has none, so a reused fragment keeps the cid it
        // was given before.
        if (mCloudListFragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("cid", mCid);
            mCloudListFragment.setArguments(bundle);
        }
        // Allowing state loss lets the commit run even after the state has been saved, at the cost
        // of the change being dropped if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
