/*
 * Shows the ongoing transfers from NetDiskManager in a ListView and lets the user pause or resume
 * them all, or long-press into a multi-select mode to delete some of them. transferList backs the
 * adapter and is refilled from NetDiskManager by loadTransfers on resume and whenever the fragment
 * is shown again. selectedList mirrors the items' selected flags, mostly through the adapter
 * calling back into onFile. The adapter also reports lists to onFileList, which refreshes the
 * pause/resume label, prunes the selection and forwards the lists to the two callbacks. selectMode
 * and pendingBack decide how taps and the back key behave, and the title-bar buttons are shared
 * static views taken from TransferlistFragment.
 */
package com.lenovo.ledriver.fragment;

import android.app.Activity;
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
import com.lenovo.ledriver.callback.ItemChangeListener;
import com.lenovo.ledriver.callback.ItemCheckListener;
import com.lenovo.ledriver.callback.TransferCallback;
import com.lenovo.ledriver.adapter.TransferListAdapter;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.LoadingDialog;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferDownLoadingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ItemCheckListener, DataChangeListener, ItemChangeListener {

    /**
     * Backs the adapter and is refilled in place, so list positions from click events index
     * straight into it.
     */
    LinkedList<TransferItem> transferList = new LinkedList<>();
    /**
     * A copy-on-write list lets onFileList remove entries while iterating over it without a
     * ConcurrentModificationException, and it is also read by the delete thread.
     */
    CopyOnWriteArrayList<TransferItem> selectedList = new CopyOnWriteArrayList<>();

    private ListView downloadList;
    private boolean selectMode;
    /**
     * Set together with selectMode on a long press; handleBackPressed clears it and leaves select
     * mode instead of passing the back key on.
     */
    private boolean pendingBack;
    String tag = TransferDownLoadingFragment.class.getSimpleName();
    RelativeLayout stopLayout;
    private TextView stopText;
    TransferListAdapter adapter;
    private RelativeLayout editBar;
    private LinearLayout deleteLayout;
    private RelativeLayout bottomBar;

    private LinearLayout titleLayout;
    private LinearLayout operationLayout;
    private TextView cancelButton;
    private TextView selectedCountText;
    private TextView selectAllButton;
    /**
     * Receives the finished transfers on every onFileList call, while transferCallback receives
     * the ongoing lists; onFileList and startDeleting call them without null checks, so both must
     * be set first.
     */
    private TransferCallback callback;
    TransferCallback transferCallback;
    /**
     * Shown by toggleTransferState and dismissed only by transferListener once the state change
     * reports back.
     */
    LoadingDialog loadingHelper = new LoadingDialog();

    @Override
    public View createView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_comm_up_download, null);
        downloadList = (ListView)view.findViewById(R.id.lv_download);
        stopLayout = (RelativeLayout)view.findViewById(R.id.rl_stop);
        stopText = (TextView)view.findViewById(R.id.tv_stop);
        editBar = getHeaderLayout();
        deleteLayout = getFooterLayout();
        bottomBar = getContentLayout();
        // These select-mode title views are static fields of TransferlistFragment, so they must
        // already be set when this runs, because initData calls methods on them.
        titleLayout = TransferlistFragment.transferTitleLayout;
        operationLayout = TransferlistFragment.selectTitleLayout;
        cancelButton = TransferlistFragment.cancelText;
        selectedCountText = TransferlistFragment.selectedText;
        selectAllButton = TransferlistFragment.selectAllText;

        return view;
    }

    public void setCallback(TransferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFile(TransferItem item) {
        // The contains checks keep selectedList free of duplicates; any other combination of flag
        // and membership leaves it unchanged. For example, selecting one more item while 2 are
        // selected sets the label to "(3)".
        if (item.isSelected() && !selectedList.contains(item)) {
            selectedList.add(item);
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
        }
        else if (!item.isSelected() && selectedList.contains(item)){
            selectedList.remove(item);
            if (!selectedList.isEmpty()) {
                selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
            }
            else{
                selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(0)");
            }
        }
    }

    @Override
    public void onFileList(List<TransferItem> list) {
        // A null list skips the label refresh and the transferCallback call, but the finished list
        // below is still fetched and passed on.
        if (list != null) {
            updateStopResumeText(list);
            transferCallback.onFileList(list);
            if (list.isEmpty()) {
                // An empty list only hides the pause/resume bar here; loadTransfers is what shows
                // it again.
                stopLayout.setVisibility(View.GONE);
            }
        }

        if (selectMode && list != null) {
            if (selectedList == null || selectedList.isEmpty()) {
                return;
            }
            // Drops selected items the adapter no longer reports: with {A, B} selected and a
            // report of {B, C}, A is removed and the label reads "(1)".
            for (TransferItem item: selectedList) {
                // list is never null here, because the enclosing check skips this block when
                // a null list arrives.
                if (!list.contains(item)) {
                    selectedList.remove(item);
                }
            }
            if (selectedList.isEmpty()) {
                selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(0)");
            }
            else {
                selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
            }
        }

        // Fetched on every report, so callback gets the finished set each time the ongoing list
        // changes.
        ArrayList<TransferItem> finishList = NetDiskManager.getTransfers(ConstantDef.TRANSFER_STATE.FINISHED);
        callback.onFileList(finishList);
    }

    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        // Only the back key is handled: while pendingBack is set, the first press clears it and
        // leaves select mode instead of reaching super; it returns false for the back key and true
        // for every other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pendingBack) {
                pendingBack = false;
                exitSelectMode();
            }
            else {
                super.handleBackPressed(keyCode, event);
            }
            return false;
        }

        return true;
    }

    @Override
    public void initData() {
        downloadList.setOnItemLongClickListener(this);
        downloadList.setOnItemClickListener(this);
        // The list starts unclickable because plain taps only matter in select mode; long presses
        // are what enter that mode.
        downloadList.setClickable(false);
        cancelButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    public void setTransferCallback (TransferCallback transferCallback) {
        this.transferCallback = transferCallback;
    }

    @Override
    public void onFileAction(TransferItem item) {

        // Recomputes the stop/resume label from the current transferList after the adapter reports
        // an action on a single item.
        updateStopResumeText(transferList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in the inherited context field, which the adapter, the confirm dialog and the
        // loading indicator use later.
        context = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            exitSelectMode();
        }

        if (v == selectAllButton) {
            toggleSelectAll();
        }

        if (v == deleteLayout) {
            // With a selection it opens the confirm dialog and restores the normal toolbar; with
            // nothing selected it shows a toast and leaves select mode.
            if (selectedList.size() > 0) {
                showDeleteDialog(true);
                setToolbarVisibility(View.VISIBLE, View.GONE);
            }
            else {
                ToastUtils.showToast(ToastUtils.getString(R.string.select_delete_document_first));
                exitSelectMode();
            }
        }

        if (v == stopLayout) {
            toggleTransferState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adapter stays null until loadTransfers has run once.
        if (adapter != null) {
            adapter.unregisterCallback();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding unregisters the adapter callback and leaves select mode. Showing rebuilds the
        // list and adapter and rebinds the shared title-bar buttons, because a View holds one
        // click listener, so this fragment becomes their receiver again.
        if (hidden) {
            if (adapter != null) {
                adapter.unregisterCallback();
            }
            exitSelectMode();
        } else {
            loadTransfers();

            cancelButton.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            selectAllButton.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectMode) {
            TransferItem item = transferList.get(position);
            // Only the item flag is flipped here. selectedList is updated through
            // onFile when the adapter reports the change.
            if (item.isSelected()) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press in select mode does nothing; long clicks are disabled below in any case.
        if (selectMode) {
            return false;
        } else {
            selectMode = true;
            pendingBack = true;
            downloadList.setClickable(true);
            downloadList.setLongClickable(false);
            // Stale selections are dropped first, so the pressed item becomes the only selected
            // one and the label reads "(1)".
            selectedList.clear();

            adapter.setSelectMode(true);

            transferList.get(position).setSelected(true);
            if (!selectedList.contains(transferList.get(position))) {
                selectedList.add(transferList.get(position));
            }

            selectedCountText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
            adapter.notifyDataSetChanged();
            // Hides the normal header and title and shows the bottom bar, the delete row and the
            // operation bar.
            setToolbarVisibility(View.GONE, View.VISIBLE);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the list and creates a new adapter.
        loadTransfers();
    }

    /**
     * The first value goes to the header and title, the second to the bottom, delete and operation
     * bars; (VISIBLE, GONE) is normal mode and (GONE, VISIBLE) is select mode.
     */
    private void setToolbarVisibility(int visible, int gone) {
        editBar.setVisibility(visible);
        titleLayout.setVisibility(visible);
        bottomBar.setVisibility(gone);
        deleteLayout.setVisibility(gone);
        operationLayout.setVisibility(gone);
    }

    private void startDeleting(final CommonDialog dialog, final LinearLayout layout) {
        // deleteTransfers runs on a new thread, and its result is posted back through
        // ToastUtils.runOnUiThread, where the list and views are changed.
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                super.run();

                final int ret = NetDiskManager.deleteTransfers(selectedList, ConstantDef.TRANSFER_STATE.ONGOING);
                ToastUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 2 means the deletion succeeded
                        if (ret == 2) {
                            // Deleted items leave transferList before the adapter is notified; on
                            // any other result both lists stay as they were.
                            for (TransferItem item: selectedList ) {
                                transferList.remove(item);
                            }
                            adapter.notifyDataSetChanged();
                            if (transferList.isEmpty()) {
                                stopLayout.setVisibility(View.GONE);
                            }
                            transferCallback.onFileList(transferList);
                            ToastUtils.showToast(ToastUtils.getString(R.string.delete_succssful));
                        }
                        else {
                            ToastUtils.showToast(ToastUtils.getString(R.string.server_erro));
                        }
                        // Runs for every result: it closes the dialog, re-enables the confirm row
                        // disabled on tap, and exits select mode. That exit clears selectedList,
                        // so it must come after the removal loop.
                        dialog.Dismiss();
                        layout.setEnabled(true);
                        exitSelectMode();
                    }
                });
            }
        };
        thread.start();
    }

    private void showDeleteDialog(boolean delete) {
        final CommonDialog dialog = CommonDialog.getInstance(context, R.style.CommDialog);

        final LinearLayout dialogTitleLayoutOne = dialog.getDialogTitleLayoutOne();
        final TextView dialogTitleOne = dialog.getDialogTitleOne();
        final LinearLayout dialogTitleLayoutTwo = dialog.getDialogTitleLayoutTwo();

        final LinearLayout dialogCanceBtn = dialog.getDialogCanceBtn();

        dialogTitleLayoutOne.setVisibility(View.VISIBLE);

        // With delete true, the second title row is hidden and the first shows the confirm text in
        // the given color; with false, only the first row is made visible.
        if (delete) {
            dialogTitleLayoutTwo.setVisibility(View.GONE);
            dialogTitleOne.setText(ToastUtils.getString(R.string.sure_delete));
            dialogTitleOne.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
        }

        dialogCanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.Dismiss();
                exitSelectMode();
            }
        });

        dialogTitleLayoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The confirm row is disabled before the thread starts, so repeated taps cannot
                // launch more than one deletion until startDeleting re-enables it.
                dialogTitleLayoutOne.setEnabled(false);
                startDeleting(dialog, dialogTitleLayoutOne);
            }
        });
    }

    /**
     * Ignores the result and sourceAPI and only dismisses the loading indicator on the UI thread.
     */
    private Callback<Object> transferListener = new Callback<Object>() {
        @Override
        public void onResult(Object ret, int sourceAPI) {
            ToastUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(tag, "changeTransferState OK, cancelDialog");
                    loadingHelper.dismiss();
                }
            });
        }
    };

    /**
     * Does nothing outside select mode. Otherwise it restores the click flags and the toolbar,
     * clears both selectedList and every item's flag, and resets the select-all label.
     */
    final void exitSelectMode() {

        if (selectMode) {
            selectMode = false;
            downloadList.setClickable(false);
            downloadList.setLongClickable(true);
            setToolbarVisibility(View.VISIBLE, View.GONE);
            selectedList.clear();
            selectAllButton.setText(ToastUtils.getResources().getString(R.string.selected_all));
            for (TransferItem item: transferList) {
                item.setSelected(false);
            }
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * The parameter shadows the field; callers pass either the adapter's reported list or the
     * field. An empty list has no running item, so the label becomes resume.
     */
    private void updateStopResumeText(List<TransferItem> transferList) {

        // state 1 is a running transfer
        boolean ongoing = false;
        for (TransferItem item: transferList) {
            if (item.getState() == 1) {
                ongoing = true;
                break;
            }
        }

        if (ongoing) {
            stopText.setText(ToastUtils.getString(R.string.transfer_stop));
        }
        else {
            stopText.setText(ToastUtils.getString(R.string.transfer_resume));
        }
    }

    private void toggleTransferState() {
        loadingHelper.show(context);
        // The choice is made from the label text: if it reads stop, every local item is set to 3
        // and the label flips at once, before the request completes. The loading indicator stays
        // until transferListener fires.
        if (stopText.getText().toString().equals(getResources().getString(R.string.transfer_stop))) {
                stopText.setText(getResources().getString(R.string.transfer_resume));
                // state 3 pauses the transfers
                for(TransferItem item: transferList) {
                    item.setState(3);
                }
            NetDiskManager.changeTransferState(null, 3, transferListener);
        }
        else {
                stopText.setText(getResources().getString(R.string.transfer_stop));
            // state 1 resumes the transfers
            for(TransferItem item: transferList) {
                item.setState(1);
            }
            NetDiskManager.changeTransferState(null, 1, transferListener);
        }

        adapter.notifyDataSetChanged();
    }

    private void loadTransfers() {
        // The field is refilled in place rather than replaced, and a fresh adapter is built over
        // it each time.
        transferList.clear();
        transferList.addAll(NetDiskManager.getTransfers(ConstantDef.TRANSFER_STATE.ONGOING));

        if (transferList != null) {
            if (!transferList.isEmpty()) {
                stopLayout.setVisibility(View.VISIBLE);
            }
            else {
                stopLayout.setVisibility(View.GONE);
            }
            updateStopResumeText(transferList);
            // The fragment registers itself for all three adapter listener types, which drive
            // onFile, onFileList and onFileAction.
            adapter = new TransferListAdapter(context, transferList, "type_downloading");
            adapter.setSelectListener(this);
            adapter.setListChangeListener(this);
            adapter.setActionListener(this);
            downloadList.setAdapter(adapter);
            // The pause/resume bar only responds to taps once a load has run.
            stopLayout.setOnClickListener(this);
        }
        else {
            stopLayout.setVisibility(View.GONE);
        }
    }

    private void toggleSelectAll() {
        // Decided by the button label. If it reads select-all, every item is marked and copied
        // into selectedList, so 4 items give "(4)" and the label turns to inverse. If it reads
        // inverse, everything is cleared to "(0)". Any other label only refreshes the adapter.
        if (ToastUtils.getResources().getString(R.string.selected_all).equals(selectAllButton.getText().toString())) {
            selectedList.clear();
            for (TransferItem item: transferList) {
                item.setSelected(true);
            }
            selectedList.addAll(transferList);
            selectAllButton.setText(ToastUtils.getResources().getString(R.string.selected_inverse));
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.btn_selected) + "(" + selectedList.size() + ")");
        }
        else if (ToastUtils.getResources().getString(R.string.selected_inverse).equals(selectAllButton.getText().toString())) {
            selectedList.clear();
            for (TransferItem item: transferList) {
                item.setSelected(false);
            }
            selectAllButton.setText(ToastUtils.getResources().getString(R.string.selected_all));
            selectedCountText.setText(ToastUtils.getResources().getString(R.string.btn_selected) + "(0)");
        }
        adapter.notifyDataSetChanged();
    }
}
