/*
 * Shows a CloudListFragment for the cid named by the "cid" intent extra. onCreate stores that cid
 * through setCid and then calls initFragment, which adds the fragment under the tag
 * "cloudmainfragment" or reuses one found by that tag.
 */
package com.torralia.viewer.cloud;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class CloudMainActivity extends BaseActivity {
	private CloudTimeLineFragment mCloudTimeLIneFragment;
	private CloudListFragment mCloudListFragment;
	private String mCid;

	/**
	 * Puts the cid into mBaseCid and turns off isShowConnect instead of running the base
	 * behaviour.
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
		// After a configuration change the fragment survives under its tag, so it is shown again
		// rather than duplicated.
		Fragment tempFragment = getFragmentManager().findFragmentByTag("cloudmainfragment");
		if (tempFragment == null) {
			mCloudListFragment = new CloudListFragment();
			transation.add(R.id.content, mCloudListFragment, "cloudmainfragment");
		} else {
			mCloudListFragment = (CloudListFragment) tempFragment;
			transation.show(mCloudListFragment);
		}

		// The bundle holds only the cid. With no EventList flag, this is the plain list, unlike
		// CloudEventListActivity.
		if (null == mCloudListFragment.getArguments()) {
			Bundle pbundle = new Bundle();
			pbundle.putString("cid", mCid);
			mCloudListFragment.setArguments(pbundle);
		}
		// The commit is allowed even after state has been saved, but it may be dropped on restore.
		transation.commitAllowingStateLoss();
	}

}
