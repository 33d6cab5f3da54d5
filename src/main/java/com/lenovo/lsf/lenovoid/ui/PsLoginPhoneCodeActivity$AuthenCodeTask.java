/*
 * Runs the request that asks the server to text a code to a phone number, then reports the outcome
 * back to the owning activity. The request carries the captcha key in the activity's
 * localVerifyCode and the code the user read from the captcha image. The JSON reply is handled on
 * the UI thread. Status 1 sends "right" to the activity's handler, and a failure with a server
 * message sends "mistake".
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import org.json.JSONException;
import org.json.JSONObject;

class PsLoginPhoneCodeActivity$AuthenCodeTask extends
        AsyncTask<Void, Void, String> {

    private String verifyCode;
    private String phone_number;
    final PsLoginPhoneCodeActivity activity;

    public PsLoginPhoneCodeActivity$AuthenCodeTask(
            PsLoginPhoneCodeActivity activity,
            String phone_number, String verifyCode) {
        super();
        this.activity = activity;
        this.phone_number = phone_number;
        this.verifyCode = verifyCode;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = LenovoIdServerApi.getSMSAuthenCode(
                activity.getBaseContext(), phone_number,
                "lenovoid_example.lenovo.com", activity.localVerifyCode, verifyCode);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The reference is cleared first because the activity only starts a new request while this
        // field is null.
        activity.authenCodeTask = null;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing or non-numeric status reads as -1, so it is treated as a failure.
                int status = jsonObject.optInt("status", -1);
                Message msg = new Message();
                msg.obj = "right";
                // Any status other than 1 replaces the captcha image and key. If the reply also
                // has an empty message, control falls through and "right" is still sent.
                if (status != 1) {
                    activity.refreshVerifyImage();
                    activity.errorMsg = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(activity.errorMsg)) {
                        activity.showErrorMessage(activity.errorMsg);
                        msg.obj = "mistake";
                        activity.handler.sendMessage(msg);
                        return;
                    }
                }
                activity.handler.sendMessage(msg);
            } catch (JSONException e) {
            }
        } else {
            activity.showErrorMessage(ResourceProxy.getIdentifier(
                    activity, "string", "lenovouser_register_error6"));
        }

    }

    @Override
    protected void onPreExecute() {
    }
}
