package com.taltavik.rvs.viewer.util;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class VoiceEncoder {
    public static byte[] getEncodeVoiceData(String p0, int p1) { return null; }
    public static byte[] getEncodeVoiceDataYunen(String p0, int p1, int p2) { return null; }
}
