/*
 * Turns JSON response bodies held in HttpUtil.RequestResult into values and result objects: error
 * codes, portrait and UKI details, user identity info, bound third-party ids and a numeric error
 * code. Each public method reads the body with result.getString(), builds an org.json tree and
 * copies named fields into the caller's object or into a return value. Failures are absorbed
 * rather than thrown: the object-filling methods record "USS-C0200" through setError on a
 * JSONException, and the error helpers return null. The methods are static, keep no state beyond
 * the log tag, and can be called in any order.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonParser {
    private static final String TAG = "HttpJsonParser";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private HttpJsonParser() {
    };

    /**
     * Returns the Code string under the top-level Error object of the body, or null when the body
     * can't be read or holds no Error object; any exception is printed and swallowed.
     */
    public static String parseError(final HttpUtil.RequestResult result) {
        String errorMessage = null;
        try {
            String response = result.getString();
            LogUtil.d(TAG, "parseError:" + response);
            errorMessage = parseError(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Needs a top-level Error object; optString yields an empty string, not null, when Error
     * exists without a Code, so {"Error":{}} gives "".
     */
    private static String parseError(String responseStr) {
        String errorCode = null;
        try {
            JSONObject jRoot = new JSONObject(responseStr);
            JSONObject jInfo = jRoot.getJSONObject("Error");
            errorCode = jInfo.optString("Code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    public static void parsePortrait(HttpUtil.RequestResult result, PortraitResult portraitData) {
        JSONObject jRoot;
        JSONObject jInfo;
        try {
            final String response = result.getString();
            jRoot = new JSONObject(response);
            jInfo = jRoot.getJSONObject("INFO");
            // getString throws when a key is missing, so a missing versionkey also skips uri and
            // goes to the catch; a missing uri keeps the version already set.
            portraitData.setVersion(jInfo.getString("versionkey"));
            portraitData.setUrl(jInfo.getString("uri"));
        } catch (JSONException e) {
            portraitData.setError("USS-C0200");
            e.printStackTrace();
        }
    }

    /**
     * Parses the UKI api response into the given result.
     * 
     * @param result the http response.
     * @param uKIData the result object; on a JSON error the error code is set
     *         with {@link UKIResult#setError(String)}.
     */
    public static void parseUKI(HttpUtil.RequestResult result, UKIResult uKIData) {
        JSONObject jRoot;
        JSONObject jInfo;
        try {
            final String response = result.getString();
            jRoot = new JSONObject(response);
            jInfo = jRoot.getJSONObject("INFO");
            // USERNAME and SEX are required and throw when absent; the other three are copied only
            // when present, so an absent key leaves that field of uKIData as it was.
            uKIData.setUsername(jInfo.getString("USERNAME"));
            uKIData.setGender(jInfo.getString("SEX"));
            if (jInfo.has("NICKNAME")) {
                uKIData.setNickname(jInfo.getString("NICKNAME"));

            }
            if (jInfo.has("ADDRESS")) {
                uKIData.setAddress(jInfo.getString("ADDRESS"));
            }
            if (jInfo.has("BIRTHDAY")) {
                uKIData.setBirthday(jInfo.getString("BIRTHDAY"));
            }

        } catch (JSONException e) {
            uKIData.setError("USS-C0200");
            e.printStackTrace();
        }
    }

    /**
     * Fills and returns the same userInfo object that was passed in. AccountID, Username and
     * verified are required: when one is missing the JSONException sets USS-C0200 and keeps the
     * fields set before the failing key.
     */
    public static UserInfo parseUserInfo(final HttpUtil.RequestResult result, UserInfo userInfo) {
        JSONObject jRoot = null;
        JSONObject jInfo = null;
        try {
            String response = result.getString();
            jRoot = new JSONObject(response);
            jInfo = jRoot.getJSONObject("IdentityInfo");
            userInfo.setUserId(jInfo.getString("AccountID"));
            userInfo.setUserName(jInfo.getString("Username"));

            if (jInfo.has("DeviceID")) {
                userInfo.setDeviceID(jInfo.getString("DeviceID"));
            }

            // Only the exact string "1" marks the user verified; "0", "true" or any other value
            // sets false.
            String verified = jInfo.getString("verified");
            if (verified != null && verified.equals("1")) {
                userInfo.setVerified(true);
            } else {
                userInfo.setVerified(false);
            }
            if (jInfo.has("location")) {
                userInfo.setLocation(jInfo.getString("location"));
            }
            if (jInfo.has("Alias")) {
                // Only the first element of the Alias array becomes the bind account; later
                // aliases are ignored, and an empty array leaves the bind account unset.
                JSONArray jsonArray = jInfo.getJSONArray("Alias");
                LogUtil.d(TAG, "HHHHHHHH jsonArray = " + jsonArray);
                if (jsonArray != null && jsonArray.length() > 0) {
                    LogUtil.d(TAG, "HHHHHHHH jsonArray.length = " + jsonArray.length());
                    JSONObject mJsonObject = jsonArray.getJSONObject(0);
                    BindAccountInfo bindAccountInfo = new BindAccountInfo();
                    bindAccountInfo.setBindName(mJsonObject.getString("AliasName"));
                    bindAccountInfo.setStatus(mJsonObject.getString("AliasVerified"));

                    userInfo.setBindAccount(bindAccountInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userInfo.setError("USS-C0200");
        }
        return userInfo;
    }

    /**
     * On HTTP 200 it appends one BindThirdInfo per entry with a non-empty tid from the qqsns
     * array, then from the sina array, and returns null. On any other status it adds nothing and
     * returns the Error Code parsed from the body. The caller's list is not cleared first.
     */
    public static String parserBindThirdInfo(HttpUtil.RequestResult result,
            List<BindThirdInfo> bindthirdInfo) {
        String errcode = null;
        int ret = result.status_code;
        if (ret == 200) {
            String response;
            try {
                response = result.getString();
                JSONObject root = new JSONObject(response);
              
                // optJSONArray returns null for a missing or non-array key, so either provider may
                // be absent; elements that aren't objects or have an empty tid are skipped.
                JSONArray qqarray = root.optJSONArray("qqsns");
                if (qqarray != null) {
                    for (int i = 0; i < qqarray.length(); i++) {
                        JSONObject obj = qqarray.optJSONObject(i);
                        if (obj != null) {
                            String tid = obj.optString("tid");
                            if (!TextUtils.isEmpty(tid)) {
                                BindThirdInfo info = new BindThirdInfo();
                                info.setType("qqsns");
                                info.setTid(tid);
                                bindthirdInfo.add(info);
                            }
                        }
                    }
                }

                JSONArray sinaarray = root.optJSONArray("sina");
                if (sinaarray != null) {
                    for (int i = 0; i < sinaarray.length(); i++) {
                        JSONObject obj = sinaarray.optJSONObject(i);
                        if (obj != null) {
                            String tid = obj.optString("tid");
                            if (!TextUtils.isEmpty(tid)) {
                                BindThirdInfo info = new BindThirdInfo();
                                info.setType("sina");
                                info.setTid(tid);
                                bindthirdInfo.add(info);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error keeps the entries added before it and still returns null, the same
                // as success.
                e.printStackTrace();
            }
        } else {
            String response = parseError(result);
            LogUtil.d(TAG, "parserBindThirdInfo : ret = " + ret + ",response = " + response);
            return response;
        }
        return errcode;

    }

    /**
     * Maps HTTP 200 to 0. Any other status becomes the number after "USS-" in the error code, or
     * stays the HTTP status when the code has no USS prefix or isn't numeric. Example: status 400
     * with Code "USS-0111" gives Integer.valueOf("0111") = 111.
     */
    public static int parserIntError(final HttpUtil.RequestResult result) {
        int ret = result.status_code;
        if (ret != 200) {
            String response = parseError(result);
            // regionMatches with ignoreCase true accepts "uss" as well as "USS"; substring then
            // drops the first four characters.
            if (response != null && response.regionMatches(true, 0, "USS", 0, 3)) {
                // A code whose remainder isn't digits, for example "USS-C0200", keeps the HTTP
                // status.
                try {
                    ret = Integer.valueOf(response.substring("USS-".length()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.d(TAG, "parserIntError : ret = " + ret + ",response = " + response);
        } else {
            ret = 0;
        }

        return ret;
    }

}
