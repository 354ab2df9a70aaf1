/*
 * Hosts a PushListFragment in the container R.id.contain and passes the "cid" intent extra to it
 * as a fragment argument. The fragment is added only on a fresh start.
 */
package com.torralia.viewer.cameralist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class PushListActvity extends BaseActivity {
	private String mCid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place when the base class's onCreate runs.
		isShowConnect = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mCid = getIntent().getStringExtra("cid");
		// On recreation the fragment manager restores the fragment it already holds, so adding
		// another would duplicate it.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		PushListFragment pf = new PushListFragment();
		Bundle data = new Bundle();   
		data.putString("cid", mCid);
		pf.setArguments(data);
		transaction.add(R.id.contain, pf);
		transaction.commit();
		
	}

	@Override
	protected void setCid(String cid) {
		
	}

}
