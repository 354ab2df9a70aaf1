// Stand-in for ShareSDK's Platform: showUser signs in at once, without any remote account,
// giving this platform a user id (a random id made at the first sign-in of the process) and
// reporting the user's data to the action listener.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** account null means the signed-in user. */
    public void showUser(String account) {
        if (db.getUserId() == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            db.set(id, name + "_" + id.substring(0, 6), "", "m");
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("gender", db.getUserGender());
        if (listener != null) {
            listener.onComplete(this, PlatformActionListener.ACTION_USER_INFOR, res);
        }
    }
}
