/*
 * Both directions create a new Cipher per call with the same key derivation, so a value decrypts
 * only with the same key text. Output is Base64 without line breaks, matching the decode flag.
 * Every failure is logged and returns null, so a caller cannot tell a wrong key from damaged
 * input.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the names and values DBDataStorage keeps in accounts.db with DES under a key made from
 * the given text (the package name). Deterministic, since the storage looks rows up by ciphertext.
 * null stays null; text that does not decrypt gives null.
 */
public class LenovoIDDes {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private LenovoIDDes() {
    }

    public static String encryptContent(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secret(key));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line, so equal inputs always give equal strings for
            // lookups.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("LenovoIDDes", "encrypt", e);
            return null;
        }
    }

    public static String decryptContent(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secret(key));
            byte[] data = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("LenovoIDDes", "decrypt", e);
            return null;
        }
    }

    private static SecretKeySpec secret(String key) throws Exception {
        // DES takes an 8-byte key, so the first 8 bytes of the MD5 of the key's UTF-8 are used.
        // String.valueOf turns a null key into the text "null" instead of throwing.
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        byte[] des = new byte[8];
        System.arraycopy(digest, 0, des, 0, 8);
        return new SecretKeySpec(des, "DES");
    }
}
