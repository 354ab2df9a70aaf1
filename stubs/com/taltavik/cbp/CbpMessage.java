// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.cbp;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class CbpMessage {
    public int getSrcPid() { return 0; }
    public int getMsgID() { return 0; }
    public long getXXLSIZE(int p0, long p1) { return 0; }
    public int getUI(int p0, int p1) { return 0; }
}
