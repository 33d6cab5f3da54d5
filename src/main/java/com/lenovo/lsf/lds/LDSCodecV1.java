/*
 * Converts strings to and from a text form made of the prefix "EM", the version "01" and two
 * letters per UTF-8 byte. Before the bytes are written they are interleaved from both ends: last,
 * first, second-to-last, second, and so on, with the middle byte last when the count is odd.
 * decode reverses that order and rebuilds the UTF-8 string.
 */
package com.lenovo.lsf.lds;

import java.io.UnsupportedEncodingException;

/**
 * Encode and decode functions for LDS code.
 * <p>
 * version 1
 * 
 */
public class LDSCodecV1 {
    private final static String MARK = "EM";
    private final static String VERSION = "01";
    /**
     * Indexed by a nibble value from 0 to 15, so 'A' stands for 0 and 'P' for 15.
     */
    private final static char[] FOUR_BIT_CHAR_DIC = "ABCDEFGHIJKLMNOP".toCharArray();

    private LDSCodecV1() {
        // Prohibits the class instance.
    }

    /**
     * Masking with 0xff turns negative bytes into 0–255 before the high and low nibbles index the
     * table.
     */
    private static void appendByteChar(StringBuilder sb, byte b) {
        int value = b & 0xff;

        sb.append(FOUR_BIT_CHAR_DIC[value >> 4]);
        sb.append(FOUR_BIT_CHAR_DIC[value & 0x0f]);
    }

    /**
     * Decodes the code string with UTF-8 format.<br>
     * 
     * @param code the ModuliCode in string.
     * @return the decoded ModuliCode. The given string is returned unchanged
     *         if it is not ModuliCode.
     */
    public static String decode(String code) throws UnsupportedEncodingException {
        // Input without the prefix is passed through unchanged, so decode can be applied to values
        // that were never encoded.
        if (code == null || code.length() < 4 || !code.startsWith(MARK)) {
            return code;
        }
        if (code.length() == 4) {
            return "";
        }
        // Only version "01" is accepted; any other two characters after "EM" raise
        // UnsupportedEncodingException.
        String version = code.substring(2,4);
        if (!VERSION.equals(version)) {
            throw new UnsupportedEncodingException("Bad EM version :" + version);
        }
        String lstrCode = code.substring(4);
        char[] lchrCode = lstrCode.toCharArray();
        byte[] lbytCode = new byte[lchrCode.length / 2];

        // Example: "EM01GCGB" holds encoded bytes 0x62 and 0x61; at i=0 the second (0x61) goes to
        // the front and the first (0x62) to the back, giving "ab".
        for (int i = 0; i < lbytCode.length / 2; i++) {
            // Processes the extreme value.
            lbytCode[i] = getCharAt(lchrCode, i * 2 + 1);
            lbytCode[lbytCode.length - i - 1] = getCharAt(lchrCode, i * 2);
        }

        // for the condition that total length is odd.
        if (lbytCode.length % 2 != 0) {
            // For an odd byte count l, the middle byte was written last, at encoded position l -
            // 1.
            lbytCode[lbytCode.length / 2] = getCharAt(lchrCode, lbytCode.length - 1);
        }

        try {
            lstrCode = new String(lbytCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        return lstrCode;
    }

    /**
     * Encodes the string with UTF-8 format.<br>
     * 
     * @param src the string to be encoded.
     * @return the ModuliCode in String.
     */
    public static String encode(String src) throws UnsupportedEncodingException {
        // Empty input returns "" rather than the bare "EM01" header, which decode maps back to "".
        if (src == null || src.isEmpty()) {
            return src;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(MARK);
        sb.append(VERSION);

        byte[] lbytCode;
        try {
            lbytCode = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
      
        int l = lbytCode.length;
        // Example: "ab" is 0x61 0x62; at i=0 the loop writes 0x62 as "GC" and then 0x61 as "GB",
        // giving "EM01GCGB".
        for (int i = 0; i < l / 2; i++) {
            // Processes the extreme value.
        	appendByteChar(sb, lbytCode[l - i - 1]);
        	appendByteChar(sb, lbytCode[i]);
        }

        if (l % 2 != 0) {
            // for the condition that total length is odd.
        	appendByteChar(sb, lbytCode[l / 2]);
        }

        return sb.toString();
    }

    private static byte getCharAt(char[] chars, int index) {
        char c1 = chars[index * 2];
        char c2 = chars[index * 2 + 1];

        // Each letter becomes a nibble by subtracting 'A'; letters outside A–P are not rejected.
        return (byte) (((c1 - FOUR_BIT_CHAR_DIC[0]) << 4) + (c2 - FOUR_BIT_CHAR_DIC[0]));
    }
}
