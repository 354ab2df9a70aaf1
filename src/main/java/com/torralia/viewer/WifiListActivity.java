/*
 * Hosts WifiListFragment under a custom title bar and passes it the launching intent's cid as its
 * "cid" argument. customTitleBar sets up the bar and makes this activity the click listener for
 * the back and option areas; only back is acted on, and it finishes the activity.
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

public class WifiListActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Values for customTitleBar's hiddenType; the method also takes 3 to hide both areas, and any
	 * other value shows both.
	 */
	public static final int HIDDEN_NONE        = 0;//hide none
	public static final int HIDDEN_BACK        = 1;//hide back button
	public static final int HIDDEN_OPT         = 2;//hide options button
	
	String cidStr;
	
	Button but;
	List<ScanResult> list;
	private WifiManager wifiManager;
	
	String[] Flist = null;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_wifilist);
		this.customTitleBar(R.layout.athome_camera_title_bar_with_button,
						R.string.wifi_list_title, R.string.back_nav_item, R.string.save_btn,
						HIDDEN_OPT);
		
		cidStr = this.getIntent().getStringExtra("cid");
		
		WifiListFragment f1 = new WifiListFragment();
		FragmentManager manager = this.getSupportFragmentManager();
		Bundle data = new Bundle();
		data.putString("cid", cidStr);
		f1.setArguments(data);
		// On recreation the fragment manager restores the earlier fragment, so adding again would
		// stack a second copy; the instance built above then goes unused.
		if (saveInstanceState == null) {
			manager.beginTransaction().add(R.id.fragments, f1).commit();
		}
	}
	
	public void customTitleBar(int layoutId, int titleId, int backId,
            int optId, int hiddenType) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
        TextView titleText = (TextView) this.findViewById(R.id.title);
        titleText.setText(titleId);
        LinearLayout back_linlayout = (LinearLayout) this
                .findViewById(R.id.back_linlayout);
        LinearLayout opt_linlayout = (LinearLayout) this
                .findViewById(R.id.opt_linlayout);
        TextView optBtn = (TextView) this.findViewById(R.id.opt);
        // With HIDDEN_OPT, as passed from onCreate, optId is ignored because the option text is
        // set only when that area stays visible.
        if (hiddenType == HIDDEN_BACK) {
            back_linlayout.setVisibility(View.GONE);
            optBtn.setText(optId);
        } else if (hiddenType == HIDDEN_OPT) {
            opt_linlayout.setVisibility(View.GONE);
        } else if(hiddenType == 3){
        	back_linlayout.setVisibility(View.GONE);
            opt_linlayout.setVisibility(View.GONE);
        }else {
            optBtn.setText(optId);
        }
        	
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
		// Clicks on the option area also arrive here but match no case, so they do nothing.
		switch(v.getId()){
		case R.id.back_linlayout:
			this.finish();
			break;
		}
	}

}
