// Stand-in for the Getui push SDK (com.igexin.sdk.GTIntentService): base of the app's service for
// pass-through messages. No push server is contacted; an intent to the service whose "payload"
// extra holds a message's bytes is handed to onReceiveMessageData.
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
