/*
 * Receives the completion error of an account request, matched by its id.
 */
package com.torralia.viewer.sdkhelp;

import com.taltavik.rvs.viewer.constant.RvsError;

public interface SdkRequestCallback
{
	void reqeustResult(long requestId, RvsError error);
}
