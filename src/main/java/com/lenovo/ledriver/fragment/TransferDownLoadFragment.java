/*
 * Hosts the downloading and finished transfer lists as two child fragments in one container,
 * switched by tab headers that show each list's count. Tab code 8 selects the downloading list and
 * 9 the finished one; switchTab creates each child on first use, hides the other and binds
 * callbacks through which the child rewrites the header counts. loadCounts fetches both lists from
 * NetDiskManager into static lists, writes the counts and re-shows the current tab; it runs from
 * initData and on every hidden change. Back presses are passed to the child for the current tab.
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
import com.lenovo.ledriver.callback.TransferCallback;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferDownLoadFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG="TransferDownLoadFragment";
    /**
     * Current tab code: 8 for downloading, 9 for finished, and -1 before the first switch, which
     * loadCounts maps to 8.
     */
    private int currentTab = -1;
    private LinearLayout downloadingTab;
    private LinearLayout finishTab;
    TextView downloadingCountText;
    private View downloadingIndicator;
    private View finishIndicator;
    TextView finishCountText;
    /**
     * Public static and shared by every instance; loadCounts clears and refills these same objects
     * rather than replacing them.
     */
    public static ArrayList<TransferItem> ongoingList;
    public static ArrayList<TransferItem> finishedList;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private TransferDownLoadingFragment downloadingFragment;
    private TransferDownLoadFinishFragment finishFragment;

    /**
     * 切换页面
     */
    private void switchTab(int tabindex) {
        // Each switch uses a fresh transaction: header colors and indicators are reset and both
        // children hidden before the chosen one is added or shown.
        fragmentManager = this.getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        currentTab = tabindex;
        resetTabColors();
        hideFragments(transaction);
        // Codes other than 8 and 9 only reset the headers and hide both children, leaving the
        // container empty.
        switch (tabindex) {
            case 8: //下载中
                downloadingCountText.setTextColor(getResources().getColor(R.color.green));
                downloadingIndicator.setVisibility(View.VISIBLE);
                // Children are created on first use and then kept, so switching back only shows
                // the existing instance with its state.
                if (downloadingFragment == null) {
                    downloadingFragment = new TransferDownLoadingFragment();
                    transaction.add(R.id.fl_content, downloadingFragment);
                } else {
                    transaction.show(downloadingFragment);
                }
                /*给下载进行界面回调*/
                bindDownloadingCallbacks();
                break;
            case 9: //下载完成
                finishCountText.setTextColor(getResources().getColor(R.color.green));
                finishIndicator.setVisibility(View.VISIBLE);
                if (finishFragment == null) {
                    finishFragment = new TransferDownLoadFinishFragment();
                    transaction.add(R.id.fl_content, finishFragment);
                } else {
                    transaction.show(finishFragment);
                }
                // Callbacks are bound again on each switch, replacing the previous ones with new
                // ones that write to the same header views.
                bindFinishCallbacks();
                break;
        }
        transaction.commit();
        // Runs the committed transaction at once instead of leaving it queued, so the child is
        // added or shown before switchTab returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * 加载数目并切换页面
     */
    private void loadCounts() {
        // In debug mode the tab comes from MainActivity.doingOrFinishState, where 9 picks the
        // finished list and any other value the downloading one; otherwise currentTab keeps its
        // last value.
        if (Constant.isDebugMode()) {
            if (MainActivity.doingOrFinishState == 9) {
                currentTab = 9;
            } else {
                currentTab = 8;
            }
        }
        if (ongoingList == null) {
            ongoingList = new ArrayList<>();
        }
        ongoingList.clear();

        if (finishedList == null) {
            finishedList = new ArrayList<>();
        }
        finishedList.clear();

        // Each header shows its label followed by the count in brackets, e.g. three ongoing
        // transfers give the downloading label plus (3); an empty list shows the bare label.
        ongoingList.addAll(NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING));
        if (ongoingList != null && !ongoingList.isEmpty()) {
            downloadingCountText.setText(ToastUtils.getString(R.string.transfer_downdloading) + "(" + ongoingList.size() + ")");
        } else {
            downloadingCountText.setText(ToastUtils.getString(R.string.transfer_downdloading));
        }

        finishedList.addAll(NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED));
        if (finishedList != null && !finishedList.isEmpty()) {
            finishCountText.setText(ToastUtils.getString(R.string.transfer_downdloadfinish) + "(" + finishedList.size()+")");
        } else {
            finishCountText.setText(ToastUtils.getString(R.string.transfer_downdloadfinish));
        }

        // Switching to the current tab again refreshes the shown child and rebinds its callbacks;
        // any other code, such as the initial -1, falls back to the downloading tab.
        switch (currentTab) {
            case 8://下载中
            case 9://下载完成
                switchTab(currentTab);
                break;
            default:
                switchTab(8);
                break;
        }
    }

    /**
     * 重置颜色
     */
    private void resetTabColors() {
        // INVISIBLE keeps the indicator's space, so the header layout does not shift between tabs.
        downloadingCountText.setTextColor(getResources().getColor(R.color.black));
        finishCountText.setTextColor(getResources().getColor(R.color.black));
        downloadingIndicator.setVisibility(View.INVISIBLE);
        finishIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * 下载完成回调
     */
    private void bindFinishCallbacks() {
        // The finished child sends its own list to the count callback and the ongoing list to the
        // ongoing callback, so each rewrites a different header.
        finishFragment.setCountCallback(new TransferCallback() {
            @Override
            public void onFileList(List<TransferItem> selected) {
                Log.d("setCountByFinish","finish"+ selected.size());
                if (selected != null && !selected.isEmpty()) {
                    finishCountText.setText(ToastUtils.getString(R.string.transfer_downdloadfinish) + "(" + selected.size() + ")");
                } else {
                    finishCountText.setText(ToastUtils.getString(R.string.transfer_downdloadfinish));
                }
            }
        });
        finishFragment.setOngoingCallback(new TransferCallback() {
            @Override
            public void onFileList(List<TransferItem> selected) {
                if (selected != null && !selected.isEmpty()) {
                    downloadingCountText.setText(ToastUtils.getString(R.string.transfer_downdloading) + "(" + selected.size() + ")");
                } else {
                    downloadingCountText.setText(ToastUtils.getString(R.string.transfer_downdloading));
                }
            }
        });
    }

    /**
     * 下载进行回调
     */
    private void bindDownloadingCallbacks() {
        // For the downloading child, setCallback rewrites the finished header and
        // setTransferCallback rewrites the downloading header.
        downloadingFragment.setCallback(new TransferCallback() {
            @Override
            public void onFileList(List<TransferItem> selected) {
                if (selected != null && !selected.isEmpty()) {
                    finishCountText.setText(ToastUtils.getString(R.string.transfer_downdloadfinish) + "(" + selected.size() + ")");
                } else {
                    finishCountText.setText(ToastUtils.getString(R.string.transfer_downdloadfinish));
                }
            }
        });
        downloadingFragment.setTransferCallback(new TransferCallback() {
            @Override
            public void onFileList(List<TransferItem> selected) {
                Log.d("DownLoadFrag","setCountByDoing:"+ selected.size());
                if (selected != null && !selected.isEmpty()) {
                    downloadingCountText.setText(ToastUtils.getString(R.string.transfer_downdloading) + "(" + selected.size() + ")");
                } else {
                    downloadingCountText.setText(ToastUtils.getString(R.string.transfer_downdloading));
                }
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_up_download, null);
        downloadingTab = (LinearLayout) view.findViewById(R.id.ll_up_downloading);
        finishTab = (LinearLayout) view.findViewById(R.id.ll_up_downloading_finish);
        downloadingCountText = (TextView) view.findViewById(R.id.tv_uploading);
        downloadingIndicator = view.findViewById(R.id.view_line_left);
        finishIndicator = view.findViewById(R.id.view_line_right);
        finishCountText = (TextView) view.findViewById(R.id.tv_uploading_finish);
        return view;
    }

    /**
     * 隐藏所有fragment
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (downloadingFragment != null) {
            transaction.hide(downloadingFragment);
        }
        if (finishFragment != null) {
            transaction.hide(finishFragment);
        }
    }

    /**
     * 返回上级界面按键监听
     */
    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        // Back is handed to the downloading child when tab 8 is current and to the finished child
        // otherwise, and the child's result is returned; other keys return true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab == 8) { //下载中
                return downloadingFragment.handleBackPressed(keyCode, event);
            } else {
                return finishFragment.handleBackPressed(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public void initData() {
        loadCounts();
        downloadingTab.setOnClickListener(this);
        finishTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Header taps map to tab codes 8 and 9.
        switch (view.getId()) {
            case R.id.ll_up_downloading://下载中
                switchTab(8);
                break;
            case R.id.ll_up_downloading_finish://下载完成
                switchTab(9);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, so the counts are fetched again and the current tab
        // re-shown either way.
        loadCounts();
    }
}
