/*
 * Hosts two child fragments, the uploading list and the finished list, behind two tab headers, and
 * keeps each header label in the form name(count). refreshTabCounts reads the ongoing and finished
 * caches from NetDiskManager into the static lists, sets both labels, then opens a tab through
 * showTab. showTab hides both children, adds a child on first use or shows it afterwards, and sets
 * that child's callbacks so its changes update the header counts. Back presses go to the child
 * matching currentTab.
 */
package com.lenovo.ledriver.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.callback.FileListUpdateCallback;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferUpLoadFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = TransferUpLoadFragment.class.getSimpleName();

    /**
     * Tab ids; refreshTabCounts compares MainActivity.doingOrFinishState with the literal 9, the
     * same value as TAB_UPLOADFINISHED.
     */
    private final int TAB_UPLOADING = 8;
    private final int TAB_UPLOADFINISHED = 9;

    private LinearLayout uploadingTabLayout;
    private LinearLayout finishTabLayout;
    private View uploadingLine;
    private View finishLine;
    /**
     * -1 means no tab chosen yet, so the first refresh falls into the default branch and opens the
     * uploading tab.
     */
    private int currentTab = -1;

    TextView uploadingTab;
    TextView finishTab;

    private TransferUpLoadingFragment uploadingFragment;
    private TransferUpLoadFinishFragment finishFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Static, so the lists outlive this instance: created on the first refresh, then cleared and
     * refilled each time.
     */
    public static ArrayList<TransferItem> ongoingItems;
    public static ArrayList<TransferItem> finishedItems;

    private void refreshTabCounts() {

        // In debug mode the tab comes from MainActivity.doingOrFinishState, 9 meaning finished and
        // any other value uploading, replacing the last tab chosen.
        if (Constant.isDebugMode()) {
            if (MainActivity.doingOrFinishState == 9) {
                currentTab = 9;
            } else {
                currentTab = 8;
            }
        }

        if (ongoingItems == null) {
            ongoingItems = new ArrayList<TransferItem>();
        }
        ongoingItems.clear();
        ongoingItems.addAll(NetDiskManager.getCachedTransfers(ConstantDef.TRANSFER_STATE.ONGOING));

        // The count is shown only when nonzero: 3 ongoing items give the uploading text followed
        // by (3), while 0 gives the bare text.
        if (!(ongoingItems == null) && !ongoingItems.isEmpty()) {
            uploadingTab.setText(ToastUtils.getString(R.string.transfer_uploading) +
                    "(" + ongoingItems.size() + ")");
        } else {
            uploadingTab.setText(
                    ToastUtils.getString(R.string.transfer_uploading));
        }

        if (finishedItems == null) {
            finishedItems = new ArrayList<TransferItem>();
        }

        finishedItems.clear();
        finishedItems.addAll(NetDiskManager.getCachedTransfers(ConstantDef.TRANSFER_STATE.FINISHED));
        if (!(finishedItems == null) && !finishedItems.isEmpty()) {

            finishTab.setText(
                    ToastUtils.getString(R.string.transfer_uploadfinish) +
                            "(" + finishedItems.size() + ")");
        } else {
            finishTab.setText(
                    ToastUtils.getString(R.string.transfer_uploadfinish));
        }

        // Either known id reopens that tab; any other value, including the initial -1, opens
        // uploading.
        switch (currentTab) {
            case TAB_UPLOADING:
            case TAB_UPLOADFINISHED:
                showTab(currentTab);
                break;
            default:
                showTab(TAB_UPLOADING);
                break;
        }


    }

    private void showTab(int tabId) {
        // Each call starts a new transaction on the child fragment manager.
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();

        currentTab = tabId;
        resetTabColors();
        hideFragments(transaction);
        switch (tabId) {
            case TAB_UPLOADING:
                uploadingTab.setTextColor(getResources().getColor(R.color.green));
                uploadingLine.setVisibility(View.VISIBLE);
                finishLine.setVisibility(View.INVISIBLE);

                if (uploadingFragment == null) {
                    uploadingFragment = new TransferUpLoadingFragment();
                    transaction.add(R.id.fl_content, uploadingFragment);
                } else {
                    transaction.show(uploadingFragment);
                }

                // Callbacks are set again on every show, replacing the earlier ones; they write
                // into this fragment's tab labels.
                setupUploadingFragmentListeners();

                break;
            case TAB_UPLOADFINISHED:
                finishTab.setTextColor(getResources().getColor(R.color.green));
                finishLine.setVisibility(View.VISIBLE);
                uploadingLine.setVisibility(View.INVISIBLE);

                if (finishFragment == null) {
                    finishFragment = new TransferUpLoadFinishFragment();
                    transaction.add(R.id.fl_content, finishFragment);
                } else {
                    transaction.show(finishFragment);
                }

                setupFinishFragmentListeners();

                break;


            default:
                break;
        }

        transaction.commit();
        // Runs the committed add or show right away, so the child is in place before this method
        // returns.
        fragmentManager.executePendingTransactions();
    }


    private void resetTabColors() {
        uploadingTab.setTextColor(getResources().getColor(R.color.black));
        finishTab.setTextColor(getResources().getColor(R.color.black));
        uploadingLine.setVisibility(View.INVISIBLE);
        finishLine.setVisibility(View.INVISIBLE);
    }

    /**
     * The count listener rewrites the finished label from the list it receives; the data listener
     * gets the ongoing list and rewrites the uploading label.
     */
    private void setupFinishFragmentListeners() {
        finishFragment.setCountListener(new FileListUpdateCallback() {
            @Override
            public void onFileListUpdate(List<TransferItem> items) {
                if (!(items == null) && !items.isEmpty()) {

                    finishTab.setText(
                            ToastUtils.getString(R.string.transfer_uploadfinish) +
                                    "(" + items.size() + ")");
                } else {
                    finishTab.setText(
                            ToastUtils.getString(R.string.transfer_uploadfinish));
                }
            }
        });

        finishFragment.setDataListener(new FileListUpdateCallback() {
            @Override
            public void onFileListUpdate(List<TransferItem> items) {

                if (!(items == null) && !items.isEmpty()) {
                    uploadingTab.setText(ToastUtils.getString(R.string.transfer_uploading) +
                            "(" + items.size() + ")");
                } else {
                    uploadingTab.setText(
                            ToastUtils.getString(R.string.transfer_uploading));
                }
            }
        });
    }

    private void setupUploadingFragmentListeners() {

        // The finished callback rewrites the finished label and the other callback the uploading
        // label, both using the same name(count) rule as refreshTabCounts.
        uploadingFragment.setFinishedCallback(new FileListUpdateCallback() {
            @Override
            public void onFileListUpdate(List<TransferItem> items) {

                if (!(items == null) && !items.isEmpty()) {

                    finishTab.setText(
                            ToastUtils.getString(R.string.transfer_uploadfinish) +
                                    "(" + items.size() + ")");
                } else {
                    finishTab.setText(
                            ToastUtils.getString(R.string.transfer_uploadfinish));
                }
            }

        });

        uploadingFragment.setCallback(new FileListUpdateCallback() {
            @Override
            public void onFileListUpdate(List<TransferItem> items) {
                if (!(items == null) && !items.isEmpty()) {
                    uploadingTab.setText(ToastUtils.getString(R.string.transfer_uploading) +
                            "(" + items.size() + ")");

                } else {
                    uploadingTab.setText(
                            ToastUtils.getString(R.string.transfer_uploading));
                }
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.fragment_transfer_up_download, null);
        uploadingTabLayout = (LinearLayout) view.findViewById(R.id.ll_up_downloading);
        finishTabLayout = (LinearLayout) view.findViewById(R.id.ll_up_downloading_finish);
        uploadingLine = view.findViewById(R.id.view_line_left);
        finishLine = view.findViewById(R.id.view_line_right);
        uploadingTab = (TextView) view.findViewById(R.id.tv_uploading);
        finishTab = (TextView) view.findViewById(R.id.tv_uploading_finish);

        return view;
    }

    /**
     * Only children already created are hidden; a tab not opened yet has nothing to hide.
     */
    public void hideFragments(FragmentTransaction fragmentTransaction) {

        if (uploadingFragment != null) {
            fragmentTransaction.hide(uploadingFragment);
        }

        if (finishFragment != null) {
            fragmentTransaction.hide(finishFragment);
        }
    }

    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent keyEvent) {

        // Back goes to the uploading child when that tab is current and to the finished child
        // otherwise, and the child's result is returned; other keys return true without reaching a
        // child.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab == TAB_UPLOADING) {
                return uploadingFragment.handleBackPressed(keyCode, keyEvent);

            } else {
                return finishFragment.handleBackPressed(keyCode, keyEvent);
            }
        }
        return true;
    }

    @Override
    public void initData() {
        // Counts and the first tab are set up before the tab headers start taking clicks.
        refreshTabCounts();

        uploadingTabLayout.setOnClickListener(this);
        finishTabLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_up_downloading:
                showTab(TAB_UPLOADING);
                break;
            case R.id.ll_up_downloading_finish:
                showTab(TAB_UPLOADFINISHED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "===hidden");
        // Every show or hide of this fragment re-reads both caches and shows currentTab again.
        refreshTabCounts();
    }
}
