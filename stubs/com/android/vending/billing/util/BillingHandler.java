/*
 * Stand-in for the app's Google Play billing helper (com.android.vending.billing.util), which no
 * Maven registry serves: only the members the app calls. There is no Play billing here, so
 * nothing is ever bought: every purchase answers "not paid".
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.torralia.viewer.bean.PlayInfoBean;

import java.util.List;

/**
 * Messages to the handler: 1 = product list with store prices, 2 = paid order to verify,
 * 4 = show the waiting dialog, anything else = done without a purchase. This stand-in only ever
 * sends the last one.
 */
public class BillingHandler {
    private static final int MSG_NOT_PAID = 0;

    private final Handler handler;

    public BillingHandler(Activity activity, Handler handler, List<PlayInfoBean> products) {
        this.handler = handler;
    }

    /** No store to connect to, so no prices are sent. */
    public void initBilling() {
    }

    public void doGooglePay(String productId, String orderId) {
        handler.sendEmptyMessage(MSG_NOT_PAID);
    }

    /** No purchase flow was started, so a returning activity result brings no purchase. */
    public void verifyGooglePay(int requestCode, int resultCode, Intent data) {
        handler.sendEmptyMessage(MSG_NOT_PAID);
    }

    public void destroy() {
    }
}
