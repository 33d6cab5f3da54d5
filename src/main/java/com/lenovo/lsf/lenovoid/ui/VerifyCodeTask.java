/*
 * Fetches a new verify image from the server on a background thread and shows it in the activity.
 * The key is generated on the UI thread before the fetch, so the key stored in the activity always
 * matches the image requested.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

import java.util.UUID;

class VerifyCodeTask extends AsyncTask<Void, Void, Drawable> {

	final RegistByEmailActivity activity;
	
	VerifyCodeTask(RegistByEmailActivity activity){
		this.activity = activity;
	}
	@Override
	protected void onPreExecute() {
		// A random UUID without dashes is 32 hex characters; the first 20 are kept as the key.
		activity.localVerifyCode = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		Context context = activity.getBaseContext();
		Drawable verifyImage = LenovoIdServerApi.captGetImage(context, activity.localVerifyCode);
		return verifyImage;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		// Cleared first so the activity can start another fetch whether or not this one produced
		// an image.
		activity.verifyCodeTask = null;
		if (result != null) {
			activity.verifyImageView.setImageDrawable(result);
		} else {
			// A null image leaves the old picture in place and shows a message instead.
			activity.errorMsg.setText(activity.stringInternal("lenovouser_register_error6"));
		}
	}

}
