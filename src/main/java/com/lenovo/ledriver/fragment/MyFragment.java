/*
 * Builds the account page: the avatar, user name and storage usage bar, plus two switches for
 * photo-backup conditions. initData wires the click targets, loads the avatar, and requests
 * account info, whose callback updates the usage text and bar on the UI thread. It also registers
 * a logout hook that closes every activity. Finally it restores the switches from preferences. The
 * wifiBackupOnly and lowPowerStop fields hold the switch states. On every change both are saved to
 * preferences and passed together to NetDiskManager. Each show and resume can clear the device id
 * in Constant.
 */
package com.lenovo.ledriver.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.AboutActivity;
import com.lenovo.ledriver.activity.ClearCacheActivity;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.utils.ActivityStack;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.FileSizeFormatter;
import com.lenovo.ledriver.utils.LoginHelper;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.UserInfoHelper;
import com.lenovo.ledriver.view.CircleImageView;
import com.lenovo.ledriver.view.OnToggleChangedListener;
import com.lenovo.ledriver.view.ToggleButton;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	static String TAG = "MyFragment";
	MainActivity activity;

	private View rootView5;

	private CircleImageView headPicView;

	private RelativeLayout accountSecurityLayout;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout aboutLayout;

	TextView memoryView;

	private TextView userNameView;

	private ToggleButton wifiSwitch;
	private ToggleButton powerSwitch;

	ProgressBar progressBar;

	private long lastTime = 0;

	/**
	 * A single callback instance serves every account request made by refreshUserInfo.
	 */
	Callback<AccountInfo2> userInfoListener = new UserInfoCallback(this);

	private UserInfoHelper avatarLoader;


	@Override
	public View createView(LayoutInflater inflater) {
		// The host must be a MainActivity. The listeners use this reference for preferences,
		// navigation and finishing.
		activity = (MainActivity) getActivity();
		rootView5 = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_my, null);
		// LenovoIDApi.unInit in onDestroy pairs with this init.
		LenovoIDApi.init(activity, "realm.example", null);

		headPicView = (CircleImageView) rootView5
				.findViewById(R.id.image_my_headpic);

		accountSecurityLayout = (RelativeLayout) rootView5
				.findViewById(R.id.rl_account_security);
		clearCacheLayout = (RelativeLayout) rootView5
				.findViewById(R.id.rl_clear_thecache);
		aboutLayout = (RelativeLayout) rootView5.findViewById(R.id.rl_about);

		progressBar = (ProgressBar) rootView5.findViewById(R.id.progress_my);

		userNameView = (TextView) rootView5.findViewById(R.id.my_user_name);

		memoryView = (TextView) rootView5.findViewById(R.id.tv_my_memory);

		wifiSwitch = (ToggleButton) rootView5
				.findViewById(R.id.switch_backup_wifi);
		powerSwitch = (ToggleButton) rootView5
				.findViewById(R.id.switch_backup_power);

		avatarLoader = new UserInfoHelper(activity);
		return rootView5;

	}

	/**
	 * 请求账户信息并显示用户名
	 */
	private void refreshUserInfo() {
		// The account reply reaches userInfoListener, which refreshes storage usage. The user name
		// is shown by avatarLoader separately from that reply.
		NetDiskManager.getAccountInfo(Constant.getUserToken(), userInfoListener);

		avatarLoader.showUserName(userNameView);
	}

	/**
	 * Mirror the two switches; both are passed together to setPhotoBackupFlags on every change.
	 */
	boolean wifiBackupOnly;
	boolean lowPowerStop;

	/**
	 * Reads the two stored tags, defaulting to wifi-only and normal-power, then sets the switches
	 * and flags to match them.
	 */
	private void restoreBackupSettings() {
		// 设置监听器
		String powerTagFromSP = (String) PrefsUtils.getValue(activity,
				"bcakup_power_tag", "only_bcakup_power_normal");
		String wifiTaghFromSP = (String) PrefsUtils.getValue(activity,
				"bcakup_tag", "only_bcakup_wifi");

		// A stored value that matches neither string leaves that switch alone, and its flag keeps
		// its current value.
		if (wifiTaghFromSP.equals("bcakup_all_cases")) {
			wifiSwitch.setToggleOff();
			wifiBackupOnly = false;
		} else if (wifiTaghFromSP.equals("only_bcakup_wifi")) {
			wifiSwitch.setToggleOn();
			wifiBackupOnly = true;
		}
		if (powerTagFromSP.equals("only_bcakup_power_normal")) {
			powerSwitch.setToggleOff();
			lowPowerStop = false;
		} else if (powerTagFromSP.equals("backup_low_power")) {
			powerSwitch.setToggleOn();
			lowPowerStop = true;
		}
		// 根据SP里面保存的,设置相应的值.
		NetDiskManager.setPhotoBackupFlags(wifiBackupOnly, lowPowerStop);
		// The listeners are attached after the toggles are set, so the restore above never reaches
		// them and they write no preferences or analytics.
		wifiSwitch.setOnToggleChanged(new WifiSwitchListener(this));

		powerSwitch.setOnToggleChanged(new PowerSwitchListener(this));

	}

	private void registerLogoutListener() {
		LenovoIDApi.setLogoutFinishListener(new LogoutFinishListener(this));
	}

	@Override
	public void initData() {
		// Click targets are wired before any loading. Restoring the backup settings comes last.
		accountSecurityLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		headPicView.setOnClickListener(this);
		avatarLoader.loadAvatar(headPicView);
		refreshUserInfo();
		registerLogoutListener();
		restoreBackupSettings();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the avatar and tapping account security both start the same login flow.
		case R.id.image_my_headpic:
			LoginHelper.getInstance(getActivity(),true,null, "MyFragment").login();
			break;
		case R.id.rl_account_security:
			LoginHelper.getInstance(getActivity(),true,null, "MyFragment").login();
			break;
		case R.id.rl_clear_thecache:

			Intent intentClearCacheActivity = new Intent(activity, ClearCacheActivity.class);
			startActivity(intentClearCacheActivity);
			// Applies a slide transition to the activity that was just started.
			activity.overridePendingTransition(R.anim.move_right_in_activity,
					R.anim.move_left_out_activity);
			break;
		case R.id.rl_about:
			activity.openActivity(AboutActivity.class, null);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LenovoIDApi.unInit(getActivity());
	}

	boolean hiddenChangedSeen;// 是否捕捉到onHiddenChanged 事件,用来和resume 事件区分

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Each time the page is shown, the device id is cleared and the account info is requested
		// again.
		if (!hidden) { // 不隐藏时自己的逻辑代码
			hiddenChangedSeen = true;
			Log.e(TAG, "onHiddenChanged hidden fasle:");

			Constant.setDeviceId("");
			refreshUserInfo();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// hiddenChangedSeen is never reset. After the first show, onResume stops clearing the
		// device id, and onHiddenChanged does it instead.
		if (!hiddenChangedSeen) {
			Constant.setDeviceId("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the avatar on every start, in addition to the load done in initData.
		avatarLoader.loadAvatar(headPicView);
	}

	static class UserInfoCallback extends Callback<AccountInfo2> {
		final MyFragment fragment;

		UserInfoCallback(MyFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onResult(AccountInfo2 Usercontent, int status) {
			super.onResult(Usercontent, status);

			ToastUtils.runOnUiThread(new StorageUsageUpdate(this));

		}
	}

	static class StorageUsageUpdate implements Runnable {
		final UserInfoCallback callback;

		StorageUsageUpdate(UserInfoCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void run() {
			// Reads the cached account from NetDiskManager. If it is null, no view changes.
			AccountInfo2 account = NetDiskManager.getAccount();
			if (account != null) {
				long totalSpace = account.getQuotaBytes();
				// This value is the used byte count, so the text reads used/quota.
				long freeSpace = account.getUsedBytes();
				Log.e(MyFragment.TAG, "setUserInfo strUserSize:" + freeSpace
						+ " strDiskSpace:" + totalSpace);
				String strFullSpace = FileSizeFormatter.formatFileSize(totalSpace);
				String strUseSpace = FileSizeFormatter.formatFileSize(freeSpace);
				callback.fragment.memoryView.setText(strUseSpace + "/" + strFullSpace);

				callback.fragment.progressBar
						.setProgressDrawable(ToastUtils
								.getDrawable(R.drawable.progressbar_horizontal_style));

				// With nothing used, the bar is set to 0 and no percentage is computed.
				if (freeSpace == 0) {
					callback.fragment.progressBar.setProgress(0);
					return;
				}

				// Example: 950 used of 1000 gives 95. 5 used of 1000 gives 0, which the next check
				// shows as 1 so that some usage stays visible.
				long percent = freeSpace * 100 / totalSpace;
				//最少显示1
				if (percent  <= 1) {
					callback.fragment.progressBar.setProgress(1);
					return;
				}
				callback.fragment.progressBar.setProgress((int) (percent));

				// From 90 percent up, the bar switches to the alternate drawable.
				if (percent >= 90) {
					callback.fragment.progressBar
							.setProgressDrawable(ToastUtils
									.getDrawable(R.drawable.progressbar_horizontal_style_02));
				}else {
					callback.fragment.progressBar
							.setProgressDrawable(ToastUtils
									.getDrawable(R.drawable.progressbar_horizontal_style));
				}
			}
		};

	}

	/**
	 * Logs the new state, saves the wifi tag and updates wifiBackupOnly, then pushes both flags.
	 * The current lowPowerStop is passed so the other setting is kept.
	 */
	static class WifiSwitchListener implements OnToggleChangedListener {
		final MyFragment fragment;

		WifiSwitchListener(MyFragment fragment) {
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
			NetDiskManager.setPhotoBackupFlags(fragment.wifiBackupOnly, fragment.lowPowerStop);

		}
	}

	/**
	 * Mirrors the wifi listener for the power tag and lowPowerStop, again sending both flags
	 * together.
	 */
	static class PowerSwitchListener implements OnToggleChangedListener {
		final MyFragment fragment;

		PowerSwitchListener(MyFragment fragment) {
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
			NetDiskManager.setPhotoBackupFlags(fragment.wifiBackupOnly, fragment.lowPowerStop);
		}
	}

	/**
	 * Runs when the LenovoID logout completes: it stores is_logged_in as false, then finishes the
	 * host activity and every activity in ActivityStack.
	 */
	static class LogoutFinishListener implements OnLogoutFinishListener {
		final MyFragment fragment;

		LogoutFinishListener(MyFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onLogoutFinish() {
			Log.e("MyFragment", "LenovoID onLogoutFinish");

			PrefsUtils.putValue(fragment.getActivity(), "is_logged_in",
					false);
			fragment.activity.finish();
			ActivityStack.finishAllActivities();

		}
	}
}
