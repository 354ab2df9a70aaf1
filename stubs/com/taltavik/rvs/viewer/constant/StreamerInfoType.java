package com.taltavik.rvs.viewer.constant;

public enum StreamerInfoType {
    STREAMERINFO, TIMERECORDINFO, ALARMRECORDINFO, SENSORSINFO, SHORT_VIDEO, ALARMCLOUDRECORD;
}
