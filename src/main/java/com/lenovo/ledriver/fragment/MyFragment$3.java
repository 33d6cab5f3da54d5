package com.lenovo.ledriver.fragment;

import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.view.OnToggleChangedListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Low-power switch: on stores backup_low_power, off only_bcakup_power_normal, matching the values
 * restoreBackupSettings expects.
 */
class MyFragment$3 implements OnToggleChangedListener {
	final MyFragment fragment;

	MyFragment$3(MyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onToggleChanged(boolean on) {
		if (on) {// 统计数据
			ParamMap pm = new ParamMap();
			pm.putExtra("StopBackup_InLowPower", "true");
			AnalyticsTracker.getInstance().trackEvent(
					"Mine",
					"Click_StopBackup_InLowPower", pm);

			PrefsUtils.putValue(fragment.activity, "bcakup_power_tag",
					"backup_low_power");
			fragment.lowPowerStop = true;
		} else {// 统计数据
			ParamMap pmt = new ParamMap();
			pmt.putExtra("StopBackup_InLowPower", "false");
			AnalyticsTracker.getInstance().trackEvent(
					"Mine",
					"Click_StopBackup_InLowPower", pmt);

			PrefsUtils.putValue(fragment.activity, "bcakup_power_tag",
					"only_bcakup_power_normal");
			fragment.lowPowerStop = false;
		}
		// Both flags go together so the Wi-Fi setting is kept.
		NetDiskManager.setPhotoBackupFlags(fragment.wifiBackupOnly, fragment.lowPowerStop);
	}
}
