package com.torralia.viewer.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service Getui keeps its push connection in (PushManager.initialize). The SDK does the work,
 * so the service only has to run; nothing binds to it.
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
