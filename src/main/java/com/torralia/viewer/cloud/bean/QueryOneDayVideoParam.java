/*
 * Parameters for querying one day's videos: a camera id; a cid with its type, name, user and
 * password; a date; and a page size and page number for paging.
 */
package com.torralia.viewer.cloud.bean;

public class QueryOneDayVideoParam {
	/**
	 * Starts at -1 rather than 0, and neither constructor sets it, so it stays -1 unless
	 * setCamera_id is called.
	 */
	private int camera_id = -1;
	private String cid;
	private int cidType;
	private String cidName;
	private String cidUser;
	private String cidPasswd;
	private String date;
	private int curPageSize;
	private int curPageNum;
	
	
	
	
	
	/**
	 * Leaves cid, date and the credential fields null, and the type and both paging values at 0.
	 */
	public QueryOneDayVideoParam() {
		super();
	}
	
	/**
	 * Sets only cid, date and the two paging values; cidType stays 0 and name, user and password
	 * stay null until their setters run.
	 */
	public QueryOneDayVideoParam(String cid, String date, int curPageSize, int curPageNum) {
		super();
		this.cid = cid;
		this.date = date;
		this.curPageSize = curPageSize;
		this.curPageNum = curPageNum;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int getCidType() {
		return cidType;
	}

	public void setCidType(int cidType) {
		this.cidType = cidType;
	}

	public String getCidName() {
		return cidName;
	}
	public void setCidName(String cidName) {
		this.cidName = cidName;
	}

	public String getCidUser() {
		return cidUser;
	}
	public void setCidUser(String cidUser) {
		this.cidUser = cidUser;
	}

	public String getCidPasswd() {
		return cidPasswd;
	}
	public void setCidPasswd(String cidPasswd) {
		this.cidPasswd = cidPasswd;
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public int getCamera_id() {
		return camera_id;
	}

	public void setCamera_id(int camera_id) {
		this.camera_id = camera_id;
	}

	public int getCurPageSize() {
		return curPageSize;
	}
	public void setCurPageSize(int curPageSize) {
		this.curPageSize = curPageSize;
	}
	public int getCurPageNum() {
		return curPageNum;
	}
	public void setCurPageNum(int curPageNum) {
		this.curPageNum = curPageNum;
	}
	
	

}
