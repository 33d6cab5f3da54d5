/*
 * Chooses where the splash screen goes next. If openedMain is set, it starts a login through
 * LoginHelper on the calling thread. Otherwise it opens GuideActivity with a slide animation on
 * the UI thread and finishes the splash.
 */
package com.lenovo.ledriver.activity;

import android.content.Intent;
import android.util.Log;

import com.ledriver.R;
import com.lenovo.ledriver.utils.LoginHelper;

class SplashOpenTask implements Runnable {
	final SplashActivity activity;

	SplashOpenTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.openedMain) {
			LoginHelper.getInstance(activity, false, null, "SplashActivity").login();
			
			Log.e(SplashActivity.TAG,"isOpenMainActivity--"+activity.openedMain);
		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(activity, GuideActivity.class);
					activity.startActivity(intent);
					// overridePendingTransition has to come right after startActivity to apply to
					// that transition.
					activity
							.overridePendingTransition(
									R.anim.move_right_in_activity,
									R.anim.move_left_out_activity);

					Log.e(SplashActivity.TAG,
							"is NOT OpenMainActivity, Go GuideActivity--");
					activity.finish();
				}
			});
		}
	}
}
