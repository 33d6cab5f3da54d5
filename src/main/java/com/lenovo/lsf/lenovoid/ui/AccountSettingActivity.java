package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Settings screen listing QQ and Sina third-party bindings for the logged-in account; bind state
 * is fetched by ThirdAccountBindInfoTask and each row opens BindThirdActivity.
 */
public class AccountSettingActivity extends BaseActivity implements
		View.OnClickListener {

	String curAccountName;
	private static final String TAG = "AccountSettingActivity";
	AccountSettingActivity$SettingItem sinaAccount;

	AccountSettingActivity$SettingItem qqAccount;

	boolean bThirdAccount;

	String tid_sina;
	String tid_qqsns;

	/**
	 * Nesting counters for disabling the rows: each disable call adds one, each enable call takes
	 * one away, and the row becomes clickable again only when the count is back at zero.
	 */
	private volatile int sinaenablecount;
	private volatile int qqenablecount;
	AccountSettingActivity$ThirdAccountBindInfoTask thirdAccountBindInfoTask;
	private RelativeLayout sina_account_state;
	private RelativeLayout qq_account_state;
	private long lastClickTime;
	private ImageButton back;
	private CloseSdkReceiver closeSdkReceiver;
	private String qqType;
	private String sinaType;
	private RelativeLayout mtitlelayout;

	private void initFromConfig() {
		LenovoSetBean bean = LenovoSetingUtils.loadingData(this);
		if (bean != null) {
			if (bean.actionbar_color == null) {
				LenovoSetingUtils.setDIYcolor(mtitlelayout, bean.default_color);
				LenovoSetingUtils.setWindowStatusBarColor(this, bean.default_color);
			} else {
				LenovoSetingUtils.setWindowStatusBarColor(this,
						bean.actionbar_color);
				LenovoSetingUtils.setDIYcolor(mtitlelayout, bean.actionbar_color);
			}
		}
	}

	private void initView() {
		sinaAccount = new AccountSettingActivity$SettingItem(this, id("sina_account_state"));
		qqAccount = new AccountSettingActivity$SettingItem(this, id("qq_account_state"));

		qq_account_state = (RelativeLayout) this.findViewById(ResourceProxy
				.getIdentifier(this, "id", "qq_account_state"));
		sina_account_state = (RelativeLayout) this.findViewById(ResourceProxy
				.getIdentifier(this, "id", "sina_account_state"));
		mtitlelayout = (RelativeLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "title_layout"));
		sina_account_state.setOnClickListener(this);
		qq_account_state.setOnClickListener(this);
		initFromConfig();
	}

	/**
	 * Treats a click within 500 ms of the last accepted click as a repeat and drops it; the
	 * timestamp only moves forward on accepted clicks, and abs() also drops clicks after the clock
	 * is set back.
	 */
	private boolean isFastDoubleClick() { // 避免多次点击
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (Math.abs(timeD) < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * With no QQ tid, no loaded bind list and no fetch running, a click retries the fetch instead
	 * of opening the bind screen; otherwise qqType says whether BindThirdActivity binds or
	 * unbinds.
	 */
	private void onBindQQClicked(View v) {
		if (TextUtils.isEmpty(tid_qqsns) && !bThirdAccount
				&& thirdAccountBindInfoTask == null) {
			thirdAccountBindInfoTask = new AccountSettingActivity$ThirdAccountBindInfoTask(this);
			thirdAccountBindInfoTask.execute();
		} else {
			Intent intent = new Intent(this, BindThirdActivity.class);
			intent.putExtra("bindType", qqType);
			intent.putExtra("username", curAccountName);
			intent.putExtra("tid", tid_qqsns);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Same retry rule as the QQ row, on the Sina tid; the bind screen opens only once sinaType
	 * has been set by a finished fetch.
	 */
	private void onBindSinaClicked(View v) {
		if (TextUtils.isEmpty(tid_sina) && !bThirdAccount
				&& thirdAccountBindInfoTask == null) {
			thirdAccountBindInfoTask = new AccountSettingActivity$ThirdAccountBindInfoTask(this);
			thirdAccountBindInfoTask.execute();
		} else {
			if (!TextUtils.isEmpty(sinaType)) {
				Intent intent = new Intent(this, BindThirdActivity.class);
				intent.putExtra("bindType", sinaType);
				intent.putExtra("username", curAccountName);
				intent.putExtra("tid", tid_sina);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

		}
	}

	/**
	 * Only the first disable and the matching last enable touch the view, e.g. disable, disable,
	 * enable leaves the count at 1 and the row still unclickable.
	 */
	final synchronized void setQQAccountClickable(boolean enable) {
		if (enable) {
			if (--qqenablecount == 0)
				qqAccount.setClickable(enable);
		} else {
			if (qqenablecount == 0)
				qqAccount.setClickable(enable);
			++qqenablecount;
		}
	}

	final synchronized void setSinaAccountClickable(boolean enable) {
		if (enable) {
			if (--sinaenablecount == 0)
				sinaAccount.setClickable(enable);
		} else {
			if (sinaenablecount == 0)
				sinaAccount.setClickable(enable);
			++sinaenablecount;
		}
	}

	/**
	 * The type string sent as "bindType" tells BindThirdActivity whether to show the bound or the
	 * to-bind state.
	 */
	final void updateQQAccount(boolean bUpdate) {
		if (bUpdate) {
			qqAccount.setHint(stringInternal("third_bind"));
			qqType = "qqsns_binded";
		} else {
			qqAccount.setHint(stringInternal("third_unbind"));
			qqType = "qqsns_tobind";
		}
	}

	final void updateSinaAccount(boolean bUpdate) {
		if (bUpdate) {
			sinaAccount.setHint(stringInternal("third_bind"));
			sinaType = "sina_binded";
		} else {
			sinaAccount.setHint(stringInternal("third_unbind"));
			sinaType = "sina_tobind";
		}
	}

	@Override
	public void ErrorLocal(int error) {
		ErrorTip.local(this, error);
	}

	@Override
	public void ErrorLocal(String ErrorMsg) {
		ErrorTip.local(this, ErrorMsg);
	}

	@Override
	public void ErrorNet(int error) {
		ErrorTip.net(this, error);
	}

	@Override
	public void ErrorNet(String ErrorMsg) {
		ErrorTip.net(this, ErrorMsg);
	}

	/**
	 * Status 1 means not logged in; the screen closes instead of showing bindings for no account.
	 */
	@Override
	protected void checkLogin() {
		int status;
		if (Utility.isCalledByAPK(this)) {
			status = SSOSingleUserAuth.getStatus(this);
		} else {
			status = NormalSingleUserAuth.getStatus(this);
		}
		if (status == 1) {
			LogUtil.d(TAG, "not login, close the activity");
			finish();
		}
	}

	protected int drawable(String name) {
		return ResourceProxy.getResource(this, "drawable", name);
	}

	@Override
	public String getCustomTitle() {
		return getString(stringInternal("string_bind_account"));
	}

	@Override
	protected int id(String name) {
		return ResourceProxy.getResource(this, "id", name);
	}

	@Override
	protected int layout(String name) {
		return ResourceProxy.getResource(this, "layout", name);
	}

	@Override
	public void onClick(View v) {

		if (isFastDoubleClick()) {
			return;
		}

		int id = v.getId();
		if (id == ResourceProxy.getResource(this, "id", "sina_account_state")) {
			onBindSinaClicked(v);

		} else if (id == ResourceProxy.getResource(this, "id",
				"qq_account_state")) {
			onBindQQClicked(v);
		}

	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The status bar color is set before setContentView; the config color from initFromConfig
		// later replaces it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#0f66ad"));
		}
		// requestWindowFeature must come before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AnalyticsDataHelper.initAnalyticsTracker(this);
		setContentView(layout("com_lenovo_lsf_activity_account_settings"));
		// Counters start at zero so the first disable from the fetch task turns the rows off.
		qqenablecount = 0;
		sinaenablecount = 0;
		Utility.asyncStartVersionUpdate(this);
	}

	@Override
	protected void onDestroy() {
		try {
			if (thirdAccountBindInfoTask != null) {
				thirdAccountBindInfoTask.cancel(true);
				thirdAccountBindInfoTask = null;
			}
		} catch (Exception e) {
		}
		if (closeSdkReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSdkReceiver);
			closeSdkReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		checkLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered only once even though onResume runs many times.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			LocalBroadcastManager.getInstance(this).registerReceiver(closeSdkReceiver, intentFilter);
		}
		back = (ImageButton) this.findViewById(id("base_title_imb"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
		});
		if (Utility.isCalledByAPK(this)) {
			curAccountName = SSOSingleUserAuth.getUserName(this);
		} else {
			curAccountName = NormalSingleUserAuth.getUserName(this);
		}
		LogUtil.d(TAG, "onResume curAccountName = " + curAccountName);
		// A null user name means no session, so the screen closes instead of building the view.
		if (curAccountName == null) {
			LogUtil.d(TAG, "curAccountName == null");
			finish();
		} else {
			// initView runs on every resume, so the rows and the title color are rebuilt each
			// time; the fetch starts only when none is already running.
			initView();
			if (thirdAccountBindInfoTask == null) {
				thirdAccountBindInfoTask = new AccountSettingActivity$ThirdAccountBindInfoTask(this);
				thirdAccountBindInfoTask.execute();
			}

		}

	}

	@Override
	protected int stringInternal(String name) {
		// All string resources are looked up with the "com_lenovo_lsf_" prefix, e.g. "third_bind"
		// becomes "com_lenovo_lsf_third_bind".
		return ResourceProxy.getResource(this, "string", "com_lenovo_lsf_"
				+ name);
	}

}
