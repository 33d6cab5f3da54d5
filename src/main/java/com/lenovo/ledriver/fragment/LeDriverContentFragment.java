/*
 * Shows one tab of the cloud-drive file list, chosen by the "TabType" argument, and runs the
 * actions a user takes on it. Loads go out in pages of 100 through DataUtils with the shared
 * handler; handleMessage then replaces the rows on what 1, appends on what 2 and reloads on what
 * 200. A long press starts batch selection, which is held in the selectMode field, Constant's
 * select-mode flag, the static selectedFiles list and selectedSet. The bottom menu then downloads,
 * deletes, moves, renames or shares that selection, and exitSelectMode ends it. currentPath and
 * parentPath drive folder navigation and the back key, and share results return through the
 * WeChat, Weibo and QQ callbacks.
 */
package com.lenovo.ledriver.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.FilePreviewActivity;
import com.lenovo.ledriver.activity.FileSearchActivity;
import com.lenovo.ledriver.activity.UploadPathActivity;
import com.lenovo.ledriver.adapter.FileListAdapter;
import com.lenovo.ledriver.adapter.ItemClickListener;
import com.lenovo.ledriver.adapter.RecyclerViewFileAdapter;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.callback.FileItemCallback;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.LIST_FILE;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.Constant.SHARE_TYPE;
import com.lenovo.ledriver.utils.DataUtils;
import com.lenovo.ledriver.utils.DeviceUtils;
import com.lenovo.ledriver.utils.EventMessage;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LoadingDialog;
import com.lenovo.ledriver.utils.LocalFolder;
import com.lenovo.ledriver.utils.LoginHelper;
import com.lenovo.ledriver.utils.MediaUtils;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ShareHelper;
import com.lenovo.ledriver.utils.SoftInputUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.TransferBadge;
import com.lenovo.ledriver.view.CommonDialog;
import com.lenovo.ledriver.view.DialogBuilder;
import com.lenovo.ledriver.view.DialogClickListener;
import com.lenovo.ledriver.view.EditTextAlertDialog;
import com.lenovo.ledriver.view.RefreshXListView.LoadRecyclerView;
import com.lenovo.ledriver.view.RefreshXListView.OnLoadListener;
import com.lenovo.ledriver.view.RefreshXListView.RecyclerViewLinearLayoutManager;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 文件列表页面
 */
public class LeDriverContentFragment extends BaseFragment implements OnClickListener,
        FileItemCallback, ItemClickListener, IWeiboHandler.Response, IWXAPIEventHandler {
    /**
     * The list view whose load-more listener asks for the next page of 100 rows at listOffset plus
     * 100.
     */
    LoadRecyclerView listView;// 列表
    SwipeRefreshLayout refreshLayout;
    /**
     * Built over fileList in initViews. The code changes fileList directly and then calls
     * notifyLoaded or notifyDataChanged, so every change to the rows must be followed by one of
     * those calls.
     */
    RecyclerViewFileAdapter fileAdapter;

    /**
     * 设置传过来的的tabtype,判断是显示全部文件类型的文件还是某个单独类型的文件
     */
    private String tabType;

    private RelativeLayout allContentLayout;

    private EditText keywordEdit;// 搜索文件的关键字
    private ImageView sortIcon;// 屏幕右上角的排序图标
    private ImageView headPortraitView;// 头像
    static String TAG = LeDriverContentFragment.class.getSimpleName();
    /**
     * Read from the preference "is_first_into_app", which defaults to true. When it is true and
     * Wi-Fi is up, initViews shows the auto-backup reminder 2 s after the view is built and then
     * writes the preference as false.
     */
    boolean firstIntoApp;// 判断是否是第一次进app
    /**
     * The rows on screen. A first-page result replaces them and a later page appends to them.
     * Delete, move and preview results remove entries from it directly.
     */
    List<FileItem> fileList = new ArrayList<FileItem>();
    /**
     * The row tapped last. onActivityResult removes it from fileList when the screen started for
     * it returns result code 1.
     */
    private FileItem currentItem;

    /**
     * Passed to every list loader and to LoginHelper, and used to post delayed work such as the
     * first-run backup reminder.
     */
    FragmentHandler handler = new FragmentHandler(this);
    private FileListAdapter listAdapter;

    /**
     * Static, so the selection is shared by every instance of this fragment and outlives a single
     * view. createView and exitSelectMode clear it.
     */
    static ArrayList<FileItem> selectedFiles = new ArrayList<FileItem>();

    /**
     * File name of the first entry in selectedFiles, refreshed on every toggle. The share buttons
     * pass it to ShareHelper.shareFiles.
     */
    private String firstSelectedName;// 选中的第一个文件的名称

    /**
     * The empty string means the drive root. A folder tap or a new folder sets it to that folder's
     * path, and goBack moves it up one level with FileTypeUtils.getParentPath.
     */
    String currentPath = "";
    /**
     * A copy of currentPath made in resetPath once a first-page result arrives. The back key reads
     * it, so it follows currentPath only after that load has answered.
     */
    private String parentPath = "";

    /**
     * Static, so every instance of this fragment sorts the same way. It is either "time" or
     * "name", and only the type_allcontent branch of loadList reads it.
     */
    private static String sortOrder = "time";// 排序按时间
    private LinearLayout shareWeixinLayout, shareQqLayout, shareWeiboLayout,
            shareLinkLayout, shareCancelLayout, titleLayout, searchBarLayout;

    private RelativeLayout sortTimeLayout, sortNameLayout;
    private ShareHelper shareHelper;
    private PopupWindow sortPopup;// 排序框
    private TextView sortTimeText, sortNameText;

    EditTextAlertDialog editDialog;
    EditText nameEdit;

    private View rootView4;

    /**
     * Set on the first long press and cleared only by the back key, which uses it to leave
     * selection before navigating upward.
     */
    private boolean inSelectMode;

    private TextView selectAllText;// 左上角的全选
    private TextView selectedCountText;// 顶部导航栏中显示选择文件个数
    private TextView titleText;
    private TextView emptyText;// 列表为空的时候显示，详细提示信息

    private View popupHead;

    private TextView subtitleText;
    private ImageView createIcon;
    private RelativeLayout contentLayout, headerLayout;
    private LinearLayout searchLayout, toolbarLayout;
    private PopupWindow sharePopup;
    private LinearLayout backLayout;// 从列表进入文件夹时返回按钮

    /**
     * One dialog serves both showLoading and the download wait in downloadSelected and
     * startDownload.
     */
    LoadingDialog loadingHelper = new LoadingDialog();

    /**
     * Comes from DataUtils.getFileItems and mirrors selectedFiles on every add and remove.
     * exitSelectMode does not clear it, so it still lists the moved files when the move screen
     * returns. createView and onResume do clear it.
     */
    private Set<FileItem> selectedSet;

    /**
     * Only the plain files of the latest download request. It is kept as a field so the background
     * thread in startDownload and the network dialog buttons can reach it after downloadSelected
     * returns.
     */
    List<FileItem> downloadList;

    private TextView networkCancelText, networkOkText;
    private Dialog networkDialog;

    private TextView autoBackupOkText, autoBackupCancelText;
    private Dialog autoBackupDialog;
    /**
     * Stays null until a scan finds a DCIM subfolder named Camera in any letter case. It is then
     * handed to NetDiskManager.setWhitelist.
     */
    private ArrayList<String> cameraPaths;

    private DialogBuilder dialogHelper;

    /**
     * True between a long press and exitSelectMode. It decides whether a tap toggles a row or
     * opens it, and whether exitSelectMode has rows to reset.
     */
    private boolean selectMode;// 批量操作

    /**
     * True while showLoading's dialog is up. onItemClick and onItemLongClick return early during
     * that time, so rows cannot change while a request is running.
     */
    private boolean selectLocked;

    private long lastTouchTime = 0;

    private RelativeLayout sortLayout;

    private RelativeLayout drawerLayout, menuLayout, bannerLayout, overlayLayout;

    /**
     * The tab type is stored under "TabType" and read back in createView. Only values handled by
     * loadList's switch issue requests; any other string loads nothing.
     */
    public static LeDriverContentFragment newInstance(String tabType) {
        Bundle bundle = new Bundle();
        bundle.putString("TabType", tabType);
        // 创建fragment
        LeDriverContentFragment fragment = new LeDriverContentFragment();
        // 传递参数
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载网盘的文件列表
     */
    private void loadFileList(int offset, int direction) {
        // With no user token nothing is requested here. Login is started on the handler instead.
        if (Constant.getUserToken() == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoginHelper.getInstance(getActivity(), false, handler, "LeDriverContentFragment").login();
                }
            });
        } else {
            loadList(offset, direction);
        }
    }

    // 上传变化时，若属于当前目录则刷新列表
    private Callback<Object> operationListener = new Callback<Object>() {
        // Registered in initData and removed in onDestroy, and only for the type_allcontent tab.
        @Override
        public void onResult(Object result, int code) {
            switch (code) {
                // Code 6 carries a TransferTask. Every other code is ignored.
                case 6:
                    TransferTask task = (TransferTask) result;
                    Log.d(TAG, "UPLOAD_CHANGE:" + task);
                    if (task == null || task.getName() == null) {
                        break;
                    }
                    String name = task.getName();
                    String rightPath = name;
                    // A task name without a leading slash gets one when currentPath has one. For
                    // example, currentPath "/Photos" and name "Photos" become "/Photos" before the
                    // comparison. At the root currentPath is "", so the name is compared as it
                    // stands.
                    if (currentPath.indexOf("/") == 0 && name.indexOf("/") != 0) {
                        rightPath = "/" + name;
                    }
                    if (FileTypeUtils.isEqualOptionalCase(currentPath, rightPath, true)) {
                        Log.d(TAG, "UPLOAD_CHANGE, refresh");
                        // A match reloads the folder from offset 0, so the new upload appears at
                        // its sorted position.
                        loadList(0, 1);
                    }
                    break;
            }
        }
    };

    /**
     * msg.obj is cast to a list without a check. Only cases 1 and 2 read it; case 200 ignores it.
     */
    void handleMessage(Message msg) {
        List<FileItem> resultList = (List<FileItem>) msg.obj;
        switch (msg.what) {
            case 1:
                // The old rows are cleared before anything else, so a null result leaves an empty
                // list with the message below.
                fileList.clear();
                fileAdapter.setLoadState(3);
                // A non-null but empty list hides the empty message and shows no rows. Only null
                // shows the per-tab text.
                if (resultList != null) {
                    emptyText.setVisibility(View.GONE);
                    fileList.addAll(resultList);
                    fileAdapter.notifyLoaded(0);
                    listView.scrollToPosition(0);
                } else {
                    // type_recent, type_other and type_allcontent have no branch of their own and
                    // show the general cloud_folder_isEmpty text.
                    if ("type_picture".equals(tabType)) {
                        emptyText.setText(ToastUtils.getString(R.string.picture_folder_isEmpty));
                    } else if ("type_document".equals(tabType)) {
                        emptyText.setText(ToastUtils.getString(R.string.document_folder_isEmpty));
                    } else if ("type_video".equals(tabType)) {
                        emptyText.setText(ToastUtils.getString(R.string.video_folder_isEmpty));
                    } else if ("type_music".equals(tabType)) {
                        emptyText.setText(ToastUtils.getString(R.string.music_folder_isEmpty));
                    } else {
                        emptyText.setText(ToastUtils.getString(R.string.cloud_folder_isEmpty));
                    }
                    emptyText.setVisibility(View.VISIBLE);
                }
                // parentPath and the title bar follow currentPath only here, after a first-page
                // result.
                resetPath();
                break;
            case 2:
                // A null page means there are no more rows, so the footer switches to load state 1
                // and nothing is appended.
                if (resultList != null) {
                    fileList.addAll(resultList);
                    fileAdapter.notifyLoaded(resultList.size());
                    fileAdapter.setLoadState(3);
                } else {
                    fileAdapter.setLoadState(1);
                }
                break;

            case 200:
                loadList(0, 1);
                break;
        }
        // Every message, handled or not, closes the loading dialog, clears selectLocked through
        // hideLoading and stops the swipe spinner.
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (fileAdapter != null) {
            fileAdapter.notifyDataChanged();
        }
    }

    /**
     * The offset of the latest page asked for. loadList sets it to its argument, load-more adds
     * 100, and refresh, sort, move and enterFolder reset it to 0. After two load-mores it is 200.
     */
    int listOffset = 0;

    /**
     * 初始化网盘文件列表
     *
     * @param rootView
     */
    private void initViews(View rootView) {
        listView = (LoadRecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        listView.setLayoutManager(new RecyclerViewLinearLayoutManager(getActivity()));

        listView.setItemAnimator(new DefaultItemAnimator());
        // 1 is the vertical orientation constant of DividerItemDecoration, so a divider is drawn
        // between rows.
        listView.addItemDecoration(new DividerItemDecoration(context, 1));

        fileList.clear();
        // Once a folder was opened the path is reset to the root before the first load, so a
        // folder entered earlier is not reopened.
        if (Constant.isFolderOpened()) {
            resetPath();
            currentPath = "";
        }
        // The first page is asked for before the adapter below is created and attached.
        loadFileList(0, 1);

        fileAdapter = new RecyclerViewFileAdapter(context, fileList, tabType);
        listView.setAdapter(fileAdapter);
        fileAdapter.setSelectListener(this);
        fileAdapter.setItemClickListener(this);

        // The runnable runs 2000 ms later. The dialog is then shown through
        // ToastUtils.runOnUiThread, and the first-run preference is written false so the reminder
        // appears on one launch only.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtils.isWifiConnected(context.getApplicationContext()) && firstIntoApp) {
                    ToastUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAutoBackupReminder();
                            PrefsUtils.putValue(context.getApplicationContext(), "is_first_into_app", false);
                        }
                    });
                }
            }
        }, 2000);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh waits 500 ms. It loads only while Constant.isSelectMode() is false.
                // onItemLongClick sets that flag to true and exitSelectMode sets it to false, so
                // a pull during batch selection just stops the spinner.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.isSelectMode()) {
                            loadFileList(0, 1);
                            fileAdapter.setLoadState(3);
                            listOffset = 0;
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 500);
            }
        });
        // Load-more puts the footer in state 0 while it fetches. Pages start at offsets 0, 100,
        // 200 and so on. In select mode it asks for nothing and sets the footer back to state 3.
        listView.setmOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoadMore() {
                fileAdapter.setLoadState(0);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.isSelectMode()) {
                            listOffset += 100;
                            loadFileList(listOffset, 2);
                        } else {
                            fileAdapter.setLoadState(3);
                        }
                    }
                });
            }
        });

        // Constant's select-mode flag is global, so a flag left set by an earlier view is cleared
        // here before the user can act.
        if (Constant.isSelectMode()) {
            exitSelectMode();
        }

    }

    /**
     * destPath is a bare name, because it is compared with the file-name part of the source path.
     * Renaming "/Docs/a.txt" to "a.txt" sends nothing.
     */
    private void renameItem(String destPath, FileItem source) {
        // A name equal to the current name sends no request; it only shows the duplicate-name
        // toast.
        if (destPath.equals(FileTypeUtils.getFileName(source.getPath()))) {
            hideLoading();
            SoftInputUtils.hideSoftInput(nameEdit, context.getApplicationContext());
            ToastUtils.showToast(ToastUtils.getString(R.string.rename_duplicate));
        } else {
            NetDiskManager.renameFile(source, destPath, new Callback<Object>() {
                @Override
                public void onResult(final Object result, final int code) {
                    ToastUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            SoftInputUtils.hideSoftInput(nameEdit, context.getApplicationContext());
                            // On code 200 the list reloads from offset 0 only when a result came
                            // back. The success toast shows either way. Other codes go to
                            // ToastUtils.handleErrorCode.
                            if (code == 200) {
                                if (result != null) {
                                    fileAdapter.notifyDataChanged();
                                    loadFileList(0, 1);
                                }
                                ToastUtils.showToast(ToastUtils.getString(R.string.rename_ok));
                            } else {
                                ToastUtils.handleErrorCode(code);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * 显示右下角弹出的底部的对话框，删除和更多
     */
    private void showActionDialog(final boolean isDelete) {
        // With isDelete the dialog has one red confirm row. Otherwise it shows rename and move-to
        // rows, and the rename row is hidden when more than one file is selected.
        final CommonDialog commDialog = CommonDialog.getInstance(context,
                R.style.CommDialog);
        LinearLayout dialogTitleLayoutOne = commDialog.getDialogTitleLayoutOne();
        final TextView title_content_one = commDialog.getDialogTitleOne();
        LinearLayout dialogTitleLayoutTwo = commDialog.getDialogTitleLayoutTwo();
        final TextView title_content_two = commDialog.getDialogTitleTwo();
        LinearLayout dialogCanceBtn = commDialog.getDialogCanceBtn();
        dialogTitleLayoutOne.setVisibility(View.VISIBLE);
        if (isDelete) {
            dialogTitleLayoutTwo.setVisibility(View.GONE);
            title_content_one.setText(ToastUtils.getString(R.string.sure_delete));
            title_content_one.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
        } else {
            dialogTitleLayoutTwo.setVisibility(View.VISIBLE);
            if (selectedFiles != null && selectedFiles.size() > 1) {
                dialogTitleLayoutOne.setVisibility(View.GONE);
            } else {
                title_content_one.setText(ToastUtils.getString(R.string.rename));
                title_content_one.setTextColor(ToastUtils.getColor(R.color.color_343535));
            }
            title_content_two.setText(ToastUtils.getString(R.string.move_to));
        }
        // Cancel both closes the dialog and ends selection, so the menu bars switch back.
        dialogCanceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.Dismiss();
                exitSelectMode();
            }
        });
        dialogTitleLayoutOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click only shows a toast and the dialog stays open.
                if (checkNoSelection()) {
                    return;
                }
                if (isDelete) {
                    deleteSelected();
                } else {
                    showEditDialog(false);
                }
                commDialog.Dismiss();
            }
        });
        dialogTitleLayoutTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNoSelection()) {
                    return;
                }
                // Moves of 200 or more files are refused with a toast and the dialog stays open. A
                // smaller move opens the path picker under request code 0, and onActivityResult
                // handles result code 2.
                if (selectedFiles.size() >= 200) {
                    ToastUtils.showToast(ToastUtils.getString(R.string.file_opr_erro));
                } else {
                    Intent intent = new Intent(getActivity(), UploadPathActivity.class);
                    intent.putExtra("select_path_tag", "is_move");
                    startActivityForResult(intent, 0);
                    commDialog.Dismiss();
                    // selectedFiles is emptied right after the picker opens, which is why the move
                    // result reads selectedSet.
                    exitSelectMode();
                }
            }
        });

    }

    /**
     * 点击新建文件的时候显示重命名文件或创建文件的弹出框
     */
    private void showEditDialog(final boolean isCreate) {
        // The rename branch runs only from showActionDialog's rename row, which is hidden for more
        // than one file and guarded against zero. So exactly one file is selected there.
        editDialog = new EditTextAlertDialog(getActivity(), R.style.CommDialog);
        editDialog.setCanceledOnTouchOutside(false);
        final TextView createFolderName = editDialog.getCreateFolderName();
        nameEdit = editDialog.getEditText();
        final TextView sureBtn = editDialog.getSureBtn();
        final TextView canceBtn = editDialog.getCanceBtn();
        if (isCreate) {
            createFolderName.setText(ToastUtils.getString(R.string.create_new_path));
            nameEdit.setSelectAllOnFocus(true);
            nameEdit.setText(ToastUtils.getString(R.string.create_new_path));
            editDialog.show();
        } else {
            if (selectedFiles.size() == 1) {
                createFolderName.setText(ToastUtils.getString(R.string.rename));
                FileItem renameFile = selectedFiles.get(0);
                String renameFileName = FileTypeUtils.getFileName(renameFile.getPath());
                nameEdit.setText(renameFileName);
                Editable edit = nameEdit.getText();//获取EditText的文字
                if (renameFile.isFolder()) {
                    Selection.selectAll(edit);
                } else {
                    // Only the part before the last dot is preselected. "photo.jpg" selects
                    // "photo" (0 to 5), and "a.b.c" selects "a.b". A name such as ".bashrc" has
                    // its dot at 0, so the whole name is selected.
                    int pos = renameFileName.lastIndexOf(".");
                    if (pos > 0) {// 有些文件名是_.jpg， .开头
                        Selection.setSelection(edit, 0, pos);
                    } else {
                        Selection.selectAll(edit);
                    }
                }
                editDialog.show();
            }
        }
        // The keyboard is opened for both create and rename.
        SoftInputUtils.showSoftInput(nameEdit, context.getApplicationContext());
        editDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onDialogClick(String editText, TextView name) {
                // One listener serves both buttons, so the button is told apart by comparing view
                // identity with sureBtn and canceBtn.
                if(name==sureBtn) {
                    // The checks run in order: empty, longer than 255 characters, then
                    // isValidFileName. A 256-character name gets the length toast even if it also
                    // has invalid characters.
                    if (TextUtils.isEmpty(editText)) {
                        ToastUtils.showToast(ToastUtils.getString(R.string.name_error_null));
                    } else if (editText.length() > 255) {
                        ToastUtils.showToast(ToastUtils.getString(R.string.name_error_length));
                    } else if (FileTypeUtils.isValidFileName(editText)) {
                        if (!isCreate) {
                            // The rename goes to the first checked row of fileList. The loop
                            // returns after the first match, so one request is sent at most.
                            // renameItem closes the loading dialog that is opened just before it.
                            for (FileItem file : fileList) {
                                if (file.isChecked()) {
                                    //路径重命名
                                    showLoading();
                                    renameItem(editText, file);
                                    SoftInputUtils.hideSoftInput(nameEdit, context.getApplicationContext());
                                    editDialog.dismiss();
                                    exitSelectMode();
                                    return;
                                }
                            }
                        } else {
                            createFolder(editText);
                            showLoading();
                            SoftInputUtils.hideSoftInput(nameEdit, context.getApplicationContext());
                            editDialog.dismiss();
                        }
                    } else {
                        ToastUtils.showToast(ToastUtils.getString(R.string.name_error_has_character));
                    }
                }else if (name==canceBtn){
                    SoftInputUtils.hideSoftInput(nameEdit, context.getApplicationContext());
                    // Cancel in rename mode also ends selection. In create mode it only hides the
                    // keyboard.
                    if(!isCreate){
                        exitSelectMode();
                    }
                }
            }
        });
    }

    /**
     * 加载模块的文件列表，最近、文档、音频、视频、全部
     *
     * @param offset
     * @param direction
     */
    private void loadList(int offset, int direction) {
        // Saves the offset and then picks the loader by tab, always with a page size of 100. Only
        // type_allcontent uses currentPath and sortOrder. The other tabs list by file category or
        // recent files whatever folder is open.
        listOffset = offset;
        // A switch on a String; a tab type with no case sends no request.
        switch (tabType) {
            case "type_allcontent":
                if (sortOrder.equals("time")) {
                    DataUtils.loadFolderWithViews(currentPath, offset, 100,
                            ORDER_METHOD.TIME, false, direction, handler,
                            backLayout, headPortraitView, subtitleText);
                } else {
                    DataUtils.loadFolderWithViews(currentPath, offset, 100,
                            ORDER_METHOD.NAME, false, direction, handler,
                            backLayout, headPortraitView, subtitleText);
                }
                break;
            case "type_recent":
                // The recent-files loader is given 30 as its first argument ahead of the offset
                // and page size.
                DataUtils.loadRecentFiles(30, offset, 100, direction,
                        handler);
                break;
            case "type_picture":
                DataUtils.loadFileListByType(LIST_FILE.PICTURE, offset,
                        100, direction, handler);
                break;
            case "type_document":
                DataUtils.loadFileListByType(LIST_FILE.DOC, offset, 100,
                        direction, handler);
                break;
            case "type_video":
                DataUtils.loadFileListByType(LIST_FILE.VIDEO, offset, 100,
                        direction, handler);
                break;
            case "type_music":
                DataUtils.loadFileListByType(LIST_FILE.MUSIC, offset, 100,
                        direction, handler);
                break;
            case "type_other":
                DataUtils.loadFileListByType(LIST_FILE.OTHER, offset, 100,
                        direction, handler);
                break;
        }
    }



    /**
     * 显示顶部导航栏和底部导航栏
     *
     * @param topVisibility    顶部栏的可见性
     * @param bottomVisibility 底部栏的可见性
     */
    private void setBottomBarVisibility(int topVisibility, int bottomVisibility) {
        // The first argument drives the title and header, the second the search, content and
        // toolbar bars. Selection calls it with (GONE, VISIBLE) and exitSelectMode with (VISIBLE,
        // GONE).
        titleLayout.setVisibility(topVisibility);
        headerLayout.setVisibility(topVisibility);

        searchLayout.setVisibility(bottomVisibility);
        contentLayout.setVisibility(bottomVisibility);
        toolbarLayout.setVisibility(bottomVisibility);
    }

    /**
     * 进入文件夹
     *
     * @param path
     */

    final void enterFolder(String path) {
        // Entering a folder always loads by time and resets paging to offset 0. It also marks a
        // folder as opened, which initViews checks.
        showLoading();
        listOffset = 0;
        Constant.setFolderOpened(true);
        // Loads the given path but does not set currentPath. Callers assign currentPath first,
        // because goBack, refresh and createFolder all read it later.
        DataUtils.loadFolderWithViews(path, 0, 100, ORDER_METHOD.TIME,
                true, 1, handler, backLayout, headPortraitView, subtitleText);
    }

    /**
     * 初始化网络弹出框
     */
    private void showNetworkReminder() {
        // Inflated from the same dialog_network_reminder layout that the auto-backup dialog uses.
        // This one fills all three content lines.
        View networkView = View.inflate(getActivity(),
                R.layout.dialog_network_reminder, null);
        TextView titleNameTv = (TextView) networkView
                .findViewById(R.id.tv_title_name);
        TextView tvContent_1 = (TextView) networkView
                .findViewById(R.id.tv_content1);
        TextView tvContent_2 = (TextView) networkView
                .findViewById(R.id.tv_content2);
        TextView tvContent_3 = (TextView) networkView
                .findViewById(R.id.tv_content3);
        networkCancelText = (TextView) networkView
                .findViewById(R.id.cancelTv);
        networkOkText = (TextView) networkView.findViewById(R.id.okTv);
        titleNameTv.setText(ToastUtils.getString(R.string.network_reminder_title));
        tvContent_1
                .setText(ToastUtils.getString(R.string.network_reminder_content1));
        tvContent_2.setText(ToastUtils
                .getString(R.string.network_reminder_content2));
        tvContent_3.setText(ToastUtils
                .getString(R.string.network_reminder_content3));
        // The cancel-side view is labelled to keep transferring and the ok-side view to wait for
        // Wi-Fi. onClick matches each by identity.
        networkCancelText.setText(ToastUtils.getString(R.string.transfer_continue));
        networkOkText.setText(ToastUtils.getString(R.string.wait_wifi));
        networkCancelText.setOnClickListener(this);
        networkOkText.setOnClickListener(this);
        // The network dialog is built up front but shown only from downloadSelected. Both buttons
        // go to onClick, and both queue the download.
        networkDialog = dialogHelper.createDialog(networkView, context);
    }

    /**
     * 初始化自动备份的对话框
     */
    final void showAutoBackupReminder() {
        // Unlike the network dialog, this one is shown at once through dialogHelper.showDialog.
        // Only two content lines are filled.
        View autoBackupView = View.inflate(context, R.layout.dialog_network_reminder, null);
        TextView titleNameTv = (TextView) autoBackupView.findViewById(R.id.tv_title_name);
        TextView tvContent_1 = (TextView) autoBackupView.findViewById(R.id.tv_content1);
        TextView tvContent_2 = (TextView) autoBackupView.findViewById(R.id.tv_content2);
        autoBackupOkText = (TextView) autoBackupView.findViewById(R.id.okTv);
        autoBackupCancelText = (TextView) autoBackupView.findViewById(R.id.cancelTv);

        titleNameTv.setText(ToastUtils.getString(R.string.network_reminder_title));
        tvContent_1.setText(ToastUtils.getString(R.string.auto_backup_reminder_content1));
        tvContent_2.setText(ToastUtils.getString(R.string.auto_backup_reminder_content2));
        autoBackupOkText.setText(ToastUtils.getString(R.string.btn_sure));
        autoBackupCancelText.setText(ToastUtils.getString(R.string.btn_cance));

        // OK turns backup on and scans DCIM. Cancel writes "unOpen" to both backup preferences.
        // Both close the dialog.
        autoBackupOkText.setOnClickListener(this);
        autoBackupCancelText.setOnClickListener(this);

        autoBackupDialog = dialogHelper.showDialog(autoBackupView, context);
    }

    /**
     * 扫描手机中的照片和视频，自动备份
     */
    private void scanCameraFolders() {
        // Scans only when external storage is mounted, and looks only at the direct subfolders of
        // DCIM.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String sd = Environment.getExternalStorageDirectory() + "/DCIM";// 得到系统的文件路径
            final File dcimDIR = new File(sd);
            String videoChoose = (String) PrefsUtils.getValue(
                    context.getApplicationContext(), "video_isopen", "unOpen");
            // listFiles gives null for a missing or unreadable DCIM, and that case is skipped by
            // the null check.
            File[] dcimFiles = dcimDIR.listFiles();
            if (dcimDIR.exists() && dcimFiles != null) {
                /* 得到文件路径下的文件集 */
                for (File file : dcimFiles) {
                    if (file.isDirectory()) {
                        File[] subFiles = file.listFiles();
                        // Empty folders and folders whose name contains a dot, such as
                        // ".thumbnails", are skipped.
                        if (subFiles != null && subFiles.length > 0
                                && !file.getName().contains(".")) {
                            LocalFolder mLcalFileModel = new LocalFolder();
                            File[] imFiles = file.listFiles();
                            if (imFiles != null) {
                                // The cover comes from the first entry the folder returns: a
                                // thumbnail for an image, a frame for a video, or none for any
                                // other type. That entry's path is also stored as the folder path.
                                if (FileTypeUtils.isImage(imFiles[0].getPath())) {
                                    mLcalFileModel.setCoverBitmap(MediaUtils
                                            .getImageThumbnail(context.getContentResolver(),
                                                    imFiles[0].getPath()));
                                } else if (FileTypeUtils.isVideo(imFiles[0].getPath())) {
                                    mLcalFileModel.setCoverBitmap(MediaUtils
                                            .getVideoFrame(imFiles[0].getPath()));
                                }
                                mLcalFileModel.setFolderPath(imFiles[0].getPath());
                            }
                            if (file.getName() != null) {
                                mLcalFileModel.setFolderId(file.getName());
                            }
                            // 文件夹路径
                            if (file.getPath() != null) {
                                mLcalFileModel.setFolderName(file.getPath());
                            }
                            // With video backup set to "open" every file counts. Otherwise videos
                            // are subtracted, so 10 entries with 3 videos count as 7.
                            if (videoChoose.equals("open")) {
                                mLcalFileModel.setFileCount(imFiles.length);
                            } else {
                                int count = 0;
                                for (File video : imFiles) {
                                    if (FileTypeUtils.isVideo(video.getName())) {
                                        count++;
                                    }
                                }
                                mLcalFileModel.setFileCount(imFiles.length - count);
                            }
                            // On the first scan only a folder named Camera is added and marked.
                            // After that, scans only mark folders already in cameraPaths and add
                            // none.
                            if (cameraPaths == null) {
                                if (file.getName().equalsIgnoreCase("Camera")) {
                                    cameraPaths = new ArrayList<String>();
                                    cameraPaths.add(mLcalFileModel.getFolderName());
                                    mLcalFileModel.setSelectedCount(1);
                                } else {
                                    mLcalFileModel.setSelectedCount(0);
                                }
                            } else {
                                for (String path : cameraPaths) {
                                    if (file.getPath().equals(path)) {
                                        mLcalFileModel.setSelectedCount(1);
                                    }
                                }
                            }

                        }

                    }
                }
            }
            Log.e(TAG, "自动备份：" + (cameraPaths == null ? 0 : cameraPaths.size()));
            // The whitelist is null when no Camera folder was found on any scan.
            NetDiskManager.setWhitelist(cameraPaths);
        } else {
            Log.i("BaseApplication", "SD卡不可用");
        }
    }

    /**
     * 点击返回的时候返回文件夹
     */
    private void goBack() {
        // Moves up one level and reloads from offset 0. parentPath and the title update when that
        // result arrives.
        currentPath = FileTypeUtils.getParentPath(currentPath);
        showLoading();
        loadFileList(0, 1);
    }

    /**
     * 进入网盘文件的时候重置路径
     */
    private void resetPath() {
        // At the root the title returns to the drive name, the back button hides and the avatar
        // shows. currentPath is then saved into parentPath and into Constant through setDeviceId
        // and setSearchKeyword.
        if ("".equals(currentPath)) {
            subtitleText.setText(ToastUtils.getString(R.string.fragment_ledriver));
            backLayout.setVisibility(View.GONE);
            headPortraitView.setVisibility(View.VISIBLE);
        }
        parentPath = currentPath;
        Constant.setDeviceId(currentPath);
        Constant.setSearchKeyword(currentPath);
    }

    /**
     * 点击删除，下载等操作时先判断是否选中了文件
     *
     * @return 选中了文件返回false，否则返回true
     */
    final boolean checkNoSelection() {
        // Every caller gets the same unsupport_download toast for an empty selection, including
        // delete, share and move.
        boolean noSelection = selectedFiles.size() == 0;
        if (noSelection) {
            ToastUtils.showToast(context.getResources().getString(
                    R.string.unsupport_download));
        }
        return noSelection;
    }

    /**
     * A new popup is built on every call and shown at the bottom of the window, using menuLayout
     * as the anchor for the window token.
     */
    private void showSharePopup() {
        View shareView = ToastUtils.inflateLayout(R.layout.popupwindow_share);
        popupHead = shareView.findViewById(R.id.popup_head);
        shareWeixinLayout = (LinearLayout) shareView
                .findViewById(R.id.ll_share_weixin);
        shareQqLayout = (LinearLayout) shareView
                .findViewById(R.id.ll_share_qq);
        shareWeiboLayout = (LinearLayout) shareView
                .findViewById(R.id.ll_share_weibo);
        shareLinkLayout = (LinearLayout) shareView
                .findViewById(R.id.ll_share_link);
        shareCancelLayout = (LinearLayout) shareView
                .findViewById(R.id.ll_share_cance);
        // A tap on the popup head closes the popup and ends selection.
        popupHead.setOnClickListener(this);
        shareWeixinLayout.setOnClickListener(this);
        shareQqLayout.setOnClickListener(this);
        shareWeiboLayout.setOnClickListener(this);
        shareLinkLayout.setOnClickListener(this);
        shareCancelLayout.setOnClickListener(this);
        sharePopup = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        sharePopup.setAnimationStyle(R.style.anim_popup_dir);
        sharePopup.showAtLocation(menuLayout, Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new PopupDismissListener(this));
        setWindowAlpha(100f);
    }

    /**
     * 删除选择的文件
     */
    final void deleteSelected() {
        // Uses the same limit of 200 as move. selectedFiles must still be filled when the callback
        // runs, because the success path walks it; exitSelectMode is called only at the end of the
        // callback.
        if (selectedFiles.size() >= 200) {
            ToastUtils.showToast(ToastUtils.getString(R.string.file_opr_erro));
        } else {
            NetDiskManager.deleteFiles(selectedFiles, new Callback<Object>() {
                @Override
                public void onResult(Object result, final int code) {
                    ToastUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (code) {
                                case 200:
                                    // Matching rows are removed locally before the reload from
                                    // offset 0, so they vanish even before the server list
                                    // returns.
                                    for (FileItem file : selectedFiles) {
                                        if (fileList.contains(file)) {
                                            fileList.remove(file);
                                        }
                                    }
                                    loadList(0, 1);
                                    fileAdapter.notifyDataChanged();
                                    ToastUtils.showToast(ToastUtils
                                            .getString(R.string.delete_succssful));
                                    break;
                                default:
                                    ToastUtils.handleErrorCode(code);
                                    break;
                            }
                            exitSelectMode();
                        }
                    });
                }
            });
        }
    }

    /**
     * 下载选中的文件
     */

    private void downloadSelected() {
        // The selection is split into folders and plain files. A single folder blocks the whole
        // request: two files and one folder give the folder toast and queue nothing.
        List<FileItem> downloadFolder = new ArrayList<FileItem>();
        downloadList = new ArrayList<FileItem>();
        for (FileItem file : selectedFiles) {
            if (file.isFolder()) {
                downloadFolder.add(file);
            } else {
                downloadList.add(file);
            }
        }
        if (downloadFolder.size() > 0) {
            ToastUtils.showToast(ToastUtils
                    .getString(R.string.unsupport_download_folder));
        } else if (downloadList.size() == 0) {
            ToastUtils.showToast(ToastUtils
                    .getString(R.string.unsupport_download));
        } else if (!NetDiskManager.isNetworkAvailable()) {
            ToastUtils.showToast(ToastUtils.getString(R.string.net_erro));
        } else if (!TransferBadge.hasOngoingTransfers() && !NetDiskManager.isWifiConnected()) {
            networkDialog.show();
        } else {
            loadingHelper.show(context);
            startDownload();
        }
    }

    /**
     * NetDiskManager.addDownloads runs on a plain background thread with Constant.cloudRootPath.
     * The UI work afterwards, including the EventBus message with the file count, is posted back
     * through ToastUtils.runOnUiThread.
     */
    private void startDownload() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                NetDiskManager.addDownloads(downloadList, Constant.cloudRootPath);
                ToastUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        exitSelectMode();
                        EventBus.getDefault().post(new EventMessage(downloadList.size()));
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }
                        ToastUtils.showCustomToast(ToastUtils
                                .getString(R.string.added_download_list));
                    }
                });
            }
        }.start();
    }

    /**
     * 全选按钮的切换
     */
    private void toggleSelectAll() {
        // The label's current text is the state. "Select all" checks every loaded row and changes
        // the label to "inverse"; "inverse" unchecks every loaded row and changes it back. Rows
        // from pages not loaded yet are not included.
        if (ToastUtils.getResources().getString(R.string.selected_all)
                .equals(selectAllText.getText().toString())) {
            for (FileItem file : fileList) {
                if (!file.isChecked()) {
                    file.setChecked(true);
                    if (!selectedFiles.contains(file)) {
                        selectedFiles.add(file);
                    }

                }
            }
            fileAdapter.notifyDataChanged();
            // selectedSet is rebuilt from selectedFiles so both hold the same files after
            // select-all.
            selectedSet.clear();
            selectedSet.addAll(selectedFiles);
            selectAllText.setText(ToastUtils.getResources().getString(
                    R.string.selected_inverse));
            selectedCountText.setText(ToastUtils.getResources().getString(
                    R.string.btn_selected)
                    + "(" + selectedFiles.size() + ")");
        } else if (ToastUtils.getResources().getString(R.string.selected_inverse)
                .equals(selectAllText.getText().toString())) {
            for (FileItem file : fileList) {
                file.setChecked(false);
                if (selectedFiles.contains(file)) {
                    selectedFiles.remove(file);
                }
            }
            selectedSet.clear();
            fileAdapter.notifyDataChanged();
            selectAllText.setText(ToastUtils.getResources().getString(
                    R.string.selected_all));
            selectedCountText.setText(ToastUtils.getResources().getString(
                    R.string.btn_selected)
                    + "(" + selectedFiles.size() + ")");
        }
    }

    /**
     * 弹出新建文件的时候等待框
     */
    final void showLoading() {
        // Pairs with hideLoading. Besides the dialog it sets selectLocked, which blocks taps and
        // long presses until a result or callback calls hideLoading.
        loadingHelper.show(context);
        selectLocked = true;
    }

    /**
     * 隐藏新建文件时等待框
     */
    final void hideLoading() {
        loadingHelper.dismiss();
        selectLocked = false;
    }

    /**
     * 排序弹出框
     */
    private void showSortPopup() {
        View upView = ToastUtils.inflateLayout(R.layout.popupwindow_sort);
        sortPopup = new PopupWindow(upView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(false);
        sortPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // measure(0, 0) measures with unspecified size, so the popup's width is known before it is
        // shown.
        upView.measure(0, 0);
        // showAsDropDown lines the popup's left edge up with the icon. The negative x offset
        // shifts it left by popupWidth minus iconWidth minus 50 dp, so its right edge ends 50 dp
        // past the icon's right edge and 2 dp below it.
        sortPopup.showAsDropDown(sortIcon, -(upView.getMeasuredWidth() - sortIcon.getMeasuredWidth() - ToastUtils.dp2px(50)), ToastUtils.dp2px(2));
        sortNameLayout = (RelativeLayout) upView.findViewById(R.id.rl_sort_name);
        sortTimeLayout = (RelativeLayout) upView.findViewById(R.id.rl_sort_time);
        sortNameText = (TextView) upView.findViewById(R.id.tv_sort_name);
        sortTimeText = (TextView) upView.findViewById(R.id.tv_sort_time);
        // The current order is drawn in color c3 and the other in white.
        if (sortOrder.equals("time")) {
            sortTimeText.setTextColor(getResources().getColor(R.color.c3));
            sortNameText.setTextColor(getResources().getColor(R.color.white));
        } else {
            sortNameText.setTextColor(getResources().getColor(R.color.c3));
            sortTimeText.setTextColor(getResources().getColor(R.color.white));
        }
        sortNameLayout.setOnClickListener(this);
        sortTimeLayout.setOnClickListener(this);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // The order of steps matters. dialogHelper must exist before showNetworkReminder builds
        // the network dialog, and every view field must be found before initViews starts the first
        // load.
        rootView4 = View.inflate(getActivity(), R.layout.fragment_all_content, null);
        // Cleared here; resetPath sets it to currentPath after the first result.
        Constant.setDeviceId("");
        selectMode = false;
        tabType = getArguments().getString("TabType");
        sortLayout = (RelativeLayout) rootView4.findViewById(R.id.rl_sort);
        allContentLayout = (RelativeLayout) rootView4
                .findViewById(R.id.rl_allcontent);
        searchBarLayout = (LinearLayout) rootView4
                .findViewById(R.id.ll_search);
        emptyText = (TextView) rootView4
                .findViewById(R.id.tv_empty_info);
        // This dialog stays up until the first handleMessage call closes it.
        showLoading();
        keywordEdit = (EditText) rootView4
                .findViewById(R.id.et_keyword);
        sortIcon = (ImageView) rootView4
                .findViewById(R.id.iv_sort);
        createIcon = (ImageView) rootView4
                .findViewById(R.id.iv_create);
        keywordEdit.setFocusable(true);
        keywordEdit.setFocusable(true);
        keywordEdit.setEnabled(true);
        keywordEdit.setClickable(true);
        // Not focusable in touch mode, so a tap goes to onClick, which opens the search screen,
        // and no typing happens here.
        keywordEdit.setFocusableInTouchMode(false);
        // The sort icon shows only for the all-files tab, the one tab whose load uses sortOrder.
        if (tabType.equals("type_allcontent")) {
            sortLayout.setVisibility(View.VISIBLE);
        } else {
            sortLayout.setVisibility(View.GONE);
        }
        if (dialogHelper == null) {
            dialogHelper = new DialogBuilder();
        }
        firstIntoApp = (Boolean) PrefsUtils.getValue(context.getApplicationContext(), "is_first_into_app", true);
        // These views are static fields of LedriverFragment, shared with it. resetPath and the
        // folder loaders change them in place.
        titleLayout = LedriverFragment.titleLayout;
        headPortraitView = LedriverFragment.headPortraitView;
        subtitleText = LedriverFragment.titleView;
        backLayout = LedriverFragment.backLayout;
        // A container shared through DataUtils, cleared here together with the static
        // selectedFiles so a new view starts with no selection.
        selectedSet = DataUtils.getFileItems();
        selectedSet.clear();
        selectedFiles.clear();
        headerLayout = getHeaderLayout();
        searchLayout = getSearchLayout();
        contentLayout = getContentLayout();
        toolbarLayout = getToolbarLayout();

        titleText = getTitleText();
        // The base-class subtitle view works as the select-all toggle and the status view shows
        // the selection count.
        selectAllText = getSubtitleText();
        selectedCountText = getStatusText();

        drawerLayout = getDrawerLayout();
        menuLayout = getMenuLayout();
        bannerLayout = getBannerLayout();
        overlayLayout = getOverlayLayout();

        titleText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        createIcon.setOnClickListener(this);
        headPortraitView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        drawerLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        overlayLayout.setOnClickListener(this);
        keywordEdit.setOnClickListener(this);
        showNetworkReminder();
        initViews(rootView4);
        return rootView4;
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Sets the dim-behind flag and writes the alpha into the activity window's attributes.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * 批量处理的点击事件
     */
    @Override
    public void onItemClick(View v, int position) {
        // Ignored while loading is shown. In select mode a tap toggles the row. Otherwise a folder
        // opens, a file with a thumbnail opens the preview under request code 0, and any other
        // file gets a toast.
        if (selectLocked) {
            return;
        }
        currentItem = fileList.get(position);
        if (selectMode) {
            if (currentItem.isChecked()) {
                currentItem.setChecked(false);
            } else {
                currentItem.setChecked(true);
            }
            if (currentItem.isChecked()) {
                if (!selectedFiles.contains(currentItem)) {
                    selectedFiles.add(currentItem);
                    selectedSet.add(currentItem);
                }
            } else {
                if (selectedFiles.contains(currentItem)) {
                    selectedFiles.remove(currentItem);
                    selectedSet.remove(currentItem);
                }
            }
            // Both branches write the same "Selected(n)" label; with an empty selection n is 0.
            if (!selectedFiles.isEmpty()) {
                selectedCountText.setText(ToastUtils.getResources().getString(
                        R.string.Selected)
                        + "(" + selectedFiles.size() + ")");
            } else {
                selectedCountText.setText(ToastUtils.getResources().getString(
                        R.string.Selected)
                        + "(" + 0 + ")");
            }
            if (selectedFiles.size() > 0) {
                firstSelectedName = FileTypeUtils
                        .getFileName(selectedFiles.get(0).getPath());
            }
            fileAdapter.notifyDataChanged();
        } else {
            if (currentItem.isFolder()) {
                currentPath = currentItem.getPath();
                enterFolder(currentPath);
            } else if(currentItem.isThumbExist()) {
                Intent intent = new Intent(context, FilePreviewActivity.class);
                intent.putExtra("fileItem", currentItem);
                startActivityForResult(intent, 0);
            } else {
                    ToastUtils.showToast(ToastUtils.getString(R.string.unsupport_preview));
            }
        }
    }

    /**
     * Called by the adapter through setSelectListener and takes item.isChecked() as the new state.
     * It keeps selectedFiles, selectedSet and the count label in step but does not ask the adapter
     * to redraw.
     */
    @Override
    public void onFileItem(FileItem item) {
        if (item.isChecked()) {
            if (!selectedFiles.contains(item)) {
                selectedFiles.add(item);
                selectedSet.add(item);
            }
        } else {
            if (selectedFiles.contains(item)) {
                selectedFiles.remove(item);
                selectedSet.remove(item);
            }
        }
        if (!selectedFiles.isEmpty()) {
            selectedCountText.setText(ToastUtils.getResources().getString(
                    R.string.Selected)
                    + "(" + selectedFiles.size() + ")");
        } else {
            selectedCountText.setText(ToastUtils.getResources().getString(
                    R.string.Selected)
                    + "(" + 0 + ")");
        }
        if (selectedFiles.size() > 0) {
            firstSelectedName = FileTypeUtils
                    .getFileName(selectedFiles.get(0).getPath());
        }
    }


    /**
     * Back first leaves selection, then climbs one folder, and at the root hands over to the base
     * class. It returns false for the back key and true for any other key.
     */
    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inSelectMode) {
                inSelectMode = false;
                exitSelectMode();
            } else {
                // Example: after "/A" has loaded, parentPath is "/A", so back calls goBack and
                // loads "/".
                if ("".equals(parentPath)) {// 已在最顶级目录时交给父类处理
                    super.handleBackPressed(keyCode, event);
                } else {
                    goBack();
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // Listens for transfer changes only on the all-files tab, the one tab that shows folder
        // contents.
        shareHelper = ShareHelper.getInstance();
        if ("type_allcontent".equals(tabType)) {
            NetDiskManager.addListener(operationListener);
        }
    }

    /**
     * 创建新文件时调用的方法
     *
     * @param newPath
     */
    public void createFolder(String newPath) {
        // The new path is currentPath, a slash and the name: "/Docs" with "x" gives "/Docs/x", and
        // at the root "" gives "/x".
        NetDiskManager.createFolder(currentPath + "/" + newPath, new Callback<FileItem>() {

            @Override
            public void onResult(final FileItem result, final int code) {
                ToastUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        if (code == 200) {
                            if (result != null) {
                                // On success currentPath moves into the new folder. The row is
                                // added locally, then both a reload of currentPath and enterFolder
                                // send offset-0 requests for that folder.
                                currentPath = result.getPath();
                                // While selecting, the new row shows its checkbox like the others.
                                if (Constant.isSelectMode()) {
                                    result.setShow(true);
                                }
                                fileList.add(result);
                                fileAdapter.notifyDataChanged();
                                loadFileList(0, 1);
                                enterFolder(currentPath);
                            }
                            ToastUtils.showToast(ToastUtils
                                    .getString(R.string.create_newpath_success));
                        } else {
                            ToastUtils.handleErrorCode(code);
                        }
                    }
                });

            }
        });

    }

    /**
     * 批量处理的初始化和长按的点击事件
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        // The global flag and bars switch before the selectMode check, so a second long press
        // during selection only returns false. The first one clears old selections, shows every
        // row's checkbox and checks the pressed row.
        if (selectLocked) {
            return false;
        }
        Constant.setSelectMode(true);
        setBottomBarVisibility(View.GONE, View.VISIBLE);
        if (selectMode) {
            return false;
        }
        selectedSet.clear();
        selectedFiles.clear();
        inSelectMode = true;
        selectMode = true;
        for (FileItem file : fileList) {
            file.setShow(true);
        }
        fileList.get(position).setChecked(true);
        if (!selectedFiles.contains(fileList.get(position))) {
            selectedFiles.add(fileList.get(position));
            selectedSet.add(fileList.get(position));
        }
        fileAdapter.notifyDataChanged();
        // Long press stays off until exitSelectMode turns it back on.
        listView.setLongClickable(false);
        return true;

    }

    /**
     * Always resets the global flag, the bars, selectedFiles and the select-all label. Rows are
     * unchecked and hidden only when selectMode was on. selectedSet is left alone.
     */
    public void exitSelectMode() {
        Constant.setSelectMode(false);
        setBottomBarVisibility(View.VISIBLE, View.GONE);
        if (selectMode) {
            selectMode = false;
            listView.setLongClickable(true);
            for (FileItem file : fileList) {
                file.setChecked(false);
                file.setShow(false);
            }
            fileAdapter.notifyDataChanged();
        }
        selectedFiles.clear();
        selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_all));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ share listener is created on every result, even when the QQ branch is not
        // reached.
        com.lenovo.ledriver.utils.QqShareListener qqShare = new com.lenovo.ledriver.utils.QqShareListener(shareHelper);
        switch (requestCode) {
            case 0:
                // Request 0 is used both by the preview screen and by the move picker. Result 1
                // removes the tapped row, and the adapter is attached again before the redraw.
                if (resultCode == 1) {// 删除文件
                    fileList.remove(currentItem);
                    listView.setAdapter(fileAdapter);
                    fileAdapter.notifyDataChanged();
                } else if (resultCode == 2) {// 批量移动
                    // selectedSet is used rather than selectedFiles because exitSelectMode
                    // empties selectedFiles before the move screen returns.
                    for (FileItem file : selectedSet) {
                        if (fileList.contains(file)) {
                            fileList.remove(file);
                        }
                    }
                    // The reload always sorts by time from offset 0, whatever sortOrder holds.
                    listOffset = 0;
                    DataUtils.loadFolderWithViews(currentPath, 0,
                            100, ORDER_METHOD.TIME, false, 1, handler,
                            backLayout, headPortraitView, subtitleText);
                    fileAdapter.notifyDataChanged();
                    ToastUtils.showToast(ToastUtils.getString(R.string.move_file_success));
                }
                break;

            default:
                // Other request codes go to the Tencent SDK, but only when ShareHelper holds a QQ
                // API.
                if (shareHelper.qqApi != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, qqShare);
                }
                break;

        }
    }

    /**
     * These are separate ifs, not an else-if chain. Popup and dialog fields that are not built yet
     * are null, and a clicked view never equals null, so they cannot match.
     */
    @Override
    public void onClick(View v) {
        if (v == titleText) {
            exitSelectMode();
        }
        if (v == selectAllText) {
            toggleSelectAll();
        }
        if (v == sortIcon) {// 列表右上角的排序按钮
            showSortPopup();
        }
        if (v == createIcon) {// 列表右上角的创建文件按钮
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_NewFolder");
            showEditDialog(true);
        }
        // 控制显示的名称按文件名称来排序
        if (v == sortNameLayout) {
            // sortOrder is static, so later loads in every instance use the new order. The reload
            // starts from offset 0 in currentPath.
            sortOrder = "name";
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_SortByName");
            listOffset = 0;
            DataUtils.loadFolderWithViews(currentPath, 0, 100,
                    ORDER_METHOD.NAME, false, 1, handler, backLayout, headPortraitView,
                    subtitleText);
            sortPopup.dismiss();
        }
        // 控制显示的名称按文件时间来排序
        if (v == sortTimeLayout) {
            sortOrder = "time";
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_SortByTime");
            listOffset = 0;
            DataUtils.loadFolderWithViews(currentPath, 0, 100,
                    ORDER_METHOD.TIME, false, 1, handler, backLayout, headPortraitView,
                    subtitleText);
            sortPopup.dismiss();
        }
        if (v == headPortraitView) {
            // The avatar starts login with true and no handler, so no list reload is tied to it
            // here.
            LoginHelper.getInstance(getActivity(), true, null, "MyFragment").login();
        }
        if (v == backLayout) {// 进入文件夹内部，列表左上角的返回上级目录，该按钮之前隐藏
            goBack();
        }
        if (v == drawerLayout) {// 菜单栏中的下载文件按钮
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_Download");
            downloadSelected();
        }
        if (v == bannerLayout) { // 菜单栏中的删除文件按钮
            if (checkNoSelection()) {
                return;
            }
            showActionDialog(true);
        }
        if (v == menuLayout) { // 菜单栏中的分享文件按钮
            if (checkNoSelection()) {
                return;
            }
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_Share");
            showSharePopup();
        }
        if (v == overlayLayout) {// 菜单栏中的移动文件按钮
            if (checkNoSelection()) {
                return;
            }
            showActionDialog(false);
        }
        if (v == popupHead) {
            sharePopup.dismiss();
            exitSelectMode();
        }
        if (v == shareWeixinLayout) {
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_Share_Wechat");
            // exitSelectMode runs after shareFiles returns, so the share call still receives the
            // filled selectedFiles.
            shareHelper.shareFiles(selectedFiles, getActivity(), SHARE_TYPE.WEIXIN, firstSelectedName);
            sharePopup.dismiss();
            exitSelectMode();
        }
        if (v == shareQqLayout) {
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_Share_QQ");
            shareHelper.shareFiles(selectedFiles, getActivity(), SHARE_TYPE.QQ, firstSelectedName);
            sharePopup.dismiss();
            exitSelectMode();
        }
        if (v == shareWeiboLayout) {
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_Share_Weibo");
            shareHelper.shareFiles(selectedFiles, getActivity(), SHARE_TYPE.WEIBO, firstSelectedName);
            sharePopup.dismiss();
            exitSelectMode();
        }
        // Copy-link is the one share action that leaves the popup open and the selection in place.
        if (v == shareLinkLayout) {
            AnalyticsTracker.getInstance().trackEvent("CloudDisk", "Click_Share_CopyURL");
            shareHelper.shareFiles(selectedFiles, getActivity(), SHARE_TYPE.LINK, firstSelectedName);
        }
        if (v == shareCancelLayout) {
            sharePopup.dismiss();
            exitSelectMode();
        }
        // The search screen opens through BaseActivity.openActivity, which requires the host
        // activity to be a BaseActivity.
        if (v == keywordEdit) {
            ((BaseActivity) context).openActivity(FileSearchActivity.class, null);
        }
        // 自动备份
        if (v == autoBackupOkText) {
            // Backup is switched on, with video included only when the "video_isopen" preference
            // is "open".
            NetDiskManager.setBackupOptions(true, "open".equals(
                    PrefsUtils.getValue(context.getApplicationContext(), "video_isopen", "unOpen")));
            scanCameraFolders();
            autoBackupDialog.cancel();
        }
        // 取消备份
        if (v == autoBackupCancelText) {
            autoBackupDialog.cancel();
            PrefsUtils.putValue(context.getApplicationContext(), "isOpen", "unOpen");
            PrefsUtils.putValue(context.getApplicationContext(), "video_isopen", "unOpen");
        }
        // 设置 点击取消网络弹出框
        if (v == networkCancelText) {
            // Both buttons queue the download. The cancel button first starts the transfers, so it
            // runs on mobile data; otherwise it waits for Wi-Fi.
            networkDialog.cancel();
            // Starting transfers first lets the queued downloads run on mobile data.
            NetDiskManager.startTransfer();
            loadingHelper.show(context);
            startDownload();
        }
        // 设置 点击确定网络弹出框
        if (v == networkOkText) {
            networkDialog.cancel();
            loadingHelper.show(context);
            startDownload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog. The transfer listener is removed only for the tab that
        // added it in initData.
        hideLoading();
        if ("type_allcontent".equals(tabType)) {
            NetDiskManager.removeListener(operationListener);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat requests and responses only show their type in a toast.
        ToastUtils.showToast("onReq baseReq:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        ToastUtils.showToast("onResp baseReq:" + resp.getType());
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Error codes 0, 1 and 2 show the success, cancel and error toasts. Any other code
            // shows nothing.
            switch (baseResp.errCode) {
                case 0:
                    ToastUtils.showToast("share success");
                    break;
                case 1:
                    ToastUtils.showToast("share cancel");
                    break;
                case 2:
                    ToastUtils.showToast("share Error"
                            + "   Message:" + baseResp.errMsg);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the mirrored selection on each resume. The null check covers a resume before
        // createView has fetched the set.
        if (selectedSet != null) {
            selectedSet.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clears the value stored through setDeviceId on every visibility change; resetPath sets
        // it again after the next first-page result.
        Constant.setDeviceId("");
        if (listAdapter != null) {
            fileAdapter.setIdle(getUserVisibleHint());
        }
    }

}
