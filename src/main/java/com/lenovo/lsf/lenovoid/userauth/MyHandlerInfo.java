/*
 * Receives the result messages of a one-key login attempt and turns them into one call on the
 * waiting OnSTInfoListener. Message 2000 carries an Onekey.Result and reports success. Messages
 * 2001, 2003 and 2006 are failures routed through handleErrorInfo, which reports the error
 * directly, retries through SSO, or opens PsLoginActivity. Messages 2005 and 2007 only record
 * analytics events. The choice of error path depends on the static isHandleErrorBySelf flag that
 * NormalSingleUserAuth sets before starting the attempt.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

class MyHandlerInfo extends Handler {
    OnSTInfoListener callback;
    Context context = null;
    /**
     * Used only when a failure falls back to the SSO path.
     */
    private String realmID;

    public MyHandlerInfo(Context context, OnSTInfoListener onSTInfoListener, String realmID) {
        // Binding to the main looper makes handleMessage, and so the listener callbacks it
        // triggers, run on the UI thread whichever thread sends the message.
        super(context.getMainLooper());
        this.context = context;
        this.callback = onSTInfoListener;
        this.realmID = realmID;
    }

    /**
     * Tried in order: report the failure as is, then SSO when ConfigManager allows it, otherwise
     * the interactive login screen. USS-0195 is always reported directly, even when the other
     * paths are available.
     */
    private void handleErrorInfo(String errorCode) {
        if (NormalSingleUserAuth.isHandleErrorBySelf || "USS-0195".equals(errorCode)) {
            NormalSingleUserAuth.finishLoginInfo(this.callback, UserAuthHelper.setSTInfo(false, errorCode, null));
        } else if (ConfigManager.isCanSSO(this.context)) {
            SSOSingleUserAuth.getStDataInfo(this.context, this.realmID, false, new OnSTInfoListener() {
                @Override
                public void onFinished(STInfo sTInfo) {
                    NormalSingleUserAuth.onCallBackInfo(MyHandlerInfo.this.context, MyHandlerInfo.this.callback, sTInfo);
                }
            }, null);
        } else {
            // The listener is registered statically on PsLoginActivity before launch, so the
            // screen can report its outcome to the same caller.
            PsLoginActivity.setCallback(this.callback);
            Intent intent = new Intent(this.context, PsLoginActivity.class);
            intent.setFlags(268435456);
            Bundle bundle = new Bundle();
            bundle.putBoolean("autonLoginTimeout", true);
            bundle.putString("source", DeviceInfoUtil.getSource(this.context));
            intent.putExtras(bundle);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2000: {
                // one-key login returned a token
                Onekey.Result result = (Onekey.Result) message.obj;
                String st = result.st;
                // The token and its ttl from the one-key result become a successful STInfo.
                NormalSingleUserAuth.finishLoginInfo(this.callback, UserAuthHelper.setSTInfo(true, st, result.ttl));
                break;
            }
            case 2001: {
                String error = (String) message.obj;
                // Only USS codes are recorded, with the first five characters dropped, so
                // "USS-0120" is stored as "120".
                if (error != null && error.substring(0, 3).equalsIgnoreCase("USS")) {
                    ErrorManager.getInstance().addError(error.substring(5), this.context);
                }
                handleErrorInfo(error);
                break;
            }
            case 2003:
                AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_auto_onekey_query_sms_timeout_native");
                // A timeout is reported with a localized message rather than a USS code, so
                // nothing is recorded in ErrorManager for it.
                handleErrorInfo(this.context.getResources().getString(ResourceProxy.getIdentifier(this.context, "string", "register_time_out")));
                break;
            case 2005:
                // Success notices for analytics only; the listener is reached through message
                // 2000.
                AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_auto_onekey_native_r_s");
                break;
            case 2006: {
                String error = (String) message.obj;
                AnalyticsDataHelper.trackEventFail("lenovoid_login", "clk_login_auto_onekey_native_r_f", error);
                if (error != null && error.substring(0, 3).equalsIgnoreCase("USS")) {
                    ErrorManager.getInstance().addError(error.substring(5), this.context);
                }
                handleErrorInfo(error);
                break;
            }
            case 2007:
                AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_onkey_native_r_s");
                break;
        }
        super.handleMessage(message);
    }
}
