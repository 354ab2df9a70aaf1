package com.torralia.viewer.http.bean;

/**
 * Common head of the user-system replies: the result code (see http.JsonReturnCode, 1000 = ok).
 */
public class JsonReturn {
	private int code;

	public int getCode() {
		return code;
	}
}
