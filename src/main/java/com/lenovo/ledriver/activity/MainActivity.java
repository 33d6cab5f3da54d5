/*
 * Runs the main screen, whose bottom bar has four tab buttons that switch between fragments in one
 * container; each fragment is created the first time its tab is chosen. A centre button opens an
 * upload dialog whose choices start PhotoAlbumActivity or UpLoadActivity. setTabSelection hides
 * every existing fragment, then shows or adds the chosen one in a single transaction and records
 * currentTab and currentFragment; onResume and onNewIntent reuse it to restore or force a tab, and
 * key presses go to currentFragment. A network reminder dialog built in initData is shown or
 * cancelled by checkWifiState and by TransferCallback, which is registered with NetDiskManager.
 * EventBus events refresh the transfer count badge.
 */
package com.lenovo.ledriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.fragment.FindFragment;
import com.lenovo.ledriver.fragment.LeDriverContentFragment;
import com.lenovo.ledriver.fragment.LedriverFragment;
import com.lenovo.ledriver.fragment.MyFragment;
import com.lenovo.ledriver.fragment.TransferlistFragment;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.DateInfo;
import com.lenovo.ledriver.utils.DateSizeUtils;
import com.lenovo.ledriver.utils.EventMessage;
import com.lenovo.ledriver.utils.FragmentCache;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ShareHelper;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.TransferBadge;
import com.lenovo.ledriver.view.DialogBuilder;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import de.greenrobot.event.EventBus;

/**
 * 主页面，包括业务主页面，传输列表
 *
 */
public class MainActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Package-private so TransferCallback can log under the same tag.
	 */
	final String logTag = MainActivity.class.getSimpleName();

//选择多个布局
	private RelativeLayout mainBtnLayout;
	private LinearLayout selectTitleLayout;
	private LinearLayout rgBtnLinearLayout;
	private TextView cancelSelectText;
	private TextView selectedText;
	private TextView selectAllText;
//工具栏
	private RelativeLayout rgBtnLayout;
	private RelativeLayout downloadLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout deleteLayout;
	private RelativeLayout moreLayout;

	/**
	 * Set, together with doingOrFinishState, in onNewIntent from the intent extras when firstTab
	 * is 22.
	 */
	public static int uploadOrDownloadType;
	public static int doingOrFinishState;//正在进行或已完成传输任务

	private Dialog uploadDialog;
	private LinearLayout photoLayout;
	private LinearLayout documentLayout;
	private LinearLayout videoLayout;
	private LinearLayout musicLayout;
	private LinearLayout allLayout;
	private Button uploadDialogBtn;

//fragment
	private LinearLayout containerLayout;
	private LedriverFragment ledriverFragment;
	private TransferlistFragment transferlistFragment;
	private FindFragment findFragment;
	private MyFragment myFragment;
	/**
	 * Fragment of the tab last chosen by setTabSelection; onKeyDown hands every key press to it,
	 * so it must be set before the first key event.
	 */
	private BaseFragment currentFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	// 标记当前的Tab
	private int currentTab;
	private int fragmentTabState;

	private ImageView driverIcon;
	private ImageView transferIcon;
	private ImageView eyeIcon;
	private ImageView myIcon;
	/**
	 * Badge view handed to TransferBadge in initData and onEventMainThread.
	 */
	public TextView transferCountText;

	private RelativeLayout driverLayout;
	private RelativeLayout transferLayout;
	private RelativeLayout uploadLayout;
	private RelativeLayout eyeLayout;
	private RelativeLayout myLayout;


	private long lastBackPressTime = 0L;

	private ParamMap analyticsParams;

	private DialogBuilder dialogBuilder;

	private TextView okText;
	private TextView cancelTransferText;
	/**
	 * Package-private so TransferCallback can show or cancel it; null until initData runs
	 * showNetworkReminderDialog.
	 */
	Dialog networkReminderDialog;



	@Override
	public void initView(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Paired with unregister in onDestroy; this registration is what delivers posted
		// EventMessage objects to onEventMainThread.
		EventBus.getDefault().register(this);

		PrefsUtils.putValue(this, "is_logged_in", true);
		PrefsUtils.putValue(this, "is_open_main_activity_key", true);

		selectTitleLayout = (LinearLayout) findViewById(R.id.ll_select_title);
		cancelSelectText = (TextView) findViewById(R.id.tv_cance);
		selectedText = (TextView) findViewById(R.id.tv_selected);
		selectAllText = (TextView) findViewById(R.id.tv_select_all);
		rgBtnLayout = (RelativeLayout) findViewById(R.id.rl_rg_btn);
		rgBtnLinearLayout = (LinearLayout) findViewById(R.id.ll_rg_btn);
		deleteTitleLayout = (LinearLayout) findViewById(R.id.ll_title_delete);

		downloadLayout = (RelativeLayout) findViewById(R.id.rb_download);
		shareLayout = (RelativeLayout) findViewById(R.id.rb_share);
		deleteLayout = (RelativeLayout) findViewById(R.id.rb_delete);
		moreLayout = (RelativeLayout) findViewById(R.id.rb_more);


		containerLayout = (LinearLayout) findViewById(R.id.ll_layout);
		mainBtnLayout = (RelativeLayout) findViewById(R.id.rl_main_btn);

		driverIcon = (ImageView) findViewById(R.id.iv_driver);
		transferIcon = (ImageView) findViewById(R.id.iv_transfer);
		eyeIcon = (ImageView) findViewById(R.id.iv_eye);
		myIcon = (ImageView) findViewById(R.id.iv_my);

		driverLayout = (RelativeLayout) findViewById(R.id.driver_layout);
		transferLayout = (RelativeLayout) findViewById(R.id.transfer_layout);
		uploadLayout = (RelativeLayout) findViewById(R.id.upload_layout);
		eyeLayout = (RelativeLayout) findViewById(R.id.eye_layout);
		myLayout = (RelativeLayout) findViewById(R.id.my_layout);
		transferCountText = (TextView) findViewById(R.id.tv_transfer_count);

		// Only the tab bar is wired here; the upload and reminder dialog views get this listener
		// when their dialogs are built.
		driverLayout.setOnClickListener(this);
		transferLayout.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		eyeLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);

		// Starting on tab 1 also sets currentFragment before any key event reaches onKeyDown.
		setTabSelection(1);
	}

	/**
	 * Fragments never created are still null and are skipped, so after setTabSelection shows its
	 * choice, that fragment is the only visible one.
	 */
	public void hideFragments(FragmentTransaction transaction) {
		if (ledriverFragment != null) {
			transaction.hide(ledriverFragment);
		}
		if (transferlistFragment != null) {
			transaction.hide(transferlistFragment);
		}
		if (findFragment != null) {
			transaction.hide(findFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	@Override
	public void initData() {
		// The builder must exist before showNetworkReminderDialog, which uses it to create the
		// reminder.
		if (dialogBuilder == null) {
			dialogBuilder = new DialogBuilder();
		}
		showNetworkReminderDialog();

		// networkCallback is a field initialised when the activity is constructed, so it is
		// non-null here; its results show or cancel the reminder while transfers are running.
		NetDiskManager.addListener(networkCallback);

		if (analyticsParams == null) {
			analyticsParams = new ParamMap();
		}

		// The badge count is refreshed first; Wi-Fi is then checked only when transfers are
		// already running, so at start-up the reminder appears only off Wi-Fi with work pending.
		TransferBadge.create(transferCountText).refreshBadge();
		boolean startTransfer = TransferBadge.hasOngoingTransfers();
		Log.e(logTag,"startTransfer=="+startTransfer);
		if (startTransfer) {
			checkWifiState();
		}
	}

	/**
	 * These getters hand out the selection-title and toolbar views found in initView and return
	 * null if called before it.
	 */
	public RelativeLayout getMainBtnLayout() {
		return mainBtnLayout;
	}

	public LinearLayout getSelectTitleLayout() {
		return selectTitleLayout;
	}

	public RelativeLayout getRgBtnLayout() {
		return rgBtnLayout;
	}

	public LinearLayout getRgBtnLinearLayout() {
		return rgBtnLinearLayout;
	}

	public LinearLayout getDeleteTitleLayout() {
		return deleteTitleLayout;
	}

	public TextView getCancelSelectText() {
		return cancelSelectText;
	}

	public TextView getSelectAllText() {
		return selectAllText;
	}


	public TextView getSelectedText() {
		return selectedText;
	}

	private LinearLayout deleteTitleLayout;
	/**
	 * Each branch compares the clicked view by identity, and the checks are separate ifs rather
	 * than else-ifs. While select mode is on, the four tab buttons return early, but the upload
	 * button still opens the dialog. Dialog views are null until their dialog is built, so their
	 * branches cannot match before then.
	 */
	@Override
	public void onClick(View v) {
		if (v == driverLayout) {
			if (Constant.isSelectMode()) {
				return;
			}
			AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_TAB1_CloudDisk");
			setTabSelection(1);
		}
		if (v == transferLayout) {
			if (Constant.isSelectMode()) {
				return;
			}
			AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_TAB2_TransferList");
			setTabSelection(2);
		}
		if (v == uploadLayout) {
			AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_TAB3_Upload");
			showUploadDialog();
		}
		if (v == eyeLayout) {
			if (Constant.isSelectMode()) {
				return;
			}
			AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_TAB4_Discover");
			setTabSelection(4);
		}
		if (v == myLayout) {
			if (Constant.isSelectMode()) {
				return;
			}

			AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_TAB5_Mine");
			setTabSelection(5);
		}
		if (v == uploadDialogBtn) {
			uploadDialogBtn.setVisibility(View.GONE);
			uploadDialog.cancel();
		}
		// Pictures go through PhotoAlbumActivity to choose a folder first; the other four types go
		// straight to UpLoadActivity with fileTag 1 to 4. The same FileClassification key on the
		// shared analyticsParams is set before each event.
		if (v == photoLayout) {
			//选择上传文件类型
			analyticsParams.putExtra("FileClassification", "Picture");
			AnalyticsTracker.getInstance().trackEvent("Upload","Click_FileClassification_InUpload", analyticsParams);

			Intent intent = new Intent(MainActivity.this, PhotoAlbumActivity.class);
			startActivity(intent);
			MainActivity.this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			uploadDialog.dismiss();
		}
		if (v == documentLayout) {
			//选择上传文件类型
			analyticsParams.putExtra("FileClassification", "Documentation");
			AnalyticsTracker.getInstance().trackEvent("Upload","Click_FileClassification_InUpload", analyticsParams);

			startUploadActivity(1);
		}
		if (v == videoLayout) {
			//选择上传文件类型
			analyticsParams.putExtra("FileClassification", "Video");
			AnalyticsTracker.getInstance().trackEvent("Upload","Click_FileClassification_InUpload", analyticsParams);

			startUploadActivity(2);
		}
		if (v == musicLayout) {
			//选择上传文件类型
			analyticsParams.putExtra("FileClassification", "Music");
			AnalyticsTracker.getInstance().trackEvent("Upload","Click_FileClassification_InUpload", analyticsParams);

			startUploadActivity(3);
		}
		if (v == allLayout) {
			//选择上传文件类型
			analyticsParams.putExtra("FileClassification", "All");
			AnalyticsTracker.getInstance().trackEvent("Upload","Click_FileClassification_InUpload", analyticsParams);

			startUploadActivity(4);
		}
		// Closes the reminder without changing any transfer.
		if (v == okText) {
			networkReminderDialog.cancel();
		}
		// The continue-transfer button resumes downloads and uploads with the same arguments, then
		// starts the transfers off Wi-Fi, before closing the reminder.
		if (v == cancelTransferText) {
			NetDiskManager.changeTransferState(null, 1, null);
			NetDiskManager.changeCachedTransferState(null, 1, null);
			NetDiskManager.startTransfer();
			networkReminderDialog.cancel();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		AnalyticsTracker.getInstance().unInitialize(false);

		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted EventMessage, matched by its method
	 * name; the badge is rebuilt whatever the message carries.
	 */
	public void onEventMainThread(EventMessage msg) {
		msg.getValue();
		TransferBadge.create(transferCountText).refreshBadge();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(logTag, "onKeyDown:"+keyCode);

		return currentFragment.handleBackPressed(keyCode, event);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A WeChat or Weibo reply to a share from the cloud tab comes back as a new intent.
		LeDriverContentFragment page = (LeDriverContentFragment) FragmentCache.getFragment("type_allcontent");
		ShareHelper.getInstance().wxApi.handleIntent(intent, page);
		ShareHelper.getInstance().weiboApi.handleWeiboResponse(intent, page);

		// Without the extra the default 1 is read, which matches no branch, so ordinary new
		// intents only pass through the share handlers above.
		int firstTab = intent.getIntExtra("firstTab", 1);
		if (firstTab == 22) {
			Constant.setDebugMode(true);

			// Both values are stored before the switch to tab 2; 6 and 8 are used when the intent
			// lacks these extras.
			int uploadOrDownload = intent.getIntExtra("uploadOrDownload", 6);
			int doingOrFinish = intent.getIntExtra("doingOrFinish", 8);
			uploadOrDownloadType = uploadOrDownload;
			doingOrFinishState = doingOrFinish;

			setTabSelection(2);
		}
	}

	@Override
	protected void onResume() {
		// Requests account info with no callback before the base resume runs.
		NetDiskManager.getAccountInfo(Constant.getUserToken(), null);
		super.onResume();
		// Re-applies the last tab so its fragment is shown again and currentFragment matches it;
		// any other value, such as 3, which is never a tab, falls back to tab 1.
		switch (currentTab) {
			case 1:
				setTabSelection(1);
				break;
			case 2:
				setTabSelection(2);
				break;
			case 4:
				setTabSelection(4);
				break;
			case 5:
				setTabSelection(5);
				break;
			default:
				setTabSelection(1);
				break;
		}
	}

	public RelativeLayout getDownloadLayout() {
		return downloadLayout;
	}

	public RelativeLayout getShareLayout() {
		return shareLayout;
	}

	public RelativeLayout getDeleteLayout() {
		return deleteLayout;
	}

	public RelativeLayout getMoreLayout() {
		return moreLayout;
	}

	@Override
	public void reload() {
		super.reload();
	}

	/**
	 * Each call opens a new transaction, resets all icons and hides every existing fragment, then
	 * marks one icon selected and either adds that tab's fragment on first use or shows the kept
	 * instance. For example, choosing tab 2 after tab 1 hides the cloud fragment and adds a new
	 * transfer fragment; returning to tab 1 hides that one and shows the kept cloud fragment. An
	 * unknown tab leaves every fragment hidden and currentFragment unchanged.
	 */
	private void setTabSelection(int tab) {
		fragmentManager = getSupportFragmentManager();
		currentTab = tab;
		// 开启一个Fragment事务
		fragmentTransaction = fragmentManager.beginTransaction();

		// 首先将所有的Fragment隐藏，防止重叠
		resetTabIcons();
		hideFragments(fragmentTransaction);
		switch (tab) {
			case 1:
				driverIcon.setBackgroundResource(R.drawable.icon_backup_selected);
				mainBtnLayout.setBackgroundColor(ToastUtils.getColor(R.color.transparent));
				if (ledriverFragment == null) {
					ledriverFragment = new LedriverFragment();
					fragmentTransaction.add(R.id.fl_container, ledriverFragment);
				} else {
					fragmentTransaction.show(ledriverFragment);
				}
				currentFragment = ledriverFragment;
				break;
			case 2:
				transferIcon.setBackgroundResource(R.drawable.icon_transfer_selected);
				mainBtnLayout.setBackgroundColor(ToastUtils.getColor(R.color.transparent));
				if (transferlistFragment == null) {
					transferlistFragment = new TransferlistFragment();
					fragmentTransaction.add(R.id.fl_container, transferlistFragment);
				} else {
					fragmentTransaction.show(transferlistFragment);
				}
				currentFragment = transferlistFragment;
				break;
			case 4:
				eyeIcon.setBackgroundResource(R.drawable.icon_eye_selected);
				mainBtnLayout.setBackgroundColor(ToastUtils.getColor(R.color.transparent));
				if (findFragment == null) {
					findFragment = new FindFragment();
					fragmentTransaction.add(R.id.fl_container, findFragment);
				} else {
					fragmentTransaction.show(findFragment);
				}
				currentFragment = findFragment;
				break;
			case 5:
				myIcon.setBackgroundResource(R.drawable.icon_my_selected);
				// Only this tab gives the bottom bar the color_eeeeee background; the other tabs
				// set it transparent.
				mainBtnLayout.setBackgroundColor(ToastUtils.getColor(R.color.color_eeeeee));
				if (myFragment == null) {
					myFragment = new MyFragment();
					fragmentTransaction.add(R.id.fl_container, myFragment);
				} else {
					fragmentTransaction.show(myFragment);
				}
				currentFragment = myFragment;
				break;

			default:
				break;
		}
		fragmentTransaction.commit();
		// Runs the committed transaction at once rather than later, so the chosen fragment is
		// attached and shown when this method returns.
		fragmentManager.executePendingTransactions();

		Log.e(logTag,"MainActivity init setTabSelection---");
	}


	/**
	 * A new dialog and view set are built on each open, so photoLayout, uploadDialog and the other
	 * dialog fields always refer to the latest dialog.
	 */
	protected void showUploadDialog() {
		uploadDialog = new Dialog(this, R.style.upload_dialog);
		View mDialogView = getLayoutInflater().inflate(R.layout.dialog_upload_layout, null);
		initUploadDialogViews(mDialogView);
		uploadDialog.setContentView(mDialogView);
		uploadDialog.show();
	}

	private void initUploadDialogViews(View view) {
		TextView dayText = (TextView) view.findViewById(R.id.tv_upload_day);
		TextView weekText = (TextView) view.findViewById(R.id.tv_upload_week);
		TextView dateText = (TextView) view.findViewById(R.id.tv_upload_date);
		photoLayout = (LinearLayout) view.findViewById(R.id.ll_upload_photo);
		documentLayout = (LinearLayout) view.findViewById(R.id.ll_upload_document);
		videoLayout = (LinearLayout) view.findViewById(R.id.ll_upload_video);
		musicLayout = (LinearLayout) view.findViewById(R.id.ll_upload_music);
		allLayout = (LinearLayout) view.findViewById(R.id.ll_upload_all);
		uploadDialogBtn = (Button) view.findViewById(R.id.btn_upload_dialog);
		photoLayout.setOnClickListener(this);
		documentLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);

		// Fills the dialog header with the current day, weekday and date.
		DateInfo dateInfo = DateSizeUtils.getCurrentDate();
		dayText.setText(dateInfo.getDay());
		weekText.setText(dateInfo.getWeek());
		dateText.setText(dateInfo.getDate());
		uploadDialogBtn.setOnClickListener(this);
	}

	/**
	 * The tag travels as the fileTag extra; onClick passes 1 for documents, 2 for video, 3 for
	 * music and 4 for all, and the upload dialog is dismissed once the activity starts.
	 */
	private void startUploadActivity(int tag) {
		Intent intent = new Intent(MainActivity.this, UpLoadActivity.class);
		intent.putExtra("fileTag", tag);
		startActivity(intent);
		MainActivity.this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
		uploadDialog.dismiss();
	}

	/**
	 * The reminder is hidden when NetDiskManager.isWifiConnected() returns true and shown otherwise.
	 * Each call is skipped if the dialog is already in that state.
	 */
	private void checkWifiState() {
		boolean isWifi = NetDiskManager.isWifiConnected();
		if (isWifi) {
			Log.e(logTag, "isWifi:"+isWifi);
			if (networkReminderDialog != null && networkReminderDialog.isShowing()) {
				networkReminderDialog.cancel();
			}
		} else {
			if (networkReminderDialog != null && !networkReminderDialog.isShowing()) {
				networkReminderDialog.show();
			}
		}
	}

	/**
	 * Builds the reminder and keeps it in networkReminderDialog for checkWifiState and
	 * TransferCallback to show or cancel; both of its buttons route their clicks to onClick.
	 */
	private void showNetworkReminderDialog() {
		View viewDialog = View.inflate(this, R.layout.dialog_network_reminder, null);
		TextView titleText = (TextView)viewDialog. findViewById(R.id.tv_title_name);
		TextView content1Text = (TextView)viewDialog. findViewById(R.id.tv_content1);
		TextView content2Text = (TextView)viewDialog. findViewById(R.id.tv_content2);
		TextView content3Text = (TextView)viewDialog. findViewById(R.id.tv_content3);
		cancelTransferText = (TextView)viewDialog. findViewById(R.id.cancelTv);
		okText = (TextView)viewDialog. findViewById(R.id.okTv);
		titleText.setText(ToastUtils.getString(R.string.network_reminder_title));
		content1Text.setText(ToastUtils.getString(R.string.network_reminder_content1));
		content2Text.setText(ToastUtils.getString(R.string.network_reminder_content2));
		content3Text.setText(ToastUtils.getString(R.string.network_reminder_content3));
		cancelTransferText.setText(ToastUtils.getString(R.string.transfer_continue));
		okText.setText(ToastUtils.getString(R.string.wait_wifi));
		cancelTransferText.setOnClickListener(this);
		okText.setOnClickListener(this);

		networkReminderDialog = dialogBuilder.createDialog(viewDialog, this);
	}
	/**
	 * Sets every tab icon to its unselected image; setTabSelection calls this before marking the
	 * chosen one.
	 */
	private void resetTabIcons() {
		driverIcon.setBackgroundResource(R.drawable.icon_backup_nom);
		transferIcon.setBackgroundResource(R.drawable.icon_transfer_nom);
		eyeIcon.setBackgroundResource(R.drawable.icon_eye_nom);
		myIcon.setBackgroundResource(R.drawable.icon_my_nom);
	}

	/**
	 * Declared last but initialised during construction, before initData registers it.
	 */
	private Callback<Object> networkCallback = new TransferCallback(this);
}
