package com.torralia.viewer.utils;

public class ByteUtil {

	/**
	 * Reads the first four bytes as a little-endian int, e.g. {100, 0, 0, 0} gives 100.
	 */
	public static int getInt(byte[] bytes) {
		return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
	}
}
