// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.internal;

import android.util.Log;

/** Stand-in for the camera SDK's log: writes to android.util.Log under the caller's class name. */
public class RvsLog {
    public static void w(Class<?> cls, String msg) { Log.w(cls.getSimpleName(), msg); }
    public static void w(Class<?> cls, String method, String msg) { Log.w(cls.getSimpleName(), method + ": " + msg); }
    public static void i(Class<?> cls, String method, String msg) { Log.i(cls.getSimpleName(), method + ": " + msg); }
    public static void e(Class<?> cls, String method, String msg) { Log.e(cls.getSimpleName(), method + ": " + msg); }
    public static void d(Class<?> cls, String msg) { Log.d(cls.getSimpleName(), msg); }
    public static void d(Class<?> cls, String method, String msg) { Log.d(cls.getSimpleName(), method + ": " + msg); }
}
