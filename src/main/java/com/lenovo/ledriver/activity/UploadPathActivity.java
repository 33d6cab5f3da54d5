/*
 * Lets the user pick a net-disk folder, either as the upload target or as the destination for
 * moving the files held by DataUtils. Listing starts at the root, and each tap on a folder lists
 * that path through openFolder. Listings arrive in callbacks and are posted to handler, which
 * keeps only folders in fileItems and refreshes the one adapter. currentPath tracks the folder
 * being shown ("" for the root), and goBack walks it upward. The bottom button either saves
 * currentPath as the upload path or moves the files into the folder recorded for currentPath,
 * finishing with a result code that names the move flow.
 */
package com.lenovo.ledriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.adapter.UploadPathAdapter;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.CallerLog;
import com.lenovo.ledriver.utils.DataUtils;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.MediaUtils;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.SoftInputUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.DialogClickListener;
import com.lenovo.ledriver.view.EditTextAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadPathActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static String TAG = "UploadPathActivity";

	private ImageView titleLeftImage;
	private TextView titleRightText;
	View emptyView;
	ListView pathListView;
	TextView selectedPathText;
	private Button createPathButton;
	private Button selectPathButton;

	EditTextAlertDialog createFolderDialog;
	UploadPathAdapter fileAdapter;
	List<FileItem> fileItems;

	/**
	 * "" stands for the root; child paths are built as currentPath + "/" + name, so a folder made
	 * at the root becomes "/name".
	 */
	String currentPath = "";
	/**
	 * "is_upload" selects the upload label; on a successful move, "is_move" yields result 2 and
	 * "is_move_SEARCH" yields result 1. It stays null when the intent has no extras.
	 */
	String selectPathTag;// 上传/移动 标志

	/**
	 * Created on the UI thread, so messages from the net-disk callbacks are handled there. The
	 * message codes are 0 for a full listing, 1 for a newly created folder and 10 for the
	 * selected-path label.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			// fileItems and its adapter are created lazily because the first listing (or a folder
			// made in an empty drive) may arrive before anything else has set them.
			if (fileItems == null) {
				fileItems = new ArrayList<FileItem>();
				fileAdapter = new UploadPathAdapter(fileItems, UploadPathActivity.this);
				pathListView.setAdapter(fileAdapter);
			}
			switch (msg.what) {
			case 0:
				// A listing replaces the whole list, and files are dropped, so only folders are
				// ever tapped.
				fileItems.clear();
				for (FileItem item : (FileItem[]) msg.obj) {
					if (item.isFolder()) {
						fileItems.add(item);
					}
				}
				// The one adapter shows fileItems; the empty view stands in while it has no folders.
				if (fileItems.isEmpty()) {
					pathListView.setEmptyView(emptyView);
				}

				break;
			case 1:
				FileItem item = (FileItem) msg.obj;
				// A new folder is appended at the end, outside the name order, until the next
				// listing re-sorts it.
				fileItems.add(item);
				break;
			case 10:
				String path = (String) msg.obj;
				// The root shows the my_driver string; any other path shows only its last name via
				// getFileNameFromPath.
				if (path.equals("")) {
					selectedPathText.setText("(已选："
							+ getResources().getString(R.string.my_driver)
							+ ")");
				} else {
					selectedPathText.setText("(已选："
							+ MediaUtils.getFileNameFromPath(path) + ")");
				}

				break;

			default:
				break;
			}
			if (fileAdapter != null) {
				fileAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Filled from DataUtils in initView; the same list is passed to moveFiles.
	 */
	private ArrayList<FileItem> moveFileList = new ArrayList<FileItem>();// 需要上传或移动的数据的集合
	/**
	 * Gets an entry for each tapped folder, keyed by its path, and entries are never removed. The
	 * root is never added, so a lookup for "" returns null.
	 */
	private Map<String, FileItem> openedFolders = new HashMap<String, FileItem>();// 打开过的文件夹（按路径）

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title_left)).setVisibility(View.GONE);
		titleLeftImage = (ImageView) findViewById(R.id.iv_title_left);
		titleLeftImage.setVisibility(View.VISIBLE);
		titleLeftImage.setBackgroundResource(R.drawable.icon_back);
		((TextView) findViewById(R.id.tv_title_center))
				.setText(R.string.my_driver);
		titleRightText = (TextView) findViewById(R.id.tv_title_right);
		titleRightText.setText(R.string.btn_cance);
		titleLeftImage.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		// The root is listed as "/", while currentPath keeps "" for it; the reply goes through
		// folderListCallback to handler.
		NetDiskManager.listFilesInPath("/", 0, 100,
				ConstantDef.ORDER_METHOD.NAME, folderListCallback);// 初始时获取根目录下的文件内容
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_upload_path);
		emptyView = findViewById(R.id.empty_view);
		Set<FileItem> fileItemSet = DataUtils.getFileItems();
		Log.e(TAG, "fileItemSet=====" + fileItemSet.size());
		moveFileList.clear();
		for (FileItem item : fileItemSet) {
			moveFileList.add(item);
		}
		Log.e(TAG, "mMoveFileList=====" + moveFileList.size());
		initTitleBar();
		Bundle mBundle = getIntent().getExtras();
		pathListView = (ListView) findViewById(R.id.lv_upload_path);
		selectedPathText = (TextView) findViewById(R.id.tv_has_selected_path);
		createPathButton = (Button) findViewById(R.id.btn_create_new_path);
		selectPathButton = (Button) findViewById(R.id.btn_select_path);
		if (mBundle != null) {
			selectPathTag = mBundle.getString("select_path_tag");
			// This label is compared again in onClick to choose between saving and moving; in move
			// mode it reads like "move(3)" for three files.
			if (selectPathTag.equals("is_upload")) {
				selectPathButton.setText(getResources().getString(
						R.string.selected_path));
			} else {
				selectPathButton.setText(getResources()
						.getString(R.string.move)
						+ "(" + moveFileList.size() + ")");
			}
		}

		createPathButton.setOnClickListener(this);
		selectPathButton.setOnClickListener(this);
		pathListView.setOnItemClickListener(this);

	}

	/**
	 * At the root the activity finishes with RESULT_CANCELED. Otherwise currentPath and the label
	 * change at once, before the parent listing arrives.
	 */
	private void goBack() {

		if (currentPath.equals("")) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			currentPath = MediaUtils.getParentPath(currentPath);// 获取父目录
			NetDiskManager.listFilesInPath(currentPath, 0, 100,
					ConstantDef.ORDER_METHOD.NAME, folderListCallback);
			if (currentPath.equals("")) {
				selectedPathText.setText("(已选："
						+ getResources().getString(R.string.my_driver) + ")");
			} else {
				selectedPathText.setText("(已选："
						+ MediaUtils.getFileNameFromPath(currentPath) + ")");
			}

		}

	}

	/**
	 * Only non-null results are posted and resultCode is not checked; a null result leaves the
	 * list unchanged.
	 */
	Callback<FileItem[]> folderListCallback = new Callback<FileItem[]>() {

		@Override
		public void onResult(FileItem[] resultData, int resultCode) {

			if (resultData != null) {
				CallerLog.logInfo(resultData.toString());
				Message msg = Message.obtain();
				msg.obj = resultData;
				msg.what = 0;
				handler.sendMessage(msg);

			}

		};
	};

	private void showCreateFolderDialog() {
		createFolderDialog = new EditTextAlertDialog(this, R.style.CommDialog);
		createFolderDialog.setCanceledOnTouchOutside(false);
		final TextView confirmButton = createFolderDialog.getSureBtn();
		final TextView cancelButton = createFolderDialog.getCanceBtn();
		final EditText editText = createFolderDialog.getEditText();
		// Selecting everything on focus lets typing replace the default folder name entirely.
		editText.setSelectAllOnFocus(true);// 全选
		createFolderDialog.getEditText().setText(
				ToastUtils.getString(R.string.create_new_path));// 设置默认文件夹名
		createFolderDialog.getCreateFolderName().setText(
				ToastUtils.getString(R.string.create_new_path));
		createFolderDialog.show();
		SoftInputUtils.showSoftInput(editText, context.getApplicationContext());// 弹出键盘
		createFolderDialog
				.setOnDialogClickListener(new DialogClickListener() {
					@Override
					public void onDialogClick(String inputString, TextView v) {
						// An empty name only shows a toast and keeps the dialog open; any
						// non-empty name, valid or not, closes it.
						if (v == confirmButton) {
							if (TextUtils.isEmpty(inputString)) {
								ToastUtils
										.showToast(ToastUtils
												.getString(R.string.name_error_null));
							} else {
								if (FileTypeUtils.isValidFileName(inputString)) {
									// createFolder is called on the new path and the result goes to
									// createFolderCallback; the dialog is closed even when the
									// name was rejected.
									NetDiskManager.createFolder(currentPath
											+ "/" + inputString,
											createFolderCallback);
								} else {
									ToastUtils
											.showToast(ToastUtils
													.getString(R.string.name_error_has_character));
								}
								SoftInputUtils.hideSoftInput(editText,
										context.getApplicationContext());// 隐藏键盘
								createFolderDialog.dismiss();// 消失
							}
						} else if (v == cancelButton) {
							SoftInputUtils.hideSoftInput(editText,
									context.getApplicationContext());// 隐藏键盘
							createFolderDialog.dismiss();// 消失
						}

					}

				});
	}

	/**
	 * Only code 200 with a non-null folder adds it to the list; every other code is passed to
	 * handleErrorCode.
	 */
	Callback<FileItem> createFolderCallback = new Callback<FileItem>() {

		@Override
		public void onResult(FileItem resultData, int resultCode) {
			switch (resultCode) {
			case 200:
				if (resultData != null) {
					Message msg = Message.obtain();
					msg.obj = resultData;
					msg.what = 1;
					handler.sendMessage(msg);
				}
				break;
			default:
				ToastUtils.handleErrorCode(resultCode);
				break;
			}
		};
	};
	Callback<Object> moveCallback = new Callback<Object>() {
		@Override
		public void onResult(final Object resultData, final int resultCode) {
			super.onResult(resultData, resultCode);
			// The result is set and the activity finished on the UI thread, since this callback
			// can arrive on another thread.
			ToastUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (resultCode) {
					case 200:
						if (resultData != null) {

							// A tag other than the two move tags finishes without setting a
							// result.
							if (selectPathTag.equals("is_move")) {
								setResult(2);
							} else if (selectPathTag.equals("is_move_SEARCH")) {
								setResult(1);
							}
							finish();
						}
						break;
					default:
						ToastUtils.handleErrorCode(resultCode);
						break;
					}

				}
			});

		};
	};

	/**
	 * Used for downward navigation; currentPath changes only on a 200 reply, so a failed open
	 * leaves the location and label as they were.
	 */
	public void openFolder(final String path) {
		NetDiskManager.listFilesInPath(path, 0, 100,
				ConstantDef.ORDER_METHOD.NAME, new Callback<FileItem[]>() {

					@Override
					public void onResult(FileItem[] resultData, int resultCode) {
						switch (resultCode) {
						case 200:
							// A null listing (an empty folder) clears the items.
							if (resultData == null) {
								// Runs on the UI thread because fileItems and the adapter belong
								// to the list view.
								ToastUtils.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										fileItems.clear();
										fileAdapter.notifyDataSetChanged();

									}
								});

							} else {
								Message msg = Message.obtain();
								msg.obj = resultData;
								msg.what = 0;
								handler.sendMessage(msg);

							}
							// Assigned on the callback thread; the label update is then posted as
							// message 10.
							currentPath = path;
							Message msg = Message.obtain();
							msg.what = 10;
							msg.obj = path;
							handler.sendMessage(msg);
							break;
						default:
							ToastUtils.handleErrorCode(resultCode);
							break;
						}

					};
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_title_left:
			goBack();
			break;
		case R.id.tv_title_right:
			finish();
			break;
		case R.id.btn_create_new_path:
			showCreateFolderDialog();
			break;
		case R.id.btn_select_path:
			// The mode is chosen by matching the button text against selected_path, the same label
			// set in initView for "is_upload".
			if (selectPathButton.getText().toString()
					.equals(getResources().getString(R.string.selected_path))) {
				// The root is saved as "", while other folders are saved as their full path, such
				// as "/name".
				PrefsUtils.putValue(UploadPathActivity.this, "upload_path",
						currentPath);
				finish();
			} else {
				// 将编辑的数据移动/复制到云盘某个目录下
				// The folder shown as chosen; the root has none, and moveFiles takes null as "/".
				NetDiskManager.moveFiles(moveFileList, openedFolders.get(currentPath),
						moveCallback);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes fileItems directly because the adapter shows exactly that list.
		FileItem fileItem = fileItems.get(arg2);
		if (fileItem.isFolder()) {
			String filePath = fileItem.getPath();
			openedFolders.put(filePath, fileItem);
			openFolder(filePath);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes back, so the system never finishes the activity here; goBack
		// climbs one level or cancels at the root.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
