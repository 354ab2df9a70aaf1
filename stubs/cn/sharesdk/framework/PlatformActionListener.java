// Stand-in for ShareSDK's PlatformActionListener: result of a platform action.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    int ACTION_USER_INFOR = 8;

    void onComplete(Platform platform, int action, HashMap<String, Object> res);
}
