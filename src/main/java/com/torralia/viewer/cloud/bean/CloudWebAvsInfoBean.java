package com.torralia.viewer.cloud.bean;

/**
 * Device name and expiry day handed to the buy page as JSON (service.avscid.info).
 */
public class CloudWebAvsInfoBean {
	private String deviceName;
	private String expireday;

	public CloudWebAvsInfoBean(String deviceName, String expireday) {
		this.deviceName = deviceName;
		this.expireday = expireday;
	}
}
