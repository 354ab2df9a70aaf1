// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.cbp;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface CbpSysCb {
    int onRecvMsg(com.taltavik.cbp.CbpMessage p0);
}
