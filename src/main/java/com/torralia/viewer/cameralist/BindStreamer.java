/*
 * Screen that confirms binding of a camera whose cid comes in the launching intent. If the viewer
 * does not report that cid on the same LAN, it shows a non-cancelable progress dialog, starts a
 * LAN search that collects found cids, and checks that list after 3 seconds. The bind button
 * returns RESULT_OK only when one of those checks succeeded, and otherwise shows an alert and
 * stays open.
 */
package com.torralia.viewer.cameralist;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.constant.RvsOSType;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.video.BaseActivity;

import java.util.ArrayList;

public class BindStreamer extends BaseActivity implements LanSearchCallback {

    TextView before_bind_text;

    String cidStr;

    /**
     * Filled by onLanSearchStreamer, compared as decimal strings against cidStr, and cleared in
     * onDestroy.
     */
    ArrayList<String> cidList = new ArrayList<>(0);

    /**
     * Gates startSetResult. It is set at creation or by delayBind and is never cleared.
     */
    boolean isSamLanNetWork = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView.
        requestWindowFeature(7);
        super.onCreate(savedInstanceState);
        // 设置界面内容
        setContentView(R.layout.bind_streamer);

        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.bindcid_page_title, R.string.back_nav_item,
                R.string.cancel_btn, 1);
        ((ImageView) findViewById(R.id.bind_title_ipc)).setImageResource(
                R.drawable.wlan_new_addcid);

        findViewById(R.id.bind_cid_btn).setOnClickListener(this);

        before_bind_text = (TextView) findViewById(R.id.before_bind_text);

        // 从上一个activity传过来的变量
        Bundle extra = getIntent().getExtras();
        cidStr = extra.getString("cid");

        setCid(cidStr);
        CameraInfo cameraInfo = MyViewerHelper.getInstance(BindStreamer.this).getCameraInfo(Long.valueOf(cidStr));
        // The camera's user name fills the placeholder in the tip text.
        before_bind_text.setText(String.format(getString(R.string.bindcid_page_tips_body), cameraInfo.getCameraUser()));
        // 如果在同一个局域网无需显示提示按钮，否则显示
        if (Viewer.getViewer().checkSameLanNetwork(Long.valueOf(cidStr))) {
            isSamLanNetWork = true;
        } else {
            // 不是同一个局域网才显示对话框 查找同一局域网的cid
            progressDialogs();
            // The dialog stays up until delayBind dismisses it after the 3-second wait.
            dialog.setCancelable(false);
            searchCid();
        }
    }

    /**
     * 搜索cid
     */
    private void searchCid() {
        Viewer.getViewer().lanSearchStreamer(this);
        // 3秒之后进行是否包含判断 是否显示提示按钮
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cids found after this point still go into cidList but no longer change
                // isSamLanNetWork.
                delayBind();
            }
        }, 3000);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.bind_cid_btn) {
            // 绑定cid
            startSetResult();
        } else if (view.getId() == R.id.opt_linlayout) {
            finish();
        }
    }

    /**
     * 判断局域网搜索到的cid中是否包含当前cid
     */
    private void delayBind() {
        // 关闭dialog
        if (dialog != null) {
            dialog.dismiss();
        }
        for (int i = 0; i < cidList.size(); i++) {
            if (cidList.get(i).equals(cidStr)) {
                isSamLanNetWork = true;
                break;
            }
        }
    }

    /**
     * 绑定cid
     */
    private void startSetResult() {
        if (isSamLanNetWork) {
                setResult(RESULT_OK);
                finish();
        } else {
            // 如果不在同一个局域网就展示提示
            openDialogMessage(R.string.alert_title, R.string.bindcid_not_same_wlan_alert_message, R.string.confirm_know_btn);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cidList.clear();
    }

    @Override
    public void onLanSearchStreamer(long cid, String pid, RvsOSType rvsOSType) {
        // The cid arrives as a long and is stored as its decimal string so delayBind can compare
        // it with cidStr.
        cidList.add(String.valueOf(cid));
    }

    @Override
    protected void setCid(String cidStr) {
        // Hands the cid to the inherited mBaseCid field and sets the inherited isShowConnect flag.
        mBaseCid = cidStr;
        isShowConnect = true;
    }
}
