/*
 * Every account screen derives from this class. onCreate adds the screen to a static list and
 * onDestroy removes it, which lets closeAllActivity finish them all. setContentView is overridden
 * so the title bar is wired right after each layout is set. Two AsyncTask helpers run server calls
 * off the UI thread: one registers and logs in an account and packs the result into an Intent, the
 * other checks a verification code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account screens: resources by name, the title bar (TextView custom_title gets
 * getCustomTitle(), ImageButton base_title_imb goes back), error toasts, and closing every open
 * account screen at once.
 */
public abstract class BaseActivity extends Activity implements ErrorTip.IError {
    /**
     * Screens that have been created but not yet destroyed. The list is static, so it spans all
     * account screens in the process, and it is guarded by its own monitor.
     */
    private static final List<BaseActivity> OPEN = new ArrayList<BaseActivity>();

    /** The screen title; called right after setContentView, before the subclass goes on. */
    public abstract String getCustomTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking on the list itself lets closeAllActivity take a consistent copy.
        synchronized (OPEN) {
            OPEN.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (OPEN) {
            // Removed before super.onDestroy; removing a screen that is not listed has no effect.
            OPEN.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title is read right after the layout is set, so getCustomTitle may use resources but
        // not fields the subclass fills later in its onCreate.
        String title = getCustomTitle();
        TextView titleView = (TextView) findViewById(id("custom_title"));
        // Layouts without a title bar are allowed: a missing view just skips that step.
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(id("base_title_imb"));
        if (back != null) {
            // The back button goes through onBackClicked, so a subclass can override that method
            // instead of onBackPressed.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked(v);
                }
            });
        }
    }

    protected int id(String name) {
        return ResourceProxy.getResource(this, "id", name);
    }

    protected int layout(String name) {
        return ResourceProxy.getResource(this, "layout", name);
    }

    protected int drawable(String name) {
        return ResourceProxy.getResource(this, "drawable", name);
    }

    protected int stringInternal(String name) {
        // Only strings get the prefix: stringInternal("title_find_password") looks up
        // com_lenovo_lsf_title_find_password, while id, layout and drawable take the full name.
        return ResourceProxy.getResource(this, "string", "com_lenovo_lsf_" + name);
    }

    public void ErrorLocal(int msg) {
        // The int overloads take a string resource id. Callers in this package pass the String
        // overloads, from ErrorTip.IError, names such as string_no_net_work.
        ErrorTip.local(this, msg);
    }

    @Override
    public void ErrorLocal(String msg) {
        ErrorTip.local(this, msg);
    }

    public void ErrorNet(int msg) {
        ErrorTip.net(this, msg);
    }

    @Override
    public void ErrorNet(String msg) {
        ErrorTip.net(this, msg);
    }

    public void onBackClicked(View v) {
        onBackPressed();
    }

    /** Status 1 = nobody logged in: a screen of the logged-in account closes. */
    protected void checkLogin() {
        if (!hasLogin()) {
            finish();
        }
    }

    protected boolean hasLogin() {
        // Utility.isCalledByAPK picks the status source: SSOSingleUserAuth when it is true,
        // NormalSingleUserAuth otherwise.
        int status = Utility.isCalledByAPK(this) ? SSOSingleUserAuth.getStatus(this)
                : NormalSingleUserAuth.getStatus(this);
        // Only status 1 means logged out; every other value counts as logged in.
        return status != 1;
    }

    protected void gotoActivity(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /** Finishes every open account screen, also those that only listen for the broadcast. */
    protected void closeAllActivity() {
        List<BaseActivity> open;
        synchronized (OPEN) {
            // The copy lets the loop call finish without holding the lock. finish only schedules
            // onDestroy, which removes the screen from OPEN later.
            open = new ArrayList<BaseActivity>(OPEN);
        }
        for (BaseActivity activity : open) {
            activity.finish();
        }
        // Sent after the loop. LocalBroadcastManager delivers it later on the main thread, so the
        // listening screens finish after this method returns.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CLOSE_SDK_ALL_ACTIVITIES"));
    }

    /**
     * Registers an account and logs it in. registWithEmail hands its values to the subclass's own
     * doInBackground; registWithPhone is done here: accounts/1.4/regLogin creates and logs in the
     * phone account in one step, then the ST for rid is fetched.
     * getLoginDataInfo() gives the caller's result: extras ret, st, ttl, name.
     */
    static class RegistAndLoginTaskInfo extends AsyncTask<String, Boolean, Boolean> {
        /**
         * Application context, so a task that outlives its screen keeps no reference to the
         * Activity.
         */
        private final Context context;
        /**
         * Starts as the typed account, is replaced by the server's user name when regLogin returns
         * one, and becomes the name extra.
         */
        private String account;
        private String error;
        private boolean loginRet;
        private STInfo loginInfo;

        RegistAndLoginTaskInfo(Activity activity) {
            this.context = activity.getApplicationContext();
        }

        void registWithEmail(String email, String password, String captchaKey, String captcha,
                String regLocation, String rid, String appPackageName) {
            account = email;
            execute(email, password, captchaKey, captcha, regLocation, rid, appPackageName);
        }

        void registWithPhone(String phone, String code, String areaCode, String rid,
                String appPackageName, String password) {
            account = phone;
            execute(phone, code, areaCode, rid, appPackageName, password);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Follows registWithPhone's order (phone, code, area code, rid, package name,
            // password), so params[3] is rid, params[4] the package and params[5] the password.
            String phone = params[0];
            String rid = params[3];
            // The helper hands its arguments on in LenovoIdServerApi.regLogin's order: account,
            // code, area code, reg location, password.
            LoginResultInfo result = NormalSingleUserAuthHelper.regLogin(context, phone, params[1],
                    params[2], null, params[5]);
            // On failure, resultData holds the server's error code, which is kept for getError.
            if (result.errFlag) {
                setRegistError(result.getResultData());
                // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so the
                // failure is handled there.
                cancel(false);
                return false;
            }
            // publishProgress(true) reports the finished registration on the UI thread while the
            // ST request still runs.
            publishProgress(true);
            if (result.getUsername() != null) {
                account = result.getUsername();
            }
            STInfo stInfo = null;
            // Without a rid no ST is requested, and the fallback below is used.
            if (rid != null) {
                stInfo = NormalSingleUserAuth.getStDataInfo(context, rid, account, null, true,
                        params[4], null);
            }
            // ret is true even when the ST request failed; the STInfo is then built by
            // UserAuthHelper.setSTInfo(true, resultData, null) from regLogin's result instead.
            setLoginDataInfo(true, stInfo == null || !stInfo.isStinfo()
                    ? UserAuthHelper.setSTInfo(true, result.getResultData(), null) : stInfo);
            return true;
        }

        void setLoginDataInfo(boolean ret, STInfo info) {
            loginRet = ret;
            loginInfo = info;
        }

        Intent getLoginDataInfo() {
            Intent data = new Intent();
            data.putExtra("ret", loginRet);
            // A null loginInfo, as when doInBackground failed or has not finished, gives null st
            // and ttl extras.
            data.putExtra("st", loginInfo == null ? null : loginInfo.getSt());
            data.putExtra("ttl", loginInfo == null ? null : loginInfo.getStTTL());
            data.putExtra("name", account);
            return data;
        }

        void setRegistError(String error) {
            this.error = error;
        }

        String getError() {
            return error;
        }
    }

    /** Checks a code the server sent to an account: accounts/1.4/verifySendCode; true = valid. */
    static class CheckVerifyCodeTask extends AsyncTask<Object, Void, Boolean> {
        private final Context context;

        CheckVerifyCodeTask(Activity activity) {
            this.context = activity.getApplicationContext();
        }

        void checkVerifyCode(String account, int type, String code, String areaCode) {
            // type is autoboxed to Integer and unboxed again by the cast in doInBackground; the
            // order is account, type, code, area code.
            execute(account, type, code, areaCode);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Only a return of 0 counts as valid; any other code gives false, and the code itself
            // is dropped.
            return LenovoIdServerApi.ValidVerifyCode(context, (String) params[0],
                    (Integer) params[1], (String) params[2], (String) params[3]) == 0;
        }
    }
}
