/*
 * Fetches a new captcha image in the background and shows it in the activity's verifyImageView.
 * Before the fetch it makes a fresh key in localVerifyCode, and the image is requested for that
 * key. The SMS code request later sends the same key.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.UUID;

class PsLoginPhoneCodeActivity$VerifyCodeTask extends
        AsyncTask<Void, Void, Drawable> {
    final PsLoginPhoneCodeActivity activity;

    PsLoginPhoneCodeActivity$VerifyCodeTask(PsLoginPhoneCodeActivity activity) {
        super();
        this.activity = activity;
    }

    protected Drawable doInBackground(Void... params) {
        Drawable verifyCodeImage = LenovoIdServerApi.captGetImage(activity.getBaseContext(),activity.localVerifyCode);
        return verifyCodeImage;
    }

    protected void onPostExecute(Drawable result) {
        activity.verifyCodeTask = null;
        if (result != null) {
            activity.verifyImageView.setImageDrawable(result);
        } else {
            activity.showErrorMessage(ResourceProxy.getIdentifier(activity,
                    "string", "lenovouser_register_error6"));
        }
    }

    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the fetch always uses this key. A UUID
        // has 32 hex digits once its four dashes are removed, and the first 20 are kept.
        activity.localVerifyCode = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
    }
}
