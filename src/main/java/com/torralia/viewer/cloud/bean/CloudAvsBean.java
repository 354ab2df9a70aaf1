package com.torralia.viewer.cloud.bean;

import java.io.Serializable;

/**
 * One camera with paid cloud storage, as listed in the cloud screens. Serializable because the
 * fragments keep the shown camera in their saved state.
 */
public class CloudAvsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private String name;
	private String cid;
	private String userName;
	private String password;

	/**
	 * The two float values (every caller passes 50 and 20) are read nowhere, so they are not kept.
	 */
	public CloudAvsBean(int type, String name, String cid, float f1, float f2) {
		this.type = type;
		this.name = name;
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getCid() {
		return cid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
