package com.taltavik.rvs.viewer.bean;

public class RvsStreamerAlarmCloudRecordInfo {
}
