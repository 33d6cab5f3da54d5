/*
 * Runs the SDK's login screen and funnels every way of logging in into one exit. Password login
 * runs LoginTask; one-key login runs Onekey and reports to OnekeyHandler; QQ and Sina first fetch
 * an app key, run that service's own login, then ThirdLoginTask. SMS login, registration, password
 * recovery and account binding run in child screens whose answers come back through
 * onActivityResult. Every ending goes through deliver, which sets the activity result, sends a
 * broadcast, calls the static callback once and finishes. A non-null loginTask or onekey marks an
 * attempt in progress, so repeated taps start no second one.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.net.ThirdPartyInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The SDK's login screen: account (phone or e-mail, with the history of earlier accounts) and
 * password, and the ways to the other screens: SMS-code login, one-key login, registration by
 * e-mail or phone, finding a lost password, QQ or Sina login (a QQ or Sina account that is no
 * account of the SDK yet is bound to one in AccountBindingActivity). A login ends here whichever
 * screen did it: the result (ret, st, ttl, name) goes to the caller and to the listener set with
 * setCallback; back is a cancel (USS-C0001).
 */
public class PsLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by the SMS and registration screens; their answers are handled by the generic
     * branches of onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_FIND_PASSWORD = 2;
    private static final int REQUEST_BIND = 3;

    /**
     * Static so it can be set before the screen starts; deliver clears it, so it fires at most
     * once per login.
     */
    private static OnSTInfoListener callback;

    /**
     * When null, stFor reports success without fetching a token.
     */
    private String rid;
    private String callPackageName;
    private String appPackageName;
    private String appSign;
    private AutoCompleteTextView accountName;
    private EditText accountPassword;
    private TextView errorMsg;
    /**
     * Non-null while a password login runs; login() starts none while it is set.
     */
    private LoginTask loginTask;
    private Onekey onekey;
    /**
     * Kept in a field because onActivityResult must hand it to Tencent.
     */
    private IUiListener qqListener;
    /**
     * Kept so onActivityResult can forward results to the Sina login.
     */
    private SsoHandler ssoHandler;

    /** The listener that gets the login's result (an Intent cannot carry it). */
    public static void setCallback(OnSTInfoListener listener) {
        callback = listener;
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_login"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("com_lenovo_lsf_activity_ps_login"));
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        callPackageName = intent.getStringExtra("CallPackageName");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        accountName = (AutoCompleteTextView) findViewById(id("accountName"));
        accountPassword = (EditText) findViewById(id("accountPassword"));
        errorMsg = (TextView) findViewById(id("error_msg"));
        // The first history entry is put in the account field in advance.
        String[] histories = DataCache.getInstance().getHistories(this);
        if (histories != null && histories.length > 0) {
            accountName.setAdapter(new ArrayAdapter<String>(this,
                    layout("com_lenovo_lsf_autocomplete_item"), histories));
            accountName.setText(histories[0]);
        }
        for (String link : new String[] {"b_login", "b_clearAccountName", "ps_login_sms",
                "ps_login_onekey", "ps_login_register_email", "ps_login_register_phone",
                "ps_login_find_password", "ps_login_qq", "ps_login_sina"}) {
            findViewById(id(link)).setOnClickListener(this);
        }
        ConfigManager config = ConfigManager.getInstance();
        // The QQ and Sina buttons show only when the configuration has that service.
        findViewById(id("ps_login_qq")).setVisibility(config.hasTencentQQ() ? View.VISIBLE : View.GONE);
        findViewById(id("ps_login_sina")).setVisibility(config.hasSinaWeibo() ? View.VISIBLE : View.GONE);
        // The caller asks for the timeout text to be shown on arrival.
        if (intent.getBooleanExtra("autonLoginTimeout", false)) {
            showError(ResourceProxy.getResource(this, "string", "register_time_out"));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == id("b_login")) {
            login();
        } else if (viewId == id("b_clearAccountName")) {
            accountName.setText("");
        } else if (viewId == id("ps_login_sms")) {
            startForLogin(PsLoginPhoneCodeActivity.class);
        } else if (viewId == id("ps_login_onekey")) {
            onekeyLogin();
        } else if (viewId == id("ps_login_register_email")) {
            startForLogin(RegistByEmailActivity.class);
        } else if (viewId == id("ps_login_register_phone")) {
            startForLogin(RegistByPhoneActivity.class);
        } else if (viewId == id("ps_login_find_password")) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            intent.putExtra("current_account", accountName.getText().toString().trim());
            intent.putExtra("rid", rid);
            startActivityForResult(intent, REQUEST_FIND_PASSWORD);
        } else if (viewId == id("ps_login_qq")) {
            thirdLogin("qqsns");
        } else if (viewId == id("ps_login_sina")) {
            thirdLogin("sina");
        }
    }

    /**
     * Forwards the caller's rid, package and signature so the child screen can log in for the same
     * caller; its answer returns under REQUEST_LOGIN.
     */
    private void startForLogin(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("rid", rid);
        intent.putExtra("CallPackageName", callPackageName);
        intent.putExtra("appPackageName", appPackageName);
        intent.putExtra("appSign", appSign);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Checks run in order and only the first failure is shown; an empty name shows its error even
     * if the password is empty too.
     */
    private void login() {
        String name = accountName.getText().toString().trim();
        String password = accountPassword.getText().toString();
        if (name.length() == 0) {
            showError(ResourceProxy.getResource(this, "string", "lenovouser_login_error5"));
        } else if (!Utility.checkUserName(name)) {
            showError(ResourceProxy.getResource(this, "string", "lenovouser_login_error7"));
        } else if (password.length() == 0) {
            showError(stringInternal("string_password_is_empty"));
        } else if (!NetworkUtil.hasNetwork(this)) {
            ErrorLocal("string_no_net_work");
        } else if (loginTask == null) {
            errorMsg.setVisibility(View.INVISIBLE);
            loginTask = new LoginTask(name, password);
            loginTask.execute();
        }
    }

    private void showError(int message) {
        showError(getString(message));
    }

    private void showError(String message) {
        errorMsg.setText(message);
        errorMsg.setVisibility(View.VISIBLE);
    }

    /** The text for a server code: the screen's own login texts, else com_lenovo_lsf_error_*. */
    private int errorText(String code) {
        // The screen's own texts win, compared case-insensitively, so "uss-0101" also matches.
        String[][] known = {{"USS-0100", "lenovouser_login_error7"}, {"USS-0101", "lenovouser_login_error2"},
                {"USS-0103", "lenovouser_login_error1"}, {"USS-0105", "lenovouser_login_error3"},
                {"USS-0111", "lenovouser_login_error8"}, {"USS-0151", "lenovouser_login_error6"},
                {"USS-0110", "lenovouser_onekey_imeiinvalid"}, {"USS-0999", "psauthen_text20"}};
        for (String[] pair : known) {
            if (pair[0].equalsIgnoreCase(code)) {
                return ResourceProxy.getResource(this, "string", pair[1]);
            }
        }
        // Otherwise builds a resource name from the code, so "USS-0200" looks up
        // ..._error_uss_0200; a null code or no positive id falls back to the generic network
        // error.
        int id = code == null ? 0 : ResourceProxy.getResource(this, "string",
                "com_lenovo_lsf_error_" + code.toLowerCase(Locale.US).replace('-', '_'));
        return id > 0 ? id : stringInternal("error_net_exception");
    }

    /** One-key login: the phone texts the server; the listener gets the result here. */
    private void onekeyLogin() {
        // SIM and airplane-mode checks come first because one-key login sends a text message; a
        // running attempt blocks a new one.
        if (!SMSUtility.isSimReady(this)) {
            showError(ResourceProxy.getResource(this, "string", "sim_error"));
        } else if (SMSUtility.isAirplaneModeOn(this)) {
            showError(ResourceProxy.getResource(this, "string", "onekey_airplanemode"));
        } else if (onekey == null) {
            LoadingDialogUtil.showLoadingDialog(this,
                    ResourceProxy.getResource(this, "string", "login_entrance_onekey_logining_title"));
            // Without an appPackageName from the caller, this app's own package name is sent.
            onekey = new Onekey(this, new OnekeyHandler(), 40, rid, Onekey.NATIVE,
                    appPackageName == null ? getPackageName() : appPackageName, appSign);
            onekey.start(true);
        }
    }

    private class OnekeyHandler extends Handler {
        OnekeyHandler() {
            // Bound to the main looper so handleMessage may touch views and dialogs.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Onekey.ONEKEY_SUCCESS) {
                Onekey.Result result = (Onekey.Result) msg.obj;
                LoadingDialogUtil.dismissLoadingDialog();
                onekey = null;
                // On success msg.obj carries the user name, token and ttl.
                finishLogin(result.username, UserAuthHelper.setSTInfo(true, result.st, result.ttl));
            } else if (msg.what == Onekey.ONEKEY_FAILED || msg.what == Onekey.ONEKEY_TIMEOUT
                    || msg.what == Onekey.ONEKEY_LOGIN_FAILED) {
                LoadingDialogUtil.dismissLoadingDialog();
                onekey = null;
                // A timeout has its own text; the other failures carry a server code in msg.obj
                // for errorText.
                showError(msg.what == Onekey.ONEKEY_TIMEOUT ? ResourceProxy.getResource(PsLoginActivity.this,
                        "string", "register_time_out") : errorText((String) msg.obj));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the null-data check, so the QQ and Sina logins see every result, even
        // one with no Intent.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            String st = data.getStringExtra("st");
            // A returned token that Utility.isFailed marks as an error code makes the info a
            // failure, which ends the screen with LOGIN_FAILED rather than a success.
            STInfo stInfo = UserAuthHelper.setSTInfo(st == null || !Utility.isFailed(st), st,
                    data.getStringExtra("ttl"));
            if (stInfo.isStinfo()) {
                finishLogin(data.getStringExtra("username"), stInfo);
            } else {
                deliver(data.getStringExtra("username"), stInfo, "com.lenovo.lsf.id.action.LOGIN_FAILED");
            }
        } else if (requestCode == REQUEST_FIND_PASSWORD && resultCode == 8) {
            finishLogin(data.getStringExtra("UserName"),
                    UserAuthHelper.setSTInfo(true, data.getStringExtra("st"), data.getStringExtra("ttl")));
        } else if (resultCode == RESULT_OK && data.getBooleanExtra("ret", false)) {
            finishLogin(data.getStringExtra("name"),
                    UserAuthHelper.setSTInfo(true, data.getStringExtra("st"), data.getStringExtra("ttl")));
        } else if (resultCode == RESULT_OK && data.getStringExtra("username") != null) {
            accountName.setText(data.getStringExtra("username"));
        }
    }

    /** Ends the screen with a login: to the caller, the listener and the broadcast receivers. */
    final void finishLogin(String name, STInfo stInfo) {
        // The application context is used because the screen finishes immediately afterwards.
        Toast.makeText(getApplicationContext(),
                ResourceProxy.getResource(this, "string", "login_common_loginsuccess_toast"),
                Toast.LENGTH_SHORT).show();
        deliver(name, stInfo, "com.lenovo.lsf.id.action.LOGIN_SUCCESS");
    }

    /**
     * Every exit, whether success, failure or cancel, passes through here, so the caller always
     * gets a result and the listener is notified.
     */
    private void deliver(String name, STInfo stInfo, String action) {
        Intent data = new Intent();
        data.putExtra("ret", stInfo.isStinfo());
        data.putExtra("st", stInfo.getSt());
        data.putExtra("ttl", stInfo.getStTTL());
        data.putExtra("name", name);
        setResult(RESULT_OK, data);
        // Only receivers holding the named permission get the broadcast.
        sendBroadcast(new Intent(action), "com.lenovo.lsf.permission.setup_wizard");
        // The listener is cleared before it is called, so a second deliver cannot call it again.
        OnSTInfoListener listener = callback;
        callback = null;
        if (listener != null) {
            listener.onFinished(stInfo);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Stops a pending one-key attempt so it cannot report after the screen is gone.
        if (onekey != null) {
            onekey.stop();
            onekey = null;
        }
        // Back reports a failed login with the cancel code instead of just closing.
        deliver(null, UserAuthHelper.setSTInfo(false, "USS-C0001", null),
                "com.lenovo.lsf.id.action.LOGIN_CANCEL");
    }

    private void showLoggingIn() {
        LoadingDialogUtil.showLoadingDialog(this,
                ResourceProxy.getResource(this, "string", "login_common_logining"));
    }

    /** After a login: the ST for rid, or a bare success when the caller asked for none. */
    private STInfo stFor(String name) {
        // No rid means the caller wanted no token, so a success without one is enough.
        if (rid == null) {
            return UserAuthHelper.setSTInfo(true, null, null);
        }
        return NormalSingleUserAuthHelper.getStDataInfo(this, rid, name, callPackageName, appPackageName,
                appSign);
    }

    /**
     * QQ or Sina login: the SDK's key for that service (thirdparty/1.2/user3rd/getappkey), then
     * that service's own login.
     */
    private void thirdLogin(final String type) {
        if (!NetworkUtil.hasNetwork(this)) {
            ErrorLocal("string_no_net_work");
            return;
        }
        // The app key is fetched off the main thread; the service's login starts in onPostExecute
        // on the main thread.
        new AsyncTask<Void, Void, ThirdPartyInfo>() {
            @Override
            protected ThirdPartyInfo doInBackground(Void... params) {
                return NormalSingleUserAuthHelper.getAppKey(PsLoginActivity.this, type);
            }

            @Override
            protected void onPostExecute(ThirdPartyInfo info) {
                // Without a key, the service's login cannot start.
                if (info == null || info.getAppkey() == null) {
                    showError(stringInternal("error_net_exception"));
                } else if ("qqsns".equals(type)) {
                    // The listener is stored before login so results that come back through
                    // onActivityResult reach it.
                    qqListener = new ThirdListener(type, info.getAppkey());
                    Tencent.createInstance(info.getAppkey(), PsLoginActivity.this)
                            .login(PsLoginActivity.this, "all", qqListener);
                } else {
                    ssoHandler = new SsoHandler(PsLoginActivity.this, new AuthInfo(PsLoginActivity.this,
                            info.getAppkey(), info.getCallbackurl(), "all"));
                    ssoHandler.authorize(new ThirdListener(type, info.getAppkey()));
                }
            }
        }.execute();
    }

    /** What QQ's or Sina's login answered: its user id and access token go to the SDK's server. */
    final class ThirdListener implements IUiListener, WeiboAuthListener {
        private final String type;
        private final String appKey;

        ThirdListener(String type, String appKey) {
            this.type = type;
            this.appKey = appKey;
        }

        @Override
        public void onComplete(Object response) {
            // QQ answers with a JSONObject; optString gives "" for a missing key.
            JSONObject values = (JSONObject) response;
            new ThirdLoginTask(type, appKey, values.optString("openid"),
                    values.optString("access_token")).execute();
        }

        @Override
        public void onComplete(Bundle values) {
            // Sina answers with a Bundle carrying uid and access_token.
            new ThirdLoginTask(type, appKey, values.getString("uid"),
                    values.getString("access_token")).execute();
        }

        @Override
        public void onError(UiError error) {
            showError(error.errorMessage);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            showError(e.getMessage());
        }

        /**
         * A cancelled login leaves the user on this screen with nothing shown.
         */
        @Override
        public void onCancel() {
        }
    }

    /**
     * The SDK's login for a QQ or Sina account (authenthird/1.0/tgt/getbythird), then the ST for
     * rid; an account unknown to the SDK (USS-0103) goes to AccountBindingActivity.
     */
    private class ThirdLoginTask extends AsyncTask<Void, Void, STInfo> {
        private final String type;
        private final String appKey;
        private final String openId;
        private final String token;
        /**
         * Set on the background thread and read in onPostExecute to tell failures apart.
         */
        private LoginResultInfo info;

        ThirdLoginTask(String type, String appKey, String openId, String token) {
            this.type = type;
            this.appKey = appKey;
            this.openId = openId;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            showLoggingIn();
        }

        @Override
        protected STInfo doInBackground(Void... params) {
            info = NormalSingleUserAuthHelper.thirdSsoLogin(PsLoginActivity.this, openId, token,
                    appKey, type);
            // Null marks a failed login; onPostExecute then reads the code from info.
            if (Utility.isFailed(info.getResultData())) {
                return null;
            }
            return stFor(info.getUsername());
        }

        @Override
        protected void onPostExecute(STInfo stInfo) {
            LoadingDialogUtil.dismissLoadingDialog();
            // A token means success; a non-null failure shows the token error; USS-0103 opens
            // binding; any other code is shown.
            if (stInfo != null && stInfo.isStinfo()) {
                finishLogin(info.getUsername(), stInfo);
            } else if (stInfo != null) {
                showError(errorText(stInfo.getErrorCode()));
            } else if ("USS-0103".equalsIgnoreCase(info.getResultData())) {
                Intent intent = new Intent(PsLoginActivity.this, AccountBindingActivity.class);
                intent.putExtra("name", type);
                intent.putExtra("appkey", appKey);
                intent.putExtra("accesstoken", token);
                intent.putExtra("screenname", info.getScreenName());
                intent.putExtra("profileimageurl", info.getProfileUrl());
                intent.putExtra("email", info.getUsername());
                // The binding screen is told with "0" in the existed extra; its answer returns
                // under REQUEST_BIND.
                intent.putExtra("existed", "0");
                intent.putExtra("rid", rid);
                intent.putExtra("appPackageName", appPackageName);
                intent.putExtra("appSign", appSign);
                startActivityForResult(intent, REQUEST_BIND);
            } else {
                showError(errorText(info.getResultData()));
            }
        }
    }

    /** Password login (authen/1.2/tgt/user/get), then the ST for rid when one was asked for. */
    private class LoginTask extends AsyncTask<Void, Void, STInfo> {
        private final String name;
        private final String password;
        private String error;

        LoginTask(String name, String password) {
            this.name = name;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            showLoggingIn();
        }

        @Override
        protected STInfo doInBackground(Void... params) {
            LoginResultInfo result = NormalSingleUserAuthHelper.loginUser(PsLoginActivity.this,
                    name, password, Utility.getSigninType(name), true, false, rid);
            // On a failed login the server code becomes the error, and no token is requested.
            if (result.errFlag) {
                error = result.getResultData();
                return null;
            }
            STInfo stInfo = stFor(name);
            // The login succeeded but the token request failed; its error code is kept for the
            // message.
            if (!stInfo.isStinfo()) {
                error = stInfo.getErrorCode();
            }
            return stInfo;
        }

        @Override
        protected void onPostExecute(STInfo stInfo) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Cleared before the branches, so a new attempt can start after a failure.
            loginTask = null;
            if (stInfo != null && stInfo.isStinfo()) {
                finishLogin(name, stInfo);
            } else if (stInfo != null && error != null && error.startsWith("USS-0701")) {
                deliver(name, stInfo, "com.lenovo.lsf.id.action.LOGIN_FAILED");
            } else {
                showError(errorText(error));
            }
        }
    }
}
