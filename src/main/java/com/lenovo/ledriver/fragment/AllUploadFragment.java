/*
 * Lists local files in a selectable list and queues the chosen ones for upload. initData resets
 * the shared lists and uses the "fileTag" argument to start one loader thread. Results reach the
 * list through FileListHandler, which builds LocalFileAdapter from localFiles on message codes 0–4
 * and shows at most the first 20 rows; onScrollStateChanged pages in more. A LocalFile's type (1
 * selected, 0 not) is the source of the selection, and updateSelection copies it into
 * selectedFiles. Tapping a folder replaces the list with that folder's contents, and back walks up
 * until the storage root closes the activity. The upload button runs AddUploadsTask on a new
 * thread, sometimes after a network reminder dialog.
 */
package com.lenovo.ledriver.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.lenovo.ledriver.utils.ActivityStack;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.EventMessage;
import com.lenovo.ledriver.utils.FileSizeFormatter;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LoadingDialog;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.MediaUtils;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.TransferBadge;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.view.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import de.greenrobot.event.EventBus;

/**
 * 展示本地可上传文件(图片/视频/音频/文档)
 */
public class AllUploadFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        FileSelectListener {

    UpLoadActivity activity;
    private View rootView2;
    private TextView selectedCountView;
    ListView listView;
    /**
     * Full result list, filled by the loader and by folder navigation. The adapter may show only a
     * prefix of it, and onDestroyView sets it to null.
     */
    List<LocalFile> localFiles;
    /**
     * Entries whose type is 1, kept in step with localFiles by updateSelection; AddUploadsTask
     * uploads their paths.
     */
    List<LocalFile> selectedFiles;
    LocalFileAdapter adapter;
    /**
     * Loader choice read from the fragment arguments (0–4). It is also the message code sent to
     * handler, and a value of 0 makes AddUploadsTask finish every activity on the stack.
     */
    int fileTag;
    private int visibleCount;
    private ContentResolver contentResolver;
    /**
     * Set once. When it is already set, loadArguments re-sends the message instead of starting
     * another scan.
     */
    Thread loadThread;
    Bundle arguments;
    private View footerView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;
    private AnimationDrawable loadAnimation;
    private LinearLayout footerLayout;
    /**
     * Remote target folder, refreshed on each onResume from the "upload_path" preference with its
     * ends trimmed by MediaUtils.
     */
    String uploadPath = "";
    LoadingDialog loadingHelper;
    private TextView cancelText;
    private TextView okText;
    private DialogBuilder dialogBuilder;
    private Dialog networkDialog;
    /**
     * Files-only subset filled by filterFiles. When it is non-empty, onItemClick compares the
     * selection count with its size, not with localFiles' size, to pick the right-title text.
     */
    private List<LocalFile> fileOnlyList;
    private Button selectPathButton;
    private Button uploadButton;
    /**
     * Index of the last row on screen, footer included, recorded by onScroll for the paging check.
     */
    private int lastVisiblePosition = 0;
    /**
     * Folder whose contents the list shows while browsing. It starts at the external storage root,
     * where goBack closes the activity instead of moving up.
     */
    String currentPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Receives the loader's completion message and builds the adapter on the thread whose Looper
     * it was created with.
     */
    Handler handler = new FileListHandler(this);

    /**
     * 将文件列表按文件夹类型排在前面
     */
    List<LocalFile> buildFileList(File[] files) {
        // Wraps each File in a LocalFile with its formatted size and modification time, then
        // returns folders first and other files after, each group in listing order. A null array,
        // which listFiles returns for an unreadable folder, yields an empty list. For example,
        // [a.txt, Music, b.jpg] becomes [Music, a.txt, b.jpg].
        if (files == null) {
            return new ArrayList<LocalFile>();
        }
        List<LocalFile> folderList = new ArrayList<LocalFile>(); // 文件夹
        List<LocalFile> otherList2 = new ArrayList<LocalFile>(); // 其他文件
        final List<LocalFile> resultList = new ArrayList<LocalFile>();
        for (File file : files) {
            String displayName = file.getName();
            String filePath = file.getPath();
            long lastModified = file.lastModified();
            String size = FileSizeFormatter.formatFileSize(file.length());
            LocalFile localFile = new LocalFile();
            localFile.setDisplayName(displayName);
            localFile.setPath(filePath);
            localFile.setFolderSize(size);
            localFile.setModiFiedTime(lastModified);
            if (file.isDirectory()) // 如果是文件夹
            {
                folderList.add(localFile);
            } else {
                otherList2.add(localFile);
            }
        }
        // 重新组装list
        resultList.addAll(folderList);
        resultList.addAll(otherList2);
        return resultList;
    }

    /**
     * 将集合中的文件(非文件夹)加入fileOnlyList
     */
    void filterFiles(final List<LocalFile> files) {
        // Checks each entry on disk instead of trusting the LocalFile, so only paths that are
        // regular files right now are appended. fileOnlyList is appended to without being cleared
        // and must already exist, which resetLists ensures.
        String filePath;
        if (files != null) {
            for (LocalFile file : files) {
                filePath = file.getPath();
                File file1 = new File(filePath);
                if (file1.isFile()) // 文件
                {
                    fileOnlyList.add(file);
                }
            }
        }

    }

    /**
     * 收集目录下(不含子目录)符合类型的文件
     */
    final void collectFilteredFiles(File fromRoot) {
        // Adds image files that sit directly inside fromRoot to localFiles and does not descend
        // into subfolders. It returns quietly on an empty or unreadable folder and drops results
        // while localFiles is null.
        File[] files = fromRoot.listFiles();
        if (files == null || files.length == 0)
            return;

        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                String filePath = file.getPath();
                long lastModified = file.lastModified();
                String size = FileSizeFormatter.formatFileSize(file.length());
                boolean result = FileTypeUtils.isImage(fileName);
                if (result) {
                    LocalFile localFile = new LocalFile();
                    localFile.setDisplayName(fileName);
                    localFile.setPath(filePath);
                    localFile.setFolderSize(size);
                    localFile.setModiFiedTime(lastModified);
                    if (localFiles != null)
                        localFiles.add(localFile);
                }
            }

        }
    }

    /**
     * 递归收集目录下符合类型的文件
     */
    void collectFiles(File fromRoot) {
        // Walks fromRoot depth first and appends every document file found at any depth to
        // localFiles. An unreadable or empty folder just ends that branch, and nothing is
        // collected while localFiles is null.
        File[] files = fromRoot.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        if (localFiles == null)
            return;
        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                String filePath = file.getPath();
                long lastModified = file.lastModified();
                String size = FileSizeFormatter.formatFileSize(file.length());
                boolean result = FileTypeUtils.isDocument(fileName);
                if (result) {
                    LocalFile localFile = new LocalFile();
                    localFile.setDisplayName(fileName);
                    localFile.setPath(filePath);
                    localFile.setFolderSize(size);
                    localFile.setModiFiedTime(lastModified);
                    localFiles.add(localFile);
                }
            } else {
                collectFiles(file);
            }
        }
    }

    /**
     * Creates the three lists on first use and empties them, so a reused fragment starts with no
     * entries and no selection.
     */
    private void resetLists() {
        if (fileOnlyList == null)
            fileOnlyList = new ArrayList<LocalFile>();
        if (localFiles == null)
            localFiles = new ArrayList<LocalFile>();
        if (selectedFiles == null)
            selectedFiles = new ArrayList<LocalFile>();
        localFiles.clear();
        selectedFiles.clear();
        fileOnlyList.clear();
        for (LocalFile file : localFiles) {
            file.setType(0);
        }
    }

    /**
     * Reads fileTag from the arguments. On the first call it starts the matching loader thread
     * (0–4 pick FolderLoadThread, ScanDirThread, AllVideoScanThread, AudioQueryThread and
     * FileScanThread in that order) and shows the loading dialog, which handler later dismisses.
     * Without arguments it returns before item clicks are wired.
     */
    private void loadArguments() {
        arguments = getArguments();
        if (arguments == null || arguments.isEmpty())
            return;

        fileTag = arguments.getInt("fileTag");
        if (loadThread == null) {
            switch (fileTag) {
                case 0:
                    loadThread = new FolderLoadThread(this);
                    break;
                case 1:
                    loadThread = new ScanDirThread(this);
                    break;
                case 2:
                    loadThread = new AllVideoScanThread(this);
                    break;
                case 3:
                    loadThread = new AudioQueryThread(this);
                    break;
                case 4:
                    loadThread = new FileScanThread(this);
                    break;
                default:
                    break;
            }
            loadThread.start();
            loadingHelper.show(activity);
        } else {
            // A loader already ran, so handler is asked to rebind the existing results, but only
            // when localFiles holds entries.
            if (localFiles.size() > 0)
                handler.sendEmptyMessage(fileTag);
        }
        listView.setOnItemClickListener(this);
    }

    /**
     * Steps one folder up from currentPath and rebuilds the list from that folder's contents,
     * clearing the selection and resetting the right title to select-all. At the external storage
     * root it finishes the activity instead. currentPath moves even when the rebuild is skipped
     * because no adapter exists yet.
     */
    private void goBack() {
        if (currentPath.equals(Environment.getExternalStorageDirectory()
                .getPath())) {
            activity.finish();
        } else {
            currentPath = MediaUtils.getParentPath(currentPath);
            File file = new File(currentPath);
            File[] list = file.listFiles();
            if (adapter != null && localFiles != null) {
                localFiles.clear();
                selectedFiles.clear();
                activity.rightTitle.setText(R.string.selected_all);
                List<LocalFile> resultList = buildFileList(list);
                localFiles.addAll(resultList);
                adapter.setFiles(localFiles);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Uploads off the UI thread. Callers show loadingHelper first, and AddUploadsTask dismisses
     * it.
     */
    private void startUpload() {
        new Thread(new AddUploadsTask(this)).start();
    }

    /**
     * Inflates the layout and caches the views. The footer is added as a non-selectable row, so it
     * sits at position adapter.getCount(), which the paging check in onScrollStateChanged relies
     * on.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        activity = (UpLoadActivity) getActivity();
        rootView2 = View.inflate(activity,
                R.layout.fragment_all_upload_layout, null);
        selectedCountView = activity.getUploadCountText();
        listView = (ListView) rootView2
                .findViewById(R.id.lv_noupload_photo_all);
        footerView = activity.getLayoutInflater().inflate(
                R.layout.listview_footer_layout, null);
        footerLayout = (LinearLayout) footerView
                .findViewById(R.id.footer_layout);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_loadmore);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.progress_loadmore);

        listView.addFooterView(footerView, null, false);
        selectPathButton = (Button) rootView2
                .findViewById(R.id.btn_select_upload_path_all);
        uploadButton = (Button) rootView2
                .findViewById(R.id.btn_upload_nouploadfrag_all);
        listView.setSelector(new ColorDrawable(0));
        contentResolver = activity.getContentResolver();
        Log.e("AllUploadFragment", "initView");
        return rootView2;
    }

    /**
     * Adapter callback after a row's state changes; it resyncs selectedFiles and the count label.
     */
    @Override
    public void onLocalFile(LocalFile file) {
        updateSelection();

    }

    /**
     * The back key walks up one folder through goBack and returns false; any other key returns
     * true.
     */
    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        boolean consume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            consume = false;
        }
        return consume;
    }

    /**
     * Stores Constant.getDeviceId() under "upload_path", the key onResume reads back, then builds
     * the helpers, resets the lists, starts loading and prepares the network dialog. loadArguments
     * must run after resetLists and after loadingHelper exists, because it reads localFiles and
     * shows that dialog.
     */
    @Override
    public void initData() {
        PrefsUtils.putValue(activity, "upload_path",
                Constant.getDeviceId());
        activity.rightTitle.setText(activity.getResources().getString(R.string.selected_all));
        if (loadingHelper == null)
            loadingHelper = new LoadingDialog();
        if (dialogBuilder == null)
            dialogBuilder = new DialogBuilder();
        resetLists();
        loadArguments();
        showNetworkDialog();
        listView.setOnScrollListener(this);
        selectPathButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        activity.rightTitle.setOnClickListener(this);
        activity.leftIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // "Continue" on the network dialog starts the transfers off Wi-Fi and uploads;
            // "wait for Wi-Fi" uploads without that.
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
            case R.id.btn_select_upload_path_all:// 选择路径
                Bundle bundle = new Bundle();
                bundle.putString("select_path_tag", "is_upload");
                activity.openActivity(UploadPathActivity.class,
                        bundle);
                break;
            case R.id.btn_upload_nouploadfrag_all:// 立即上传
                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.prompted_select_file));
                    break;
                }
                // Upload is blocked without a network, shown to the user as a network error.
                if (!NetDiskManager.isNetworkAvailable()) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.net_erro));
                    break;
                }
                // The network reminder dialog is skipped when a transfer is already running or on
                // Wi-Fi.
                if (TransferBadge.hasOngoingTransfers() || NetDiskManager.isWifiConnected()) {
                    loadingHelper.show(activity);
                    startUpload();
                } else {
                    networkDialog.show();
                }
                break;
            case R.id.tv_title_right:
                // The right title's text doubles as the select-all state. Select-all marks every
                // regular file as type 1 and switches the text to inverse; inverse sets every type
                // back to 0 and switches the text back.
                if (activity.rightTitle.getText().toString().equals(activity.getResources().getString(R.string.selected_all))) {

                    activity.rightTitle.setText(R.string.selected_inverse);
                    if (localFiles != null && !localFiles.isEmpty()) {
                        for (int i = 0; i < localFiles.size(); i++) {
                            LocalFile file = localFiles.get(i);
                            // Type 1 marks selected, 0 unselected; folders are not uploaded.
                            if (new File(file.getPath()).isFile())
                                file.setType(1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    updateSelection();
                } else if (activity.rightTitle.getText().toString().equals(activity.getResources().getString(R.string.selected_inverse))) {
                    activity.rightTitle.setText(R.string.selected_all);
                    selectedCountView.setVisibility(View.GONE);
                    if (localFiles != null && !localFiles.isEmpty()) {
                        for (int i = 0; i < localFiles.size(); i++) {
                            LocalFile file = localFiles.get(i);
                            file.setType(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    updateSelection();
                }
                break;
            case R.id.iv_title_left:
                goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Drops the adapter and the lists so a recreated view rebuilds them. While localFiles is null
     * and no adapter exists, handler returns early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null)
            adapter = null;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        localFiles = null;
        selectedFiles = null;
    }

    /**
     * Positions index localFiles directly. A folder tap replaces the list with that folder's
     * contents and clears the selection. A file tap toggles the entry's type between 1 and 0,
     * resyncs selectedFiles, and sets the right title to inverse once every selectable entry is
     * chosen. Selectable entries are counted from fileOnlyList when it is non-empty and from
     * localFiles otherwise.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LocalFile file = localFiles.get(position);
        String path = file.getPath();
        File file2 = new File(path);
        if (file2.isDirectory()) {
            currentPath = file2.getPath();
            File[] files = file2.listFiles();
            List<LocalFile> resultList = buildFileList(files);
            localFiles.clear();
            localFiles.addAll(resultList);
            adapter.setFiles(localFiles);
            selectedFiles.clear();
            activity.rightTitle.setText(R.string.selected_all);
        } else {
            if (file.getType() == 1) {
                file.setType(0);
            } else if (file.getType() == 0) {
                file.setType(1);
            }
            updateSelection();
            // Example: 5 selected of 5 in fileOnlyList sets inverse; deselecting one gives 4 < 5
            // and sets select-all again.
            if (fileOnlyList.isEmpty()) {
                if (selectedFiles.size() < localFiles.size()) {
                    activity.rightTitle.setText(R.string.selected_all);
                } else if (selectedFiles.size() == localFiles.size()) {
                    activity.rightTitle.setText(R.string.selected_inverse);
                }
            } else {
                if (selectedFiles.size() < fileOnlyList.size()) {
                    activity.rightTitle.setText(R.string.selected_all);
                } else if (selectedFiles.size() == fileOnlyList.size()) {
                    activity.rightTitle.setText(R.string.selected_inverse);
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-reads the target folder each time the fragment resumes. The button shows the last name in
     * that path, or the default drive label when the name is null or empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        String uploadPathF = (String) PrefsUtils.getValue(activity,
                "upload_path", "");
        uploadPath = MediaUtils.trimPathEnds(uploadPathF);
        String fileName = MediaUtils.getFileNameFromPath(uploadPathF);
        if (fileName == null || fileName.equals("")) {
            selectPathButton.setText(R.string.my_driver);
        } else {
            selectPathButton.setText(fileName);
        }
    }

    /**
     * Records the last visible index; for example, first row 12 with 9 rows visible gives 20.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleCount = visibleItemCount;
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Pages in more rows once scrolling stops with the footer as the last visible row.
     * totalItemCount works out to adapter.getCount(): with 20 rows the footer is position 20, so
     * lastVisiblePosition 20 triggers loadMore. setSelection then returns to the same first
     * visible row (20 − 9 + 1 = 12).
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count0 = adapter.getCount();
        int footerCount = 1;  //footer的数量为1
        int totalItemCount = count0 - 1 + footerCount; //footer的position为count-1,所以要-1
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisiblePosition == totalItemCount) {
            loadMore();
            listView.setSelection(lastVisiblePosition - visibleCount + 1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends up to 10 more entries from localFiles to the adapter. With 45 entries: showing 20
     * adds indexes 20–29; showing 40 falls to the last branch and adds 40–44; showing 45 leaves
     * the footer visible with the full-load text and hides the spinner.
     */
    private void loadMore() {
        footerLayout.setVisibility(View.VISIBLE);
        loadMoreText.setText(getResources().getString(R.string.loading));
        int count = adapter.getCount();
        int copyCount = 10;
        int localFilesCount = localFiles.size();
        if (count + copyCount < localFilesCount) {
            for (int i = count; i < count + copyCount; i++) {
                adapter.addFile(localFiles.get(i));
            }
            footerLayout.setVisibility(View.GONE);
        } else if (count == localFilesCount) {
            loadMoreText.setText(getResources().getString(R.string.load_full));
            loadMoreProgress.setVisibility(View.GONE);
        } else {
            if (count + copyCount >= localFilesCount) {
                for (int i = count; i < localFilesCount; i++) {
                    adapter.addFile(localFiles.get(i));
                }
                footerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes selectedFiles match the types in localFiles, adding each type-1 entry once and
     * removing each type-0 entry. It then hides the count label when nothing is selected, or shows
     * the selected text followed by the count in parentheses.
     */
    private void updateSelection() {
        if (localFiles != null && !localFiles.isEmpty()) {
            for (int i = 0; i < localFiles.size(); i++) {
                LocalFile file = localFiles.get(i);
                if (file.getType() == 1) {
                    if (selectedFiles != null && !selectedFiles.contains(file)) {
                        selectedFiles.add(file);
                    }
                } else if (file.getType() == 0) {
                    if (selectedFiles != null && selectedFiles.contains(file)) {
                        selectedFiles.remove(file);
                    }
                }
            }
        }

        if (selectedFiles == null || selectedFiles.isEmpty()) {
            selectedCountView.setVisibility(View.GONE);
        } else {
            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText(ToastUtils
                    .getString(R.string.btn_selected)
                    + "(" + selectedFiles.size() + ")");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds the network reminder dialog, with this fragment handling its two buttons in onClick.
     * dialogBuilder must already exist.
     */
    private void showNetworkDialog() {
        View view = View.inflate(activity, R.layout.dialog_network_reminder, null);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_title_name);
        TextView con1Tv = (TextView) view.findViewById(R.id.tv_content1);
        TextView con2Tv = (TextView) view.findViewById(R.id.tv_content2);
        TextView con3Tv = (TextView) view.findViewById(R.id.tv_content3);
        cancelText = (TextView) view.findViewById(R.id.cancelTv);
        okText = (TextView) view.findViewById(R.id.okTv);
        titleTv.setText(ToastUtils.getString(R.string.network_reminder_title));
        con1Tv.setText(ToastUtils.getString(R.string.network_reminder_content1));
        con2Tv.setText(ToastUtils.getString(R.string.network_reminder_content2));
        con3Tv.setText(ToastUtils.getString(R.string.network_reminder_content3));
        cancelText.setText(ToastUtils.getString(R.string.transfer_continue));
        okText.setText(ToastUtils.getString(R.string.wait_wifi));
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        networkDialog = dialogBuilder.createDialog(view, activity);
    }

    /**
     * Treats message codes 0–4 alike. On the first call it builds the adapter from the first 20
     * entries when there are more, leaving the rest for loadMore, or from localFiles itself
     * otherwise, and passes the code along. It then binds the adapter and dismisses the loading
     * dialog. It returns early only when neither an adapter nor localFiles exists.
     */
    static class FileListHandler extends Handler {
    	final AllUploadFragment fragment;

    	FileListHandler(AllUploadFragment fragment) {
    		super();
    		this.fragment = fragment;
    	}

    	@Override
    	@SuppressLint("ShowToast")
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    		case 1:
    		case 2:
    		case 3:
    		case 4:
    			if (fragment.adapter == null) {
    				if (fragment.localFiles != null) {
    					// With 35 entries, the adapter starts with indexes 0–19.
    					if (fragment.localFiles.size() > 20) {
    						List<LocalFile> newList = new ArrayList<LocalFile>();
    						for (int i = 0; i < 20; i++) {
    							newList.add(fragment.localFiles.get(i));
    						}
    						fragment.adapter = new LocalFileAdapter(fragment.activity, newList,
    								msg.what);
    					} else {
    						fragment.adapter = new LocalFileAdapter(fragment.activity, fragment.localFiles,
    								msg.what);
    					}
    				} else {
    					return;
    				}
    			}
    			break;
    		default:
    			break;
    		}
    		fragment.adapter.setListener(fragment);
    		fragment.listView.setAdapter(fragment.adapter);
    		fragment.adapter.notifyDataSetChanged();
    		fragment.loadingHelper.dismiss();
    	}
    }

    /**
     * Runs on a background thread. It sends every selected path to NetDiskManager.addUploads with
     * the target folder, posts an EventMessage carrying localFiles' size, dismisses the loading
     * dialog, shows the queued toast and finishes the activity. When fileTag is 0 it first closes
     * the whole activity stack.
     */
    static class AddUploadsTask implements Runnable {
    	final AllUploadFragment fragment;

    	AddUploadsTask(AllUploadFragment fragment) {
    		this.fragment = fragment;
    	}

    	@Override
    	public void run() {
    		List<String> pathlist = new ArrayList<String>();
    		Iterator iterator = fragment.selectedFiles.iterator();
    		while (iterator.hasNext()) {
    			LocalFile file = (LocalFile) iterator.next();
    			String path = file.getPath();
    			pathlist.add(path);
    		}
    		NetDiskManager.addUploads(pathlist, fragment.uploadPath);
    		EventBus.getDefault().post(new EventMessage(fragment.localFiles.size()));
    		fragment.loadingHelper.dismiss();
    		ToastUtils.showToast(ToastUtils.getString(R.string.has_added_upload_list));
    		if (fragment.fileTag == 0) {
    			ActivityStack.finishAllActivities();
    		}
    		Constant.setDebugMode(false);
    		fragment.activity.finish();
    	}
    }
}
