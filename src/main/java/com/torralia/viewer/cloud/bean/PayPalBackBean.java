/*
 * Carries a result code together with avscid, package_id, flag, expire_date, mid and pay_platform,
 * each with a getter and setter. It has only the implicit no-argument constructor, so every field
 * starts at 0 or null.
 */
package com.torralia.viewer.cloud.bean;

import java.io.Serializable;

public class PayPalBackBean implements Serializable{
	/**
	 * A fixed value lets serialized instances be read back as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1370503481306336666L;
	private int resultCode;
	private String avscid;
	private int package_id;
	private int flag;
	private String expire_date;
	private String mid;
	private String pay_platform;
	
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getAvscid() {
		return avscid;
	}
	public void setAvscid(String avscid) {
		this.avscid = avscid;
	}
	public int getPackage_id() {
		return package_id;
	}
	public void setPackage_id(int package_id) {
		this.package_id = package_id;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getExpire_date() {
		return expire_date;
	}
	public void setExpire_date(String expire_date) {
		this.expire_date = expire_date;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getPay_platform() {
		return pay_platform;
	}
	public void setPay_platform(String pay_platform) {
		this.pay_platform = pay_platform;
	}
	
}
