package com.torralia.viewer.sdkhelp;

import com.taltavik.rvs.viewer.constant.RvsError;

/**
 * Callback delivering a numeric cid with its request id and error.
 */
public interface SdkGetCidCallback {
    /**
     * get cid result
     *
     * @param requestId 请求的ID
     * @param cid 摄像头的ID
     * @param error 返回的结果
     */
    public void onGetAvsCid(int cid, long requestId, RvsError error);

}
