/*
 * Callback that receives the account login state together with its error.
 */
package com.torralia.viewer.sdkhelp;

import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface SdkLoginCallback
{
	void loginResult(AccountLoginState state, RvsError error);
}
