/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no Maven registry serves under this
 * package: only the members the app calls. It pays nothing: WeChat is never reported present.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** The API level of the installed WeChat, 0 when there is none. */
    int getWXAppSupportAPI();

    boolean sendReq(PayReq req);
}
