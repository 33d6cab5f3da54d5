/*
 * Lists the finished transfers cached by NetDiskManager, opens a finished file when its row is
 * tapped, and lets a long-press enter an edit mode where items are picked and deleted. Some bars
 * come from BaseFragment and others are static views owned by TransferlistFragment;
 * setBarVisibility swaps between the normal bars and the edit bars. Selection is kept in two
 * places that must agree: each TransferItem's selected flag and the selectedItems list. Deletion
 * runs on a worker thread, then posts back to the UI thread to refresh the adapter, report the new
 * count through countListener and leave edit mode. setCountListener and setDataListener must be
 * called before any delete or list-change callback, because those paths call the listeners
 * directly.
 */
package com.lenovo.ledriver.fragment;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.adapter.TransferListAdapter;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.callback.DataChangeListener;
import com.lenovo.ledriver.callback.FileListUpdateCallback;
import com.lenovo.ledriver.callback.ItemCheckListener;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.FileOpener;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TransferUpLoadFinishFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ItemCheckListener, DataChangeListener {

    private static String TAG = "TransferUploadFinishFragment";

    private LinearLayout deleteLayout;
    private LinearLayout footerLayout;
    private LinearLayout moveLayout;
    private RelativeLayout stopLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout editBar;

    private TextView selectedCountText;
    private TextView selectAllText;
    private TextView cancelText;


    /**
     * True from a long-press until exitEditMode; while set, taps toggle selection instead of
     * opening files, and long-clicks on the list are turned off.
     */
    private boolean editMode;
    private ListView transferListView;

    private FileListUpdateCallback dataListener;
    FileListUpdateCallback countListener;
    TransferListAdapter adapter;
    /**
     * Set together with editMode on long-press; the next back key clears it and leaves edit mode
     * instead of passing back to BaseFragment.
     */
    private boolean bBackBack;
    /**
     * The same list object is handed to the adapter, so removing from it and calling
     * notifyDataSetChanged is how rows disappear; loadFinishedItems refills it in place.
     */
    LinkedList<TransferItem> finishedItems = new LinkedList<TransferItem>();
    /**
     * Items chosen for deletion; the contains checks in onFile and the clear before addAll in
     * selectAllAndNot keep it free of duplicates.
     */
    ArrayList<TransferItem> selectedItems = new ArrayList<TransferItem>();


    // 在后台线程删除选中的记录，返回 2 表示成功
    private void deleteMyFile(final CommonDialog dialog,
                              final LinearLayout dialogTitleLayoutOne) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Only a result of 2 counts as success; any other value leaves finishedItems as it
                // was and leads to the server error toast.
                final int deleteFlag = NetDiskManager.deleteCachedTransfers(selectedItems, ConstantDef.TRANSFER_STATE.FINISHED);

                if (deleteFlag == 2) {
                    // Each selected item is removed from the list the adapter also holds, so those
                    // rows vanish on the next notifyDataSetChanged.
                    for (TransferItem item : selectedItems) {
                        if (finishedItems.contains(item)) {
                            finishedItems.remove(item);
                        }
                    }
                }
                // Adapter refresh, toasts and dialog work are posted to the UI thread. Both
                // outcomes exit edit mode, close the dialog and re-enable the confirm row that was
                // disabled when it was tapped.
                ToastUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteFlag == 2) {
                            adapter.notifyDataSetChanged();
                            countListener.onFileListUpdate(finishedItems);
                            ToastUtils.showToast(
                                    ToastUtils.getString(R.string.delete_succssful));

                        } else {
                            ToastUtils.showToast(
                                    ToastUtils.getString(R.string.server_erro));
                        }
                        exitEditMode();
                        dialog.Dismiss();
                        dialogTitleLayoutOne.setEnabled(true);
                    }
                });
            }
        }.start();
    }
    //    删除
    private void dialogDelete(CommonDialog dialog, boolean mIsFile) {

        final CommonDialog mDialog = dialog;
        final LinearLayout dialogTitleLayoutOne = mDialog
                .getDialogTitleLayoutOne();
        TextView dialogTitleOne = mDialog.getDialogTitleOne();
        LinearLayout dialogTitleLayoutTwo = mDialog.getDialogTitleLayoutTwo();

        LinearLayout dialogCanceBtn = mDialog.getDialogCanceBtn();

        // The first title row acts as the confirm button; when mIsFile is true the second row is
        // hidden and the first shows the confirmation text in the red color resource.
        dialogTitleLayoutOne.setVisibility(View.VISIBLE);

        if (mIsFile) {
            dialogTitleLayoutTwo.setVisibility(View.GONE);
            dialogTitleOne.setText(ToastUtils.getString(R.string.sure_delete));
            dialogTitleOne.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
        }



        // Cancel closes the dialog and also leaves edit mode, which drops the whole selection.
        dialogCanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.Dismiss();
                exitEditMode();
            }
        });

        dialogTitleLayoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the row before starting the thread stops a second tap from launching
                // another delete of the same selection until deleteMyFile re-enables it.
                dialogTitleLayoutOne.setEnabled(false);
                deleteMyFile(mDialog, dialogTitleLayoutOne);
            }
        });

    }
    //删除弹窗
    private void showDeleteDialog(boolean mIsFile) {
        CommonDialog dialog = CommonDialog.getInstance(this.context, R.style.CommDialog);
        dialogDelete(dialog, mIsFile);
    }


    /**
     * Mirrors an item's selected flag into selectedItems and refreshes the "Selected(n)" label.
     * Example: with two items held, checking a third adds it and shows Selected(3); a call where
     * flag and list already agree changes nothing.
     */
    @Override
    public void onFile(TransferItem item) {
        if (item.isSelected() && !selectedItems.contains(item)) {
            selectedItems.add(item);
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedItems.size() + ")");
        } else if (!item.isSelected() && selectedItems.contains(item)) {
            selectedItems.remove(item);
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedItems.size() + ")");
        }
    }

    /**
     * The list passed in is not used; the finished count is re-reported from finishedItems, and
     * the ongoing list is read fresh from the cache and handed to dataListener for the uploading
     * tab.
     */
    @Override
    public void onFileList(List<TransferItem> cachedTransfers) {

        //更新顶部数量
        countListener.onFileListUpdate(finishedItems);

        //刷新第一个fragment
        ArrayList<TransferItem> ongoingItems = NetDiskManager.getCachedTransfers(ConstantDef.TRANSFER_STATE.ONGOING);

        dataListener.onFileListUpdate(ongoingItems);

    }

    // 全选和取消
    private void selectAllAndNot() {
        // The label's current text picks the action: the select-all text flags every finished
        // item, copies them all into selectedItems and flips the label to the inverse text; the
        // inverse text clears every flag and the list. Example: with 5 finished items one tap
        // shows (5), the next shows (0).
        if (ToastUtils.getResources().
                getString(R.string.selected_all).equals(selectAllText.
                getText().toString())) {

            selectedItems.clear();

            for (TransferItem item : finishedItems) {
                item.setSelected(true);
            }
            selectedItems.addAll(finishedItems);
            selectAllText.setText(ToastUtils.getResources().
                    getString(R.string.selected_inverse));
            selectedCountText.setText(ToastUtils.getResources().
                    getString(R.string.btn_selected) + "(" + selectedItems.size() + ")");


        } else if (ToastUtils.getResources().
                getString(R.string.selected_inverse).equals(selectAllText.
                getText().toString())) {

            for (TransferItem item : finishedItems) {
                item.setSelected(false);
            }
            selectedItems.clear();

            selectAllText.setText(ToastUtils.getResources().
                    getString(R.string.selected_all));
            selectedCountText.setText(ToastUtils.getResources().
                    getString(R.string.btn_selected) + "(" + 0 + ")");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false for the back key whether or not edit mode consumed it, and true for any other
     * key. While bBackBack is set, back only leaves edit mode; otherwise it goes to BaseFragment.
     */
    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (bBackBack) {
                bBackBack = false;
                exitEditMode();
            } else {
                super.handleBackPressed(keyCode, keyEvent);
            }
            return false;
        }
        return true;
    }

    // 退出编辑模式
    final void exitEditMode() {
        // The bars are reset on every call; the rest runs only when edit mode was on, so a second
        // call only resets the bars.
        setBarVisibility(View.VISIBLE, View.GONE);

        if (editMode) {
            selectedItems.clear();
            selectAllText.setText(ToastUtils.getResources().
                    getString(R.string.selected_all));
            editMode = false;
            // Long-press is turned back on so a new long-press can enter edit mode again.
            transferListView.setLongClickable(true);
            for (TransferItem item : finishedItems) {
                item.setSelected(false);
            }
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * The first argument goes to the normal header and footer, the second to the edit bar, delete
     * row and move row; callers pass VISIBLE and GONE in opposite pairs to swap the two sets.
     */
    private void setBarVisibility(int visibility1, int visibility2) {
        headerLayout.setVisibility(visibility1);
        footerLayout.setVisibility(visibility1);

        editBar.setVisibility(visibility2);
        deleteLayout.setVisibility(visibility2);
        moveLayout.setVisibility(visibility2);
    }


    public void setDataListener(FileListUpdateCallback dataListener) {
        this.dataListener = dataListener;
    }

    public void setCountListener(FileListUpdateCallback countListener) {
        this.countListener = countListener;
    }

    @Override
    public void initData() {

        cancelText.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        transferListView.setOnItemLongClickListener(this);
        transferListView.setOnItemClickListener(this);


    }

    /**
     * Only the list and the stop row come from this fragment's own layout; the other bars are
     * BaseFragment layouts or static fields of TransferlistFragment, so those views are shared
     * rather than owned here.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_comm_up_download, null);
        transferListView = (ListView) view.findViewById(R.id.lv_download);
        stopLayout = (RelativeLayout) view.findViewById(R.id.rl_stop);
        headerLayout = getHeaderLayout();
        deleteLayout = getFooterLayout();
        editBar = getContentLayout();
        footerLayout = TransferlistFragment.transferTitleLayout;
        moveLayout = TransferlistFragment.selectTitleLayout;
        cancelText = TransferlistFragment.cancelText;
        selectedCountText = TransferlistFragment.selectedText;
        selectAllText = TransferlistFragment.selectAllText;
        return view;
    }


    /**
     * Refills finishedItems from the cached FINISHED transfers and builds a new adapter over that
     * list, registering this fragment for list changes and selection; runs on resume and whenever
     * the fragment is shown.
     */
    private void loadFinishedItems() {
        finishedItems.clear();
        stopLayout.setVisibility(View.GONE);
        finishedItems.addAll(NetDiskManager.getCachedTransfers(ConstantDef.TRANSFER_STATE.FINISHED));

        if (!(finishedItems == null)) {
            adapter = new TransferListAdapter(context, finishedItems, "type_uploadfinish");
            adapter.setListChangeListener(this);
            adapter
                    .setSelectListener(this);
            transferListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.unregisterCallback();
        }
    }

    /**
     * On hide, adapter callbacks are dropped and edit mode is left so a hidden tab keeps no
     * selection; on show, the list is reloaded and the click listeners on the shared views are
     * bound again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (adapter != null) {
                adapter.unregisterCallback();
            }
            exitEditMode();


        } else {
            loadFinishedItems();

            deleteLayout.setOnClickListener(this);
            cancelText.setOnClickListener(this);
            selectAllText.setOnClickListener(this);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }


        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,

                            long l) {
        // Position i indexes finishedItems directly, which lines up with the rows because the
        // adapter is built over this same list.
        if (finishedItems.get(i) != null) {
            TransferItem item = finishedItems.get(i);
            // In edit mode a tap only flips the item's selected flag and redraws the list.
            if (editMode) {
                if (item.isSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                adapter.notifyDataSetChanged();

            } else {
                // The item's name is used as a local file path; when nothing exists there a toast
                // says the file was removed instead of opening it.
                String strPath = item.getName();
                File file = new File(strPath);
                if (file.exists()) {
                    FileOpener.getInstance().openFile(context.getApplicationContext(), file);
                } else {
                    ToastUtils.showToast(ToastUtils.getString(R.string.error_list_file_removed));
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The edit bars are shown first even when already editing; in that case false is returned
        // so the event is not consumed.
        setBarVisibility(View.GONE, View.VISIBLE);

        if (editMode) {

            return false;

        } else {
            editMode = true;
            bBackBack = true;
            adapter.setSelectMode(true);
            // The pressed item is flagged and becomes the only entry in selectedItems unless it is
            // already there, so the label usually reads Selected(1).
            finishedItems.get(i).setSelected(true);
            if (selectedItems != null) {
                if (!selectedItems.contains(finishedItems.get(i))) {
                    selectedItems.clear();
                    selectedItems.add(finishedItems.get(i));

                }

            }
            selectedCountText.setText(ToastUtils.getResources().
                    getString(R.string.Selected) + "(" + selectedItems.size() + ")");

            adapter.notifyDataSetChanged();
            // Long-click stays off while editing, until exitEditMode turns it back on.
            transferListView.setLongClickable(false);

            return true;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFinishedItems();
    }

    /**
     * Views are matched by identity against the shared fields. Delete with nothing chosen only
     * shows a toast; otherwise the normal bars return before the confirm dialog opens, while
     * editMode stays set until the dialog ends.
     */
    @Override
    public void onClick(View v) {
        //取消
        if (v == cancelText) {
            exitEditMode();
        }
        //全选和取消
        if (v == selectAllText) {
            selectAllAndNot();


        }
        //删除
        if (v == deleteLayout) {
            if (selectedItems.isEmpty()) {
                ToastUtils.showToast(ToastUtils.getString(
                        R.string.select_delete_document_first));
            } else {
                setBarVisibility(View.VISIBLE, View.GONE);
                showDeleteDialog(true);
            }
        }

    }
}
