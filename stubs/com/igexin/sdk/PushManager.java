// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager) and its push server: keeps the intent
// service the app registers and hands it each message the server is given (send).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PushManager {
    private static PushManager instance;
    private Context context;
    private Class<? extends GTIntentService> intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /** The service each pass-through message is handed to. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        this.context = context.getApplicationContext();
        this.intentService = intentService;
    }

    /**
     * The push server: hands a pass-through message to the registered intent service on the main
     * thread; with none registered (no client signed up yet) the message is dropped. False then.
     */
    public static boolean send(final byte[] payload) {
        final PushManager manager = getInstance();
        if (manager.intentService == null) {
            return false;
        }
        final GTIntentService service;
        try {
            service = manager.intentService.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(manager.context, payload);
            }
        });
        return true;
    }
}
