/*
 * Declares a serializable cipher contract that turns strings into encrypted strings and back, and
 * exposes the key it uses.
 */
package com.lenovo.lps.sus.crypto;

import java.io.Serializable;

public interface StringCipher extends Serializable {
	public static final String ENCODING_TAG = "LFSCDN01";
	public static final String CHARSET = "UTF-8";

	public String getKey();

	public String encrypt(String data) throws Exception;

	public String decrypt(String encryptData) throws Exception;
}
