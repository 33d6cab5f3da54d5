/*
 * Static regular-expression and length checks on typed input; each check returns false for null.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.regex.Pattern;

/** Checks of what the user types: account names (mail or mobile number), passwords, SMS codes. */
public class PatternUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * An optional "+" with one to four digits, then eleven digits starting with 1. "13900000000"
     * and "+8613900000000" pass, but "8613900000000" fails, because without the plus sign the
     * whole string must be eleven digits.
     */
    private static final Pattern PHONE = Pattern.compile("^(\\+\\d{1,4})?1\\d{10}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,8}$");

    private PatternUtil() {
    }

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean checkPhoneNum(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** 4 to 20 characters without blanks. */
    public static boolean checkPassword(String text) {
        // Only the space character is rejected; tabs and other whitespace pass.
        return text != null && text.length() >= 4 && text.length() <= 20 && !text.contains(" ");
    }

    public static boolean checkCode(String text) {
        return text != null && CODE.matcher(text).matches();
    }
}
