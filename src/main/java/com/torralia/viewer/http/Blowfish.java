package com.torralia.viewer.http;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode without padding, as the user-system HTTP bodies use it. Only whole 8-byte
 * blocks are processed: callers pad what they send, and a trailing partial block of a reply is
 * left out.
 */
public class Blowfish {
	private SecretKeySpec key;

	public void setKey(String key) {
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	public void encrypt(byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		run(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len);
	}

	public void decrypt(byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		run(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len);
	}

	private void run(int mode, byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
		cipher.init(mode, key);
		cipher.doFinal(in, inOff, len - len % 8, out, outOff);
	}
}
