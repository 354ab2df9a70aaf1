/*
 * Hosts the cloud timeline screen. It reads the camera id from the launching intent's "cid" extra
 * and passes it to the base activity with the connection display switched off. It then places one
 * CloudTimeLineFragment in R.id.content, carrying that id and an event-list flag.
 */
package com.torralia.viewer.cloud;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class CloudTimeLineActivity extends BaseActivity {

	private CloudTimeLineFragment mCloudTimeLIneFragment;
	private CloudListFragment mCloudListFragment;
	private String mCid;

	@Override
	protected void setCid(String cid) {
		this.mBaseCid = cid;
		isShowConnect = false;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_main_layout);
		
		mCid = getIntent().getStringExtra("cid");
		
		setCid(mCid);
		
		initFragment();

    }
	
	 /**
     * 初始化fragment
     */
    
    private void initFragment(){
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	
    	// After the activity is recreated, the fragment manager already holds the tagged fragment,
    	// so it is reused and shown instead of being added a second time.
    	Fragment f = getFragmentManager().findFragmentByTag("cloudtimelinefragment");
    	
    	if(f == null){
    		mCloudTimeLIneFragment = new CloudTimeLineFragment();
    		ft.add(R.id.content, mCloudTimeLIneFragment, "cloudtimelinefragment");
    	}else {
    		mCloudTimeLIneFragment = (CloudTimeLineFragment) f;
    		ft.show(mCloudTimeLIneFragment);
    	}
    	
    	// Arguments are attached only when missing, so a restored fragment keeps the ones it first
    	// received.
    	if(mCloudTimeLIneFragment.getArguments() == null){
    		Bundle args = new Bundle();
			args.putString("cid", mCid);
			args.putBoolean("EventList", true);
    		mCloudTimeLIneFragment.setArguments(args);
    	}
    	
    	// Allowing state loss lets the commit go through even after the activity's state has been
    	// saved.
    	ft.commitAllowingStateLoss();
    }
    
}
