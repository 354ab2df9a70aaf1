/*
 * Callback contract for smart-device operations: each method gets the session ID and the outcome
 * of an add, remove, home-status, control or device-list request.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;
import com.taltavik.rvs.viewer.constant.AddSmtDeviceType;

public interface SmtDeviceListener {
    public void onAddResponses(long sessionID, AddSmtDeviceType type);

    public void onRemoveResponses(long sessionID, boolean opResult);

    public void onSmtHomeStatus(long sessionID, boolean status);

    public void onCtrlResponses(long sessionID, boolean opResult);

    public void onSmtDeviceList(long sessionID, boolean isInit, SmtDeviceInfo[] deviceList, int infoType);
}
