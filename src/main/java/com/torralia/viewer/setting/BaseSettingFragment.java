/*
 * Fragment base whose concrete subclasses must provide an onSave operation.
 */
package com.torralia.viewer.setting;

import android.support.v4.app.Fragment;

public abstract class BaseSettingFragment extends Fragment {

	public abstract void onSave();
	
}
