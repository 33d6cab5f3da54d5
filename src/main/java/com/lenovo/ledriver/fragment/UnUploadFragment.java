/*
 * Lists local files for upload, lets the user pick some and hands their paths to an upload task.
 * initData resets the shared lists, starts one loader thread chosen by the fileTag argument and
 * builds the network dialog. The loader reports through messageHandler, which builds the adapter
 * from the first page. Each LocalFile's type flag holds the selection (1 picked, 0 not), and
 * refreshSelection copies it into selectedFiles. Folders are browsed in place through currentPath,
 * and scrolling to the footer pages in more rows.
 */
package com.lenovo.ledriver.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.FileSelectListener;
import com.lenovo.ledriver.activity.UpLoadActivity;
import com.lenovo.ledriver.activity.UploadPathActivity;
import com.lenovo.ledriver.adapter.LocalFileAdapter;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.FileSizeFormatter;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LoadingDialog;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.MediaUtils;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.TransferBadge;
import com.lenovo.ledriver.view.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnUploadFragment extends BaseFragment implements OnClickListener,
		OnScrollListener, OnItemClickListener, FileSelectListener {
	private View rootView6;
	UpLoadActivity activity;
	ListView listView;
	/**
	 * Documents found by scanFiles and entries added by scanAudioFiles. MessageHandler shows its
	 * size as the count on the "all" tab.
	 */
	List<LocalFile> unuploadedFiles;
	/**
	 * Holds the regular files in currentFiles whose flag is 1. refreshSelection keeps it in sync,
	 * and UploadSubmitTask reads it.
	 */
	List<LocalFile> selectedFiles;
	/**
	 * Rows behind the list view. The adapter may hold only a prefix of this list, which loadMore
	 * extends. Its size is the count on the "not uploaded" tab.
	 */
	List<LocalFile> currentFiles;
	/**
	 * Chooses the loader in initLoader (0 LocalFolderScanThread through 4 StorageRootListThread).
	 * Value 4 also drops the counts from the tab titles, and 0 makes an upload call
	 * ActivityStack.finishAllActivities.
	 */
	int fileTag;
	LocalFileAdapter adapter;
	private View footerView;
	private TextView selectToggleTv;

	private LinearLayout footerLayout;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	/**
	 * Adapter position of the last visible row, updated on every scroll callback and compared with
	 * the footer position when scrolling stops.
	 */
	private int lastVisibleItem = 0;
	LoadingDialog loadingHelper;
	private Dialog networkDialog;
	private DialogBuilder dialogBuilder;
	private TextView cancelTv;
	private TextView okTv;
	/**
	 * Number of rows visible at the last scroll callback, used to restore the first visible row
	 * after loadMore.
	 */
	private int visibleCount;
	private Button selectPathButton;
	private Button uploadButton;
	TextView selectedCountTv;
	Bundle arguments;
	/**
	 * While this is set, a later initData starts no new thread and only re-sends fileTag to the
	 * handler.
	 */
	Thread loaderThread;
	/**
	 * Filled by keepExistingFiles and emptied by clearLists.
	 */
	private List<LocalFile> validFiles;

	private ContentResolver contentResolver;

	/**
	 * 资源路径
	 */
	String uploadPath = "";

	/**
	 * Folder currently listed. It starts at the external storage root, which is also where
	 * navigateUp finishes the activity instead of going up.
	 */
	String currentPath = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Receives the completion codes from the loader threads and builds the adapter.
	 */
	Handler messageHandler = new MessageHandler(this);

	@Override
	public View createView(LayoutInflater inflater) {
		// The cast throws ClassCastException if the host activity is not an UpLoadActivity.
		activity = (UpLoadActivity) getActivity();
		rootView6 = View.inflate(activity,
				R.layout.fragment_all_upload_layout, null);
		selectedCountTv = activity.getUploadCountText();
		selectToggleTv = activity.rightTitle;

		listView = (ListView) rootView6
				.findViewById(R.id.lv_noupload_photo_all);
		footerView = activity.getLayoutInflater().inflate(
				R.layout.listview_footer_layout, null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.footer_layout);
		loadMoreText = (TextView) footerView.findViewById(R.id.tv_loadmore);
		loadMoreProgress = (ProgressBar) footerView
				.findViewById(R.id.progress_loadmore);
		// The footer is added as not selectable, so item clicks never report its position to
		// onItemClick.
		listView.addFooterView(footerView, null, false);
		selectPathButton = ((Button) rootView6
				.findViewById(R.id.btn_select_upload_path_all));
		uploadButton = ((Button) rootView6
				.findViewById(R.id.btn_upload_nouploadfrag_all));
		listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		contentResolver = activity.getContentResolver();
		selectPathButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		activity.rightTitle.setOnClickListener(this);
		// 顶部 栏的返回
		activity.leftIcon.setOnClickListener(this);
		return rootView6;
	}

	/**
	 * FileSelectListener callback; MessageHandler registers this fragment as the adapter's
	 * listener. The row's flag is already set, so only selectedFiles is resynced.
	 */
	@Override
	public void onLocalFile(LocalFile file) {
		// 更新选中列表
		refreshSelection();
	}

	@Override
	public boolean handleBackPressed(int keyCode, KeyEvent event) {
		// For the back key this returns false after navigating up, and it returns true for any
		// other key.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = false;
			navigateUp();
		}
		return result;
	}

	/**
	 * Example: 12 entries in partialList and 40 in fullList give the not_upload text plus "(12)"
	 * and the fragment_all text plus "(40)". An empty list shows the bare text.
	 */
	final void updateTabTitles(final List<LocalFile> partialList,
			final List<LocalFile> fullList, int fileTag) {
		if (fileTag == 4) {
			activity.unUploadRadio.setText(activity.getResources().getString(
					R.string.not_upload));
			activity.allRadio.setText(activity.getResources().getString(
					R.string.fragment_all));
			return;
		}
		if (partialList.isEmpty())
			activity.unUploadRadio.setText(activity.getResources().getString(
					R.string.not_upload));
		else
			activity.unUploadRadio.setText(activity.getResources().getString(
					R.string.not_upload)
					+ "("
					+ partialList.size()
					+ ")");

		if (fullList.isEmpty())
			activity.allRadio.setText(activity.getResources().getString(
					R.string.fragment_all));
		else
			activity.allRadio.setText(activity.getResources().getString(
					R.string.fragment_all)
					+ "("
					+ fullList.size()
					+ ")");
	}

	@Override
	public void initData() {
		String deviceId = Constant.getDeviceId();
		// Stores the device id under upload_path, the preference that onResume reads back into
		// uploadPath and the path button.
		PrefsUtils.putValue(activity, "upload_path",
				deviceId);
		selectToggleTv.setText(activity.getResources().getString(
				R.string.selected_all));
		// loadingHelper and dialogBuilder must exist before initLoader and showNetworkDialog use
		// them.
		if (loadingHelper == null) {
			loadingHelper = new LoadingDialog();
		}
		if (dialogBuilder == null) {
			dialogBuilder = new DialogBuilder();
		}
		// clearLists runs first so that the loader and the handler find empty, non-null lists.
		clearLists();
		initLoader();
		showNetworkDialog();
		listView.setOnScrollListener(this);
		selectPathButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		selectToggleTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.tv_title_right:
			// The title's text holds the toggle state: selected_all means this tap selects
			// everything, and selected_inverse means it clears everything.
			if (selectToggleTv
					.getText()
					.toString()
					.equals(activity.getResources().getString(
							R.string.selected_all))) {
				selectToggleTv.setText(R.string.selected_inverse);
				if (currentFiles != null && !currentFiles.isEmpty()) {

					// Only regular files get flag 1, so folder rows stay unselected.
					for (int i = 0; i < currentFiles.size(); i++) {
						File f = new File(currentFiles.get(i).getPath());
						if (f.isFile())
							currentFiles.get(i).setType(1);
					}
					adapter.notifyDataSetChanged();
				}
				refreshSelection();

			} else if (activity.rightTitle
					.getText()
					.toString()
					.equals(activity.getResources().getString(
							R.string.selected_inverse))) {
				activity.rightTitle.setText(R.string.selected_all);
				selectedCountTv.setVisibility(View.GONE);
				if (currentFiles != null && !currentFiles.isEmpty()) {
					for (int i = 0; i < currentFiles.size(); i++) {
						// Every row, folder or file, is reset to flag 0; refreshSelection then
						// drops the files from selectedFiles.
						currentFiles.get(i).setType(0);
					}
					adapter.notifyDataSetChanged();
				}
				refreshSelection();
			}

			break;
		case R.id.btn_select_upload_path_all:
			Bundle bundle = new Bundle();
			bundle.putString("select_path_tag", "is_upload");
			activity.openActivity(UploadPathActivity.class, bundle);
			break;

		case R.id.btn_upload_nouploadfrag_all:
			// 上传文件
			if (selectedFiles == null || selectedFiles.isEmpty()) {
				ToastUtils.showToast(activity.getResources().getString(
						R.string.prompted_select_file));
				return;
			}
			// An upload starts right away when a transfer is running or on Wi-Fi; otherwise the
			// network reminder dialog asks first.
			if (NetDiskManager.isNetworkAvailable()) {
				if (TransferBadge.hasOngoingTransfers()
						|| NetDiskManager.isWifiConnected()) {
					loadingHelper.show(activity);
					startUpload();
				} else {
					networkDialog.show();
				}
			} else {
				ToastUtils.showToast(activity.getResources().getString(
						R.string.net_erro));
			}
			break;
		case R.id.iv_title_left:
			navigateUp();
			break;
		// "Continue transfer" starts the transfers off Wi-Fi before uploading; "wait for wifi"
		// uploads without it.
		case R.id.cancelTv:
			networkDialog.cancel();
			NetDiskManager.startTransfer();
			loadingHelper.show(activity);
			startUpload();
			break;
		case R.id.okTv:
			networkDialog.cancel();
			loadingHelper.show(activity);
			startUpload();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the lists, adapter, resolver and activity held by the destroyed fragment.
		if (adapter != null) {
			adapter = null;
		}
		currentFiles = null;
		selectedFiles = null;
		unuploadedFiles = null;
		if (contentResolver != null)
			contentResolver = null;
		activity = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<LocalFile> localSubFiles;
		// position indexes currentFiles directly, because the adapter shows a prefix of that list
		// in the same order.
		LocalFile info = currentFiles.get(position);
		File file = new File(info.getPath());
		if (file.isDirectory()) {
			// listFiles returns null for a folder that cannot be read; such a folder is not opened.
			File[] subFiles = file.listFiles();
			if (subFiles == null) {
				return;
			}
			// Entering a folder replaces the rows, clears the selection and resets the toggle
			// title to selected_all.
			currentPath = file.getPath();
			localSubFiles = toLocalFiles(subFiles);
			currentFiles.clear();
			currentFiles.addAll(localSubFiles);
			adapter.setFiles(currentFiles);
			selectedFiles.clear();
			activity.rightTitle.setText(R.string.selected_all);
		} else {
			// A file toggles between flag 1 and 0; any other flag value is left as is.
			if (info.getType() == 1) {
				info.setType(0);
			} else if (info.getType() == 0) {
				info.setType(1);
			}
			refreshSelection();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		String path = (String) PrefsUtils.getValue(activity,
				"upload_path", "");
		// uploadPath is the trimmed preference value. If MediaUtils.getFileNameFromPath yields
		// null or an empty name, the button shows my_driver; otherwise it shows that name.
		uploadPath = MediaUtils.trimPathEnds(path);

		String filename = MediaUtils.getFileNameFromPath(path);
		if (filename == null || filename.equals("")) {
			selectPathButton.setText(R.string.my_driver);
		} else {
			selectPathButton.setText(filename);
		}
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleCount = visibleItemCount;
		// Example: a first visible position of 13 with 8 rows visible gives a last visible
		// position of 20.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// position of the footer view, right after the last adapter item
		int itemCount = adapter.getCount() - 1 + 1;
		// More rows load only when scrolling stops with the footer in view. Example: 20 adapter
		// rows take positions 0–19 and the footer is 20. With lastVisibleItem at 20 and 8 rows
		// visible, loadMore runs and setSelection(13) keeps the same first row on screen.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (lastVisibleItem == itemCount)) {
			loadMore();
			adapter.notifyDataSetChanged();
			this.listView.setSelection(lastVisibleItem - visibleCount + 1);
		}
	}

	/**
	 * Turns a folder listing into rows with folders first and then files, each group in listFiles
	 * order. The size text comes from File.length(), and the type flag keeps LocalFile's default.
	 */
	List<LocalFile> toLocalFiles(File[] subFiles) {
		List<LocalFile> files = new ArrayList<LocalFile>();
		List<LocalFile> folders = new ArrayList<LocalFile>();
		List<LocalFile> finalFiles = new ArrayList<LocalFile>();

		for (File currentFile : subFiles) {
			String filename = currentFile.getName();
			String absolutePath = currentFile.getPath();
			long dateModifiedLong = currentFile.lastModified();
			String fileSize = FileSizeFormatter.formatFileSize(currentFile
					.length());
			LocalFile file = new LocalFile();
			file.setDisplayName(filename);
			file.setPath(absolutePath);
			file.setFolderSize(fileSize);
			file.setModiFiedTime(dateModifiedLong);
			if (currentFile.isDirectory()) {
				folders.add(file);
			} else {
				files.add(file);
			}
		}
		finalFiles.addAll(folders);
		finalFiles.addAll(files);
		return finalFiles;
	}

	/**
	 * Walks dir depth-first, recursing into every entry that is not a regular file, and appends
	 * each name that FileTypeUtils.isDocument accepts to unuploadedFiles. A folder whose listing
	 * is null or empty adds nothing.
	 */
	void scanFiles(File dir) {
		File[] subFiles = dir.listFiles();
		if (subFiles == null || subFiles.length == 0) {
			return;
		}
		for (File currentFile : subFiles) {
			if (currentFile.isFile()) {
				String filename = currentFile.getName();
				String absolutePath = currentFile.getPath();
				long dateModifiedLong = currentFile.lastModified();
				String fileSize = FileSizeFormatter.formatFileSize(currentFile
						.length());
				if (FileTypeUtils.isDocument(filename)) {
					LocalFile file = new LocalFile();
					file.setDisplayName(filename);
					file.setPath(absolutePath);
					file.setFolderSize(fileSize);
					file.setModiFiedTime(dateModifiedLong);
					if (unuploadedFiles != null) {
						unuploadedFiles.add(file);
					}
				}
			} else {
				scanFiles(currentFile);
			}
		}

	}

	/**
	 * Appends to validFiles each entry whose path is still a regular file. It does not clear
	 * validFiles first; clearLists does that.
	 */
	void keepExistingFiles(List<LocalFile> localFiles) {
		if (localFiles == null)
			return;
		for (LocalFile localFile : localFiles) {
			File file = new File(localFile.getPath());
			if (file.isFile()) {
				validFiles.add(localFile);
			}
		}
	}

	/**
	 * Returns a new list of localFiles in input order, leaving out each one whose path equals the
	 * name of a finished transfer in NetDiskManager's cache. Example: finished name /sdcard/a.doc,
	 * with local /sdcard/a.doc and /sdcard/b.doc, returns only b.doc. With no finished transfers
	 * or no input, the unuploadedFiles field is returned.
	 */
	List<LocalFile> excludeUploaded(List<LocalFile> localFiles) {
		List<LocalFile> selectedList = new ArrayList<LocalFile>();
		List<LocalFile> fileList = new ArrayList<LocalFile>();
		selectedList.clear();
		fileList.clear();
		List<String> files = new ArrayList<String>();
		files.clear();

		if (NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED) == null
				|| NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED)
						.isEmpty() || localFiles == null
				|| localFiles.isEmpty()) {
			return unuploadedFiles;
		}

		for (TransferItem item : NetDiskManager
				.getCachedTransfers(TRANSFER_STATE.FINISHED)) {
			files.add(item.getName());
		}
		for (int i = 0; i < localFiles.size(); i++) {
			for (int j = 0; j < files.size(); j++) {
				if (files.get(j).equals(localFiles.get(i).getPath())) {
					selectedList.add(localFiles.get(i));
				}
			}
		}

		for (int i = 0; i < localFiles.size(); i++) {
			if (!selectedList.contains(localFiles.get(i))) {
				fileList.add(localFiles.get(i));
			}
		}

		return fileList;
	}

	/**
	 * Looks only at the direct entries of dir, without recursion, and appends those
	 * FileTypeUtils.isImage accepts to unuploadedFiles. An unreadable or empty folder adds
	 * nothing.
	 */
	void scanAudioFiles(File dir) {
		File[] subFiles = dir.listFiles();
		if (subFiles == null || subFiles.length == 0) {
			return;
		}
		for (File currentFile : subFiles) {
			if (currentFile.isFile()) {
				String filename = currentFile.getName();
				String absolutePath = currentFile.getPath();
				long dateModifiedLong = currentFile.lastModified();
				String fileSize = FileSizeFormatter.formatFileSize(currentFile
						.length());
				if (FileTypeUtils.isImage(filename)) {
					LocalFile file = new LocalFile();
					file.setDisplayName(filename);
					file.setPath(absolutePath);
					file.setFolderSize(fileSize);
					file.setModiFiedTime(dateModifiedLong);
					if (unuploadedFiles != null) {
						unuploadedFiles.add(file);
					}
				}
			}
		}
	}

	/**
	 * Creates any list that is still null and empties all four, so the same list objects are
	 * reused and are never null afterwards.
	 */
	private void clearLists() {
		if (validFiles == null) {
			validFiles = new ArrayList<LocalFile>();
		}
		if (currentFiles == null) {
			currentFiles = new ArrayList<LocalFile>();
		}
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<LocalFile>();
		}
		if (unuploadedFiles == null) {
			unuploadedFiles = new ArrayList<LocalFile>();
		}

		validFiles.clear();
		currentFiles.clear();
		selectedFiles.clear();
		unuploadedFiles.clear();

	}

	/**
	 * Without arguments this returns before starting a loader, so no loading dialog is shown and
	 * no item click listener is set.
	 */
	private void initLoader() {
		arguments = getArguments();
		if (arguments == null || arguments.isEmpty()) {
			return;
		}
		fileTag = arguments.getInt("fileTag");
		// A later call with loaderThread still set starts no thread and re-sends fileTag to
		// messageHandler when rows are already loaded.
		if (loaderThread == null) {
			switch (fileTag) {
			case 0:
				loaderThread = new LocalFolderScanThread(this);
				break;
			case 1:
				loaderThread = new StorageScanThread(this);
				break;
			case 2:
				loaderThread = new UnUploadVideoScanThread(this);
				break;
			case 3:
				loaderThread = new AudioScanThread(this);
				break;
			case 4:
				loaderThread = new StorageRootListThread(this);
				break;
			}
			loaderThread.start();
		} else {
			if (currentFiles.size() > 0) {
				messageHandler.sendEmptyMessage(fileTag);
			}
		}
		// MessageHandler dismisses this dialog once the loader reports.
		loadingHelper.show(activity);
		listView.setOnItemClickListener(this);
	}

	private void navigateUp() {
		// At the storage root Back finishes the activity. Elsewhere it lists the parent folder and
		// resets the selection and toggle title, as entering a folder does.
		if (currentPath.equals(Environment.getExternalStorageDirectory()
				.getPath())) {
			activity.finish();
		} else {
			currentPath = MediaUtils.getParentPath(currentPath);
			File folder = new File(currentPath);
			File[] fileArray = folder.listFiles();
			currentFiles.clear();
			selectedFiles.clear();
			activity.rightTitle.setText(R.string.selected_all);
			List<LocalFile> fileList = toLocalFiles(fileArray);
			currentFiles.addAll(fileList);
			adapter.setFiles(currentFiles);
			adapter.notifyDataSetChanged();
		}
	}

	private void startUpload() {
		// refreshSelection runs first so that selectedFiles matches the row flags before
		// UploadSubmitTask reads it on its own thread.
		refreshSelection();
		// 触发上传
		new Thread(new UploadSubmitTask(this)).start();
	}

	/**
	 * 刷新选中的列表
	 */
	private void refreshSelection() {
		// Only regular files are added or removed, so folder rows never enter selectedFiles. The
		// contains checks keep duplicates out.
		if (currentFiles != null && !currentFiles.isEmpty()) {
			for (int i = 0; i < currentFiles.size(); i++) {
				LocalFile localFile = currentFiles.get(i);
				if (localFile.getType() == 1) {
					File f = new File(localFile.getPath());
					if (f.isFile()) {
						if (selectedFiles != null
								&& !selectedFiles.contains(localFile)) {
							selectedFiles.add(localFile);
						}
					}
				} else if (localFile.getType() == 0) {
					File f = new File(localFile.getPath());
					if (f.isFile()) {
						if (selectedFiles != null
								&& selectedFiles.contains(localFile)) {
							selectedFiles.remove(localFile);
						}
					}
				}

			}
		}
		// The count label is refreshed through SelectedCountUpdater on every call, even when the
		// selection did not change.
		ToastUtils.runOnUiThread(new SelectedCountUpdater(this));
	}

	/**
	 * Builds the reminder dialog once per initData. Its two buttons send their clicks to this
	 * fragment's onClick as cancelTv and okTv.
	 */
	private void showNetworkDialog() {
		View networkView = View.inflate(activity,
				R.layout.dialog_network_reminder, null);
		TextView tvTitle = ((TextView) networkView
				.findViewById(R.id.tv_title_name));
		TextView tvContent1 = ((TextView) networkView
				.findViewById(R.id.tv_content1));
		TextView tvContent2 = ((TextView) networkView
				.findViewById(R.id.tv_content2));
		TextView tvContent3 = ((TextView) networkView
				.findViewById(R.id.tv_content3));

		cancelTv = ((TextView) networkView.findViewById(R.id.cancelTv));
		okTv = ((TextView) networkView.findViewById(R.id.okTv));
		tvTitle.setText(ToastUtils
				.getString(R.string.network_reminder_title));
		tvContent1.setText(ToastUtils
				.getString(R.string.network_reminder_content1));
		tvContent2.setText(ToastUtils
				.getString(R.string.network_reminder_content2));
		tvContent3.setText(ToastUtils
				.getString(R.string.network_reminder_content3));
		cancelTv.setText(ToastUtils.getString(R.string.transfer_continue));
		okTv.setText(ToastUtils.getString(R.string.wait_wifi));

		cancelTv.setOnClickListener(this);
		okTv.setOnClickListener(this);
		networkDialog = dialogBuilder.createDialog(networkView, activity);
	}

	/**
	 * Appends the next page of up to 10 rows from currentFiles to the adapter. Example with 45
	 * files: 20 shown adds 20–29, and 40 shown adds 40–44. When all 45 are already shown, the
	 * footer stays visible with load_full and the spinner is hidden. After any rows are added, the
	 * footer is hidden.
	 */
	private void loadMore() {
		footerLayout.setVisibility(View.VISIBLE);
		loadMoreText.setText(getResources().getString(R.string.loading));
		int startIndex = adapter.getCount();
		int total = currentFiles.size();
		if (startIndex + 10 < total) {
			for (int i = startIndex; i < startIndex + 10; i++) {
				adapter.addFile(currentFiles.get(i));
			}
			footerLayout.setVisibility(View.GONE);
		} else if (startIndex == total) {

			loadMoreText.setText(getResources().getString(R.string.load_full));
			loadMoreProgress.setVisibility(View.GONE);
		} else {
			if (startIndex + 10 >= total) {
				for (int i = startIndex; i < total; i++) {
					adapter.addFile(currentFiles.get(i));
				}
				footerLayout.setVisibility(View.GONE);
			}
		}
	}

}
