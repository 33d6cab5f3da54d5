/*
 * Wraps the account server's HTTP endpoints as static calls, each of which builds a request, sends
 * it and turns the reply into a code, a string or a result object. A typical call reads device
 * facts from DeviceInfoUtil and lays them out as an alternating name/value array. It then resolves
 * the base address through ServerInfo, posts a form-encoded body with requestRetryHttp or
 * HttpUtil.request, and hands the RequestResult to HttpUtil, HttpParser or HttpJsonParser. Calls
 * that need a signed-in user read the stored ticket from DataCache under the "TgtData" key. No
 * state is kept between calls.
 */
package com.lenovo.lsf.lenovoid.net;

import static com.lenovo.lsf.lenovoid.net.HttpUtil.requestRetryHttp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.HttpUtil.RequestMethod;
import com.lenovo.lsf.lenovoid.net.HttpUtil.RequestResult;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and callers pass an Android Context so each method can read device
 * data and look up the server address. Where the int-returning methods check these cases, they
 * report -201 when there is no device id, -202 when no ticket is stored and -203 when the request
 * threw. Where the string-returning methods check them, they use the matching "USS-C0201",
 * "USS-C0202" and "USS-C0203" values, plus "USS-C0200" when a reply yields no usable value.
 */
public class LenovoIdServerApi {
    /**
     * These two names are the query keys chosen by getType: an account containing '@' is sent
     * under ACCOUNT_EMAIL, and anything else under ACCOUNT_MSISDN.
     */
    private static final String ACCOUNT_EMAIL = "email";
    private static final String ACCOUNT_MSISDN = "msisdn";
    /**
     * Sent as the Content-Type header in the property map most calls pass; the calls that pass
     * null send no header map at all.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    /**
     * Sent as the "getcode" body value, and only by registerAccount.
     */
    private static final String GETCODE_LINK = "n";
    /**
     * Tag used by every LogUtil call in this class.
     */
    private static final String TAG = "LenovoIdServerApi";

    /**
     * Private, so the class is only used through its static methods.
     */
    private LenovoIdServerApi() {
    }

    /**
     * Asks the server to check a verification code for an account. The account goes in the query
     * string under its getType key, while type, code and area code go in the body.
     */
    public static int ValidVerifyCode(Context context, String account, int type, String verifyCode, String areaCode) {
        RequestResult result = null;
        // Starting at -203 means a thrown request, which leaves result null, returns -203
        // untouched; any reply is converted by HttpUtil.handleStatusCodeRetInt instead.
        int ret = -203;
        String accountType = getType(account);
        String[] bodyParams = {"type", String.valueOf(type), "code", verifyCode, "areacode", areaCode};
        String[] urlParams = {accountType, account};
        // ServerInfo resolves the base address for the "uss" service; the path with its query is
        // passed separately as requestURI.
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/verifySendCode?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "ValidVerifyCode", e);
        }
        if (result != null) {
            ret = HttpUtil.handleStatusCodeRetInt(result);
        }
        return ret;
    }

    /**
     * Requests that a verification code be sent to the account, and returns the reply mapped to an
     * int as in ValidVerifyCode, or -203 after a thrown request. tgtData is read only for types 4
     * and 5.
     */
    public static int getVerifyCode(Context context, String account, int type, String areaCode, String tgtData) {
        RequestResult result = null;
        int ret = -203;
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        // Two body layouts exist: type 5 or 4 adds the caller's ticket as "lpsutgt", and every
        // other type leaves it out. Both layouts end with devicevendor.
        String[] bodyParams = (type == 5 || type == 4) ? new String[]{"type", String.valueOf(type), "lang", lang, "areacode", areaCode, "lpsutgt", tgtData, "devicevendor", devicevendor} : new String[]{"type", String.valueOf(type), "lang", lang, "areacode", areaCode, "devicevendor", devicevendor};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/sendVerifyCode?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "getVerifyCode", e);
        }
        if (result != null) {
            ret = HttpUtil.handleStatusCodeRetInt(result);
        }
        return ret;
    }

    /**
     * Starts a verification for verifyType, which serves both as the DataCache key for the stored
     * ticket and as the "verifyobject" body value. Returns -202 without a request when no ticket
     * is cached, -203 when the request throws, and otherwise the code from handleStatusCodeRetInt.
     */
    public static int getVerifyCodeOrLink(Context context, String verifyType) {
        String[] bodyParams;
        RequestResult result = null;
        int ret = -203;
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", verifyType);
        if (tgtData != null) {
            String lang = DeviceInfoUtil.getLanguage(context);
            String source = DeviceInfoUtil.getSource(context);
            String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
            bodyParams = new String[]{"source", source, "lang", lang, "lpsutgt", tgtData, "verifyobject", verifyType, "devicevendor", devicevendor};
        } else {
            bodyParams = null;
            ret = -202;
        }
        // Repeats the null test so that no request is sent when bodyParams was left null in the
        // branch above.
        if (tgtData != null) {
            String serverAddress = ServerInfo.queryServerUrl(context, "uss");
            try {
                // No header map is passed here, unlike most calls in this class.
                result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts/1.2/v/gotoverify", bodyParams, null);
            } catch (HttpUtilException e) {
                LogUtil.e(TAG, "getVerifyCodeOrLink", e);
            }
            if (result != null) {
                ret = HttpUtil.handleStatusCodeRetInt(result);
            }
        }
        return ret;
    }

    private static String getType(String account) {
        return (account == null || !account.contains("@")) ? ACCOUNT_MSISDN : ACCOUNT_EMAIL;
    }

    /**
     * Looks up the uid for an account and returns HttpJsonParser.parserIntError of the reply, so
     * the result is the server's error code rather than a yes/no answer; a thrown request gives
     * -203. isAccountCanUse sends the same request but reads the code differently.
     */
    public static int isAccountExist(Context context, String account) {
        int exist;
        String accountType = getType(account);
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String[] urlParams = {accountType, account};
        String requestURI = "accounts/1.4/getUid?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            // The body is null because the whole request is carried by the query string.
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, null, propertys);
            exist = HttpJsonParser.parserIntError(result);
            LogUtil.d(TAG, "isAccountExist exist = " + exist);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "isAccountExist", e);
            exist = -203;
        }
        return exist;
    }

    /**
     * Sends the same getUid request as isAccountExist. Returns true only when the parsed error
     * code is exactly 103; every other code, and a thrown request, give false.
     */
    public static boolean isAccountCanUse(Context context, String account) {
        String accountType = getType(account);
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String[] urlParams = {accountType, account};
        String requestURI = "accounts/1.4/getUid?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            boolean canUse = HttpJsonParser.parserIntError(requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, null, propertys)) == 103;
            if (canUse) {
                LogUtil.d(TAG, "isAccountCanUse:can use this account");
                return true;
            }
            return false;
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "isAccountUsed", e);
            return false;
        }
    }

    /**
     * Registers and signs in with a verification code in one step, and returns either the ticket
     * data parsed from a 200 reply or an error string. A device without an id gets "USS-C0201"
     * before any request. A 200 reply with no parsable ticket gives "USS-C0200", and other
     * statuses go through HttpUtil.handleErrorRetStr.
     */
    public static String regLogin(Context context, String account, String verifyCode, String areaCode, String regLocation, String password) {
        String tgtData;
        // account must be non-null because startsWith is called on it. A leading '+' drops the
        // first three characters, so "+8612345678901" is sent as "12345678901"; the area code
        // travels separately in areaCode.
        if (account.startsWith("+")) {
            account = account.substring(3, account.length());
        }
        String accounttyoe = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        // Checked before the body is built because the device id is one of its fields, and a
        // missing id ends the call without any network traffic.
        if (deviceId == null) {
            return "USS-C0201";
        }
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        String osversion = DeviceInfoUtil.getOsVersion(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        // Only the pairing matters in this array: each even index holds a name and the next index
        // holds its value.
        String[] bodyParams = {"lang", lang, "code", verifyCode, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceId, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "osversion", osversion, "imsi", imsi, "areacode", areaCode, "reglocation", regLocation, "password", password};
        String[] urlParams = {accounttyoe, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/regLogin?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result = null;
        try {
            // This call goes through HttpUtil.request, not requestRetryHttp; a thrown
            // HttpUtilException is only logged, which leaves result null.
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "regLogin", e);
        }
        // result is null only when the request threw, and that case maps to "USS-C0203" below.
        if (result != null) {
            if (result.status_code == 200) {
                tgtData = HttpParser.parseTgtData(result);
                if (tgtData == null) {
                    tgtData = "USS-C0200";
                }
            } else {
                tgtData = HttpUtil.handleErrorRetStr(result);
                LogUtil.d(TAG, "regLogin failed: " + tgtData);
            }
        } else {
            tgtData = "USS-C0203";
        }
        return tgtData;
    }

    /**
     * Creates an account for a new device with a password and the captcha pair, sent as t = qCode
     * and c = cCode. Returns -201 without a request when the device id is missing, -203 when the
     * request throws, and otherwise the int from handleStatusCodeRetInt.
     */
    public static int registerAccount(Context context, String account, String password, String qCode, String cCode, String regLocation) {
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return -201;
        }
        String accountType = getType(account);
        // getcode is fixed to GETCODE_LINK, and every device field is read fresh from
        // DeviceInfoUtil on each call.
        String[] bodyParams = {"lang", DeviceInfoUtil.getLanguage(context), "source", DeviceInfoUtil.getSource(context), "deviceidtype", DeviceInfoUtil.getDeviceidType(context), "deviceid", deviceId, "devicecategory", DeviceInfoUtil.getDeviceCategory(context), "devicevendor", DeviceInfoUtil.getDeviceVendor(context), "devicefamily", DeviceInfoUtil.getDeviceFamily(context), "devicemodel", DeviceInfoUtil.getDeviceModel(context), "osversion", DeviceInfoUtil.getOsVersion(context), "getcode", GETCODE_LINK, "t", qCode, "c", cCode, "reglocation", regLocation, "password", password, "imsi", DeviceInfoUtil.getSubscriberId(context)};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.2/user/newdevice?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result;
        try {
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "registerAccount", e);
            // Returning here keeps result from being used unassigned by the handleStatusCodeRetInt
            // call below.
            return -203;
        }
        return HttpUtil.handleStatusCodeRetInt(result);
    }

    /**
     * Signs in with an account and a password and returns ticket data or an error string. With
     * oneKey true, the password is sent as "onekpass" to the get2 endpoint through
     * requestRetryHttp. Otherwise it is sent as "password" to the get endpoint through
     * HttpUtil.request. The reply is handled as in regLogin.
     */
    public static String getTgtData(Context context, String account, String password, boolean oneKey) {
        String tgtData;
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        String osversion = DeviceInfoUtil.getOsVersion(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        // The only body name that changes with oneKey is the password key; "osname" is always the
        // literal "Android".
        String[] bodyParams = {"lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceId, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "osversion", osversion, "osname", "Android", oneKey ? "onekpass" : "password", password, "imsi", imsi};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = oneKey ? "authen/1.2/tgt/user/get2?" + HttpUtil.urlencode(urlParams) : "authen/1.2/tgt/user/get?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result = null;
        try {
            result = oneKey ? requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys) : HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getTgtData", e);
        }
        // Outcomes: a throw leaves result null and gives "USS-C0203", a 200 reply gives the parsed
        // ticket or "USS-C0200", and any other status gives the handleErrorRetStr string.
        if (result != null) {
            if (result.status_code == 200) {
                tgtData = HttpParser.parseTgtData(result);
                if (tgtData == null) {
                    tgtData = "USS-C0200";
                }
            } else {
                tgtData = HttpUtil.handleErrorRetStr(result);
            }
        } else {
            tgtData = "USS-C0203";
        }
        return tgtData;
    }

    /**
     * Exchanges a token for ticket data by posting it as passvalue, with passtype "lpsust" and the
     * given realm. No query string and no header map are used. A missing device id, an unparsable
     * 200 reply, another status or a throw produce the same values as in getTgtData.
     */
    public static String addAccountByToken(Context context, String realm, String token) {
        String tgtData;
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        String[] bodyParams = {"lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceId, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "imsi", imsi, "passtype", "lpsust", "passvalue", token, "realm", realm};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "authennoup/1.0/tgt/getbypass";
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, null);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "addAccountByToken", e);
        }
        if (result != null) {
            if (result.status_code == 200) {
                tgtData = HttpParser.parseTgtData(result);
                if (tgtData == null) {
                    tgtData = "USS-C0200";
                }
            } else {
                tgtData = HttpUtil.handleErrorRetStr(result);
            }
        } else {
            tgtData = "USS-C0203";
        }
        return tgtData;
    }

    /**
     * Signs in with, or binds, a third-party account and returns ticket data or an error string.
     * oneKey selects several things together: the password key, the name key, the endpoint, the
     * request helper, the success parser and the error parser. Changing one branch usually means
     * changing its partners in the other ternaries.
     */
    public static String bindingThirdPartyAccount(Context context, String account, String password, String appKey, String accessToken, String oauthToken, String oauthVersion, String oauthShowName, String thirdDesc, boolean oneKey, int type) {
        String tgtData;
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        // A null thirdDesc is sent as an empty string, and type is sent as its decimal text under
        // "regist", so 2 becomes "2".
        String[] bodyParams = {"lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceId, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "imsi", imsi, oneKey ? "onekpass" : "password", password, oneKey ? "name" : "thirdpartyname", oauthShowName, "appkey", appKey, "accesstoken", accessToken, "refreshtoken", oauthToken, "oauthversion", oauthVersion, "regist", String.valueOf(type), "thirddesc", thirdDesc == null ? "" : thirdDesc};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String[] urlParams = {accountType, account};
        String requestURI = oneKey ? "authen/1.4/tgt/user/get2?" + HttpUtil.urlencode(urlParams) : "authenthird/1.0/thirdLoginBind?" + HttpUtil.urlencode(urlParams);
        RequestResult result = null;
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = oneKey ? requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys) : HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "bindingThirdPartyAccount", e);
        }
        if (result != null) {
            if (result.status_code == 200) {
                // When oneKey is false, parseApi68TgtData and HttpJsonParser.parseError are used,
                // pairing with the thirdLoginBind endpoint chosen above; when it is true, the same
                // parsers as getTgtData are used.
                tgtData = oneKey ? HttpParser.parseTgtData(result) : HttpParser.parseApi68TgtData(result);
                if (tgtData == null) {
                    tgtData = "USS-C0200";
                }
            } else {
                tgtData = oneKey ? HttpUtil.handleErrorRetStr(result) : HttpJsonParser.parseError(result);
            }
        } else {
            // "USS-C0203" is reached only when the request threw and left result null.
            tgtData = "USS-C0203";
        }
        return tgtData;
    }

    /**
     * Signs the given ticket out on the server, sending only source, language and the ticket.
     * Returns handleStatusCodeRetInt of the reply, or -203 when the request threw.
     */
    public static int logout(Context context, String account, String tgtData) {
        String[] bodyParams = {"source", DeviceInfoUtil.getSource(context), "lang", DeviceInfoUtil.getLanguage(context), "lpsutgt", tgtData};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "authen/1.2/clientlogout";
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "logout", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Fetches the user's profile for a ticket. When tgtData is null, the ticket DataCache holds
     * for account is used instead; if that is also null, the result carries "USS-C0202" and no
     * request is sent. A 200 reply is returned as whatever parseUserInfo gives for the prepared
     * UserInfo.
     */
    public static UserInfo getUserInfoByTgt(Context context, String account, String tgtData) {
        UserInfo userInfo = null;
        UserInfo userInfo2 = new UserInfo();
        if (tgtData == null) {
            tgtData = DataCache.getInstance().getUserData(context, "TgtData", account);
        }
        RequestResult result = null;
        if (tgtData == null) {
            userInfo2.setError("USS-C0202");
            userInfo = userInfo2;
        } else {
            String source = DeviceInfoUtil.getSource(context);
            String lang = DeviceInfoUtil.getLanguage(context);
            String[] bodyParams = {"source", source, "lang", lang, "lpsutgt", tgtData};
            String serverAddress = ServerInfo.queryServerUrl(context, "uss");
            String requestURI = "autheninfo/1.2/getuserinfobytgt";
            try {
                result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, null);
            } catch (HttpUtilException e) {
                LogUtil.e(TAG, "getUserInfoByTgt", e);
                userInfo2.setError("USS-C0203");
                // Returns early because result stays null after a throw, and the status check
                // below dereferences it.
                return userInfo2;
            }
            if (result.status_code == 200) {
                userInfo = HttpJsonParser.parseUserInfo(result, userInfo2);
            } else {
                String error = HttpJsonParser.parseError(result);
                LogUtil.e(TAG, "getUserInfoByTgt error = " + error);
                if (TextUtils.isEmpty(error)) {
                    userInfo2.setError("USS-C0200");
                    userInfo = userInfo2;
                } else {
                    userInfo2.setError(error);
                    userInfo = userInfo2;
                }
            }
        }
        return userInfo;
    }

    /**
     * Asks for a registration code to be sent to an email account, with type 1 and an empty area
     * code. The reply's error string is mapped by ResponseResult.getResponse; when that string is
     * empty, the HTTP status as text is mapped instead, so 200 becomes "200". A thrown request
     * gives ResponseResult.EXCEPTION.
     */
    public static ResponseResult getRegistByEmailVC(Context context, String account, String password) {
        RequestResult result;
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String[] bodyParams = {"type", String.valueOf(1), "lang", lang, "areacode", "", "devicevendor", devicevendor};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/sendVerifyCode?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "getRegistByEmailVC", e);
            return ResponseResult.EXCEPTION;
        }
        String rt = HttpParser.parseError(result);
        int responseCode = result.status_code;
        if (TextUtils.isEmpty(rt)) {
            rt = Integer.toString(responseCode);
        }
        return ResponseResult.getResponse(rt);
    }

    /**
     * Sends the same request as getRegistByEmailVC for a phone number. A leading '+' splits off a
     * three-character area code, so "+8612345678901" sends areacode "+86" and account
     * "12345678901". Without '+', areacode is empty. account must be non-null.
     */
    public static ResponseResult getRegistByPhoneVC(Context context, String account) {
        RequestResult result;
        String areaCode = "";
        if (account.startsWith("+")) {
            areaCode = account.substring(0, 3);
            account = account.substring(3, account.length());
        }
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/sendVerifyCode?" + HttpUtil.urlencode(urlParams);
        String[] bodyParams = {"type", String.valueOf(1), "lang", lang, "areacode", areaCode, "devicevendor", devicevendor};
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "getRegistByPhoneVC", e);
            return ResponseResult.EXCEPTION;
        }
        // The error text takes priority; the status code is used only when parseError returns an
        // empty or null string.
        String rt = HttpParser.parseError(result);
        int responseCode = result.status_code;
        if (TextUtils.isEmpty(rt)) {
            rt = Integer.toString(responseCode);
        }
        return ResponseResult.getResponse(rt);
    }

    /**
     * Starts password recovery for the account held in fotgetPwType, which chooses the getType key
     * and is also sent as the query value, along with the captcha pair t and c. Returns
     * handleStatusCodeRetInt of the reply, or -203 when the request threw.
     */
    public static int forgetPassword(Context context, String fotgetPwType, String qCode, String cCode) {
        RequestResult result = null;
        String accountType = getType(fotgetPwType);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String[] bodyParams = {"source", source, "lang", lang, "t", qCode, "c", cCode};
        String[] urlParams = {accountType, fotgetPwType};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.2/passwd/forgot?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "forgetPassword", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Moves an account from oldAccount to newAccount, sending the password, the code for the new
     * account and both area codes together with the device id and type. Returns -201 without a
     * request when the device id is missing, -203 after a thrown request, and otherwise
     * handleStatusCodeRetInt.
     */
    public static int changeAccount(Context context, String oldAccount, String oanum, String password, String oareacode, String newAccount, String ncode, String nareacode) {
        RequestResult result = null;
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        if (deviceid == null) {
            return -201;
        }
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String osversion = DeviceInfoUtil.getOsVersion(context);
        String[] bodyParams = {"oaccount", oldAccount, "naccount", newAccount, "password", password, "ncode", ncode, "oareacode", oareacode, "nareacode", nareacode, "deviceidtype", deviceidtype, "deviceid", deviceid, "source", source, "lang", lang, "osversion", osversion};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/changeAccount";
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "changeAccount", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Starts one-key SMS registration: it generates a random password and sends it with device,
     * IMSI and operator data. A missing device id gives an info carrying "USS-C0201", and a
     * non-200 reply gives one carrying the handleErrorRetStr value. A thrown request returns null,
     * and so does a 200 reply that parseOneKeyRegisterData could not read, so callers must check
     * for null.
     */
    public static SmsOneKeyInfo getOneKeyRegisterDataNew(Context context) {
        SmsOneKeyInfo ret;
        SmsOneKeyInfo smsOneKeyInfo = null;
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            SmsOneKeyInfo ret2 = new SmsOneKeyInfo();
            ret2.setErrorMessage("USS-C0201");
            return ret2;
        }
        // The IMSI is resolved first because both operator helpers fall back to its first five
        // characters.
        String imsi = getImsi(context);
        String so = getSimOperator(context, imsi);
        String no = getNetworkOperator(context, imsi);
        // The network operator is discarded when it is empty, the text "null" or "00000", and the
        // SIM operator is sent in its place.
        if (no == null || TextUtils.isEmpty(no) || "null".equals(no) || "00000".equals(no)) {
            LogUtil.d(TAG, "use simoperator instead of networkoperator");
            no = so;
        }
        String source = DeviceInfoUtil.getSource(context);
        String lang = DeviceInfoUtil.getLanguage(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        SecureRandom random = new SecureRandom();
        // nextInt(999999) yields 0 to 999998. Values below 100000 get 100000 added, so 4321
        // becomes 104321, and the password always falls in 100000 to 999998.
        int passInt = random.nextInt(999999);
        // Always a six-digit password.
        String password = passInt < 100000 ? String.valueOf(passInt + 100000) : String.valueOf(passInt);
        String[] bodyParams = {"password", password, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceId, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "lang", lang, "type", "1", "imsi", imsi, "so", so, "no", no};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/user/new/sms";
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getOneKeyRegisterDataNew", e);
        }
        if (result != null) {
            if (result.status_code == 200) {
                ret = HttpParser.parseOneKeyRegisterData(result);
                if (ret != null) {
                    // Attaches the locally generated password, so the returned object carries both
                    // the parsed server data and the password that was sent.
                    ret.setPassword(password);
                }
            } else {
                String error = HttpUtil.handleErrorRetStr(result);
                ret = new SmsOneKeyInfo();
                ret.setErrorMessage(error);
            }
            smsOneKeyInfo = ret;
        }
        return smsOneKeyInfo;
    }

    /**
     * Returns the network operator code, or an IMSI prefix, through getSimString. When that yields
     * an empty or null value, it falls back to getSimOperator, so both helpers can return the same
     * string.
     */
    private static String getNetworkOperator(Context context, String imsi) {
        // "phone" is the value of Context.TELEPHONY_SERVICE, so the cast to TelephonyManager
        // holds.
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        String no = tm.getNetworkOperator();
        String ret = getSimString(imsi, no);
        if (TextUtils.isEmpty(ret)) {
            return getSimOperator(context, imsi);
        }
        return ret;
    }

    /**
     * Returns the SIM operator through getSimString, trimmed. Only a null result tries the
     * reflective MultiSIMUtils.getDefault helper, which reads the subscriber id for slot 0 and
     * then for slot 1 and keeps the first five characters of the first one longer than five
     * characters. If no step produces a value, null is returned.
     */
    private static String getSimOperator(Context context, String imsi) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        String simoperator = tm.getSimOperator();
        String ret = getSimString(imsi, simoperator);
        if (ret != null) {
            ret = ret.trim();
        }
        // A blank operator trimmed to "" is not null, so it is returned as is, and only a null
        // reaches the reflective lookup.
        if (TextUtils.isEmpty(ret) && ret == null) {
            Object mtm = ReflectUtils.invokeClass("android.provider.MultiSIMUtils", "getDefault", new Class[]{Context.class}, context);
            // A null mtm is treated as meaning the helper class is not available, and the method
            // returns null.
            if (mtm == null) {
                ret = null;
            } else {
                String ret3 = (String) ReflectUtils.invoke(mtm, "getSubscriberId", new Class[]{Integer.TYPE}, 0);
                if (ret3 != null && ret3.length() > 5) {
                    ret = ret3.substring(0, 5);
                } else {
                    String ret4 = (String) ReflectUtils.invoke(mtm, "getSubscriberId", new Class[]{Integer.TYPE}, 1);
                    if (ret4 != null && ret4.length() > 5) {
                        ret = ret4.substring(0, 5);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Chooses an operator string. A blank simOperator falls back to the first five characters of
     * an IMSI longer than five characters, or to null. A comma list returns its first or second
     * entry that contains "46", else null. Any other value is returned unchanged, so "12345,46002"
     * gives "46002".
     */
    private static String getSimString(String imsi, String simOperator) {
        if (simOperator == null || simOperator.trim().length() <= 0) {
            return (imsi == null || imsi.length() <= 5) ? null : imsi.substring(0, 5);
        } else if (simOperator.contains(",")) {
            // Dual-SIM devices report a comma-separated list; prefer an entry containing "46".
            String[] ss = simOperator.split(",");
            // split drops trailing empty strings, so a value made only of commas produces an empty
            // array and reaches the IMSI branch; any other comma list has at least one entry.
            if (ss.length > 0) {
                if (ss[0].contains("46")) {
                    return ss[0];
                }
                // Only the first two entries are examined; a third entry is never considered, even
                // if it matches.
                if (ss.length > 1 && ss[1].contains("46")) {
                    return ss[1];
                }
                return null;
            } else if (imsi != null && imsi.length() > 5) {
                return imsi.substring(0, 5);
            } else {
                return null;
            }
        } else {
            return simOperator;
        }
    }

    /**
     * Reads the IMSI for slots 0 and 1 through SMSUtility and prefers slot 0. An empty slot 0
     * falls back to slot 1, and null is returned when both are empty.
     */
    private static String getImsi(Context context) {
        String imsi0 = SMSUtility.getIMSI(context, 0);
        String imsi1 = SMSUtility.getIMSI(context, 1);
        String imsi = imsi0;
        if (TextUtils.isEmpty(imsi0)) {
            if (!TextUtils.isEmpty(imsi1)) {
                imsi = imsi1;
            } else {
                imsi = null;
            }
        }
        return imsi;
    }

    /**
     * Polls the outcome of one-key registration for the key issued earlier, with a body of just k
     * and type 1. Returns the parsed result, "USS-C0200" when a 200 reply has none, the
     * handleErrorRetStr value for other statuses, or "USS-C0203" when the request threw.
     */
    public static String getOneKeyRegisterResultNew(Context context, String key) {
        String rt;
        String[] bodyParams = {"k", key, "type", "1"};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/user/q/sms";
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getOneKeyRegisterResultNew", e);
            return "USS-C0203";
        }
        if (result.status_code == 200) {
            rt = HttpParser.parseOneKeyRegisterResult(result);
            if (rt == null) {
                rt = "USS-C0200";
            }
        } else {
            rt = HttpUtil.handleErrorRetStr(result);
        }
        return rt;
    }

    /**
     * Requests an SMS login code for a mobile number and realm, sending the captcha pair as t and
     * code. On 200 the raw response body is returned unparsed, so the caller must interpret it;
     * other statuses return handleErrorRetStr. A thrown request is logged, reported to analytics
     * as a "getst_network_exception" event, and returns "USS-C0203".
     */
    public static String getSMSAuthenCode(Context context, String mobile, String realm, String qCode, String verifyCode) {
        String rt;
        String[] bodyParams = {"mobile", mobile, "realm", realm, "deviceId", DeviceInfoUtil.getDeviceId(context), "t", qCode, "code", verifyCode};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts1.2/1.4/sendRegLoginClientCode", bodyParams, null);
            if (result.status_code == 200) {
                rt = result.getString();
            } else {
                rt = HttpUtil.handleErrorRetStr(result);
            }
            LogUtil.i(TAG, "rt = " + rt);
            return rt;
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getStData", e);
            AnalyticsDataHelper.trackEvent("lenovoid_st", "getst_network_exception", e.getMessage());
            return "USS-C0203";
        }
    }

    /**
     * Signs in or registers with an SMS code and reports the outcome in a LoginResultInfo. The
     * reply body is JSON in which status 1 means success; the data object then supplies accountId,
     * tgt and tgtTtl, and tgtTtl defaults to "3456000" when absent. Any other status sets errFlag
     * and stores the message.
     */
    public static LoginResultInfo regLoginClientByCode(Context context, String mobile, String realm, String verifyCode) {
        LoginResultInfo loginResult = new LoginResultInfo();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        String[] bodyParams = {"mobile", mobile, "realm", realm, "deviceId", deviceId, "code", verifyCode};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts1.2/1.4/regLoginClientByCode", bodyParams, null);
            if (result.status_code == 200) {
                String rt = result.getString();
                // An empty 200 body is treated like a network failure, with errFlag set and
                // "USS-C0203" as the result data.
                if (TextUtils.isEmpty(rt)) {
                    loginResult.errFlag = true;
                    loginResult.setResultData("USS-C0203");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(rt);
                        // optInt returns 0 when status is missing or not numeric, and that 0 falls
                        // into the failure branch.
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            // getJSONObject throws JSONException when data is missing, which lands
                            // in the catch below with "USS-C0203".
                            JSONObject data = jsonObject.getJSONObject("data");
                            String userId = data.optString("accountId");
                            String tgtData = data.optString("tgt");
                            String ttl = data.optString("tgtTtl", "3456000");
                            // The ticket is stored twice, as result data and as the ticket, so
                            // callers reading either field see it.
                            loginResult.setResultData(tgtData);
                            loginResult.setTgtData(tgtData);
                            loginResult.setTtl(ttl);
                            loginResult.setUserId(userId);
                        } else {
                            String message = jsonObject.optString("message");
                            loginResult.errFlag = true;
                            loginResult.setResultData(message);
                        }
                    } catch (JSONException e) {
                        loginResult.errFlag = true;
                        loginResult.setResultData("USS-C0203");
                    }
                }
            } else {
                // A non-200 status also sets errFlag and stores the handleErrorRetStr text as the
                // result data.
                String errMsg = HttpUtil.handleErrorRetStr(result);
                loginResult.errFlag = true;
                loginResult.setResultData(errMsg);
            }
        } catch (HttpUtilException e2) {
            LogUtil.e(TAG, "getStData", e2);
            AnalyticsDataHelper.trackEvent("lenovoid_st", "getst_network_exception", e2.getMessage());
            loginResult.errFlag = true;
            loginResult.setResultData("USS-C0203");
        }
        return loginResult;
    }

    /**
     * Obtains a service ticket for realm using the ticket DataCache holds for account; with no
     * stored ticket it returns "USS-C0202" without a request. A thrown request returns "USS-C0203"
     * and records an analytics event.
     */
    public static String getStData(Context context, String realm, String account) {
        String rt;
        String accountData = DataCache.getInstance().getUserData(context, "TgtData", account);
        if (accountData == null) {
            return "USS-C0202";
        }
        String[] bodyParams = {"source", DeviceInfoUtil.getSource(context), "lang", DeviceInfoUtil.getLanguage(context), "lpsutgt", accountData, "realm", realm};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authen/1.2/st/get", bodyParams, null);
            if (result.status_code == 200) {
                rt = HttpParser.parseSTData(result);
                // The parsed value is replaced by "USS-C0200" whenever Utility.isFailed judges it
                // a failure, so a failed parse never reaches the caller as a ticket.
                if (Utility.isFailed(rt)) {
                    rt = "USS-C0200";
                }
            } else {
                rt = HttpUtil.handleErrorRetStr(result);
            }
            return rt;
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getStData", e);
            AnalyticsDataHelper.trackEvent("lenovoid_st", "getst_network_exception", e.getMessage());
            return "USS-C0203";
        }
    }

    /**
     * Works like getStData, but the ticket is passed in directly, and clientId, clientPkg and
     * clientApk are sent as packagename, packagesign and appname. A null tgt returns "USS-C0202"
     * without a request, and the other outcomes match getStData.
     */
    public static String getStCredentialByServer(Context context, String appName, String userName, String tgt, String clientId, String clientPkg, String clientApk) {
        String rt;
        if (tgt == null) {
            return "USS-C0202";
        }
        String[] bodyParams = {"source", DeviceInfoUtil.getSource(context), "lang", DeviceInfoUtil.getLanguage(context), "lpsutgt", tgt, "realm", appName, "packagename", clientId, "packagesign", clientPkg, "appname", clientApk};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        try {
            // Before the request, an analytics event records realm, package name, user name and
            // device id in parameter slots 1 to 4, so it is logged even if the request later
            // fails.
            ParamMap key = new ParamMap();
            key.put(1, "realm", appName);
            key.put(2, "packagename", clientId);
            key.put(3, "userName", userName);
            key.put(4, "deviceid", DeviceInfoUtil.getDeviceId(context));
            AnalyticsDataHelper.trackEvent("lenovoid_st", "lenovoid_getst_parameter", "getbycredential", 1, key);
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authen/1.2/st/getbycredential", bodyParams, null);
            if (result.status_code == 200) {
                rt = HttpParser.parseSTData(result);
                if (Utility.isFailed(rt)) {
                    rt = "USS-C0200";
                }
            } else {
                rt = HttpUtil.handleErrorRetStr(result);
            }
            return rt;
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getStCredentialByServer", e);
            AnalyticsDataHelper.trackEvent("lenovoid_st", "getst_network_exception", e.getMessage());
            return "USS-C0203";
        }
    }

    /**
     * Sets a new password using a verification code and the account in the query string. Returns
     * -201 without a request when the device id is missing, -203 when the request threw, and
     * otherwise handleStatusCodeRetInt of the reply.
     */
    public static int modifyPassword(Context context, String account, int type, String verifyCode, String password, String areaCode) {
        RequestResult result = null;
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        if (deviceid == null) {
            return -201;
        }
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String osVersion = DeviceInfoUtil.getOsVersion(context);
        String[] bodyParams = {"type", String.valueOf(type), "verifycode", verifyCode, "password", password, "deviceidtype", deviceidtype, "deviceid", deviceid, "source", source, "areacode", areaCode, "osVersion", osVersion, "lang", lang};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.4/mpwd?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "modifyPassword", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Changes the password when the old one is known, with the account in the query string and
     * both passwords in the body. The reply maps to an int as in modifyPassword, but there is no
     * device-id check.
     */
    public static int setPasswdInfo(Context context, String oldPassword, String newPassword, String account) {
        RequestResult result = null;
        String accountType = getType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String[] bodyParams = {"source", source, "lang", lang, "password", oldPassword, "newpassword", newPassword};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.2/passwd/modify?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "setPasswdInfo", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Downloads the captcha image for token t and decodes it with Drawable.createFromStream.
     * Returns null when the status is not 200, when the body has no bytes, or when the request
     * threw.
     */
    public static Drawable captGetImage(Context context, String t) {
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String[] bodyParams = {"source", source, "lang", lang, "t", t};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "capt/1.2/getimage", bodyParams, null);
            if (result.status_code == 200) {
                byte[] bytes = result.getBytes();
                if (bytes != null) {
                    return Drawable.createFromStream(new ByteArrayInputStream(bytes), "");
                }
            }
            return null;
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "captGetImage", e);
            return null;
        }
    }

    /**
     * Renews a ticket. The tgt argument is used as the DataCache key, and the ticket stored under
     * that key is what gets sent. Returns the renewed ticket parsed by parseNewTgtData,
     * "USS-C0202" when nothing is stored, "USS-C0200" for an unparsable 200, handleErrorRetStr for
     * other statuses, and "USS-C0203" when the request threw.
     */
    public static String getNewTgtData(Context context, String tgt) {
        String tgtData;
        String tgtData2 = DataCache.getInstance().getUserData(context, "TgtData", tgt);
        if (tgtData2 == null) {
            return "USS-C0202";
        }
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String[] bodyParams = {"source", source, "lang", lang, "lpsutgt", tgtData2};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "authen/1.2/tgt/renew";
        RequestResult result = null;
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getNewTgtData", e);
        }
        if (result != null) {
            if (result.status_code == 200) {
                tgtData = HttpParser.parseNewTgtData(result);
                if (tgtData == null) {
                    tgtData = "USS-C0200";
                }
            } else {
                tgtData = HttpUtil.handleErrorRetStr(result);
            }
        } else {
            tgtData = "USS-C0203";
        }
        return tgtData;
    }

    /**
     * Performs the same renewal as getNewTgtData, but oldTgt is sent directly instead of being
     * looked up in DataCache, so a ticket the cache does not hold can still be renewed. A null
     * oldTgt returns "USS-C0202".
     */
    public static String getNewTgtDataByOtherApp(Context context, String oldTgt) {
        String tgtData;
        if (oldTgt == null) {
            return "USS-C0202";
        }
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String[] bodyParams = {"source", source, "lang", lang, "lpsutgt", oldTgt};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "authen/1.2/tgt/renew";
        RequestResult result = null;
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getNewTgtData", e);
        }
        if (result != null) {
            if (result.status_code == 200) {
                tgtData = HttpParser.parseNewTgtData(result);
                if (tgtData == null) {
                    tgtData = "USS-C0200";
                }
            } else {
                tgtData = HttpUtil.handleErrorRetStr(result);
            }
        } else {
            tgtData = "USS-C0203";
        }
        return tgtData;
    }

    /**
     * Asks the server to remove deviceId from the user's devices, using the ticket stored under
     * the tgt key. On 200 the raw body is returned; otherwise the result is the parsed error,
     * "USS-C0202" when no ticket is stored, or "USS-C0203" when the request threw. Because success
     * and failure are both strings, callers must tell them apart by content.
     */
    public static String removeDevices(Context context, String tgt, String deviceId) {
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", tgt);
        if (tgtData == null) {
            return "USS-C0202";
        }
        String[] bodyParams = {"lpsutgt", tgtData, "deviceId", deviceId};
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authen/1.2/tgt/kickdevice/kickuserdevice", bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "removeDevices", e);
        }
        String str = null;
        if (result != null) {
            if (result.status_code != 200) {
                str = HttpParser.parseError(result);
                LogUtil.d(TAG, "removeDevices failed = " + str);
            } else {
                LogUtil.d(TAG, "removeDevices ok");
                str = result.getString();
            }
        } else {
            str = "USS-C0203";
        }
        return str;
    }

    /**
     * Lists the user's devices in the same way removeDevices works: the ticket is looked up by the
     * tgt key, the raw body comes back on 200 and the parsed error otherwise. It returns
     * "USS-C0202" without a stored ticket and "USS-C0203" after a throw. The realm body value is a
     * fixed literal, not a caller argument.
     */
    public static String getDevices(Context context, String tgt) {
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", tgt);
        if (tgtData == null) {
            return "USS-C0202";
        }
        String[] bodyParams = {"lpsutgt", tgtData, "source", DeviceInfoUtil.getSource(context), "realm", "lenovoid_example.lenovo.com"};
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authen/1.2/tgt/getDeviceList/getHistory", bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "getDevices", e);
        }
        String rt = null;
        if (result != null) {
            if (result.status_code != 200) {
                rt = HttpParser.parseError(result);
                LogUtil.d(TAG, "getDevices failed = " + rt);
            } else {
                LogUtil.d(TAG, "getDevices ok");
                rt = result.getString();
            }
        } else {
            rt = "USS-C0203";
        }
        return rt;
    }

    /**
     * Reads the account's verification status with the ticket stored for tgt. Returns
     * parseVerificationData of a 200 reply, "USS-C0200" if that is null, handleErrorRetStr for
     * other statuses, "USS-C0202" when no ticket is stored and "USS-C0203" when the request threw.
     */
    public static String getverificationstatus(Context context, String tgt) {
        String rt;
        String lang = DeviceInfoUtil.getLanguage(context);
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", tgt);
        if (tgtData == null) {
            return "USS-C0202";
        }
        String[] bodyParams = {"lpsutgt", tgtData, "lang", lang, "source", DeviceInfoUtil.getSource(context)};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts/1.2/v/getverificationstatus", bodyParams, null);
            if (result.status_code == 200) {
                rt = HttpParser.parseVerificationData(result);
                if (rt == null) {
                    rt = "USS-C0200";
                }
            } else {
                rt = HttpUtil.handleErrorRetStr(result);
            }
            return rt;
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getverificationstatus", e);
            return "USS-C0203";
        }
    }

    /**
     * Fetches user info with tgtEx sent as "lpsust" for the realm serv. A 200 reply returns
     * whatever parseUserInfo gives for a fresh UserInfo. Other replies set the parsed error, or
     * "USS-C0200" when there is none, and a thrown request sets "USS-C0203".
     */
    public static UserInfo getUserInfoByToken(Context context, String tgtEx, String serv) {
        String[] bodyParams = {"lang", DeviceInfoUtil.getLanguage(context), "realm", serv, "lpsust", tgtEx};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "verifyst/1.2/getuserinfo";
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        UserInfo userInfo = new UserInfo();
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, null);
            if (result.status_code == 200) {
                return HttpJsonParser.parseUserInfo(result, userInfo);
            }
            String errorString = HttpJsonParser.parseError(result);
            if (TextUtils.isEmpty(errorString)) {
                userInfo.setError("USS-C0200");
                return userInfo;
            }
            userInfo.setError(errorString);
            return userInfo;
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getUserInfoByToken", e);
            userInfo.setError("USS-C0203");
            return userInfo;
        }
    }

    /**
     * Checks a sign-in state for an account, password, realm and lpsust. A 200 reply returns null,
     * so null means success. A non-200 reply gives handleErrorRetStr, a thrown request gives
     * "USS-C0203", and a missing device id gives "USS-C0201".
     */
    public static String checkLogState(Context context, String account, String password, String realm, String lpsust) {
        String rt;
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String accountType = getType(account);
        String[] bodyParams = {"deviceid", deviceId, "deviceidtype", deviceidtype, "lpsust", lpsust, "password", password, "source", source, "lang", lang, "realm", realm};
        String[] urlParams = {accountType, account};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "authen/1.2/user/checkLgState?" + HttpUtil.urlencode(urlParams);
        RequestResult result = null;
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "checkLogState", e);
        }
        if (result != null) {
            if (result.status_code == 200) {
                rt = null;
            } else {
                rt = HttpUtil.handleErrorRetStr(result);
            }
        } else {
            rt = "USS-C0203";
        }
        return rt;
    }

    /**
     * Reads profile fields for lpsust and realm, requesting the fixed semicolon-separated list of
     * username, sex, nickname, birthday and address. A 200 reply is parsed into the UKIResult by
     * parseUKI. Other statuses set the parsed error or "USS-C0200", a thrown request sets
     * "USS-C0203", and a missing device id sets "USS-C0201" before any request.
     */
    public static UKIResult getUki(Context context, String realm, String lpsust) {
        String error;
        UKIResult uki = new UKIResult();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            uki.setError("USS-C0201");
            return uki;
        }
        String deviceidType = DeviceInfoUtil.getDeviceidType(context);
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String[] params = {"deviceidtype", deviceidType, "deviceid", deviceId, "lpsust", lpsust, "realm", realm, "items", "username;sex;nickname;birthday;address"};
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "uki/1.0/getukiuserinfohtml", params, propertys);
            if (result.status_code == 200) {
                HttpJsonParser.parseUKI(result, uki);
            } else {
                error = HttpJsonParser.parseError(result);
                if (TextUtils.isEmpty(error)) {
                    uki.setError("USS-C0200");
                } else {
                    uki.setError(error);
                }
            }
        } catch (HttpUtilException e) {
            uki.setError("USS-C0203");
        }
        return uki;
    }

    /**
     * Reads the user's full name from a different base address, resolved with
     * ServerInfo.queryUKIServerUrl under "uki" instead of "uss". On 200, the object returned by
     * parseUKIInfoNameData replaces the one created here. Other statuses set handleErrorRetStr or
     * "USS-C0200" on the local object, and a thrown request sets "USS-C0203".
     */
    public static UKIResult getUkiFullname(Context context, String realm, String lpsust) {
        UKIResult uki = new UKIResult();
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String serverAddress = ServerInfo.queryUKIServerUrl(context, "uki");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String[] params = {"lpsust", lpsust, "realm", realm, "source", source, "lang", lang};
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "userkeyinfo/1.0/get", params, propertys);
            if (result.status_code == 200) {
                uki = HttpParser.parseUKIInfoNameData(result);
            } else {
                String error = HttpUtil.handleErrorRetStr(result);
                if (TextUtils.isEmpty(error)) {
                    uki.setError("USS-C0200");
                } else {
                    uki.setError(error);
                }
            }
        } catch (HttpUtilException e) {
            uki.setError("USS-C0203");
        }
        return uki;
    }

    /**
     * Writes one profile field as a single-entry JSON object, so field "nickname" with detail
     * "Tom" sends info {"nickname":"Tom"}. On 200 the raw body is returned; otherwise it returns
     * the parsed error or "USS-C0200". HttpUtilException maps to "USS-C0203",
     * android.net.ParseException to "USS-C0200", and JSONException to "USS-C0206".
     */
    private static String setUki(Context context, String realm, String lpsust, String field, String detail) {
        String error;
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String deviceidType = DeviceInfoUtil.getDeviceidType(context);
        try {
            JSONObject json = new JSONObject();
            json.put(field, detail);
            String serverAddress = ServerInfo.queryServerUrl(context, "uss");
            Map<String, String> propertys = new HashMap<>();
            propertys.put("Content-Type", CONTENTTYPE);
            String[] params = {"deviceidtype", deviceidType, "deviceid", deviceId, "lpsust", lpsust, "realm", realm, "info", json.toString()};
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "uki/1.0/setukiuserinfohtml", params, propertys);
            if (result.status_code == 200) {
                error = result.getString();
            } else {
                error = HttpJsonParser.parseError(result);
                if (TextUtils.isEmpty(error)) {
                    error = "USS-C0200";
                }
            }
            return error;
        } catch (HttpUtilException e) {
            return "USS-C0203";
        } catch (ParseException e2) {
            return "USS-C0200";
        } catch (JSONException e3) {
            return "USS-C0206";
        }
    }

    /**
     * Stores nickName under the "nickname" key through setUki and returns setUki's result
     * unchanged.
     */
    public static String setUki_Nickname(Context context, String realm, String lpsust, String nickName) {
        return setUki(context, realm, lpsust, "nickname", nickName);
    }

    /**
     * Stores sexFlag under the "sex" key through setUki and returns setUki's result unchanged.
     */
    public static String setUki_Gender(Context context, String realm, String lpsust, String sexFlag) {
        return setUki(context, realm, lpsust, "sex", sexFlag);
    }

    /**
     * Stores address under the "address" key through setUki and returns setUki's result unchanged.
     */
    public static String setUki_Address(Context context, String realm, String lpsust, String address) {
        return setUki(context, realm, lpsust, "address", address);
    }

    /**
     * Stores birthDay under the "birthday" key through setUki and returns setUki's result
     * unchanged.
     */
    public static String setUki_Birthday(Context context, String realm, String lpsust, String birthDay) {
        return setUki(context, realm, lpsust, "birthday", birthDay);
    }

    /**
     * Reads portrait information for lpsust and realm. A 200 reply is parsed into the
     * PortraitResult by parsePortrait. Other statuses set the parsed error or "USS-C0200", a
     * thrown request sets "USS-C0203", and a missing device id sets "USS-C0201" without a request.
     */
    public static PortraitResult getPortraitUrl(Context context, String realm, String lpsust) {
        PortraitResult portrait = new PortraitResult();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            portrait.setError("USS-C0201");
            return portrait;
        }
        String deviceidType = DeviceInfoUtil.getDeviceidType(context);
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String[] params = {"deviceidtype", deviceidType, "deviceid", deviceId, "lpsust", lpsust, "realm", realm};
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "uki/1.0/getimageinfo", params, propertys);
            String error = null;
            if (result.status_code == 200) {
                HttpJsonParser.parsePortrait(result, portrait);
            } else {
                error = HttpJsonParser.parseError(result);
                if (TextUtils.isEmpty(error)) {
                    error = "USS-C0200";
                }
                portrait.setError(error);
            }
        } catch (HttpUtilException e) {
            portrait.setError("USS-C0203");
        }
        return portrait;
    }

    /**
     * Uploads portrait image data, sending data unchanged as the "imagedata" body value, and
     * parses the reply into a PortraitResult in the same way as getPortraitUrl. An
     * android.net.ParseException during the call sets "USS-C0200" instead of propagating.
     */
    public static PortraitResult setPortrait(Context context, String realm, String lpsust, String data) {
        String error;
        PortraitResult portrait = new PortraitResult();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            portrait.setError("USS-C0201");
            return portrait;
        }
        String deviceidType = DeviceInfoUtil.getDeviceidType(context);
        try {
            String serverAddress = ServerInfo.queryServerUrl(context, "uss");
            Map<String, String> propertys = new HashMap<>();
            propertys.put("Content-Type", CONTENTTYPE);
            String[] params = {"deviceidtype", deviceidType, "deviceid", deviceId, "lpsust", lpsust, "realm", realm, "imagedata", data};
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "uki/1.0/uploadjhtml", params, propertys);
            if (result.status_code == 200) {
                HttpJsonParser.parsePortrait(result, portrait);
            } else {
                error = HttpJsonParser.parseError(result);
                if (TextUtils.isEmpty(error)) {
                    error = "USS-C0200";
                }
                portrait.setError(error);
            }
        } catch (HttpUtilException e) {
            portrait.setError("USS-C0203");
        } catch (ParseException e2) {
            portrait.setError("USS-C0200");
        }
        return portrait;
    }

    /**
     * Confirms a phone number with code c, using the ticket DataCache holds under msisdn as its
     * key. Returns -202 without a request when no ticket is stored, -203 when the request threw,
     * and otherwise handleStatusCodeRetInt of the reply.
     */
    public static int activePhone(Context context, String msisdn, String code) {
        RequestResult result = null;
        int ret = -203;
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", msisdn);
        if (tgtData != null) {
            String deviceSource = DeviceInfoUtil.getSource(context);
            String deviceLang = DeviceInfoUtil.getLanguage(context);
            String[] params = {"source", deviceSource, "lang", deviceLang, "lpsutgt", tgtData, "c", code, "msisdn", msisdn};
            String serverAddress = ServerInfo.queryServerUrl(context, "uss");
            try {
                result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts/1.2/v/verifymsisdn", params, null);
            } catch (HttpUtilException e) {
                LogUtil.e(TAG, "activePhone", e);
            }
            if (result != null) {
                ret = HttpUtil.handleStatusCodeRetInt(result);
            }
        } else {
            ret = -202;
        }
        return ret;
    }

    /**
     * Links another account to the ticket's account, sending account as "asaccount" and password
     * as "ascode". Returns -201 without a request when the device id is missing, -203 when the
     * request threw, and otherwise handleStatusCodeRetInt.
     */
    public static int bindAccount(Context context, String tgtData, String account, String password, String areaCode) {
        RequestResult result = null;
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return -201;
        }
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidType = DeviceInfoUtil.getDeviceidType(context);
        String osVersion = DeviceInfoUtil.getOsVersion(context);
        String[] params = {"lpsutgt", tgtData, "asaccount", account, "ascode", password, "deviceidtype", deviceidType, "deviceid", deviceId, "source", source, "areacode", areaCode, "lang", lang, "osversion", osVersion};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts/1.4/bindAccount", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "bindAccount", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Unlinks account from the ticket's account. The areacode pair is added to the body only when
     * areaCode is non-null. Returns parserIntError of the reply, -203 when the request threw, or
     * -201 when the device id is missing.
     */
    public static int unbindAccount(Context context, String tgtData, String account, String areaCode) {
        RequestResult result = null;
        int ret = -203;
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return -201;
        }
        String source = DeviceInfoUtil.getSource(context);
        String deviceidType = DeviceInfoUtil.getDeviceidType(context);
        String[] params = areaCode != null ? new String[]{"lpsutgt", tgtData, "asaccount", account, "source", source, "deviceidtype", deviceidType, "deviceid", deviceId, "areacode", areaCode} : new String[]{"lpsutgt", tgtData, "asaccount", account, "source", source, "deviceidtype", deviceidType, "deviceid", deviceId};
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "accounts/1.4/unbindAccount", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "unbindAccount", e);
        }
        // The assignment inside the condition runs only when result is non-null, so ret keeps -203
        // otherwise; any parsed value other than 0 is logged as a failure.
        if (result != null && (ret = HttpJsonParser.parserIntError(result)) != 0) {
            LogUtil.d(TAG, "unbindAccount failed = " + ret);
        }
        return ret;
    }

    /**
     * Fetches verification info for an account with its password. Unlike most calls here, the
     * account goes in the body under its getType key rather than in the query string. Returns
     * handleStatusCodeRetInt of the reply, or -203 when the request threw.
     */
    public static int getVerifyInfo(Context context, String account, String password) {
        RequestResult result = null;
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String[] bodyParams = {getType(account), account, "password", password, "lang", lang, "source", source};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String requestURI = "accounts/1.2/v/getinfo";
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            result = HttpUtil.request(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getVerifyInfo", e);
        }
        return result != null ? HttpUtil.handleStatusCodeRetInt(result) : -203;
    }

    /**
     * Binds a third-party access token to the user behind tgtData, sending appname as
     * "thirdpartyname" and the app version as "sdkversion". Returns handleStatusCodeRetInt of the
     * reply, or -203 when the request threw.
     */
    public static int bindThird(Context context, String accessToken, String name, String appname, String tgtData) {
        int rt;
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String osVersion = DeviceInfoUtil.getOsVersion(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        String versionName = DeviceInfoUtil.getAppVersion(context);
        String[] bodyParams = {"lpsutgt", tgtData, "deviceidtype", deviceidtype, "deviceid", deviceid, "source", source, "imsi", imsi, "lang", lang, "osversion", osVersion, "sdkversion", versionName, "accesstoken", accessToken, "thirdpartyname", appname};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        try {
            RequestResult result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authenthird/1.0/tgt/bindThird", bodyParams, propertys);
            rt = HttpUtil.handleStatusCodeRetInt(result);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "bindThird", e);
            rt = -203;
        }
        return rt;
    }

    /**
     * Removes the third-party binding identified by tid and thirdname for the ticket. Like
     * unbindAccount, it returns parserIntError of the reply, logs any non-zero value, and keeps
     * -203 when the request threw.
     */
    public static int unbindThird(Context context, String tgtData, String tid, String thirdname) {
        RequestResult result = null;
        int ret = -203;
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String[] params = {"lpsutgt", tgtData, "tid", tid, "thirdpartyname", thirdname};
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authenthird/1.0/unBindThird", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "unbindThird", e);
        }
        if (result != null && (ret = HttpJsonParser.parserIntError(result)) != 0) {
            LogUtil.d(TAG, "unbindThird failed = " + ret);
        }
        return ret;
    }

    /**
     * Lists third-party bindings for a ticket. parserBindThirdInfo fills thirdData and returns an
     * error value, where null means success and the filled list is returned inside the result. Any
     * error, and a thrown request, return null rather than a result carrying the error, so callers
     * must check for null.
     */
    public static BindThirdListResult getBindThirdList(Context context, String tgtData) {
        BindThirdListResult bindThirdListResult;
        BindThirdListResult bindThirdListResult2 = new BindThirdListResult();
        ArrayList<BindThirdInfo> thirdData = new ArrayList<>();
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String[] params = {"lpsutgt", tgtData};
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authenthird/1.0/getBindThirdList", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "getBindThirdList", e);
        }
        if (result != null) {
            bindThirdListResult2.error = HttpJsonParser.parserBindThirdInfo(result, thirdData);
            if (bindThirdListResult2.error == null) {
                bindThirdListResult2.bindinfos = thirdData;
                bindThirdListResult = bindThirdListResult2;
            } else {
                LogUtil.d(TAG, "getBindThirdList = failed");
                bindThirdListResult = null;
            }
        } else {
            bindThirdListResult = null;
        }
        return bindThirdListResult;
    }

    /**
     * Exchanges a third-party access token and app key for ticket data through the getTgtRegBind
     * endpoint. The result starts as "USS-C0201", so the early return for a missing device id
     * carries that code, and a thrown request sets "USS-C0203".
     */
    public static LoginResultInfo thirdSsoLoginAndBind(Context context, String accessToken, String appKey, String appName) {
        LoginResultInfo loginResultInfo = new LoginResultInfo();
        loginResultInfo.setResultData("USS-C0201");
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        if (deviceid == null) {
            return loginResultInfo;
        }
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        String osVersion = DeviceInfoUtil.getOsVersion(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        String versionName = DeviceInfoUtil.getAppVersion(context);
        String[] params = {"thirdpartyname", appName, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceid, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "lang", lang, "osversion", osVersion, "sdkversion", versionName, "appkey", appKey, "accesstoken", accessToken, "imsi", imsi};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authenthird/1.0/tgt/getTgtRegBind", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "thirdSsoLoginAndBind", e);
            loginResultInfo.setResultData("USS-C0203");
            return loginResultInfo;
        }
        int responsecode = result.status_code;
        if (responsecode == 200) {
            // loginResultInfo is replaced by the parser's object, so the preset "USS-C0201" does
            // not survive this path; missing ticket or ttl gives "USS-C0200", and otherwise the
            // ticket becomes the result data.
            loginResultInfo = HttpParser.parseSsoThirdLoginTgtData(result);
            if (loginResultInfo.getTgtData() == null || loginResultInfo.getTtl() == null) {
                loginResultInfo.setResultData("USS-C0200");
            } else {
                loginResultInfo.setResultData(loginResultInfo.getTgtData());
            }
        } else {
            loginResultInfo = HttpParser.parseSsoThirdLoginFault(result);
            // When Utility.isFailed does not accept the fault parser's value, the status is
            // appended to "USS-0", so a 403 reply becomes "USS-0403".
            if (!Utility.isFailed(loginResultInfo.getResultData())) {
                loginResultInfo.setResultData("USS-0" + responsecode);
            }
        }
        return loginResultInfo;
    }

    /**
     * Follows the same flow as thirdSsoLoginAndBind, but the openId goes in the query string under
     * its getType key and the endpoint is getbythird. The same result-data rules apply, including
     * "USS-0" plus the status when the fault parser finds no failure code.
     */
    public static LoginResultInfo thirdSsoLogin(Context context, String openId, String accessToken, String appKey, String appName) {
        LoginResultInfo loginResultInfo = new LoginResultInfo();
        loginResultInfo.setResultData("USS-C0201");
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        if (deviceid == null) {
            return loginResultInfo;
        }
        String accountType = getType(openId);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String devicecategory = DeviceInfoUtil.getDeviceCategory(context);
        String devicevendor = DeviceInfoUtil.getDeviceVendor(context);
        String devicefamily = DeviceInfoUtil.getDeviceFamily(context);
        String devicemodel = DeviceInfoUtil.getDeviceModel(context);
        String osVersion = DeviceInfoUtil.getOsVersion(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        String versionName = DeviceInfoUtil.getAppVersion(context);
        String[] bodyParams = {"lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceid, "devicecategory", devicecategory, "devicevendor", devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel, "osversion", osVersion, "imsi", imsi, "sdkversion", versionName, "appkey", appKey, "accesstoken", accessToken, "thirdpartyname", appName};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        String[] urlParams = {accountType, openId};
        String requestURI = "authenthird/1.0/tgt/getbythird?" + HttpUtil.urlencode(urlParams);
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, requestURI, bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "thirdSsoLogin", e);
            loginResultInfo.setResultData("USS-C0203");
            return loginResultInfo;
        }
        int responsecode = result.status_code;
        if (responsecode == 200) {
            loginResultInfo = HttpParser.parseSsoThirdLoginTgtData(result);
            if (loginResultInfo.getTgtData() == null || loginResultInfo.getTtl() == null) {
                loginResultInfo.setResultData("USS-C0200");
            } else {
                loginResultInfo.setResultData(loginResultInfo.getTgtData());
            }
        } else {
            loginResultInfo = HttpParser.parseSsoThirdLoginFault(result);
            if (!Utility.isFailed(loginResultInfo.getResultData())) {
                loginResultInfo.setResultData("USS-0" + responsecode);
            }
        }
        return loginResultInfo;
    }

    /**
     * Fetches app-key settings for a third-party name. Returns the ThirdPartyInfo from parseAppKey
     * on 200. A non-200 reply is logged and gives null, as does a thrown request.
     */
    public static ThirdPartyInfo getAppKey(Context context, String thirdName) {
        String[] bodyParams = {"lang", DeviceInfoUtil.getLanguage(context), "thirdname", thirdName, "imsi", DeviceInfoUtil.getSubscriberId(context)};
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        RequestResult result;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "thirdparty/1.2/user3rd/getappkey", bodyParams, propertys);
        } catch (HttpUtilException e) {
            LogUtil.e(TAG, "getAppKey", e);
            return null;
        }
        ThirdPartyInfo info;
        if (result.status_code == 200) {
            info = HttpParser.parseAppKey(result);
        } else {
            LogUtil.d(TAG, "getAppKey Error = " + HttpUtil.handleErrorRetStr(result));
            info = null;
        }
        return info;
    }

    /**
     * Confirms a QR-code login using the ticket stored under the tgt key. Returns null on success,
     * so any non-null string is an error: "USS-C0201" without a device id, "USS-C0202" without a
     * stored ticket, "USS-C0203" after a throw, or the parsed error for a non-200 reply.
     */
    public static String loginByQRCode(Context context, String qrCode, String tgt) {
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        String errCode = null;
        if (deviceid == null) {
            return "USS-C0201";
        }
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", tgt);
        if (tgtData == null) {
            return "USS-C0202";
        }
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String[] params = {"values", qrCode, "lpsutgt", tgtData, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceid};
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authen/1.2/loginByQRCode", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "loginByQRCode", e);
            // Set here because result stays null after a throw, so the block below is skipped.
            errCode = "USS-C0203";
        }
        if (result != null) {
            if (result.status_code != 200) {
                errCode = HttpParser.parseError(result);
                LogUtil.d(TAG, "loginByQRCode failed = " + errCode);
            } else {
                LogUtil.d(TAG, "loginByQRCode ok");
            }
        }
        return errCode;
    }

    /**
     * Reports a state for a QR-code login. Returns 0 on a 200 reply and the raw HTTP status for
     * any other reply, so callers compare against 0, not 200. -201, -202 and -203 cover a missing
     * device id, no stored ticket and a thrown request.
     */
    public static int loginByQRState(Context context, String qrCode, String tgt, String state) {
        String serverAddress = ServerInfo.queryServerUrl(context, "uss");
        Map<String, String> propertys = new HashMap<>();
        propertys.put("Content-Type", CONTENTTYPE);
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        if (deviceid == null) {
            return -201;
        }
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", tgt);
        if (tgtData == null) {
            return -202;
        }
        String source = DeviceInfoUtil.getSource(context);
        String deviceidtype = DeviceInfoUtil.getDeviceidType(context);
        String[] params = {"values", qrCode, "lpsutgt", tgtData, "source", source, "deviceidtype", deviceidtype, "deviceid", deviceid, "state", state};
        int ret = -203;
        RequestResult result = null;
        try {
            result = requestRetryHttp(context, RequestMethod.POST, serverAddress, "authen/1.2/loginByQRState", params, propertys);
        } catch (HttpUtilException e) {
            LogUtil.d(TAG, "loginByQRState", e);
            e.printStackTrace();
        }
        if (result != null) {
            // Failure statuses are returned unchanged, so a 401 reply yields 401, while 200 is
            // rewritten to 0 below.
            ret = result.status_code;
            if (ret != 200) {
                LogUtil.d(TAG, "loginByQRState failed = " + HttpParser.parseError(result));
            } else {
                LogUtil.d(TAG, "loginByQRState ok");
                ret = 0;
            }
        }
        return ret;
    }
}
