/*
 * Shows whether a QQ account and a Sina account are bound to the signed-in account, and opens the
 * bind screen when a row is tapped. onResume reads the current user name and closes the screen if
 * there is none. Otherwise it rebuilds the two rows and starts a ThirdAccountBindInfoTask if none
 * is running. The task disables both rows and shows a loading hint before the server call. When it
 * finishes, it re-enables them, records the tid of each bound type and sets each row's hint and
 * bind type. The thirdAccountBindInfoTask field is also a guard, because a task is only created
 * while it is null; it is cleared when the task finishes or the activity is destroyed.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.BindThirdInfo;
import com.lenovo.lsf.lenovoid.net.BindThirdListResult;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class AccountSettingActivity extends BaseActivity implements
		View.OnClickListener {

	String curAccountName;
	private static final String TAG = "AccountSettingActivity";
	SettingItem sinaAccount;

	SettingItem qqAccount;

	/**
	 * True only after the last fetch returned a bind list. While it is false and a row's tid is
	 * empty, tapping that row starts a new fetch instead of opening the bind screen.
	 */
	boolean bThirdAccount;

	/**
	 * Tids are set only from a successful fetch, for the types found in the list.
	 */
	String tid_sina;
	String tid_qqsns;

	/**
	 * Per-row disable counters used by setQQAccountClickable and setSinaAccountClickable.
	 */
	private volatile int sinaenablecount;
	private volatile int qqenablecount;
	ThirdAccountBindInfoTask thirdAccountBindInfoTask;
	private RelativeLayout sina_account_state;
	private RelativeLayout qq_account_state;
	private long lastClickTime;
	private ImageButton back;
	private CloseSdkReceiver closeSdkReceiver;
	private String qqType;
	private String sinaType;
	private RelativeLayout mtitlelayout;

	/**
	 * Colors the title bar and status bar with the action bar color when one is set, and with the
	 * default color otherwise. Does nothing when no saved settings exist.
	 */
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
		sinaAccount = new SettingItem(this, id("sina_account_state"));
		qqAccount = new SettingItem(this, id("qq_account_state"));

		qq_account_state = (RelativeLayout) this.findViewById(ResourceProxy
				.getIdentifier(this, "id", "qq_account_state"));
		sina_account_state = (RelativeLayout) this.findViewById(ResourceProxy
				.getIdentifier(this, "id", "sina_account_state"));
		mtitlelayout = (RelativeLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id", "title_layout"));
		sina_account_state.setOnClickListener(this);
		qq_account_state.setOnClickListener(this);
		// Called last because it colors mtitlelayout, which is only looked up just above.
		initFromConfig();
	}

	/**
	 * Treats a click within 500 ms of the last accepted click as a duplicate. Only accepted clicks
	 * move lastClickTime. Example: taps at 0, 300 and 600 ms are accepted, rejected (gap 300) and
	 * accepted (gap 600).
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
	 * A tap retries the fetch when there is no QQ tid, no successful fetch and no fetch running.
	 * In any other case it opens BindThirdActivity with the current QQ type, the user name and the
	 * QQ tid.
	 */
	private void onBindQQClicked(View v) {
		if (TextUtils.isEmpty(tid_qqsns) && !bThirdAccount
				&& thirdAccountBindInfoTask == null) {
			thirdAccountBindInfoTask = new ThirdAccountBindInfoTask(this);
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
			thirdAccountBindInfoTask = new ThirdAccountBindInfoTask(this);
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
	 * Reference-counted enable: each disable increments qqenablecount and each enable decrements
	 * it, and the row's clickable state only changes at zero. Example: two disables then one
	 * enable leave the count at 1 and the row unclickable; a second enable brings it to 0 and
	 * makes the row clickable. Calls must come in pairs.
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

	/**
	 * Same counting as setQQAccountClickable, applied to the Sina row.
	 */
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
	 * Sets the QQ row hint and qqType, which is the bind type passed to BindThirdActivity: bound
	 * when bUpdate is true, to-bind otherwise.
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

	/**
	 * Same as updateQQAccount, for the Sina row and sinaType.
	 */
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
	 * Finishes the activity when the auth status is 1, which the log treats as not logged in. The
	 * status comes from the SSO auth when the screen is called through the APK, and from the
	 * normal auth otherwise. Runs from onRestart, when the screen comes back from the background.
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

	/**
	 * Drops double taps first, then routes by view id to the Sina or QQ handler. Any other id is
	 * ignored.
	 */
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

	/**
	 * Resets both disable counters before any fetch can touch them. The rows themselves are wired
	 * up in onResume.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On Lollipop and later, sets a fixed status bar color.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#0f66ad"));
		}
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AnalyticsDataHelper.initAnalyticsTracker(this);
		setContentView(layout("com_lenovo_lsf_activity_account_settings"));
		qqenablecount = 0;
		sinaenablecount = 0;
		Utility.asyncStartVersionUpdate(this);
	}

	/**
	 * Cancels a running fetch so that onPostExecute does not run against this destroyed activity;
	 * any exception from the cancel is swallowed. It then unregisters the receiver registered in
	 * onResume.
	 */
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

		// Registers the close-all receiver only once; the null check stops duplicate registration
		// on every resume.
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
		// Without a signed-in user name the screen cannot show anything, so it closes.
		if (curAccountName == null) {
			LogUtil.d(TAG, "curAccountName == null");
			finish();
		} else {
			// Rebuilds the row wrappers and reapplies the colors on every resume. A fetch starts
			// only when none is already running.
			initView();
			if (thirdAccountBindInfoTask == null) {
				thirdAccountBindInfoTask = new ThirdAccountBindInfoTask(this);
				thirdAccountBindInfoTask.execute();
			}

		}

	}

	/**
	 * Prefixes the name before the lookup; for example, "third_bind" resolves the string resource
	 * com_lenovo_lsf_third_bind.
	 */
	@Override
	protected int stringInternal(String name) {
		return ResourceProxy.getResource(this, "string", "com_lenovo_lsf_"
				+ name);
	}

	/**
	 * Wraps one row: the ViewGroup found by id and the TextView with android.R.id.hint inside it,
	 * which shows the status text. The layout must already be set, since the constructor looks
	 * both up at once.
	 */
	static class SettingItem {
		final AccountSettingActivity activity;

		private ViewGroup group;

		private TextView hint;

		public SettingItem(AccountSettingActivity activity,
				int id) {
			this.activity = activity;
			group = (ViewGroup) activity.findViewById(id);
			hint = (TextView) group.findViewById(android.R.id.hint);
		}

		protected void setClickable(boolean clickable) {
			group.setClickable(clickable);
		}

		protected void setHint(int id) {
			hint.setText(id);
		}

		protected void setHint(String id) {
			hint.setText(id);
		}

	}

	/**
	 * Fetches the bind list for the current user. onPreExecute and onPostExecute run on the main
	 * thread and change the activity's rows directly.
	 */
	static class ThirdAccountBindInfoTask extends
			AsyncTask<Void, Void, BindThirdListResult> {
		final AccountSettingActivity activity;

		/**
		 * Read on the main thread in onPreExecute, then passed to the background server call.
		 */
		private String tgt;

		ThirdAccountBindInfoTask(AccountSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		protected BindThirdListResult doInBackground(Void... params) {
			return LenovoIdServerApi.getBindThirdList(activity, tgt);
		}

		@Override
		protected void onPostExecute(BindThirdListResult result) {
			// Cleared first so that a later tap or resume can start a new fetch. The rows are
			// re-enabled to balance the disables made in onPreExecute.
			activity.thirdAccountBindInfoTask = null;
			activity.setQQAccountClickable(true);
			activity.setSinaAccountClickable(true);

			// On a missing result, an error or a missing list, both rows are marked unbound and
			// their hints are then replaced with the failure text. bThirdAccount stays false, so
			// tapping a row that has no tid retries the fetch.
			if ((result == null) || (result.error != null)
					|| (result.bindinfos == null)) {
				activity.bThirdAccount = false;
				activity.updateQQAccount(false);
				activity.updateSinaAccount(false);
				activity.sinaAccount.setHint(activity.getString(ResourceProxy
						.getResource(activity, "string",
								"com_lenovo_lsf_string_getting_failure")));
				activity.qqAccount.setHint(activity.getString(ResourceProxy
						.getResource(activity, "string",
								"com_lenovo_lsf_string_getting_failure")));
				return;
			}
			// Both rows are reset to unbound before the loop, so a type that is absent from the
			// list shows as unbound.
			activity.bThirdAccount = true;
			activity.updateQQAccount(false);
			activity.updateSinaAccount(false);
			for (BindThirdInfo bindinfo : result.bindinfos) {
				// Types are matched by substring with qq checked first, so a type that contains
				// both strings counts as QQ.
				if (bindinfo.getType().contains("qq")) {
					activity.tid_qqsns = bindinfo.getTid();
					activity.updateQQAccount(true);
					LogUtil.d("AccountSettingActivity", "tid_qqsns = " + activity.tid_qqsns);
				} else if (bindinfo.getType().contains("sina")) {
					activity.tid_sina = bindinfo.getTid();
					activity.updateSinaAccount(true);
					LogUtil.d("AccountSettingActivity", "tid_sina = " + activity.tid_sina);
				}
			}

		}

		@Override
		protected void onPreExecute() {
			tgt = DataCache.getInstance().getUserData(activity,
					"TgtData", activity.curAccountName);
			// Disables both rows while the request is in flight; onPostExecute re-enables them.
			activity.setQQAccountClickable(false);
			activity.setSinaAccountClickable(false);
			activity.sinaAccount.setHint(activity.getString(ResourceProxy
					.getResource(activity, "string",
							"com_lenovo_lsf_string_getting")));
			activity.qqAccount.setHint(activity.getString(ResourceProxy
					.getResource(activity, "string",
							"com_lenovo_lsf_string_getting")));

		}
	}
}
