// Stand-in for ShareSDK (third-party sign-in), which no Maven registry serves: it knows the
// platforms "QQ" and "Wechat" and signs in on them locally (see Platform).
package cn.sharesdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

    static {
        platforms.put("QQ", new Platform("QQ"));
        platforms.put("Wechat", new Platform("Wechat"));
    }

    /** null when no platform has this name. */
    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }

    public static Platform[] getPlatformList() {
        return platforms.values().toArray(new Platform[0]);
    }
}
