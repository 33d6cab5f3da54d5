/*
 * Lets the signed-in account add or remove a second login name. Accounts whose name contains "@"
 * are offered a phone number form and others a mail address form, and when the intent flags an
 * existing binding the screen shows that name with an unbind button instead. A send click
 * validates the input locally, then runs CheckIsCanUseTask, whose result either chains into
 * AssociatePhoneTask or SetSafemailTask to request a verification code or shows an inline error. A
 * code request returning 0 opens SetSafemailOrBindPhoneNumConfirmActivity with request code 5.
 * Each task field doubles as a busy flag: set when the task starts, cleared in onPostExecute, and
 * a new task starts only while it is null.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.ArrayList;
import java.util.List;

public class SetSafemailOrBindPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "SetSafemailOrBindPhoneNumActivity";

	/**
	 * Saved non-Lenovo account names that contain "@", offered as mail suggestions; filled in
	 * setAutoCompleteTextviewAdapter, so it stays null until onResume runs on the mail form.
	 */
	List<String> catchedUsers;
	/**
	 * Mail domain suffixes from the "emails" array resource; each one is appended to the typed
	 * name to build a suggestion.
	 */
	String[] mailends;
	private LinearLayout ll_associate_phone_number;
	AutoCompleteTextView et_set_safemail_mailbox;
	private TextView tv_set_safemail_error_tip;
	private TextView tv_associated_phone_error_tip;
	private EditText et_set_phone_number;
	private boolean isBindDeputyAccount;
	private LinearLayout ll_set_safemail;
	Button btn_send_verify_message;
	Button btn_set_safemail_verify;
	String currentAccount;
	String subEmailAccount;
	String subPhoneAccount;
	String bindAccountName;
	private LinearLayout ll_has_set;
	private TextView tv_drawable_tip;
	private TextView tv_has_band__tip;
	private TextView tv_has_band_current_account;
	private Button btn_set_unbind;
	Button clearAccountName;
	/**
	 * One flag shared by the mail and phone error tips; the text watchers hide a tip only while it
	 * is true, so every show and hide method must keep it in step. Only one of the two forms is
	 * visible at a time.
	 */
	boolean isErrorShowing;
	private TextView tv_email_description;
	/**
	 * Non-null while a task of that kind runs; starters check for null so repeat clicks don't send
	 * a second request, and onPostExecute sets it back to null. This single check field serves
	 * both the mail and the phone check.
	 */
	CheckIsCanUseTask checkIsCanUseTask;
	SetSafemailTask setSafemailTask;
	AssociatePhoneTask associatedPhoneTask;
	UnbindTask unbindTask;
	ArrayAdapter<String> preAdapter;
	private RelativeLayout passwordLayout;

	private RelativeLayout phonePasswordLayout;
	private RelativeLayout mTitleLayout;
	/**
	 * Login ticket read from DataCache under "TgtData" for currentAccount just before a code or
	 * unbind request; the tasks read it on their background thread.
	 */
	String tgt;

	/**
	 * Checks run in the order empty, format, network and stop at the first failure with its
	 * message; only when all pass is the server asked whether the address is free.
	 */
	private void checkMailAccount() {

		subEmailAccount = et_set_safemail_mailbox.getText().toString().trim();

		if (TextUtils.isEmpty(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_account_is_empty"));
		} else if (!PatternUtil.checkEmail(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_email_patter_is_wrong"));
		} else if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumActivity.this)) {
			ErrorNet(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
		} else {
			// A check already in flight turns the click into a no-op; false routes the result to
			// the mail tip and to sendVerifyMail.
			if (checkIsCanUseTask == null) {
				tv_set_safemail_error_tip.setText("");
				checkIsCanUseTask = new CheckIsCanUseTask(
						SetSafemailOrBindPhoneNumActivity.this,
						et_set_safemail_mailbox.getText().toString().trim(),
						false);
				checkIsCanUseTask.execute();
			}
		}
	}

	/**
	 * Phone counterpart of checkMailAccount with the same order of checks; passing true makes the
	 * check result continue with sendVerifyMessage and show errors under the phone field.
	 */
	private void checkPhoneAccount() {
		subPhoneAccount = et_set_phone_number.getText().toString().trim();
		if (TextUtils.isEmpty(subPhoneAccount)) {
			showErrorTipBySetSafePhone(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_empty_phone_number"));
		} else if (!PatternUtil.checkPhoneNum(subPhoneAccount)) {
			showErrorTipBySetSafePhone(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_account_pattern_is_wrong"));
		} else if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumActivity.this)) {
			ErrorNet(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
		} else {
			if (checkIsCanUseTask == null) {
				tv_associated_phone_error_tip.setText("");
				checkIsCanUseTask = new CheckIsCanUseTask(
						SetSafemailOrBindPhoneNumActivity.this,
						et_set_phone_number.getText().toString().trim(), true);
				checkIsCanUseTask.execute();
			}
		}
	}

	/**
	 * Resets the shared flag, hides the tip while keeping its space (INVISIBLE) and restores the
	 * focused input background.
	 */
	final void hideErrorTipBySetSafePhone() {
		isErrorShowing = false;
		tv_associated_phone_error_tip.setVisibility(View.INVISIBLE);
		phonePasswordLayout
				.setBackgroundResource(ResourceProxy.getIdentifier(this,
						"drawable",
						"edite_background_focus"));
	}

	final void hideErrorTipBySetSafemail() {
		isErrorShowing = false;
		tv_set_safemail_error_tip.setVisibility(View.INVISIBLE);
		passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this,
				"drawable", "edite_background_focus"));
	}

	/**
	 * Applies the configured theme only when settings load: actionbar_color if set, else
	 * default_color, for the title bar and status bar; select_button_drawable if set, else
	 * default_button_drawable, for the mail button only.
	 */
	private void initFromConfig() {

		LenovoSetBean lenovoSetBean = LenovoSetingUtils.loadingData(this);
		if (lenovoSetBean != null) {

			if (lenovoSetBean.actionbar_color == null) {

				LenovoSetingUtils.setDIYcolor(mTitleLayout,
						lenovoSetBean.default_color);
				LenovoSetingUtils.setWindowStatusBarColor(this,
						lenovoSetBean.default_color);
			} else {
				LenovoSetingUtils.setWindowStatusBarColor(this,
						lenovoSetBean.actionbar_color);
				LenovoSetingUtils.setDIYcolor(mTitleLayout,
						lenovoSetBean.actionbar_color);
			}

			if (lenovoSetBean.select_button_drawable == null) {
				LenovoSetingUtils.setDIYBackground(btn_set_safemail_verify,
						this, "drawable",
						lenovoSetBean.default_button_drawable);
			} else
				LenovoSetingUtils.setDIYBackground(btn_set_safemail_verify,
						this, "drawable",
						lenovoSetBean.select_button_drawable);
		}
	}

	/**
	 * Binds views by resource name through ResourceProxy and reads the isBindDeputyAccount and
	 * bindAccountName extras; it must run before setLayoutAndTitle, which uses both.
	 */
	private void initViews() {
		isBindDeputyAccount = getIntent().getBooleanExtra(
				"isBindDeputyAccount", false);
		tv_set_safemail_error_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id",
						"tv_set_safemail_error_tip"));

		tv_associated_phone_error_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id",
						"tv_associated_phone_error_tip"));

		ll_associate_phone_number = (LinearLayout) findViewById(ResourceProxy
				.getResource(this, "id",
						"ll_associate_phone_number"));
		ll_set_safemail = (LinearLayout) findViewById(ResourceProxy
				.getResource(this, "id", "ll_set_safemail"));

		et_set_phone_number = (EditText) findViewById(ResourceProxy
				.getResource(this, "id", "et_set_phone_number"));

		et_set_safemail_mailbox = (AutoCompleteTextView) findViewById(ResourceProxy
				.getResource(this, "id", "et_set_safemail_mailbox"));

		btn_send_verify_message = (Button) findViewById(ResourceProxy
				.getResource(this, "id", "btn_send_verify_message"));
		btn_set_safemail_verify = (Button) findViewById(ResourceProxy
				.getResource(this, "id", "btn_set_safemail_verify"));
		bindAccountName = getIntent().getStringExtra("bindAccountName");
		ll_has_set = (LinearLayout) findViewById(ResourceProxy
				.getResource(this, "id", "ll_has_set"));
		tv_drawable_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_drawable_tip"));
		tv_has_band__tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_has_band__tip"));
		tv_has_band_current_account = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_has_band_current_account"));
		btn_set_unbind = (Button) findViewById(ResourceProxy
				.getResource(this, "id", "btn_set_unbind"));
		clearAccountName = (Button) findViewById(id("setothername_clearAccountName"));

		tv_email_description = (TextView) findViewById(id("tv_email_description"));
		passwordLayout = (RelativeLayout) findViewById(id("passwordLayout"));

		phonePasswordLayout = (RelativeLayout) findViewById(id("rl_associated_phone"));
		mTitleLayout = (RelativeLayout) findViewById(id("title_layout"));
		initFromConfig();

		// Any edit clears a shown error. The mail button is enabled only while the raw text is
		// non-empty, so a single space enables it; checkMailAccount then trims the text and
		// reports an empty account.
		et_set_safemail_mailbox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isErrorShowing) {
					hideErrorTipBySetSafemail();
				}

				if (!"".equalsIgnoreCase(s.toString())) {
					btn_set_safemail_verify.setEnabled(true);
					// Enabled buttons get white text; disabled ones get black with alpha 0x42,
					// giving a faded look.
					btn_set_safemail_verify.setTextColor(Color
							.parseColor("#ffffff"));
				} else {
					btn_set_safemail_verify.setEnabled(false);
					btn_set_safemail_verify.setTextColor(Color
							.parseColor("#42000000"));
				}
			}
		});
		// Same behaviour for the phone field, driving the send-code button.
		et_set_phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isErrorShowing) {
					hideErrorTipBySetSafePhone();
				}

				if (!"".equalsIgnoreCase(s.toString())) {
					btn_send_verify_message.setEnabled(true);
					btn_send_verify_message.setTextColor(Color
							.parseColor("#ffffff"));
				} else {
					btn_send_verify_message.setEnabled(false);
					btn_send_verify_message.setTextColor(Color
							.parseColor("#42000000"));
				}
			}
		});

	}

	/**
	 * Called from CheckIsCanUseTask once the address is free. It re-reads and re-validates the
	 * field, so the address sent is whatever the field holds when the check returns. The check's
	 * loading dialog is still showing here, and SetSafemailTask dismisses it.
	 */
	final void sendVerifyMail() {
		subEmailAccount = et_set_safemail_mailbox.getText().toString().trim();
		if (TextUtils.isEmpty(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_account_is_empty"));
		} else if (!PatternUtil.checkEmail(subEmailAccount)) {
			showErrorTipBySetSafemail(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_email_patter_is_wrong"));
		} else if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumActivity.this)) {
			ErrorNet(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
		} else {

			AnalyticsDataHelper.trackEvent("lenovoid_bindname",
					"clk_bind_name_mail");

			tv_set_safemail_error_tip.setText("");

			if (setSafemailTask == null) {
				// The ticket is read fresh for the signed-in account each time a request is
				// started.
				tgt = DataCache.getInstance().getUserData(
						SetSafemailOrBindPhoneNumActivity.this,
						"TgtData", currentAccount);
				setSafemailTask = new SetSafemailTask(
						SetSafemailOrBindPhoneNumActivity.this);
				setSafemailTask.execute();
			}
		}

	}

	/**
	 * Phone counterpart of sendVerifyMail, reached from CheckIsCanUseTask; it starts
	 * AssociatePhoneTask with the number held in subPhoneAccount.
	 */
	final void sendVerifyMessage() {
		subPhoneAccount = et_set_phone_number.getText().toString().trim();
		if (TextUtils.isEmpty(subPhoneAccount)) {
			showErrorTipBySetSafePhone(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_empty_phone_number"));
		} else if (!PatternUtil.checkPhoneNum(subPhoneAccount)) {
			showErrorTipBySetSafePhone(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_account_pattern_is_wrong"));
		} else if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumActivity.this)) {
			ErrorNet(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
		} else {

			AnalyticsDataHelper.trackEvent("lenovoid_bindname",
					"clk_bind_name_phone");

			tv_associated_phone_error_tip.setText("");

			if (associatedPhoneTask == null) {
				tgt = DataCache.getInstance().getUserData(
						SetSafemailOrBindPhoneNumActivity.this,
						"TgtData", currentAccount);
				associatedPhoneTask = new AssociatePhoneTask(
						SetSafemailOrBindPhoneNumActivity.this);
				associatedPhoneTask.execute();
			}
		}

	}

	/**
	 * Builds the saved-address list and adds a second watcher on the mail field that toggles the
	 * clear button and rebuilds the suggestion adapter on every keystroke. It is called from
	 * onResume only for the mail form.
	 */
	private void setAutoCompleteTextviewAdapter() {
		catchedUsers = new ArrayList<String>();

		String[] nonLenovoUserArray = DataCache.getInstance()
				.getNonLenovoAccount(this);

		// Only saved names containing "@" are kept, so phone-style names never appear as mail
		// suggestions.
		if (nonLenovoUserArray != null && nonLenovoUserArray.length != 0) {
			for (String user : nonLenovoUserArray) {
				if (user.contains("@")) {
					catchedUsers.add(user);
				}
			}
		}

		et_set_safemail_mailbox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equalsIgnoreCase(s.toString())) {
					clearAccountName.setVisibility(View.VISIBLE);
				} else {
					clearAccountName.setVisibility(View.INVISIBLE);
				}
				List<String> mails = new ArrayList<String>();
				String token = s.toString();
				// Text from the first "@" on is dropped, so a partly typed domain is replaced by
				// each suffix instead of being doubled.
				if (token.contains("@")) {
					token = token.substring(0,
							s.toString().indexOf("@"));
				}
				for (String mail : mailends) {
					mails.add(token + mail);
				}
				// Inserting at index 0 puts the bare name ahead of the suffixed entries.
				mails.add(0, token);
				if (catchedUsers.size() != 0) {

					mails.addAll(catchedUsers);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SetSafemailOrBindPhoneNumActivity.this, ResourceProxy
								.getResource(
										SetSafemailOrBindPhoneNumActivity.this,
										"layout",
										"com_lenovo_lsf_autocomplete_item"),
						mails);

				et_set_safemail_mailbox.setAdapter(adapter);
			}
		});
	}

	/**
	 * Every registered view goes to onClick, which dispatches by view id.
	 */
	private void setClickListener() {

		btn_send_verify_message.setOnClickListener(this);
		btn_set_safemail_verify.setOnClickListener(this);
		btn_set_unbind.setOnClickListener(this);

		clearAccountName.setOnClickListener(this);

	}

	/**
	 * Reads the suffixes and current_account, then shows exactly one section: existing binding
	 * shows the unbind panel, a name with "@" shows the phone form, anything else shows the mail
	 * form. current_account must be present, since contains is called on it.
	 */
	private void setLayoutAndTitle() {
		mailends = getResources().getStringArray(
				ResourceProxy.getResource(this, "array", "emails"));

		currentAccount = getIntent().getStringExtra("current_account");

		if (isBindDeputyAccount) {
			setUnbindLayout();
			ll_has_set.setVisibility(View.VISIBLE);
			ll_associate_phone_number.setVisibility(View.GONE);
			ll_set_safemail.setVisibility(View.GONE);
		} else {
			ll_has_set.setVisibility(View.GONE);
			if (currentAccount.contains("@")) {
				ll_associate_phone_number.setVisibility(View.VISIBLE);
				ll_set_safemail.setVisibility(View.GONE);

			} else {
				ll_associate_phone_number.setVisibility(View.GONE);
				ll_set_safemail.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Chooses the mail or phone icon and text from whether bindAccountName contains "@"; the
	 * description text is replaced only in the phone case, so the mail case keeps the layout's own
	 * text.
	 */
	private void setUnbindLayout() {

		tv_has_band_current_account.setText(bindAccountName);

		if (bindAccountName.contains("@")) {
			tv_drawable_tip
					.setBackgroundResource(ResourceProxy
							.getResource(
									this,
									"drawable",
									"com_lenovo_lsf_auxiliary_email_1"));

			tv_has_band__tip.setText(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_has_band_safemail"));

		} else {
			tv_drawable_tip
					.setBackgroundResource(ResourceProxy
							.getResource(
									this,
									"drawable",
									"com_lenovo_lsf_auxiliary_number_1"));
			tv_has_band__tip.setText(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_has_associated_phone"));

			tv_email_description.setText(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_associated_phone_description1"));
		}
	}

	/**
	 * Shows the message with the given string id under the phone field, switches to the error
	 * background and sets the flag so the next edit clears it.
	 */
	final void showErrorTipBySetSafePhone(int errorTipResourceId) {
		tv_associated_phone_error_tip.setVisibility(View.VISIBLE);
		tv_associated_phone_error_tip.setText(errorTipResourceId);
		phonePasswordLayout
				.setBackgroundResource(ResourceProxy.getIdentifier(this,
						"drawable",
						"edite_background_error"));
		isErrorShowing = true;
	}

	/**
	 * Mail counterpart of showErrorTipBySetSafePhone, using the mail tip and its input background.
	 */
	final void showErrorTipBySetSafemail(int errorTipResourceId) {
		tv_set_safemail_error_tip.setVisibility(View.VISIBLE);
		tv_set_safemail_error_tip.setText(errorTipResourceId);
		passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this,
				"drawable", "edite_background_error"));
		isErrorShowing = true;
	}

	/**
	 * Builds an adapter of saved addresses only, shown as a dropdown when the empty mail field
	 * gains focus and at least one saved address exists; errors raised while showing it are
	 * logged, not thrown.
	 */
	private void showTipDown() {
		preAdapter = new ArrayAdapter<String>(this,
				ResourceProxy.getResource(this, "layout",
						"com_lenovo_lsf_autocomplete_item"), catchedUsers);

		et_set_safemail_mailbox
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						try {
							if (hasFocus && catchedUsers.size() != 0
									&& TextUtils.isEmpty(et_set_safemail_mailbox.getText())) {
								et_set_safemail_mailbox.setAdapter(preAdapter);
								et_set_safemail_mailbox.showDropDown();
							}
						} catch (Exception e) {
							LogUtil.d(TAG, e.toString());
						}
					}
				});

	}

	/**
	 * Requests a verification code for the phone number with the fixed arguments 5 and "+86" and
	 * the ticket in tgt. It needs no onPreExecute because the check task's dialog is still up.
	 */
	static class AssociatePhoneTask extends
			AsyncTask<Void, Void, Integer> {
		final SetSafemailOrBindPhoneNumActivity activity;

		AssociatePhoneTask(
				SetSafemailOrBindPhoneNumActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return LenovoIdServerApi.getVerifyCode(activity,
					activity.subPhoneAccount, 5, "+86", activity.tgt);

		}

		@Override
		protected void onPostExecute(Integer result) {
			LoadingDialogUtil.dismissLoadingDialog();
			// Cleared before branching so a later click can start a new request, including after
			// returning from the confirm screen.
			activity.associatedPhoneTask = null;
			// 0 opens the confirm screen with the signed-in account and new number; 135 shows the
			// invalid-request message; any other value shows the failed-code message. Request code
			// 5 is the one onActivityResult looks for.
			switch (result) {
			case 0:
				// 进入验证页面
				Intent intent = new Intent(activity,
						SetSafemailOrBindPhoneNumConfirmActivity.class);
				intent.putExtra("currentAccount", activity.currentAccount);
				intent.putExtra("subAccount", activity.subPhoneAccount);
				activity.startActivityForResult(intent, 5);
				break;
			case 135:
				activity.ErrorNet(ResourceProxy.getResource(activity,
						"string",
						"com_lenovo_lsf_string_invalid_param_request"));
				break;
			default:
				activity.ErrorNet(ResourceProxy.getResource(activity,
						"string",
						"com_lenovo_lsf_string_failed_get_captcha"));
				break;
			}
			
		}

	}

	/**
	 * Asks the server about the proposed name; isSendSmsCaptcha picks which form's tip and which
	 * send method receive the outcome.
	 */
	static class CheckIsCanUseTask extends
			AsyncTask<Void, Void, Integer> {
		final SetSafemailOrBindPhoneNumActivity activity;
		private String subAccount;
		private boolean isSendSmsCaptcha;

		public CheckIsCanUseTask(
				SetSafemailOrBindPhoneNumActivity activity, String account,
				boolean isSendSmsCaptcha) {
			super();
			this.activity = activity;
			subAccount = account;
			this.isSendSmsCaptcha = isSendSmsCaptcha;
		}


		@Override
		protected Integer doInBackground(Void... params) {
			return LenovoIdServerApi.isAccountExist(activity,
					subAccount);

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so a later click can start a fresh check whatever the result.
			activity.checkIsCanUseTask = null;
			switch (result) {
			// 103 continues straight into the code request and deliberately leaves the loading
			// dialog open for the next task to dismiss.
			case 103:
				if (isSendSmsCaptcha) {
					activity.sendVerifyMessage();
				} else {
					activity.sendVerifyMail();
				}
				
				break;
			default:
				LoadingDialogUtil.dismissLoadingDialog();
				// 0 shows the name-taken tip, 100 the pattern tip, and any other value the general
				// error through ErrorNet.
				if (result == 0) {
					if (isSendSmsCaptcha) {
						activity.showErrorTipBySetSafePhone(ResourceProxy
								.getResource(
										activity,
										"string",
										"com_lenovo_lsf_string_username_has_exist"));
					} else {
						activity.showErrorTipBySetSafemail(ResourceProxy
								.getResource(
										activity,
										"string",
										"com_lenovo_lsf_string_username_has_exist"));
					}

				} else if (result == 100) {
					if (isSendSmsCaptcha) {
						activity.showErrorTipBySetSafePhone(ResourceProxy
								.getResource(
										activity,
										"string",
										"com_lenovo_lsf_string_account_pattern_is_wrong"));
					} else {
						activity.showErrorTipBySetSafemail(ResourceProxy
								.getResource(
										activity,
										"string",
										"com_lenovo_lsf_string_account_pattern_is_wrong"));
					}

				} else {
					activity.ErrorNet(ResourceProxy.getResource(activity,
							"string",
							"com_lenovo_lsf_lenovouser_login_error23"));
				}
			}
		}


		/**
		 * This dialog spans the check and, on result 103, the code request that follows.
		 */
		@Override
		protected void onPreExecute() {
			LoadingDialogUtil.showLoadingDialog(
					activity,
					ResourceProxy.getResource(activity, "string",
							"com_lenovo_lsf_string_sending_captch"));
		}

	}

	/**
	 * Mail counterpart of AssociatePhoneTask: the same getVerifyCode call with the mail address,
	 * and the same result handling.
	 */
	static class SetSafemailTask extends
			AsyncTask<Void, Void, Integer> {
		final SetSafemailOrBindPhoneNumActivity activity;

		SetSafemailTask(SetSafemailOrBindPhoneNumActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return LenovoIdServerApi.getVerifyCode(activity,
					activity.subEmailAccount, 5, "+86", activity.tgt);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared before the dialog is dismissed and the result handled, so the send button
			// works again afterwards.
			activity.setSafemailTask = null;
			LoadingDialogUtil.dismissLoadingDialog();
			// Same mapping as the phone task: 0 opens the confirm screen with request code 5, 135
			// shows invalid request, anything else shows failed code.
			switch (result) {
			case 0:

				// 进入验证页面
				Intent intent = new Intent(activity,
						SetSafemailOrBindPhoneNumConfirmActivity.class);
				intent.putExtra("currentAccount", activity.currentAccount);
				intent.putExtra("subAccount", activity.subEmailAccount);
				activity.startActivityForResult(intent, 5);
				break;
			case 135:
				activity.ErrorNet(ResourceProxy.getResource(activity,
						"string",
						"com_lenovo_lsf_string_invalid_param_request"));
				break;
			default:
				activity.ErrorNet(ResourceProxy.getResource(activity,
						"string",
						"com_lenovo_lsf_string_failed_get_captcha"));
				break;
			}
		}

	}

	/**
	 * Removes bindAccountName from the signed-in account; 0 closes the screen, and any other
	 * result shows the bind-failure message.
	 */
	static class UnbindTask extends
			AsyncTask<Void, Void, Integer> {
		final SetSafemailOrBindPhoneNumActivity activity;

		UnbindTask(SetSafemailOrBindPhoneNumActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return LenovoIdServerApi.unbindAccount(activity,
					activity.tgt, activity.bindAccountName, "+86");
		}

		@Override
		protected void onPostExecute(Integer result) {
			activity.unbindTask = null;
			LoadingDialogUtil.dismissLoadingDialog();
			if (result == 0) {
				activity.finish();
			} else {
				activity.ErrorNet(ResourceProxy.getResource(activity,
						"string",
						"com_lenovo_lsf_string_bind_failure"));
			}
		}

		@Override
		protected void onPreExecute() {
			// The ticket is read on the UI thread here, before doInBackground passes it to the
			// server call.
			activity.tgt = DataCache.getInstance().getUserData(
					activity, "TgtData",
					activity.currentAccount);
			LoadingDialogUtil.showLoadingDialog(
					activity,
					ResourceProxy.getResource(activity, "string",
							"com_lenovo_lsf_string_is_unbanding"));
		}

	}

	/**
	 * Reads the extra itself instead of relying on the field, so it does not depend on
	 * setLayoutAndTitle having run. A name with "@" gets the bind-phone title, anything else the
	 * bind-email title, matching the form setLayoutAndTitle shows.
	 */
	@Override
	public String getCustomTitle() {
		currentAccount = getIntent().getStringExtra("current_account");
		if (currentAccount.contains("@"))
			return getString(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_bind_phone"));
		else {
			return getString(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_bind_email"));

		}
	}

	// the confirm screen started with request code 5 reports result 6 when
	// this screen should close as well
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result is ignored and the screen stays open.
		if (requestCode == 5 && resultCode == 6) {
			finish();
		}
	}

	/**
	 * Emptying the text fires the watchers, which hide the clear button and disable the mail
	 * button.
	 */
	public void onClearAccountClicked(View view) {
		et_set_safemail_mailbox.setText("");
	}

	/**
	 * Compares the clicked id with ids looked up by name. The unbind branch checks the network
	 * first and reports its absence through ErrorLocal instead of ErrorNet.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceProxy.getResource(this, "id",
				"tv_set_safemail_back")) {
			finish();
		} else if (id == ResourceProxy.getResource(this, "id",
				"btn_send_verify_message")) {
			checkPhoneAccount();
		} else if (id == ResourceProxy.getResource(this, "id",
				"btn_set_safemail_verify")) {
			checkMailAccount();
		} else if (id == ResourceProxy.getResource(this, "id",
				"btn_set_unbind")) {
			if (!NetworkUtil.hasNetwork(SetSafemailOrBindPhoneNumActivity.this)) {
				ErrorLocal(ResourceProxy.getResource(this,
						"string",
						"com_lenovo_lsf_string_no_net_work"));
			} else
				unbindAccount();
		} else if (id == ResourceProxy.getResource(this, "id",
				"setothername_clearAccountName")) {
			onClearAccountClicked(v);
		}
	}

	/**
	 * Order matters: initViews binds views and reads extras that setLayoutAndTitle uses, and click
	 * listeners are added only after the views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getResource(this, "layout",
				"com_lenovo_lsf_activity_set_safemail_and_associate_phone"));

		initViews();
		setLayoutAndTitle();
		setClickListener();
	}

	/**
	 * Empties the saved-address list and cancels any running check or code-request task with
	 * interruption; per AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, so
	 * it won't touch this screen. Errors while cancelling are ignored.
	 */
	@Override
	protected void onDestroy() {
		if (catchedUsers != null) {
			catchedUsers.clear();
		}
		try {
			if (checkIsCanUseTask != null) {
				checkIsCanUseTask.cancel(true);
				checkIsCanUseTask = null;
			}
			if (associatedPhoneTask != null) {
				associatedPhoneTask.cancel(true);
				associatedPhoneTask = null;
			}
			if (setSafemailTask != null) {
				setSafemailTask.cancel(true);
				setSafemailTask = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Suggestions are set up only when the mail form is in use, that is when the account name has
	 * no "@"; this runs on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!currentAccount.contains("@")) {
			setAutoCompleteTextviewAdapter();
			showTipDown();
		}
	}

	/**
	 * Asks for confirmation first. Only the positive action starts UnbindTask, and only if none is
	 * running; cancel and physical close do nothing. The message key is "unbind_content_phone"
	 * when bindAccountName has no "@", otherwise "unbind_content_mail".
	 */
	private void unbindAccount() {

		AlertDialogOperate cancelOperate = new AlertDialogOperate() {

			@Override
			public void operate() {
				if (unbindTask == null) {
					unbindTask = new UnbindTask(
							SetSafemailOrBindPhoneNumActivity.this);
					unbindTask.execute();
				}
			}

			@Override
			public void cancel() {

			}

			@Override
			public void physicalclose() {

			}
		};
		DialogUtil.showLenovoDialog(this, "unbindaccount_title",
				stringInternal(!bindAccountName.contains("@") ? "unbind_content_phone"
						: "unbind_content_mail"), null,
				stringInternal("unbind_confirm"),
				stringInternal("unbind_cancel"), true, cancelOperate, false);

	}

}
