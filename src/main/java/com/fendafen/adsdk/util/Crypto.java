/*
 * Turns text into lower-case hex ciphertext. keyFor hashes the app id's UTF-8 bytes with MD5 into
 * a 16-byte AES key. encrypt uses that key in ECB mode with PKCS5 padding, so the output length is
 * always a multiple of 32 hex digits.
 */
package com.fendafen.adsdk.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the sid of the ad request: AES with a key derived from the app id, as hex text.
 */
public final class Crypto {

	public static byte[] keyFor(String appId) {
		try {
			return MessageDigest.getInstance("MD5").digest(appId.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public final String encrypt(String text, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
