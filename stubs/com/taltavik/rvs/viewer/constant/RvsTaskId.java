package com.taltavik.rvs.viewer.constant;

public enum RvsTaskId {
    TASKID_THIRTY_DAYS;
}
