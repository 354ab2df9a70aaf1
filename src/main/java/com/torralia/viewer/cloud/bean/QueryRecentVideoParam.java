/*
 * Parameters for a recent-videos query: a cid with its user and password, a count cap named
 * maxShowVideoNum, and a cid type.
 */
package com.torralia.viewer.cloud.bean;

public class QueryRecentVideoParam {
	
	private String cid;
	private String cidUser;
	private String cidPasswd;
	private int maxShowVideoNum;
	/**
	 * This is not a constructor argument, so it stays 0 unless setCidType is called.
	 */
	private int cidType;

	/**
	 * This is the only constructor, so every instance must be given cid, user, password and the
	 * cap up front.
	 */
	public QueryRecentVideoParam(String cid, String cidUser, String cidPasswd, int maxShowVideoNum) {
		super();
		this.cid = cid;
		this.cidUser = cidUser;
		this.cidPasswd = cidPasswd;
		this.maxShowVideoNum = maxShowVideoNum;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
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

	public int getMaxShowVideoNum() {
		return maxShowVideoNum;
	}

	public void setMaxShowVideoNum(int maxShowVideoNum) {
		this.maxShowVideoNum = maxShowVideoNum;
	}

	public int getCidType() {
		return cidType;
	}

	public void setCidType(int cidType) {
		this.cidType = cidType;
	}
}
