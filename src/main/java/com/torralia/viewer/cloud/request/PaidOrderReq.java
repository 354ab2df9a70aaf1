/*
 * Holds the order id, payment id, account and platform for a POST. Its URL is whatever
 * HttpRequestAddress returns from getVerifyPaymentUrl, and its body is this object serialized to
 * JSON.
 */
package com.torralia.viewer.cloud.request;

import com.torralia.viewer.http.HttpRequestAddress;
import com.torralia.viewer.http.JsonSerializer;

public class PaidOrderReq extends HttpPostRequest {
	private String orderid;
	private String payedid;
	private String account;
	private String payplatform;

	/**
	 * The no-argument form leaves all four fields null until setters fill them.
	 */
	public PaidOrderReq() {
	}

	public PaidOrderReq(String orderid, String payedid, String account,
			String payplatform) {
		this.orderid = orderid;
		this.payedid = payedid;
		this.account = account;
		this.payplatform = payplatform;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPayedid() {
		return payedid;
	}

	public void setPayedid(String payedid) {
		this.payedid = payedid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPayplatform() {
		return payplatform;
	}

	public void setPayplatform(String payplatform) {
		this.payplatform = payplatform;
	}

	@Override
	public String requestUrl() {
		// Looked up from the HttpRequestAddress singleton on each call.
		return HttpRequestAddress.getInstance().getVerifyPaymentUrl();
	}

	@Override
	public String requestBody() {
		return JsonSerializer.serialize(this);
	}
}
