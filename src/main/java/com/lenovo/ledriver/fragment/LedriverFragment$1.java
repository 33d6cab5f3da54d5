package com.lenovo.ledriver.fragment;

import android.util.Log;

import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.view.OnPageChangeListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Reports the selected category to analytics, then makes that page current and loads it.
 */
class LedriverFragment$1 implements OnPageChangeListener {
	final LedriverFragment fragment;

	LedriverFragment$1(LedriverFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		Log.w(LedriverFragment.TAG, "viewPager onPageSelected ");
		// 设置统计数据
		ParamMap pm = new ParamMap();
		// Index 6 (other) adds no category, so the event is sent with an empty map.
		if (i == 0) {
			pm.putExtra("FileCategory", "All");
		} else if (i == 1) {
			pm.putExtra("FileCategory", "Latest");
		} else if (i == 2) {
			pm.putExtra("FileCategory", "Picture");
		} else if (i == 3) {
			pm.putExtra("FileCategory",
					"Documentation");
		} else if (i == 4) {
			pm.putExtra("FileCategory", "Video");
		} else if (i == 5) {
			pm.putExtra("FileCategory", "Music");
		}
		AnalyticsTracker.getInstance().trackEvent("CloudDisk",
				"Click_FileCategory_InCloudDisk", pm);

		fragment.tabIndicator.setCurrentItem(i);
		// Every selection calls initData again, so page loading must tolerate repeats.
		BaseFragment f = fragment.fragments.get(i);
		fragment.currentFragment = f;
		f.initData();
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
