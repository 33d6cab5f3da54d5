/*
 * Gives callers digest text in one call: SHA-256 over UTF-8 bytes, with the hex form from
 * PrefsStore.bytesToHex.
 */
package com.lenovo.ledriver.netdisk.utils;

import java.security.MessageDigest;

/**
 * Hex text of digests for the transfer engines: block hashes, the whole-file hash and cache names.
 */
public class HashUtils {

	public static String bytesToHex(byte[] bytes) {
		return PrefsStore.bytesToHex(bytes);
	}

	/** SHA-256 of the UTF-8 bytes of s, as hex; null if s is null. */
	public static String hashString(String s) {
		if (s == null)
			return null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return bytesToHex(md.digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any failure, such as a missing algorithm or encoding, is reported as null, the same
			// as a null input.
			return null;
		}
	}
}
