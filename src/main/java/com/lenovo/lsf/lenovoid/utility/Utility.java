/*
 * Static helpers shared by the account screens and SDK calls. They decide whether the account APK
 * or the built-in SDK handles accounts, classify user names and server results, and read manifest
 * meta-data. They also fetch and cache portrait bitmaps in the app's files directory and read the
 * per-day one-key login count from system settings. No state is kept here; each call reads the
 * context it is given.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;

import com.lenovo.lsf.lenovoid.data.DataCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Helpers the SDK shares: which account store is used, sign-in types, portraits, one-key counts. */
public class Utility {
    private static final String TAG = "Utility";
    /** Package of the account APK; the SDK inside it keeps accounts in the AccountManager. */
    private static final String ACCOUNT_APK = "com.lenovo.lsf.user";
    private static final String PUSH_SETTINGS_AUTHORITY = "com.android.provider.pushsetting";

    private Utility() {
    }

    public static boolean isCalledByAPK(Context context) {
        return ACCOUNT_APK.equals(context.getPackageName());
    }

    /** True when another app (the account APK) serves accounts of the SDK's type, so SSO can be used. */
    public static boolean canSsoLogin(Context context) {
        if (isCalledByAPK(context)) {
            // Code running inside the account APK itself never uses SSO.
            return false;
        }
        try {
            // Scans the registered authenticators for one whose type equals getAccountType. Any
            // failure is logged and counted as no SSO.
            for (AuthenticatorDescription d : AccountManager.get(context).getAuthenticatorTypes()) {
                if (getAccountType(context).equals(d.type)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e.toString());
        }
        return false;
    }

    public static String getAccountType(Context context) {
        return Constants.ACCOUNT_TYPE_NEW;
    }

    /** A result is a failure when it is missing or an error code (starts with "USS"). */
    public static boolean isFailed(String result) {
        // The prefix is compared ignoring case, and a string shorter than three characters can't
        // match. "USS-0101" and "uss0101" count as failures; "" and "US" count as success.
        return result == null || result.regionMatches(true, 0, "USS", 0, 3);
    }

    /** Hex of the public key of a signing certificate, sent as packagesign; null if it is no certificate. */
    public static String getPublicKey(byte[] cert) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // A null array, or bytes that are not a certificate, make this throw and end in the
            // catch.
            X509Certificate x509 = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert));
            StringBuilder hex = new StringBuilder();
            for (byte b : x509.getPublicKey().getEncoded()) {
                // b & 0xff turns a signed byte into 0..255 so that each byte gives exactly two
                // digits; -1 becomes "ff".
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.d(TAG, "getPublicKey " + e);
            return null;
        }
    }

    public static boolean isEmaiName(String name) {
        // Only looks for an "@", unlike checkUserName. getSigninType relies on this, so any name
        // containing @ is treated as mail, and everything else, null included, as a phone number.
        return name != null && name.contains("@");
    }

    public static boolean checkUserName(String name) {
        return PatternUtil.checkEmail(name) || PatternUtil.checkPhoneNum(name);
    }

    public static int getSigninType(String name) {
        return isEmaiName(name) ? Constants.SIGNIN_TYPE_EMAIL : Constants.SIGNIN_TYPE_PHONE;
    }

    /** Sign-in type of a third-party login by its name (qqsns, sina). */
    public static int getSigninThirdType(String loginType) {
        // Matching ignores case, so "SINA" is recognised. Any other value, null included, gives
        // SIGNIN_TYPE_UNKNOWN.
        if ("sina".equalsIgnoreCase(loginType)) {
            return Constants.SIGNIN_TYPE_WEIBO;
        }
        if ("qqsns".equalsIgnoreCase(loginType)) {
            return Constants.SIGNIN_TYPE_QQ;
        }
        return Constants.SIGNIN_TYPE_UNKNOWN;
    }

    /** The sign-in type stored at the account's last login, else the one its name implies. */
    public static int getSigninTypeFromCacche(Context context, String account) {
        try {
            // A missing or non-numeric cached value makes parseInt throw NumberFormatException,
            // and the name-based guess is used instead.
            return Integer.parseInt(DataCache.getInstance().getUserData(context, "Signintype", account));
        } catch (Exception e) {
            return getSigninType(account);
        }
    }

    public static String getLenovoMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            // Any meta-data type is turned into text with toString, so an integer entry comes back
            // as its decimal string.
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5.0, which is 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Downloads an image; null when it can't be had. */
    public static Bitmap getImage(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 20 seconds. This call blocks, so it has
            // to run off the main thread.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Any status other than 200 gives null without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data that isn't an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getImage " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return.
                connection.disconnect();
            }
        }
    }

    private static File portraitFile(Context context, String user) {
        // One PNG per user in the app's private files directory, named from the user string
        // exactly as given.
        return new File(context.getFilesDir(), "portrait_" + user + ".png");
    }

    public static boolean existPortrait(Context context, String user) {
        // A null user counts as having no portrait, and no file is looked up.
        return user != null && portraitFile(context, user).exists();
    }

    public static Bitmap getPortrait(Context context, String user) {
        return existPortrait(context, user) ? BitmapFactory.decodeFile(portraitFile(context, user).getPath()) : null;
    }

    public static void savePortrait(Context context, Bitmap bitmap, String user) {
        try {
            FileOutputStream out = new FileOutputStream(portraitFile(context, user));
            try {
                // The file is overwritten each time. PNG is lossless, so the quality argument of
                // 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "savePortrait", e);
        }
    }

    /** Countries offered at registration outside China, by ISO code and display name. */
    public static List<LocationInfo> getLocations(Context context) {
        List<LocationInfo> list = new ArrayList<LocationInfo>();
        for (String code : Locale.getISOCountries()) {
            // Codes are lowercased, so "CN" becomes "cn", and names are in the device's default
            // language. The list keeps ISO code order, not alphabetical order of the names.
            list.add(new LocationInfo(code.toLowerCase(Locale.US), new Locale("", code).getDisplayCountry()));
        }
        return list;
    }

    /** Settings.System key counting today's one-key logins. */
    public static String getOneKeyLoginTimesKeyInOneDay() {
        // The date is taken in the device's time zone, so the key, and with it the count, changes
        // at local midnight.
        return "lenovoid_onekey_times_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getOnkeyLoginTimes(Context context) {
        try {
            // A missing key reads as 0, and so does any failure to read system settings.
            return Settings.System.getInt(context.getContentResolver(), getOneKeyLoginTimesKeyInOneDay(), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Both push engine generations serve the push-settings provider whose account rows a logout clears. */
    public static boolean isPushEngineInstalled(Context context) {
        // True when any installed app publishes a content provider under that authority.
        return context.getPackageManager().resolveContentProvider(PUSH_SETTINGS_AUTHORITY, 0) != null;
    }

    public static boolean isOldPushEngineInstalled(Context context) {
        return isPushEngineInstalled(context);
    }

    /**
     * Shows the SDK's own tip for a denied permission; it has none beyond the caller's dialog, so
     * false (the caller shows its own).
     */
    public static boolean showPermissionDenyTips(Activity activity, String permission, int requestCode) {
        return false;
    }

    /** The SDK is built into the app, which updates it with itself: nothing to check on its own. */
    public static void asyncStartVersionUpdate(Context context) {
    }
}
