/*
 * Shows the finished download transfers in a list, opens a finished file on tap, and lets a long
 * press start a multi-select mode for deleting entries. The list is fetched from NetDiskManager
 * into finishedItems and given to a TransferListAdapter, which reports selection changes through
 * onFile and list changes through onFileList. Select mode swaps the normal title and bottom bars
 * for select bars, several of which are views taken from TransferlistFragment static fields and
 * BaseFragment layouts. A delete runs on a background thread, then updates the list, the bars and
 * the counts sent to the parent's callbacks on the UI thread. The parent must set both callbacks
 * before the adapter or a delete reports counts.
 */
package com.lenovo.ledriver.fragment;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.DataChangeListener;
import com.lenovo.ledriver.callback.ItemCheckListener;
import com.lenovo.ledriver.callback.TransferCallback;
import com.lenovo.ledriver.adapter.TransferListAdapter;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.FileOpener;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载完成界面
 */
public class TransferDownLoadFinishFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ItemCheckListener, DataChangeListener {

    private static String TAG = TransferDownLoadFinishFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Holds the finished transfers on screen; it is passed to the adapter, and every edit here is
     * followed by notifyDataSetChanged.
     */
    LinkedList<TransferItem> finishedItems = new LinkedList<TransferItem>();
    private TextView cancelText;
    private RelativeLayout normalTitleLayout;
    private RelativeLayout selectTitleLayout;
    private TextView selectedCountText;
    private TextView selectAllText;
    private LinearLayout deleteLayout;
    private LinearLayout selectBottomLayout;
    private LinearLayout normalBottomLayout;
    TransferListAdapter listAdapter;
    private boolean selectMode;
    /**
     * Items checked in select mode, and the exact list runDelete hands to
     * NetDiskManager.deleteTransfers; onFile and toggleSelectAll keep it in step with each item's
     * selected flag.
     */
    ArrayList<TransferItem> selectedItems = new ArrayList<TransferItem>();
    private RelativeLayout stopLayout;
    /**
     * Set by the parent to receive the finished list whenever its size may change; runDelete and
     * onFileList call it directly, so it must be set before either runs.
     */
    TransferCallback countCallback;
    private TransferCallback ongoingCallback;
    /**
     * Set when a long press enters select mode, so the next back press leaves select mode instead
     * of reaching the base class handling.
     */
    private boolean backPending;

    /**
     * Switches the two bar sets together: normal applies to the normal title and bottom bar,
     * select to the select title, delete button and select bottom bar; callers pass VISIBLE and
     * GONE in opposite pairs.
     */
    private void setBarVisibility(int normal,int select) {
        normalTitleLayout.setVisibility(normal);
        normalBottomLayout.setVisibility(normal);
        selectTitleLayout.setVisibility(select);
        deleteLayout.setVisibility(select);
        selectBottomLayout.setVisibility(select);
    }

    /**
     * 删除
     */
    private void runDelete(final CommonDialog cd,final LinearLayout Layout) {
        // The delete call runs off the UI thread; its result is captured in ret and carried into
        // the posted Runnable, which does all the view work.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final int ret = NetDiskManager.deleteTransfers(selectedItems, TRANSFER_STATE.FINISHED);
                ToastUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A return of 2 is the only value treated as success; any other value
                        // leaves the list unchanged and shows an error toast.
                        if (ret == 2) {
                            for (TransferItem item : selectedItems) {
                                if (finishedItems.contains(item)) {
                                    finishedItems.remove(item);
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            // Reports the shortened list so the parent can rewrite the finished
                            // count in its tab header.
                            countCallback.onFileList(finishedItems);
                            ToastUtils.showToast(ToastUtils.getString(R.string.delete_succssful));
                        } else {
                            ToastUtils.showToast(ToastUtils.getString(R.string.server_erro));
                        }
                        // These steps run on both outcomes: leave select mode, close the dialog,
                        // and re-enable the confirm entry that was disabled when it was tapped.
                        exitSelectMode();
                        cd.Dismiss();
                        Layout.setEnabled(true);
                    }
                });
            }
        }.start();
    }

    /**
     * 删除提示
     */
    private void showDeleteDialog(boolean isDeleteConfirm) {
        // Builds the confirm dialog; with isDeleteConfirm true the second entry is hidden and the
        // first shows the warning text in red. Cancel closes the dialog and also leaves select
        // mode.
        final CommonDialog cd = CommonDialog.getInstance(context, R.style.CommDialog);
        final LinearLayout Layout = cd.getDialogTitleLayoutOne();
        TextView oneTextView = cd.getDialogTitleOne();
        LinearLayout twoLayout = cd.getDialogTitleLayoutTwo();
        LinearLayout mDialogCanceBtn = cd.getDialogCanceBtn();
        Layout.setVisibility(View.VISIBLE);
        if (isDeleteConfirm) {
            twoLayout.setVisibility(View.GONE);
            oneTextView.setText(ToastUtils.getString(R.string.sure_delete));
            oneTextView.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
        }
        mDialogCanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd.Dismiss();
                exitSelectMode();
            }
        });
        Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the delete starts so further taps cannot launch another
                // background delete; runDelete enables it again when done.
                Layout.setEnabled(false);
                runDelete(cd,Layout);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadFinishedList() {
        // Rebuilds from scratch on each call: the list is refilled from NetDiskManager and a new
        // adapter, with this fragment as list and select listener, replaces any older adapter on
        // the ListView.
        finishedItems.clear();
        stopLayout.setVisibility(View.GONE);
        ArrayList<TransferItem> temp = NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED);
        finishedItems.addAll(temp);
        if (finishedItems != null) {
            listAdapter = new TransferListAdapter(context, finishedItems, "type_downloadfinish");
            listAdapter.setListChangeListener(this);
            listAdapter.setSelectListener(this);
            listView.setAdapter(listAdapter);
        }
    }


    /**
     * Uses the label text as the state. If it reads the select-all string, every item is flagged
     * and copied into selectedItems and the label flips to the inverse string; if it reads the
     * inverse string, all flags and selectedItems are cleared and the label flips back. With 3
     * finished items the first tap shows (3) and the second (0). Any other label text changes
     * nothing but still refreshes the rows.
     */
    private void toggleSelectAll() {
        if (ToastUtils.getResources().getString(R.string.selected_all).equals(selectAllText.getText().toString())) {
            selectedItems.clear();
            for (TransferItem item : finishedItems) {
                item.setSelected(true);
            }
            selectedItems.addAll(finishedItems);
            selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_inverse));
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.btn_selected) + "(" + selectedItems.size() + ")");
        } else if (ToastUtils.getResources().getString(R.string.selected_inverse).equals(selectAllText.getText().toString())) {
            for (TransferItem item : finishedItems) {
                item.setSelected(false);
            }
            selectedItems.clear();
            selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_all));
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.btn_selected) + "(0)");
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 取消选择状态
     */
    final void exitSelectMode() {
        // The bars are reset on every call, but the rest runs only in select mode, so repeated
        // calls after a delete, a cancel or hiding only reset the bars.
        setBarVisibility(View.VISIBLE,View.GONE);
        if (selectMode) {
            selectMode = false;
            // Long press was turned off on entering select mode; restoring it lets a new long
            // press start selection again.
            listView.setLongClickable(true);
            selectedItems.clear();
            selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_all));
            for (TransferItem item : finishedItems) {
                item.setSelected(false);
            }
            listAdapter.setSelectMode(false);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Only the ListView and stop layout come from this layout; the title, delete, count and
        // select-all views come from BaseFragment's header, footer and content layouts and from
        // TransferlistFragment static fields, which must already be set because initData registers
        // listeners on them.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_comm_up_download, null);
        listView = (ListView) view.findViewById(R.id.lv_download);
        stopLayout = (RelativeLayout) view.findViewById(R.id.rl_stop);
        normalTitleLayout = getHeaderLayout();
        deleteLayout = getFooterLayout();
        selectTitleLayout = getContentLayout();
        normalBottomLayout = TransferlistFragment.transferTitleLayout;
        selectBottomLayout = TransferlistFragment.selectTitleLayout;
        cancelText = TransferlistFragment.cancelText;
        selectedCountText = TransferlistFragment.selectedText;
        selectAllText = TransferlistFragment.selectAllText;
        return view;
    }

    public  void setCountCallback(TransferCallback callback) {
        countCallback = callback;
    }

    /**
     * 选择单项回调
     */
    @Override
    public void onFile(TransferItem item) {
        // Called by the adapter after an item's flag changes. An item is added only when flagged
        // and absent and removed only when unflagged and present, so a repeated call for the same
        // state leaves selectedItems and the count as they are.
        if (item.isSelected() && !selectedItems.contains(item)) {
            selectedItems.add(item);
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedItems.size() + ")");
        } else if (!item.isSelected() && selectedItems.contains(item)) {
            selectedItems.remove(item);
            if (!selectedItems.isEmpty()) {
                selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedItems.size() + ")");
            } else {
                selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(0)");
            }
        }
    }

    /**
     * 列表变化，更新完成和进行中的数目
     */
    @Override
    public void onFileList(List<TransferItem> selected) {
        // The passed list is ignored: the parent gets this fragment's own finished list, then a
        // fresh ongoing list fetched from NetDiskManager, so both header counts refresh together.
        countCallback.onFileList(finishedItems);
        /*正在进行的*/
        selected = NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING);
        ongoingCallback.onFileList(selected);
    }

    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        // Back first leaves select mode when one is pending, otherwise falls through to the base
        // handling; either way it returns false, while any other key returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(backPending) {
                backPending=false;
                exitSelectMode();
            } else {
                super.handleBackPressed(keyCode, event);
            }
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        /*加载数据*/
        loadFinishedList();
        // Listeners are registered only after the adapter exists; onHiddenChanged registers the
        // shared views again each time the fragment is shown.
        cancelText.setOnClickListener(this); // 取消
        deleteLayout.setOnClickListener(this); // 删除
        selectAllText.setOnClickListener(this); // 全选
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 进行中数目回调
     */
    public void setOngoingCallback(TransferCallback callback) {
        ongoingCallback=callback;
    }

    @Override
    public void onClick(View view) {
        if (view == cancelText) {
            exitSelectMode();
        }
        if (view == selectAllText) {
            toggleSelectAll();
        }
        if (view == deleteLayout) {
            if (selectedItems.isEmpty()) {
                ToastUtils.showToast(ToastUtils.getString(R.string.select_delete_document_first));
            } else {
                setBarVisibility(View.VISIBLE,View.GONE);
                showDeleteDialog(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only after loadFinishedList has run, so it can still be null here.
        if (listAdapter != null) {
            listAdapter.unregisterCallback();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the adapter's callback and leaves select mode; showing reloads the list
        // with a new adapter and sets the listeners on the shared bar views again, replacing any
        // listener set on them in the meantime.
        if (hidden) {
            if (listAdapter != null) {
                listAdapter.unregisterCallback();
            }
            exitSelectMode();
        } else {
            Log.e(TAG, "hidden   ");
            loadFinishedList();
            deleteLayout.setOnClickListener(this); // 删除
            cancelText.setOnClickListener(this); // 取消
            selectAllText.setOnClickListener(this);// 全选
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (finishedItems.get(position) != null) {
            TransferItem item = finishedItems.get(position);
            // In select mode a tap only flips the item's selected flag; outside it the tap opens
            // the downloaded file.
            if (selectMode) {
                if(item.isSelected()) {
                    item.setSelected(false);
                } else {
                    // Only the item flag is flipped here; selectedItems is updated through the
                    // adapter's onFile callback.
                    item.setSelected(true);
                }
                listAdapter.notifyDataSetChanged();
            } else {
                // The path is built by plain concatenation, so getName() must end with a
                // separator. For example, "/sdcard/dl/" plus "a.pdf" gives "/sdcard/dl/a.pdf".
                String pathOnDisk = item.getName() + FileTypeUtils.getFileName(item.getPath());
                File file = new File(pathOnDisk);
                // When no file exists at the built path, a toast says it was removed instead of
                // opening anything.
                if (file.exists()) {
                    FileOpener fileOpener = FileOpener.getInstance();
                    fileOpener.openFile(context.getApplicationContext(), file);
                } else {
                    ToastUtils.showToast(ToastUtils.getString(R.string.error_list_file_removed));
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The select bars are shown on every long press, before the mode check below.
        setBarVisibility(View.GONE,View.VISIBLE);
        // Already in select mode: the long press is not consumed and the current selection is left
        // untouched.
        if (selectMode) {
            return false;
        } else {
            // Entering select mode: the pressed item becomes the only selection, so the count
            // starts at (1), and backPending makes the next back press exit the mode.
            selectedItems.clear();
            selectMode =true;
            backPending=true;
            listAdapter.setSelectMode(true);
            finishedItems.get(position).setSelected(true);
            if (!selectedItems.contains(finishedItems.get(position))) {
                selectedItems.add(finishedItems.get(position));
            }
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedItems.size() + ")");
            Log.e(TAG,"==========="+selectedItems.size());
            listAdapter.notifyDataSetChanged();
            // Long press stays off until exitSelectMode turns it back on.
            listView.setLongClickable(false);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
