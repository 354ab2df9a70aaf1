/*
 * Thumbnail descriptor carrying a name plus host, content hash, date and authorization strings.
 * Gson's SerializedName maps those four fields to JSON keys named like the headers of an AWS
 * Signature Version 4 request.
 */
package com.torralia.viewer.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwsImage implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * name has no SerializedName, so Gson matches it under the key name.
	 */
	private String name;
	/**
	 * Gson reads and writes this field under the key Host rather than host; the other annotated
	 * fields work the same way.
	 */
	@SerializedName("Host")
	private String host;
	@SerializedName("x-amz-content-sha256")
	private String amzSha;
	@SerializedName("X-Amz-Date")
	private String amzDate;
	@SerializedName("Authorization")
	private String authorization;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getAmzSha() {
		return amzSha;
	}

	public void setAmzSha(String amzSha) {
		this.amzSha = amzSha;
	}

	public String getAmzDate() {
		return amzDate;
	}

	public void setAmzDate(String amzDate) {
		this.amzDate = amzDate;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
}
