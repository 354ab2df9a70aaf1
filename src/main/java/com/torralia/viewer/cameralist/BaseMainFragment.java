/*
 * Fragment base that makes each subclass handle the back key itself.
 */
package com.torralia.viewer.cameralist;

import android.app.Fragment;

public abstract class BaseMainFragment extends Fragment {
    
    /**
     * 返回键处理
     */
    public abstract void onBackPressed();
}
