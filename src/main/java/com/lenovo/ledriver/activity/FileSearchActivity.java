/*
 * Lets the user search cloud-disk files by keyword, reuse or clear saved searches, and act on the
 * results. A search starts from the editor action or the action button. search() shows a loading
 * view and calls NetDiskManager.searchFiles. Its callback posts a message to the callback handler,
 * and handleMessage switches on those codes to refill resultItems, which the list adapter
 * displays. A long press enters edit mode. From then on, selectedItems and selectedSet are kept in
 * step and feed the download, share, delete, rename and move actions until exitEditMode clears the
 * selection.
 */
package com.lenovo.ledriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ledriver.R;
import com.lenovo.ledriver.adapter.FileListAdapter;
import com.lenovo.ledriver.adapter.FileSearchHistoryAdapter;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.callback.FileItemCallback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.FileRequest;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.Constant.SHARE_TYPE;
import com.lenovo.ledriver.utils.DataUtils;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LoadingDialog;
import com.lenovo.ledriver.utils.ShareHelper;
import com.lenovo.ledriver.utils.SoftInputUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.TransferBadge;
import com.lenovo.ledriver.view.CommonDialog;
import com.lenovo.ledriver.view.DialogClickListener;
import com.lenovo.ledriver.view.DialogBuilder;
import com.lenovo.ledriver.view.EditTextAlertDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click, item-click and long-click listener for its own views, and as the adapter's
 * selection callback through onFileItem.
 */
public class FileSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, FileItemCallback, IWeiboHandler.Response, IWXAPIEventHandler {
	private final static String TAG = FileSearchActivity.class.getSimpleName();
	private TextView backText, cancelText, selectedCountText, selectAllText,
			loadingMessageText;
	EditText keywordEdit, renameEdit;
	private LinearLayout actionLayout, includeLayout, emptyLayout,
			loadingLayout, weixinLayout, qqLayout, weiboLayout, linkLayout,
			shareCancelLayout, rgLayout, titleLayout;
	LinearLayout clearLayout;
	private RelativeLayout rgBtnLayout, downloadLayout, deleteLayout,
			moreLayout, shareLayout;
	FileListAdapter searchAdapter;
	private ListView searchListView;
	private ListView historyListView;
	private View historyHeadView, historyFootView, popupHead;
	private RelativeLayout clearHistoryLayout;
	/**
	 * Saved keywords shown by the history list, deduplicated and capped at ten entries in
	 * initView.
	 */
	List<String> historyList = new ArrayList<String>();
	private FileSearchHistoryAdapter historyAdapter;
	private PopupWindow sharePopup;
	private FileItem currentItem;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	private CommonDialog commonDialog;
	/**
	 * Set by a long press and cleared by exitEditMode; it decides whether an item click toggles
	 * selection or opens the item, and which items onActivityResult removes.
	 */
	boolean editMode;
	/**
	 * Backs searchAdapter directly, so handleMessage refills this same list in place rather than
	 * replacing it; the adapter keeps its reference.
	 */
	List<FileItem> resultItems = new ArrayList<FileItem>();
	private ShareHelper shareHelper;
	/**
	 * Comes from DataUtils.getFileItems and mirrors selectedItems; downloadSelected copies it and
	 * then empties it.
	 */
	private Set<FileItem> selectedSet;
	/**
	 * Static, so it is shared by every instance of the activity; its first entry supplies
	 * selectedFileName and is the rename target.
	 */
	static ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
	private DialogBuilder networkDialogHelper;
	private Dialog networkDialog;
	private TextView okButton, cancelButton;
	/**
	 * Name taken from the path of the first selected item and passed along with each share.
	 */
	private String selectedFileName;
	LoadingDialog loadingHelper = new LoadingDialog();
	private String currentFolderPath = "";
	/**
	 * Receives the search result messages and is also passed to DataUtils.loadFolderWithViews when
	 * a folder is clicked.
	 */
	FileSearchHandler callback = new FileSearchHandler(this);
	/**
	 * Message codes that handleMessage switches on.
	 */
	private static final int THUMBNAIL = 0;
	private static final int SEARCH_FINISH = 1;
	private static final int NO_RESULT = 3;
	/**
	 * Raw lines read from the "fileSearch" store; they may repeat before initView filters them
	 * into historyList.
	 */
	private List<String> searchHistory;

	/**
	 * Sets the visibility of the history list and the search result list.
	 */
	private void setListVisibility(int historyVisibility,
			int searchlistVisibility) {
		historyListView.setVisibility(historyVisibility);
		searchListView.setVisibility(searchlistVisibility);

	}

	/**
	 * 处理查询结果
	 */
	void handleMessage(Message msg) {
		// THUMBNAIL only toggles the empty view. SEARCH_FINISH replaces the results, and NO_RESULT
		// clears them and shows a toast. After every case the loading view is hidden and the list
		// refreshed.
		switch (msg.what) {
		case THUMBNAIL:
			if (resultItems.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				searchListView.setEmptyView(emptyLayout);
			}
			break;

		case SEARCH_FINISH:
			// The list is cleared first so items from an earlier search never remain beside the
			// new ones.
			resultItems.clear();
			List<FileItem> result = (List<FileItem>) msg.obj;
			if (result != null) {
				resultItems.addAll(result);
				emptyLayout.setVisibility(View.GONE);
			}
			break;
		case NO_RESULT:
			resultItems.clear();
			ToastUtils.showToast("未搜索到结果");
			break;
		}
		loadingLayout.setVisibility(View.GONE);
		loadingAnimation.stop();
		// The adapter holds resultItems itself, so a notify is enough to redraw the changed
		// contents.
		if (searchAdapter != null)
			searchAdapter.notifyDataSetChanged();
	}

	/**
	 * 搜索文件
	 * 
	 * @param keyword
	 *            the search keyword
	 */
	private void search(String keyword) {
		// The history is hidden and the result list shown before the request goes out, so the
		// loading view appears over the results area.
		setListVisibility(View.GONE, View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		// The animation is read from the loading image's background; when there is no background,
		// the animation is not started.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		if (loadingAnimation != null) {
			loadingAnimation.start();
		}
		FileRequest request = new FileRequest("", keyword, "", 0, 1000);
		// The callback does not touch views; it only posts a message, and handleMessage applies
		// the result to the UI.
		NetDiskManager.searchFiles(request, new SearchCallback() {

			@Override
			public void doneenAction() {

			}

			@Override
			public void doInBgAction(FileRequest request) {

			}

			@Override
			public void doFinishedAction(List<FileItem> result) {
				// A null or empty result posts NO_RESULT.
				if (result != null && result.size() > 0) {
					Message msg = new Message();
					msg.what = SEARCH_FINISH;
					msg.obj = result;
					callback.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = NO_RESULT;
					callback.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 文件重命名
	 */
	private void rename(String name, FileItem file) {
		// If the new name equals the current file name, no request is sent: both keyboards are
		// hidden and a duplicate-name toast is shown. Otherwise, once the rename finishes, edit
		// mode is left and the current keyword is searched again so the list shows the new name.
		if (name.equals(FileTypeUtils.getFileName(file.getPath()))) {
			SoftInputUtils.hideSoftInput(renameEdit, context.getApplicationContext());
			SoftInputUtils.hideSoftInput(keywordEdit, context.getApplicationContext());
			ToastUtils.showToast(ToastUtils
					.getString(R.string.rename_duplicate));
		} else {
			NetDiskManager.renameFile(file, name, new RenameCallback() {

				@Override
				public void renameDone() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// exitEditMode runs before the new search so the stale selection is
							// cleared before the list is rebuilt.
							exitEditMode();
							search(keywordEdit.getText().toString().trim());
						}
					});
				}
			});
		}

	}

	/**
	 * Show rename dialog
	 */
	final void showRenameDialog() {
		// Requires a non-empty selection, since the first selected item is the one renamed;
		// showOperationDialog only offers rename when exactly one item is selected.
		final EditTextAlertDialog dialog = new EditTextAlertDialog(this,
				R.style.CommDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getCreateFolderName().setText(ToastUtils.getString(R.string.rename));
		// Kept in a field so rename() and the cancel button can hide this editor's keyboard.
		renameEdit = dialog.getEditText();

		final TextView sureBtn = dialog.getSureBtn();
		final TextView canceBtn = dialog.getCanceBtn();

		final FileItem file = (FileItem) selectedItems.get(0);
		String fileName = FileTypeUtils.getFileName(file.getPath());
		// For files, only the base name is preselected. For example, "report.pdf" gives point 6
		// and selects "report"; "README" has no dot, so point becomes its length and the whole
		// name is selected. Folders always select the whole name.
		int point = 0;
		if (!file.isFolder()) {
			point = fileName.lastIndexOf(".");
			// a name without an extension is selected as a whole
			if (point < 0) {
				point = fileName.length();
			}
		}
		renameEdit.setText(fileName);
		if (file.isFolder()) {
			Selection.selectAll(renameEdit.getText());
		} else {
			Selection.setSelection(renameEdit.getText(), 0, point);
		}

		dialog.show();
		SoftInputUtils.showSoftInput(renameEdit, context.getApplicationContext());
		dialog.setOnDialogClickListener(new DialogClickListener() {

			@Override
			public void onDialogClick(String text, TextView v) {
				// The text typed in the dialog is passed to rename; the dialog is dismissed
				// whichever button was pressed.
				if (v == sureBtn) {
					rename(text, file);
					dialog.dismiss();
				} else if (v == canceBtn) {
					SoftInputUtils.hideSoftInput(renameEdit, getApplicationContext());
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 初始化网络提示对话框
	 */
	private void initNetworkDialog() {
		// Built once during initView and reused. Its two buttons are routed through onClick by id,
		// and the download button shows the dialog.
		View networkView = View.inflate(this, R.layout.dialog_network_reminder,
				null);
		TextView title = (TextView) networkView.findViewById(R.id.tv_title_name);
		TextView content1 = (TextView) networkView.findViewById(R.id.tv_content1);
		TextView content2 = (TextView) networkView.findViewById(R.id.tv_content2);
		TextView content3 = (TextView) networkView.findViewById(R.id.tv_content3);
		cancelButton = (TextView) networkView.findViewById(R.id.cancelTv);
		okButton = (TextView) networkView.findViewById(R.id.okTv);
		title.setText(ToastUtils.getString(R.string.network_reminder_title));
		content1.setText(ToastUtils.getString(R.string.network_reminder_content1));
		content2.setText(ToastUtils.getString(R.string.network_reminder_content2));
		content3.setText(ToastUtils.getString(R.string.network_reminder_content3));
		cancelButton.setText(ToastUtils.getString(R.string.transfer_continue));
		okButton.setText(ToastUtils.getString(R.string.wait_wifi));
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		networkDialog = networkDialogHelper.createDialog(networkView, this);
	}

	/**
	 * Builds a new popup on each call, anchored to the bottom of the window, and routes every
	 * share entry and its header back to onClick.
	 */
	private void showSharePopup() {
		View layoutView = ToastUtils.inflateLayout(R.layout.popupwindow_share);
		popupHead = layoutView.findViewById(R.id.popup_head);
		weixinLayout = (LinearLayout) layoutView.findViewById(R.id.ll_share_weixin);
		qqLayout = (LinearLayout) layoutView.findViewById(R.id.ll_share_qq);
		weiboLayout = (LinearLayout) layoutView.findViewById(R.id.ll_share_weibo);
		linkLayout = (LinearLayout) layoutView.findViewById(R.id.ll_share_link);
		shareCancelLayout = (LinearLayout) layoutView.findViewById(R.id.ll_share_cance);
		popupHead.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		linkLayout.setOnClickListener(this);
		shareCancelLayout.setOnClickListener(this);
		sharePopup = new PopupWindow(layoutView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and with a background drawable set, the popup closes on a
		// touch outside it or on the back key.
		sharePopup.setFocusable(true);
		sharePopup.setOutsideTouchable(true);
		sharePopup.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(android.R.color.transparent)));
		sharePopup.setAnimationStyle(R.style.anim_popup_dir);
		// show on the bottom
		sharePopup.showAtLocation(shareLayout, Gravity.BOTTOM, 0, 0);
		sharePopup.setOnDismissListener(new FileSearchDismissListener(this));
		setWindowAlpha(100);
	}

	/**
	 * Shows the history list when there is history, otherwise the result list.
	 */
	private void updateHistoryVisibility() {
		// The history list shows only while it has entries; otherwise the result list takes its
		// place. A null historyList changes nothing.
		if (historyList != null) {
			if (historyList.size() > 0) {
				setListVisibility(View.VISIBLE, View.GONE);
			} else {
				setListVisibility(View.GONE, View.VISIBLE);
			}
		}
	}

	/**
	 * The set is copied into a new list before it is cleared, so the download request receives the
	 * selection as it stood. The request runs on a background thread, and the loading dialog is
	 * dismissed back on the UI thread.
	 */
	private void downloadSelected() {
		loadingHelper.show(this);
		new Thread() {

			@Override
			public void run() {
				// Constant.cloudRootPath is passed as the second argument to addDownloads.
				NetDiskManager.addDownloads(new ArrayList<FileItem>(selectedSet), Constant.cloudRootPath);
				selectedSet.clear();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingHelper.dismiss();
					}
				});
			}

		}.start();

	}

	/**
	 * Returns true and shows a toast when nothing is selected; callers act only on false.
	 */
	final boolean checkSelectionEmpty() {
		if (selectedItems.size() == 0) {
			ToastUtils.showToast(context.getResources().getString(R.string.unsupport_download));
			return true;
		}
		return false;
	}

	/**
	 * Ties the clear button to the text: it shows while there is text, and emptying the field
	 * hides it and brings back the history list.
	 */
	private void initSearchInput() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(keywordEdit, 0);
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field through the clear button also ends up here, which restores
				// the history view.
				if (s != null && s.length() > 0) {
					clearLayout.setVisibility(View.VISIBLE);
				} else {
					clearLayout.setVisibility(View.GONE);
					updateHistoryVisibility();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		keywordEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// Any editor action triggers this, and true is always returned so the action is
				// consumed. A blank keyword only shows a toast.
				String keyword = keywordEdit.getText().toString().trim();
				if (!FileTypeUtils.isBlank(keyword)) {
					SoftInputUtils.hideSoftInput(keywordEdit,
							getApplicationContext());
					updateHistoryVisibility();
					search(keywordEdit.getText().toString().trim());
					// The keyword is saved after the search has started; a failed save is only
					// logged and does not stop the search.
					try {
						DataUtils.saveFile(FileSearchActivity.this,
								"fileSearch",
								keywordEdit.getText().toString().trim());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showCustomToast(ToastUtils.getString(R.string.search_input_null));
				}
				return true;
			}
		});

	}

	/**
	 * Called when an item's checkbox is toggled in the adapter. The contains checks stop
	 * duplicates, so the list and set stay equal, and the count label reads like "(3)".
	 */
	@Override
	public void onFileItem(FileItem file) {
		if (file.isChecked()) {
			if (!selectedItems.contains(file)) {
				selectedItems.add(file);
				selectedSet.add(file);
			}
		} else {
			if (selectedItems.contains(file)) {
				selectedItems.remove(file);
				selectedSet.remove(file);
			}
		}
		if (!selectedItems.isEmpty()) {
			selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "("
					+ selectedItems.size() + ")");
		} else {
			selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(0)");
		}
		if (selectedItems.size() > 0) {
			selectedFileName = FileTypeUtils.getFileName(selectedItems.get(0)
					.getPath());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A WeChat or Weibo reply to a share comes back as a new intent.
		shareHelper.wxApi.handleIntent(intent, this);
		shareHelper.weiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {

	}

	/**
	 * Only the set is cleared on resume; selectedItems and the items' checked flags are left as
	 * they are.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (null != selectedSet) {
			selectedSet.clear();
		}
	}

	/**
	 * when get the result and back should refresh the list and show the hint
	 * information
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// Request code 0 is used by both the move and the preview launches. Result code 1
			// removes the moved files (the selection, in edit mode) or the previewed file that was
			// deleted.
			if (resultCode == 1) {
				if (editMode) {
					resultItems.removeAll(selectedItems);
				} else {
					resultItems.remove(currentItem);
				}
				searchListView.setAdapter(searchAdapter);
				searchAdapter.notifyDataSetChanged();
				ToastUtils.showToast(ToastUtils
						.getString(R.string.move_file_success));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the history first, then binds the views, the network dialog and the listeners, and
	 * finally gives both lists their adapters.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_file_search);
		shareHelper = ShareHelper.getInstance();
		try {
			searchHistory = DataUtils.readLines(this, "fileSearch");
			// Duplicates keep their first position; for example, the lines a, b, a, c become a, b,
			// c. A read failure is logged and leaves the history empty.
			for (String history : searchHistory) {
				if (!historyList.contains(history)) {
					historyList.add(history);
				}
				// Stops once ten distinct entries are collected, so older lines are ignored.
				if (historyList.size() == 10) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The set is cleared at once, so the search screen starts with no selection left from
		// elsewhere.
		selectedSet = DataUtils.getFileItems();
		selectedSet.clear();
		backText = (TextView) findViewById(R.id.ll_search_back);
		clearLayout = (LinearLayout) findViewById(R.id.ll_edit_clear);
		actionLayout = (LinearLayout) findViewById(R.id.ll_action);
		titleLayout = (LinearLayout) findViewById(R.id.ll_search_title);

		keywordEdit = (EditText) findViewById(R.id.et_keyword);
		SoftInputUtils.showSoftInput(keywordEdit, getApplicationContext());
		searchListView = (ListView) findViewById(R.id.lv_search);
		historyListView = (ListView) findViewById(R.id.lv_search_history);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingMessageText = (TextView) findViewById(R.id.loading_message);
		loadingMessageText.setText(ToastUtils.getString(R.string.searching));

		includeLayout = (LinearLayout) findViewById(R.id.include);
		// title < edit select all cancel>
		cancelText = (TextView) findViewById(R.id.tv_cance);
		selectedCountText = (TextView) findViewById(R.id.tv_selected);
		selectAllText = (TextView) findViewById(R.id.tv_select_all);

		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		rgBtnLayout = (RelativeLayout) findViewById(R.id.rl_rg_btn);
		rgLayout = (LinearLayout) findViewById(R.id.ll_rg_btn);
		downloadLayout = (RelativeLayout) findViewById(R.id.rb_download);
		shareLayout = (RelativeLayout) findViewById(R.id.rb_share);
		deleteLayout = (RelativeLayout) findViewById(R.id.rb_delete);
		moreLayout = (RelativeLayout) findViewById(R.id.rb_more);

		historyHeadView = LayoutInflater.from(this).inflate(
				R.layout.headview_file_search_, null);
		historyFootView = LayoutInflater.from(this).inflate(
				R.layout.footview_file_search_, null);
		clearHistoryLayout = (RelativeLayout) historyFootView
				.findViewById(R.id.rl_clear_history);
		// The header and footer are added before setAdapter is called on this list.
		historyListView.addHeaderView(historyHeadView);
		historyListView.addFooterView(historyFootView);

		if (networkDialogHelper == null) {
			networkDialogHelper = new DialogBuilder();
		}
		initNetworkDialog();

		backText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		clearHistoryLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);

		updateHistoryVisibility();

		historyAdapter = new FileSearchHistoryAdapter(this, historyList);
		historyListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view, so clicks there are ignored and the other
				// positions are shifted by one into historyList.
				if (position > 0) {
					SoftInputUtils.hideSoftInput(keywordEdit,
							getApplicationContext());
					String item = historyList.get(position - 1);
					keywordEdit.setText(item);

					search(item);
					// hide softinput
					ToastUtils.hideKeyboard(keywordEdit);
				}
			}
		});

		// The adapter shares resultItems, so any change to that list shows up after a notify;
		// "type_allcontent" is passed unchanged.
		searchAdapter = new FileListAdapter(this, (List<FileItem>) resultItems,
				"type_allcontent");
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemLongClickListener(this);
		searchListView.setOnItemClickListener(this);
		// The adapter reports checkbox changes through onFileItem.
		searchAdapter.setSelectListener(this);

		initSearchInput();
		ToastUtils.showKeyboard(keywordEdit);
	}

	/**
	 * set the window alpha.
	 * 
	 * @param alpha
	 *            the alpha of the window
	 */
	public void setWindowAlpha(float alpha) {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The given value is written unchanged to the window's alpha attribute after dimming
		// behind it is enabled.
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(final View v) {
		// Handles clicks for the activity's views, the network dialog buttons and the share popup
		// entries, chosen by view id.
		switch (v.getId()) {
		// The "continue" button starts the transfers off Wi-Fi before downloading. The "wait"
		// button downloads without it.
		case R.id.cancelTv:
			networkDialog.cancel();
			NetDiskManager.startTransfer();
			downloadSelected();
			break;

		case R.id.okTv:
			networkDialog.cancel();
			downloadSelected();
			break;
		case R.id.ll_search_back:
			if (keywordEdit != null) {
				SoftInputUtils.hideSoftInput(keywordEdit, getApplicationContext());
			}
			finish();
			break;

		// Setting empty text fires the text watcher, which hides the clear button and updates
		// which list is visible.
		case R.id.ll_edit_clear:
			keywordEdit.setText("");
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(keywordEdit, 0);
			break;

		// Follows the same steps as the editor action: a non-blank keyword is searched and then
		// saved, and a blank one gets a toast.
		case R.id.ll_action:
			SoftInputUtils.hideSoftInput(keywordEdit, getApplicationContext());
			String keyword = keywordEdit.getText().toString().trim();
			if (!FileTypeUtils.isBlank(keyword)) {
				updateHistoryVisibility();
				search(keyword);
				try {
					DataUtils.saveFile(this, "fileSearch", keywordEdit
							.getText().toString().trim());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.showCustomToast(ToastUtils.getString(R.string.search_input_null));
			}
			break;
		// After the saved history is cleared, the adapter is refreshed and visibility updated, so
		// the result list takes over when nothing is left.
		case R.id.rl_clear_history:
			DataUtils.deleteFileAndClear(historyList, this, "fileSearch");
			historyAdapter.notifyDataSetChanged();
			updateHistoryVisibility();
			ToastUtils.showKeyboard(keywordEdit);
			break;

		case R.id.rb_download:
			// download
			if (!checkSelectionEmpty()) {
				// Downloads only with a network. The network reminder appears only when there is no
				// ongoing transfer and no Wi-Fi.
				if (NetDiskManager.isNetworkAvailable()) {
					if (!(TransferBadge.hasOngoingTransfers())
							&& (!NetDiskManager.isWifiConnected())) {
						networkDialog.show();
					} else {
						downloadSelected();
					}
				} else {
					ToastUtils.showToast(ToastUtils.getString(R.string.net_erro));
				}

			}
			break;
		case R.id.rb_share:
			// share
			if (!checkSelectionEmpty()) {
				showSharePopup();
			}
			break;
		case R.id.rb_delete:
			// delete
			if (!checkSelectionEmpty()) {
				showOperationDialog(true);
			}
			break;
		case R.id.rb_more:
			// rename/move to
			if (!checkSelectionEmpty()) {
				showOperationDialog(false);
			}
			break;
		case R.id.tv_cance:
			exitEditMode();
			break;
		case R.id.tv_select_all:
			toggleSelectAll();
			break;
		case R.id.popup_head:
			sharePopup.dismiss();
			exitEditMode();
			break;
		// Each share entry shares first and only then calls exitEditMode, since exitEditMode
		// empties selectedItems, which shareFiles receives.
		case R.id.ll_share_weixin:
			shareHelper.shareFiles(selectedItems, this,
					SHARE_TYPE.WEIXIN, selectedFileName);
			sharePopup.dismiss();
			exitEditMode();
			break;
		case R.id.ll_share_qq:
			shareHelper.shareFiles(selectedItems, this,
					SHARE_TYPE.QQ, selectedFileName);
			sharePopup.dismiss();
			exitEditMode();
			break;
		case R.id.ll_share_weibo:
			shareHelper.shareFiles(selectedItems, this,
					SHARE_TYPE.WEIBO, selectedFileName);
			sharePopup.dismiss();
			exitEditMode();
			break;
		case R.id.ll_share_link:
			shareHelper.shareFiles(selectedItems, this,
					SHARE_TYPE.LINK, selectedFileName);
			sharePopup.dismiss();
			exitEditMode();
			break;
		// Cancel only closes the popup; unlike the other entries, it keeps edit mode and the
		// selection.
		case R.id.ll_share_cance:
			sharePopup.dismiss();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Always restores the title bar and hides the action panels. Only in edit mode does it uncheck
	 * and hide the checkbox on every result, empty selectedItems and re-enable long presses;
	 * selectedSet is not touched here.
	 */
	final void exitEditMode(){
		setSearchPanelVisibility(View.GONE, View.VISIBLE);
		if (editMode) {
			editMode = false;
			selectAllText.setText(ToastUtils.getString(R.string.selected_all));
			searchListView.setLongClickable(true);
			FileItem item;
			Iterator<FileItem> iterator = resultItems.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				item.setChecked(false);
				item.setShow(false);
			}
			selectedItems.clear();
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The current label decides the action: "select all" checks every unchecked result, and the
	 * inverse label unchecks them all. If the label matches neither string, nothing happens. In
	 * both cases selectedSet is rebuilt to match selectedItems and the label swaps.
	 */
	private void toggleSelectAll() {
		FileItem item;
		String select = ToastUtils.getResources().getString(R.string.selected_all);
		String cancel = ToastUtils.getResources().getString(R.string.selected_inverse);

		if (select.equals(selectAllText.getText().toString())) {
			Iterator<FileItem> iterator = resultItems.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				if (item.isChecked() == false) {
					item.setChecked(true);
					if (!selectedItems.contains(item)) {
						selectedItems.add(item);
					}
				}
			}
			searchAdapter.notifyDataSetChanged();
			selectedSet.clear();
			selectedSet.addAll(selectedItems);
			selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_inverse));
			selectedCountText.setText(ToastUtils.getResources().getString(R.string.btn_selected) + "("
					+ selectedItems.size() + ")");
		} else if (cancel.equals(selectAllText.getText().toString())) {
			Iterator<FileItem> iterator = resultItems.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				item.setChecked(false);
				if (selectedItems.contains(item)) {
					selectedItems.remove(item);
				}
			}
			selectedSet.clear();
			searchAdapter.notifyDataSetChanged();
			selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_all));
			selectedCountText.setText(ToastUtils.getResources().getString(R.string.btn_selected) + "("
					+ selectedItems.size() + ")");
		}
	}

	/**
	 * One dialog serves both menus. Delete shows a single red option. "More" shows "move to" and,
	 * when exactly one item is selected, "rename" in the first slot.
	 */
	private void showOperationDialog(final boolean delete) {
		commonDialog = CommonDialog.getInstance(this, R.style.CommDialog);
		LinearLayout titleLayoutOne = commonDialog.getDialogTitleLayoutOne();
		TextView titleTextOne = commonDialog.getDialogTitleOne();
		LinearLayout titleLayoutTwo = commonDialog.getDialogTitleLayoutTwo();
		TextView titleTextTwo = commonDialog.getDialogTitleTwo();
		LinearLayout canceLayout = commonDialog.getDialogCanceBtn();
		titleLayoutOne.setVisibility(View.VISIBLE);
		if (delete) {
			titleLayoutTwo.setVisibility(View.GONE);
			titleTextOne.setText(ToastUtils.getString(R.string.sure_delete));
			titleTextOne.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
		} else {
			titleLayoutTwo.setVisibility(View.VISIBLE);
			if (selectedItems.size() > 1) {
				titleLayoutOne.setVisibility(View.GONE);
			} else {
				titleLayoutOne.setVisibility(View.VISIBLE);
				titleTextOne.setText(ToastUtils.getString(R.string.rename));
			}
			titleTextTwo.setText(ToastUtils.getString(R.string.move_to));
			titleTextOne.setTextColor(ToastUtils
					.getColor(R.color.color_343535));
		}

		canceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissOperationDialog();
			}

		});
		titleLayoutOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when the selection is empty, and the dialog stays open.
				if (selectedItems.isEmpty())
					return;
				dismissOperationDialog();
				if (delete) {
					deleteSelected();
				} else {
					if (selectedItems.size() > 1) {
						// nothing to do
					} else {
						showRenameDialog();
					}
				}
			}

		});
		titleLayoutTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissOperationDialog();
				Intent moveIntent = new Intent(FileSearchActivity.this,
						UploadPathActivity.class);
				moveIntent.putExtra("select_path_tag", "is_move_SEARCH");
				// The result comes back in onActivityResult under request code 0.
				String[] moveArray = new String[selectedItems.size()];
				for (int i = 0; i < selectedItems.size(); ++i)
					moveArray[i] = selectedItems.get(i).getPath();
				moveIntent.putExtra("moveList", moveArray);
				startActivityForResult(moveIntent, 0);
			}

		});
	}

	/**
	 * The field is reset to null so a second call does nothing.
	 */
	final void dismissOperationDialog() {
		if (commonDialog != null) {
			commonDialog.dismiss();
			commonDialog = null;
		}
	}

	/**
	 * Passes selectedItems itself to the delete. On completion, back on the UI thread, edit mode
	 * is left and the keyword searched again so deleted files drop out of the list.
	 */
	final void deleteSelected() {
		loadingHelper.show(this);
		NetDiskManager.deleteFiles(selectedItems, new SimpleDeleteCallback() {

			@Override
			public void done() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingHelper.dismiss();
						exitEditMode();
						search(keywordEdit.getText().toString().trim());
					}
				});
			}
		});
	}

	/**
	 * The first value applies to the three action views and the second to the title bar; callers
	 * pass opposite values so only one of the two shows.
	 */
	private void setSearchPanelVisibility(int menuVisibility,int titleVisibility) {
		includeLayout.setVisibility(menuVisibility);
		rgBtnLayout.setVisibility(menuVisibility);
		rgLayout.setVisibility(menuVisibility);
		titleLayout.setVisibility(titleVisibility);
	}

	/**
	 * The result list has no header, so the position indexes resultItems directly. The item is
	 * kept in currentItem so onActivityResult can remove it after a preview.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentItem = (FileItem) resultItems.get(position);
		if (editMode) {
			if (currentItem.isChecked())
				currentItem.setChecked(false);
			else
				currentItem.setChecked(true);
			if (currentItem.isChecked()) {
				if (!selectedItems.contains(currentItem)) {
					selectedItems.add(currentItem);
					selectedSet.add(currentItem);
				}
			} else {
				if (selectedItems.contains(currentItem)) {
					selectedItems.remove(currentItem);
					selectedSet.remove(currentItem);
				}
			}
			if (!selectedItems.isEmpty()) {
				selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "("
						+ selectedItems.size() + ")");
				selectedFileName = FileTypeUtils.getFileName(selectedItems.get(0)
						.getPath());
			} else {
				selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(0)");
			}
			searchAdapter.notifyDataSetChanged();
		} else {
			// A folder is opened by loading its contents through DataUtils with the callback
			// handler. A file is opened in the preview only when isThumbExist is true; any other
			// file gets an unsupported-preview toast.
			if (currentItem.isFolder()) {
				currentFolderPath = currentItem.getPath();

				DataUtils.loadFolderWithViews(currentFolderPath,
						0,
						100, ORDER_METHOD.TIME,
						true, 1,
						callback, null, null, null);
			} else if (currentItem.isThumbExist()) {
				Intent previewIntent = new Intent(context,
						FilePreviewActivity.class);
				previewIntent.putExtra("fileItem", currentItem);
				startActivityForResult(previewIntent, 0);
			} else {
				ToastUtils.showToast(ToastUtils.getString(R.string.unsupport_preview));
			}
		}
	}

	/**
	 * The action panel is shown even when already in edit mode; that case returns false, so the
	 * long press is not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		setSearchPanelVisibility(View.VISIBLE,View.GONE);
		if (editMode) {
			return false;
		} else {
			// Entering edit mode clears any earlier selection, shows checkboxes on all results and
			// checks the pressed item. Long presses are then disabled until exitEditMode turns
			// them back on.
			editMode = true;
			selectedSet.clear();
			selectedItems.clear();
			FileItem item = null;
			Iterator<FileItem> iterator = resultItems.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				item.setShow(true);
			}
			resultItems.get(position).setChecked(true);
			if (!selectedItems.contains(resultItems.get(position))) {
				selectedItems.add(resultItems.get(position));
				selectedSet.add(resultItems.get(position));
			}
			searchAdapter.notifyDataSetChanged();
			searchListView.setLongClickable(false);
			return true;
		}
	}

}
