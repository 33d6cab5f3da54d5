/*
 * Converts between bytes and URL-encoded Base64 text built on the standard 64-character table with
 * '=' padding. encode turns each 3 bytes into four table characters, adds a space after every 15
 * groups, pads a 1- or 2-byte tail, then URL-encodes the result. decode(String) URL-decodes, then
 * reads 4-character groups through decode(char) and writes up to 3 bytes per group into a byte
 * buffer. No mutable state is kept.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * For the purposes of LenovoID applications, we have a tailored version of
 * Base64 encoding and decoding. The coding table is the standard one (in the
 * order of caplet, lowlet, digit), and the encoded text is URL-encoded.
 */
public class Base64 {
    private static final char legalChars[] = { 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', '+', '/' };

    private static final String TAG = "Base64";

    private Base64() {
    }

    /**
     * Inverts legalChars by each range's offset; for example 'c' gives 99 - 97 + 26 = 28. '='
     * yields 0 so padding adds no bits, and any other character throws an unchecked
     * RuntimeException out of decode(String).
     */
    private static int decode(char c) {
        if ((c >= 'A') && (c <= 'Z')) {
            return c - 65;
        } else if ((c >= 'a') && (c <= 'z')) {
            return c - 97 + 26;
        } else if ((c >= '0') && (c <= '9')) {
            return c - 48 + 26 + 26;
        } else
            switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
            }
    }

    /**
     * Decodes the given Base64 string, writing the bytes to the given stream.
     */
    private static void decode(String s, OutputStream os) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) // decode 4 sixbit m[0-9], write 3 eight-bit m, until '=='
        // termination.
        {
            while ((i < len) && (s.charAt(i) <= ' '))
                i++;
            if (i == len)
                break;
            int tri = (decode(s.charAt(i)) << 18)
                    + (decode(s.charAt(i + 1)) << 12)
                    + (decode(s.charAt(i + 2)) << 6)
                    + (decode(s.charAt(i + 3)));
            os.write((tri >> 16) & 255);
            // A group ending in "==" holds one byte and one ending in a single '=' holds two; the
            // break also ends decoding, so any text after a padded group is ignored.
            if (s.charAt(i + 2) == '=')
                break;
            os.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;
            os.write(tri & 255);
            i += 4;
        }
    }

    /**
     * Decodes the given Base64 string, returning a byte array.
     */
    public static byte[] decode(String str) {
        try {
            // Restores the percent-escaped '+', '/' and '=' and turns each '+' that encode wrote
            // for a space back into a space, which the group loop then skips as whitespace before
            // a group.
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            decode(str, bytes);
        }
        catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bytes.toByteArray();
        try {
            bytes.close();
        }
        catch (IOException e2) {
            Log.w(TAG,
                    "Error while decoding BASE64: " + e2.toString());
        }
        return decodedBytes;
    }

    /**
     * Encodes the given byte array in Base64.
     */
    public static String encode(byte[] raw) {
        // len is the last start index where 3 bytes still fit: for 7 bytes it is 4, so groups
        // start at 0 and 3, i stops at 6 and one byte is left for the tail.
        int len = raw.length - 3;
        StringBuffer sb = new StringBuffer((raw.length * 3) / 2);
        int i = 0;
        for (int ct = 0; i <= len; ct++) {
            // The 0xFF masks stop negative bytes from sign-extending over the higher bits before
            // the shifts.
            int chunk = ((0xFF & raw[i]) << 16) | ((0xFF & raw[i + 1]) << 8)
                    | (0xFF & raw[i + 2]);
            sb.append(legalChars[(chunk >> 18) & 63]);
            sb.append(legalChars[(chunk >> 12) & 63]);
            sb.append(legalChars[(chunk >> 6) & 63]);
            sb.append(legalChars[chunk & 63]);
            i += 3;
            // a space after every 15 groups; the counter restarts at 0
            if (ct >= 14) {
                sb.append(" ");
                ct = -1;
            }
        }

        // Two leftover bytes (16 bits) give three characters and '='; one leftover byte gives two
        // characters and "=="; none adds nothing, so an empty array encodes to an empty string.
        if (i == raw.length - 2) {
            int chunk = ((0xFF & raw[i]) << 16) | ((0xFF & raw[i + 1]) << 8);
            sb.append(legalChars[(chunk >> 18) & 63]);
            sb.append(legalChars[(chunk >> 12) & 63]);
            sb.append(legalChars[(chunk >> 6) & 63]);
            sb.append("=");
        } else if (i == raw.length - 1) {
            int chunk = ((0xFF & raw[i]) << 16);
            sb.append(legalChars[(chunk >> 18) & 63]);
            sb.append(legalChars[(chunk >> 12) & 63]);
            sb.append("==");
        }

        String encoderStr = null;
        try {
            encoderStr = URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoderStr;
    }
}
