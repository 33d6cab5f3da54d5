package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Runs after a successful rename: logs out the old account, then signs in with the new name and
 * the password just entered.
 */
class UpdateAccountNameActivityStepForth$LoginTask extends AsyncTask<Void, Void, LoginResultInfo> {

    UpdateAccountNameActivityStepForth$LoginTask(final com.lenovo.lsf.lenovoid.ui.UpdateAccountNameActivityStepForth activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected LoginResultInfo doInBackground(Void... params) {
        LogUtil.d(activity.TAG, "user use different account transfer account logout");
        // Logout must come first so the session for the old name does not survive alongside the
        // new one.
        NormalSingleUserAuthHelper.logout(activity, activity.mAccountname, false);
        // The sign-in type is derived from the new name, since it may differ in kind from the old
        // one, for example email versus phone.
        int signinType = Utility.getSigninType(activity.newAccount);
        LoginResultInfo result = NormalSingleUserAuthHelper.loginUser(activity, activity.newAccount, activity.password, signinType, true, false, activity.rid);
        return result;
    }

    @Override
    protected void onPostExecute(final LoginResultInfo result) {
        activity.commitButton.setClickable(true);

        LoadingDialogUtil.dismissLoadingDialog();

        // Assumes loginUser never returns null. On success every activity is closed; on failure
        // the screen stays open and only a toast is shown.
        if (!result.errFlag) {
            Toast.makeText(activity, ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_login_success"), Toast.LENGTH_SHORT).show();
            activity.closeAllActivity();
        } else {
            Toast.makeText(activity, ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_login_failuer"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        LoadingDialogUtil.showLoadingDialog(activity, ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_login_common_logining"));
        // Read on the UI thread before doInBackground, which passes it to loginUser.
        activity.rid = Utility.getLenovoMetaData("lenovoid:realm", activity);
    }

    final UpdateAccountNameActivityStepForth activity;

}
