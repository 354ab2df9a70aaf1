package com.taltavik.cbp;

public class CbpSys {
    public static void registerCallBack(int p0, com.taltavik.cbp.CbpSysCb p1) {}
    public static void unregisterCallBack(int p0, com.taltavik.cbp.CbpSysCb p1) {}
}
