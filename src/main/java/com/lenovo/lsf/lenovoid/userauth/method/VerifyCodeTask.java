/*
 * Abstract AsyncTask that runs one server API call off the main thread, passing the first string
 * argument as the URL, and returns its integer error code for subclasses.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

public abstract class VerifyCodeTask extends AsyncTask<String, Void, Integer> {
    private Context mContext;
    
    public VerifyCodeTask (Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... URLList) {
        // execute must get at least one string, or reading index 0 throws.
        int errorCode = LenovoIdServerApi.getVerifyCodeOrLink(mContext, URLList[0]);
        return errorCode;
    }

}
