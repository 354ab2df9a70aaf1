/*
 * Receives point results: one per task request with earned, total and used counts, and one with
 * the total.
 */
package com.torralia.viewer.sdkhelp;

import com.taltavik.rvs.viewer.constant.RvsError;

public interface SdkPointCallback
{
	void pointResult(long requestId, int point_earn, int point_total, int point_use,
			RvsError error);
	void totalPointResult(long requestId,long key_total, RvsError error);
}
