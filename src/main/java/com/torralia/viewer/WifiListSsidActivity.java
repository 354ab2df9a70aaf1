/*
 * Hosts WifiListSsidFragment for the camera named by the "cid" intent extra, under a custom title
 * bar with its save button hidden. onCreate requests the custom title feature, sets the content,
 * fills the title bar through customTitleBar, then adds the fragment with the cid in its
 * arguments. Tapping the back area closes the activity.
 */
package com.torralia.viewer;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class WifiListSsidActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Type codes for customTitleBar; the value 3 hides both areas.
     */
    public static final int HIDDEN_NONE = 0;
    public static final int HIDDEN_BACK = 1;            //hide back button
    public static final int HIDDEN_OPT = 2;             //hide opt button
    Button but;
    String[] Flist = null;
    String cidStr;
    List<ScanResult> list;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_wifilist);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.wifi_list_title, R.string.back_nav_item, R.string.save_btn, HIDDEN_OPT);

        cidStr = getIntent().getStringExtra("cid");

        WifiListSsidFragment f1 = new WifiListSsidFragment();
        FragmentManager manager = getSupportFragmentManager();
        Bundle data = new Bundle();
        data.putString("cid", cidStr);
        f1.setArguments(data);
        // On recreation the fragment manager restores the earlier fragment, so adding only on
        // first creation avoids a second copy.
        if (saveInstanceState == null) {
            manager.beginTransaction().add(R.id.fragments, f1).commit();
        }
    }

    public void customTitleBar(int title_layout, int titleId, int backId, int optId, int type) {
        // Installs the title layout after setContentView, so the findViewById calls below can
        // reach its views.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_layout);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(titleId);

        LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
        LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
        TextView optBtn = (TextView) findViewById(R.id.opt);

        // type decides which area hides; the opt text is set only when the opt area stays visible.
        if (type == HIDDEN_BACK) {
            back_linlayout.setVisibility(View.GONE);
            optBtn.setText(optId);
        } else if (type == HIDDEN_OPT) {
            opt_linlayout.setVisibility(View.GONE);
        } else if (type == 3) {
            // hide both buttons
            back_linlayout.setVisibility(View.GONE);
            opt_linlayout.setVisibility(View.GONE);
        } else {
            optBtn.setText(optId);
        }
        // Both areas get the listener even when hidden; onClick acts only on the back area.
        opt_linlayout.setOnClickListener(this);
        back_linlayout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_linlayout:
                finish();
                break;
        }
    }

}
