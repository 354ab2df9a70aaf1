package com.torralia.viewer.sdkhelp;

import com.taltavik.rvs.viewer.constant.RvsError;

/**
 * Callback reporting the outcome of adding a camera by cid.
 */
public interface SdkAddCidCallback
{
	/**
	 * add cid result
	 * 
	 * @param requestId 请求的ID
	 * @param error 返回的结果
	 * @param cid 摄像头的ID
	 */
	public void onAddCidFinish(long requestId, RvsError error, String cid);

}
