/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no Maven registry serves under this
 * package: only the members the app calls. It pays nothing: WeChat is never reported present.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** An API without a WeChat app behind it: nothing registers, no request is sent. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
