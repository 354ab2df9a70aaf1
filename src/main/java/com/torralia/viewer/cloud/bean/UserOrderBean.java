package com.torralia.viewer.cloud.bean;

/**
 * One row of the userOrder table, in its column order.
 */
public class UserOrderBean {
	private String orderId;
	private String payId;
	private String account;
	private String avscid;
	private String payplatform;

	public UserOrderBean(String orderId, String payId, String account, String avscid, String payplatform) {
		this.orderId = orderId;
		this.payId = payId;
		this.account = account;
		this.avscid = avscid;
		this.payplatform = payplatform;
	}
}
