package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.BindThirdInfo;
import com.lenovo.lsf.lenovoid.net.BindThirdListResult;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Loads the third-party bindings of the current account using its cached TGT and updates both
 * rows; the rows stay disabled while it runs.
 */
class AccountSettingActivity$ThirdAccountBindInfoTask extends
		AsyncTask<Void, Void, BindThirdListResult> {
	final AccountSettingActivity activity;

	private String tgt;

	AccountSettingActivity$ThirdAccountBindInfoTask(AccountSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected BindThirdListResult doInBackground(Void... params) {
		return LenovoIdServerApi.getBindThirdList(activity, tgt);
	}

	@Override
	protected void onPostExecute(BindThirdListResult result) {
		// Clearing the reference first lets a later click or resume start a new fetch; the enable
		// calls match the disables made in onPreExecute.
		activity.thirdAccountBindInfoTask = null;
		activity.setQQAccountClickable(true);
		activity.setSinaAccountClickable(true);

		// Any failure marks the list as not loaded, so the next row click retries the fetch, and
		// both rows show the failure text.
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
		activity.bThirdAccount = true;
		// Both rows are reset to unbound first; only the types returned from the server switch a
		// row to bound.
		activity.updateQQAccount(false);
		activity.updateSinaAccount(false);
		for (BindThirdInfo bindinfo : result.bindinfos) {
			// Matching is by substring of the type, and the QQ check comes first; a later entry of
			// the same kind overwrites the tid.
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
		// The TGT is read on the main thread before the background call, keyed by the current
		// account name.
		tgt = DataCache.getInstance().getUserData(activity,
				"TgtData", activity.curAccountName);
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
