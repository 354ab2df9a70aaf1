// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): no push server is contacted, so no
// message ever arrives. initialize starts the app's push service as the SDK would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /**
     * The service that messages would be handed to; with no push server there are none to hand on.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }
}
