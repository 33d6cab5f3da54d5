package com.lenovo.ledriver.fragment;

import android.util.Log;

import com.lenovo.ledriver.utils.ActivityStack;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;

/**
 * After logout, marks the user logged out and closes the current activity and then all others.
 */
class MyFragment$4 implements OnLogoutFinishListener {
	final MyFragment fragment;

	MyFragment$4(MyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onLogoutFinish() {
		Log.e("MyFragment", "LenovoID onLogoutFinish");

		// Stored before finishing so the next launch sees the logged-out state.
		PrefsUtils.putValue(fragment.getActivity(), "is_logged_in",
				false);
		fragment.activity.finish();
		ActivityStack.finishAllActivities();

	}
}
