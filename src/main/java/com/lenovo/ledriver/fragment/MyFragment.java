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
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.LoginHelper;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.UserInfoHelper;
import com.lenovo.ledriver.view.CircleImageView;
import com.lenovo.ledriver.view.ToggleButton;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

/**
 * Account page: avatar, user name, storage usage, backup switches and logout handling.
 */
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
	 * Created with the fragment, before createView, so it only touches views once a response
	 * arrives.
	 */
	Callback<AccountInfo2> userInfoListener = new MyFragment$1(this);

	private UserInfoHelper avatarLoader;


	@Override
	public View createView(LayoutInflater inflater) {
		activity = (MainActivity) getActivity();
		rootView5 = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_my, null);
		// Initialised here and released in onDestroy.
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
		NetDiskManager.getAccountInfo(Constant.getUserToken(), userInfoListener);

		avatarLoader.showUserName(userNameView);
	}

	/**
	 * Mirror the two switches; both are passed together to setPhotoBackupFlags on every change.
	 */
	boolean wifiBackupOnly;
	boolean lowPowerStop;

	/**
	 * Restores switches from preferences; an unrecognised stored value leaves that switch and flag
	 * unchanged, false by default.
	 */
	private void restoreBackupSettings() {
		// 设置监听器
		String powerTagFromSP = (String) PrefsUtils.getValue(activity,
				"bcakup_power_tag", "only_bcakup_power_normal");
		String wifiTaghFromSP = (String) PrefsUtils.getValue(activity,
				"bcakup_tag", "only_bcakup_wifi");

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
		wifiSwitch.setOnToggleChanged(new MyFragment$2(this));

		powerSwitch.setOnToggleChanged(new MyFragment$3(this));

	}

	private void registerLogoutListener() {
		LenovoIDApi.setLogoutFinishListener(new MyFragment$4(this));
	}

	@Override
	public void initData() {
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
		case R.id.image_my_headpic:
			LoginHelper.getInstance(getActivity(),true,null, "MyFragment").login();
			break;
		case R.id.rl_account_security:
			LoginHelper.getInstance(getActivity(),true,null, "MyFragment").login();
			break;
		case R.id.rl_clear_thecache:

			Intent intentClearCacheActivity = new Intent(activity, ClearCacheActivity.class);
			startActivity(intentClearCacheActivity);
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

	/**
	 * Set on the first visible onHiddenChanged; after that onResume no longer clears the device
	 * id.
	 */
	boolean hiddenChangedSeen;// 是否捕捉到onHiddenChanged 事件,用来和resume 事件区分

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) { // 不隐藏时自己的逻辑代码
			hiddenChangedSeen = true;
			Log.e(TAG, "onHiddenChanged hidden fasle:");

			// Clearing the device id undoes the value set by LedriverFragment when it is shown.
			Constant.setDeviceId("");
			refreshUserInfo();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (!hiddenChangedSeen) {
			Constant.setDeviceId("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		avatarLoader.loadAvatar(headPicView);
	}
}
