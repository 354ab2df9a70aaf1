package com.torralia.viewer.bean;

/**
 * Error text of the SMS code service, a JSON object whose status is the error number
 * (457/603 bad phone number, 477 daily limit reached).
 */
public class SmsErrorBean {
	private String status;

	public String getStatus() {
		return status;
	}
}
