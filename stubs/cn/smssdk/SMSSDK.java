// Stand-in for SMSSDK (SMS verification codes), which no Maven registry serves. No SMS is sent:
// getVerificationCode makes a 4-digit code for the zone and phone number, writes it to the log
// (tag "SMSSDK") and keeps it, readable with getIssuedCode; checkCode accepts only that code.
// A phone number that is not all digits fails with status 603 (the JSON error text the app reads).
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
        handler.onRegister();
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        Object data;
        int result;
        if (phone == null || !phone.matches("[0-9]+")) {
            result = RESULT_ERROR;
            data = new Throwable("{\"status\":603,\"detail\":\"invalid phone number\"}");
        } else {
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (SMSSDK.class) {
                codes.put(country + " " + phone, code);
            }
            Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
            result = RESULT_COMPLETE;
            data = true;
        }
        List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : targets) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }
    }

    /** The last code issued for this zone and phone number, or null. */
    public static synchronized String getIssuedCode(String country, String phone) {
        return codes.get(country + " " + phone);
    }

    /** True only for the last code issued for this zone and phone number. */
    public static synchronized boolean checkCode(String country, String phone, String code) {
        return code != null && code.equals(codes.get(country + " " + phone));
    }
}
