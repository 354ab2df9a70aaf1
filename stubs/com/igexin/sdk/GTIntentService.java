// Stand-in for the Getui push SDK (com.igexin.sdk.GTIntentService): base of the app's service for
// pass-through messages. PushManager.send hands a message's bytes to onReceiveMessageData; an intent to
// the service whose "payload" extra holds them does the same.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra("payload");
        if (payload != null) {
            onReceiveMessageData(this, payload);
        }
    }

    public abstract void onReceiveMessageData(Context context, byte[] payload);
}
