// Stand-in for the Mob SDK core, which no Maven registry serves: the SMS stand-in (cn.smssdk)
// needs no app key or set-up, so init has nothing to do.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
