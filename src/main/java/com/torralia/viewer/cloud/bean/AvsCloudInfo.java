/*
 * Holds five values named type, name, cid, user and password. Each is set by the one constructor
 * and exposed through a getter and setter, with no checks.
 */
package com.torralia.viewer.cloud.bean;

public class AvsCloudInfo {

	private int avsType;
	private String avsName;
	private String avsCid;
	private String avsUser;
	private String avsPasswd;


	/**
	 * There is no no-argument constructor, so every instance starts with all five values supplied
	 * by the caller.
	 */
	public AvsCloudInfo(int avsType, String avsName, String avsCid, String avsUser, String avsPasswd) {
		this.avsType = avsType;
		this.avsName = avsName;
		this.avsCid = avsCid;
		this.avsUser = avsUser;
		this.avsPasswd = avsPasswd;
	}

	public int getAvsType() {
		return avsType;
	}

	public void setAvsType(int avsType) {
		this.avsType = avsType;
	}

	public String getAvsName() {
		return avsName;
	}

	public void setAvsName(String avsName) {
		this.avsName = avsName;
	}

	public String getAvsCid() {
		return avsCid;
	}

	public void setAvsCid(String avsCid) {
		this.avsCid = avsCid;
	}

	public String getAvsUser() {
		return avsUser;
	}

	public void setAvsUser(String avsUser) {
		this.avsUser = avsUser;
	}

	public String getAvsPasswd() {
		return avsPasswd;
	}

	public void setAvsPasswd(String avsPasswd) {
		this.avsPasswd = avsPasswd;
	}
}
