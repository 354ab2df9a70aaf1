/*
 * Shows a CloudListFragment in event-list mode for one cid. onCreate reads the "cid" intent extra
 * and passes it to setCid before initFragment attaches the fragment under the tag
 * "cloudmainfragment".
 */
package com.torralia.viewer.cloud;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class CloudEventListActivity extends BaseActivity {
	private CloudListFragment mCloudListFragment;
	private String mCid;

	/**
	 * Puts the cid straight into mBaseCid and clears isShowConnect in place of the base behaviour.
	 */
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

	private void initFragment() {
		FragmentTransaction transation = getFragmentManager().beginTransaction();
		Fragment tempFragment = getFragmentManager().findFragmentByTag("cloudmainfragment");
		// After recreation the fragment manager already holds the tagged fragment, so it is reused
		// rather than added a second time.
		if (tempFragment == null) {
			mCloudListFragment = new CloudListFragment();
			transation.add(R.id.content, mCloudListFragment, "cloudmainfragment");
		} else {
			mCloudListFragment = (CloudListFragment) tempFragment;
			transation.show(mCloudListFragment);
		}

		// Arguments are set only once, so a reused fragment keeps its first bundle. The EventList
		// flag is what sets this screen apart from CloudMainActivity.
		if (null == mCloudListFragment.getArguments()) {
			Bundle pbundle = new Bundle();
			pbundle.putString("cid", mCid);
			pbundle.putBoolean("EventList", true);
			mCloudListFragment.setArguments(pbundle);
		}
		// This commit still goes through after state has been saved, but the change can be lost on
		// restore.
		transation.commitAllowingStateLoss();
	}
}
