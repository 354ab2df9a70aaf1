// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.cbp;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class CbpSys {
    public static void registerCallBack(int p0, com.taltavik.cbp.CbpSysCb p1) {}
    public static void unregisterCallBack(int p0, com.taltavik.cbp.CbpSysCb p1) {}
}
