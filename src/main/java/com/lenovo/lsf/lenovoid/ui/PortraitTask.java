/*
 * Fetches the portrait for the current account. It gets a service ticket, asks the server for the
 * portrait URL and version, and reuses the stored image when the version equals the one saved
 * under protrait_version. Otherwise it downloads the image, stores it and records the new version.
 * The UI thread then shows the result as an 80 dp circle unless the activity is finishing.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.PortraitResult;
import com.lenovo.lsf.lenovoid.ui.widget.CircleImageDrawable;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Utility;

class PortraitTask extends AsyncTask<Void, Void, Bitmap> {

	final AccountInfoActivity activity;

	PortraitTask(AccountInfoActivity accountInfoActivity) {
		super();
		activity = accountInfoActivity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		STInfo stInfo = NormalSingleUserAuth.getStDataInfo(activity,
				"lenovoid_example.lenovo.com", true);
		PortraitResult portraitResult = LenovoIdServerApi.getPortraitUrl(
				activity, "lenovoid_example.lenovo.com", stInfo.getSt());
		if (portraitResult != null
				&& TextUtils.isEmpty(portraitResult.getError())) {
			// Example: when the saved version equals the reported one (case ignored) and a stored
			// bitmap exists, nothing is downloaded; a missing stored bitmap falls through to the
			// download.
			if (activity.mHelper.getString("protrait_version", "")
					.equalsIgnoreCase(portraitResult.getVersion())) {
				bitmap = Utility.getPortrait(activity, activity.curAccountName);
				if (bitmap != null) {
					return bitmap;
				}
			}
			String strPortraitUrl = portraitResult.getUrl();
			if (!TextUtils.isEmpty(strPortraitUrl)) {
				bitmap = Utility.getImage(strPortraitUrl);
				if (bitmap != null) {
					Utility.savePortrait(activity, bitmap,
							activity.curAccountName);
					// The version is recorded only after a successful download, so a failed
					// download is retried on the next run.
					activity.mHelper.put("protrait_version",
							portraitResult.getVersion());
				}
			}
		}
		// Null after a server error, an empty URL or a failed download, which leaves the current
		// image in place.
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		activity.portraitTask = null;
		if (result != null && !activity.isFinishing()) {
			CircleImageDrawable portraidDrawable = new CircleImageDrawable(
					result, Utility.dip2px(activity, 80));
			activity.account_logo.setImageDrawable(portraidDrawable);
		}
	}

	@Override
	protected void onPreExecute() {
	}

}
