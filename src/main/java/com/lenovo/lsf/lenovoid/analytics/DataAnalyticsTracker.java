/*
 * Holds the strings passed to the analytics tracker as event categories, action names and one
 * parameter key; the class has no behaviour and cannot be instantiated. Categories group events by
 * feature, such as login, signup, name binding, password change and recovery, ST retrieval,
 * logout, name update, user-id lookup, feedback and push ads, and the action strings name a step
 * within a feature. The values are sent to the tracker unchanged, so editing a value changes the
 * recorded event name while every caller still compiles. Nothing here ties an action to its
 * category; each call site chooses both.
 */
package com.lenovo.lsf.lenovoid.analytics;

public class DataAnalyticsTracker {

    /**
     * A private constructor keeps the class limited to constants.
     */
    private DataAnalyticsTracker() {
    }

    /**
     * Key under which AnalyticsDataHelper.trackEventFail stores the failure text in slot 1 of the
     * ParamMap.
     */
    public static final String FAIL_RESULT ="fail_result";
    /**
     * AnalyticsDataHelper.trackOneMonthNotLogin sends ACTION_ONE_MONTH_NOT_LOGIN under this
     * category.
     */
    public static final String CATEGORY_LOGIN="lenovoid_login";
    /**
     * Phone-login actions: a click action followed by _no_net, _r_f, _r_s, _s_time and three _s_st
     * variants; the email group repeats the same eight suffixes in the same order.
     */
    public static final String ACTION_CLK_LOGIN_N_PHONE = "clk_login_n_phone";
    public static final String ACTION_CLK_LOGIN_N_PHONE_NO_NET = "clk_login_n_phone_no_net";
    public static final String ACTION_CLK_LOGIN_N_PHONE_R_F = "clk_login_n_phone_r_f";
    public static final String ACTION_CLK_LOGIN_N_PHONE_R_S = "clk_login_n_phone_r_s";
    public static final String ACTION_CLK_LOGIN_N_PHONE_S_TIME = "clk_login_n_phone_s_time";
    public static final String ACTION_CLK_LOGIN_N_PHONE_S_ST_S_TIME = "clk_login_n_phone_s_st_s_time";
    public static final String ACTION_CLK_LOGIN_N_PHONE_S_ST_R_S = "clk_login_n_phone_s_st_r_s";
    public static final String ACTION_CLK_LOGIN_N_PHONE_S_ST_R_F = "clk_login_n_phone_s_st_r_f";

    /**
     * Email-login actions, one for each phone-login action, with email in place of phone.
     */
    public static final String ACTION_CLK_LOGIN_N_EMAIL = "clk_login_n_email";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_NO_NET = "clk_login_n_email_no_net";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_R_F = "clk_login_n_email_r_f";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_R_S = "clk_login_n_email_r_s";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_S_TIME="clk_login_n_email_s_time";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_S_ST_S_TIME ="clk_login_n_email_s_st_s_time";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_S_ST_R_S="clk_login_n_email_s_st_r_s";
    public static final String ACTION_CLK_LOGIN_N_EMAIL_S_ST_R_F="clk_login_n_email_s_st_r_f";

    /**
     * One-key login actions, including timing, cancel and SMS-query timeout names; the values do
     * not always copy the constant names, for example the TGT constants send gettgt.
     */
    public static final String ACTION_CLK_LOGIN_ONEKEY = "clk_login_onekey";
    public static final String ACTION_CLK_LOGIN_ONEKEY_R_F="clk_login_onekey_r_f";
    public static final String ACTION_CLK_LOGIN_ONEKEY_R_S = "clk_login_onekey_r_s";
    public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME="clk_login_onekey_sms_time";
    public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME_SUSS="clk_login_onekey_sms_time_suss";
    public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME_FAIL="clk_login_onekey_sms_time_fail";
    public static final String ACTION_CLK_LOGIN_ONEKEY_TGT_TIME="clk_login_onekey_gettgt_time";
    public static final String ACTION_CLK_LOGIN_ONEKEY_TGT_TIME_SUSS ="clk_login_onekey_gettgt_time_suss";
    public static final String ACTION_CLK_LOGIN_ONEKEY_TGT_TIME_FAIL="clk_login_onekey_gettgt_time_fail";
    public static final String ACTION_CLK_LOGIN_ONEKEY_CANCEL = "clk_login_onekey_cancel";
    public static final String ACTION_CLK_LOGIN_ONEKEY_CANCEL_TIME ="clk_login_onekey_cancel_time";
    public static final String ACTION_CLK_LOGIN_ONEKEY_NO_NET = "clk_login_onekey_no_net";
    public static final String ACTION_CLK_LOGIN_ONEKEY_PRE_REG_TIME="clk_login_onekey_pre_reg_time";
    public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_REG_TIME_SUSS="clk_login_onekey_sms_reg_time_suss";
    public static final String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT="clk_login_onekey_query_sms_timeout";
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO = "clk_login_onekey_auto";
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_F = "clk_login_onekey_auto_r_f";
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_S = "clk_login_onekey_auto_r_s";
    /**
     * The value puts auto before onekey, unlike the constant name, so logs must be searched by the
     * string and not by the constant.
     */
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_QUERY_SMS_TIMEOUT_NATIVE="clk_login_auto_onekey_query_sms_timeout_native";

    /**
     * Native variants of automatic one-key login; their values also begin with
     * clk_login_auto_onekey.
     */
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_NATIVE="clk_login_auto_onekey_native";
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_NATIVE_R_S = "clk_login_auto_onekey_native_r_s";
    public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_NATIVE_R_F = "clk_login_auto_onekey_native_r_f";
    /**
     * This value keeps onekey before auto, the reverse of the order in the native timeout value
     * above.
     */
    public static final String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT_AUTO="clk_login_onekey_query_sms_timeout_auto";

    /**
     * Third-party login actions plus bind and unbind actions, each named after the service in its
     * constant.
     */
    public static final String ACTION_CLK_LOGIN_QQ = "clk_login_qq";
    public static final String ACTION_CLK_LOGIN_QQ_R_S = "clk_login_qq_r_s";
    public static final String ACTION_CLK_LOGIN_SINA = "clk_login_sina";
    public static final String ACTION_CLK_LOGIN_SINA_R_S = "clk_login_sina_r_s";
    public static final String ACTION_CLK_QQ_BIND = "clk_qq_bind";
    public static final String ACTION_CLK_QQ_UNBIND = "clk_qq_unbind";
    public static final String ACTION_CLK_SINA_BIND = "clk_sina_bind";
    public static final String ACTION_CLK_SINA_UNBIND = "clk_sina_unbind";

    /**
     * Signup category, with phone, mail and one-key actions.
     */
    public static final String CATEGORY_SIGNUP="lenovoid_signup";
    public static final String ACTION_CLK_SIGNUP_PHONE = "clk_signup_phone";
    public static final String ACTION_CLK_SIGNUP_PHONE_NO_NET = "clk_signup_phone_no_net";
    public static final String ACTION_CLK_SIGNUP_PHONE_R_S = "clk_signup_phone_r_s";
    public static final String ACTION_CLK_SIGNUP_MAIL = "clk_signup_mail";
    public static final String ACTION_CLK_SIGNUP_MAIL_R_S = "clk_signup_mail_r_s";
    public static final String ACTION_CLK_SIGNUP_MAIL_NO_NET = "clk_signup_mail_no_net";
    public static final String ACTION_CLK_SIGNUP_ONEKEY_R_S="clk_signup_onekey_r_s";
    public static final String ACTION_CLK_SIGNUP_ONEKEY_AUTO_R_S ="clk_signup_onekey_auto_r_s";
    /**
     * Its value reads clk_signup_onkey_native_r_s, and anything matching this event must use that
     * exact spelling.
     */
    public static final String ACTION_CLK_SIGNUP_ONEKEY_NATIVE_R_S="clk_signup_onkey_native_r_s";

    /**
     * Name-binding category; phone and mail binding share a single _r_s action.
     */
    public static final String CATEGORY_BINDNAME="lenovoid_bindname";
    public static final String ACTION_CLK_BIND_NAME_PHONE="clk_bind_name_phone";
    public static final String ACTION_CLK_BIND_NAME_R_S="clk_bind_name_r_s";
    public static final String ACTION_CLK_BIND_NAME_MAIL="clk_bind_name_mail";

     /**
      * Password change and recovery each have a category, a click action and an _r_s action; these
      * category values contain capital letters and are matched exactly.
      */
     public static final String CATEGORY_CHANGEPWD="lenovoid_changePwd";
     public static final String ACTION_CLK_CHANGE_PWD="clk_change_pwd";
     public static final String ACTION_CLK_CHANGE_PWD_R_S="clk_change_pwd_r_s";
     public static final String CATEGORY_FINDPWD="lenovoid_findPwd";
     public static final String ACTION_CLK_FIND_PWD="clk_find_pwd";
     public static final String ACTION_CLK_FIND_PWD_R_S="clk_find_pwd_r_s";

    /**
     * ST retrieval category; ACTION_GETST_PARAMETER_INTERFACE and ACTION_GETST_NETWORK_EXCEPTION
     * lack the lenovoid_ prefix that the other ST actions carry.
     */
    public static final String CATEGORY_GETST="lenovoid_st";
    public static final String ACTION_GETST_PARAMETER_INTERFACE="getbycredential";
    public static final String ACTION_GETST_SSO_ASYNC_FAILED = "lenovoid_getst_sso_async_f";
    public static final String ACTION_GETST_SSO_SYNC_FAILED = "lenovoid_getst_sso_sync_f";
    public static final String ACTION_GETST_GETST = "lenovoid_getst";
    public static final String ACTION_GETST_NORMAL_FAILED="lenovoid_getst_normal_f";
    public static final String ACTION_GETST_FROM_CACHE_PARAMETER="lenovoid_getst_from_cache_parameter";
    public static final String ACTION_GETST_PARAMETER = "lenovoid_getst_parameter";
    public static final String ACTION_GETST_NETWORK_EXCEPTION = "getst_network_exception";

    /**
     * Logout category and its single click action.
     */
    public static final String CATEGORY_LOGOUT = "lenovoid_logout";
    public static final String ACTION_CLK_LOGOUT = "clk_logout";

    /**
     * Name-update category with a click action and an _r_s action.
     */
    public static final String CATEGORY_UPDATENAME = "lenovoid_updatename";
    public static final String ACTION_CLK_UPDATE_NAME = "clk_update_name";
    public static final String ACTION_CLK_UPDATE_NAME_R_S = "clk_update_name_r_s";

    /**
     * Both user-id names are declared as categories, and no action constant is defined for them
     * here.
     */
    public static final String CATEGORY_GETUSERID = "lenovoid_getuserid";
    public final static String CATEGORY_GETUSERID_ERROR_CODE = "lenovoid_getuserid_error_code";

    /**
     * Feedback uses the same string for both its category and its action.
     */
    public final static String CATEGORY_FEEDBACK = "lenovoid_feedback";
    public final static String ACTION_FEEDBACK = "lenovoid_feedback";

    /**
     * Push-ad category, whose actions cover a shown ad, a login click from it and a one-key login
     * started from it, with _s and _f variants.
     */
    public final static String CATEGORY_PUSHSDK_PUSH_ADS = "lenovoid_pushsdk_push_ads";
    public final static String ACTION_SHOW_PUSHSDK_PUSH_ADS = "show_pushsdk_push_ads";
    public final static String ACTION_SHOW_PUSHSDK_PUSH_ADS_CLICK_LOGIN = "show_pushsdk_push_ads_click_login";
    public final static String ACTION_SHOW_PUSHSDK_PUSH_ADS_START_ONEKEYLOGIN = "show_pushsdk_push_ads_start_onekeylogin";
    public final static String ACTION_SHOW_PUSHSDK_PUSH_ADS_START_ONEKEYLOGIN_S = "show_pushsdk_push_ads_start_onekeylogin_s";
    public final static String ACTION_SHOW_PUSHSDK_PUSH_ADS_START_ONEKEYLOGIN_f = "show_pushsdk_push_ads_start_onekeylogin_f";

    /**
     * An action with no category declared beside it, so the caller must supply one.
     */
    public static final String ACTION_ONEKEY_SUSS_TIME = "onekey_suss_time";

    /**
     * Sent under CATEGORY_LOGIN by AnalyticsDataHelper.trackOneMonthNotLogin.
     */
    public static final String ACTION_ONE_MONTH_NOT_LOGIN="one_month_not_login";
}
