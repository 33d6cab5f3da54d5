package com.lenovo.ledriver.fragment;

import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.view.OnToggleChangedListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Wi-Fi switch: on stores only_bcakup_wifi, off stores bcakup_all_cases, the same keys
 * restoreBackupSettings reads.
 */
class MyFragment$2 implements OnToggleChangedListener {
	final MyFragment fragment;

	MyFragment$2(MyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onToggleChanged(boolean on) {
		if (on) {
			// 统计数据
			ParamMap pm = new ParamMap();
			pm.putExtra("Backup_InWifi", "true");
			AnalyticsTracker.getInstance().trackEvent(
					"Mine", "Click_Backup_InWifi",
					pm);

			PrefsUtils.putValue(fragment.activity, "bcakup_tag",
					"only_bcakup_wifi");
			fragment.wifiBackupOnly = true;
		} else {
			// 统计数据
			ParamMap pmt = new ParamMap();
			pmt.putExtra("Backup_InWifi", "false");
			AnalyticsTracker.getInstance().trackEvent(
					"Mine", "Click_Backup_InWifi",
					pmt);

			PrefsUtils.putValue(fragment.activity, "bcakup_tag",
					"bcakup_all_cases");
			fragment.wifiBackupOnly = false;
		}
		// Sends both flags, keeping the power setting as last stored in the fragment.
		NetDiskManager.setPhotoBackupFlags(fragment.wifiBackupOnly, fragment.lowPowerStop);

	}
}
