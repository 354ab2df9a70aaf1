package com.taltavik.cbp;

public interface CbpSysCb {
    int onRecvMsg(com.taltavik.cbp.CbpMessage p0);
}
