package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Sends the rename request; the country code is always "+86" for both the old and the new account.
 */
class UpdateAccountNameActivityStepForth$CommitTask extends AsyncTask<String, Void, Integer> {

    UpdateAccountNameActivityStepForth$CommitTask(final com.lenovo.lsf.lenovoid.ui.UpdateAccountNameActivityStepForth activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... args) {
        return LenovoIdServerApi.changeAccount(activity, activity.mAccountname, activity.tgt, activity.password, "+86", activity.newAccount, activity.verifyCode, "+86");
    }

    @Override
    protected void onPostExecute(final Integer result) {
        activity.progressDialog.dismiss();
        // Cleared before the result is handled so a retry after an error can start a new task.
        activity.commitTask = null;
        // 0 means success. Success chains a fresh login, and the button stays unclickable until
        // LoginTask re-enables it.
        if (result == 0) {
            AnalyticsDataHelper.trackEvent("lenovoid_updatename", "clk_update_name_r_s");
            Toast.makeText(activity.getBaseContext(), ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_change_account_success"), Toast.LENGTH_LONG).show();

            new UpdateAccountNameActivityStepForth$LoginTask(activity).execute();
        } else if (result == 101) {
            activity.commitButton.setClickable(true);
            activity.showErrorTip(activity.stringInternal("error_uss_0101"));
        } else {
            activity.commitButton.setClickable(true);
            // Other codes are mapped to a string resource by name, e.g. 105 looks up
            // "com_lenovo_lsf_error_uss_0105"; an unknown code falls back to a generic network
            // error.
            String result_str = "com_lenovo_lsf_error_uss_0" + String.valueOf(result);
            int resourceId = ResourceProxy.getResource(activity.getBaseContext(),"string", result_str);
            if (resourceId > 0) {
                activity.ErrorLocal(resourceId);
            } else {
                activity.ErrorNet("error_net_exception");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Disabled here and re-enabled on every outcome in onPostExecute or LoginTask.
        activity.commitButton.setClickable(false);
        activity.tgt = DataCache.getInstance().getUserData(activity, "TgtData", activity.mAccountname);
    }

    final UpdateAccountNameActivityStepForth activity;

}
