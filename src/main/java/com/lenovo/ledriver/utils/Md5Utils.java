/*
 * Turns text into hex MD5, using PrefsUtils.bytesToHex for the hex form.
 */
package com.lenovo.ledriver.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** Hex MD5 of the UTF-8 bytes of the text. */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return PrefsUtils.bytesToHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, since Java requires MD5 and UTF-8 on
            // every platform; a null text throws NullPointerException.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
