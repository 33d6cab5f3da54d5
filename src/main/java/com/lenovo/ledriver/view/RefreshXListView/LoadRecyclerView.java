/*
 * Each scroll event posts a check to the view's queue. The check calls onLoadMore only when there
 * is a listener, a LoadAdapter and a LinearLayoutManager, and only while the adapter's state is 3.
 * The check runs again on every scroll, so the state must leave 3 once a load starts, or each
 * further scroll event calls onLoadMore again.
 */
package com.lenovo.ledriver.view.RefreshXListView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks its OnLoadListener for the next page once it has been scrolled down to its
 * footer row, while its LoadAdapter is not loading and has not run out of data.
 */
public class LoadRecyclerView extends RecyclerView {
    private OnLoadListener mOnLoadListener;

    public LoadRecyclerView(Context context) {
        this(context, null);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked after the scroll or layout pass, when the adapter may change again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                });
            }
        });
    }

    public void setmOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    void checkLoadMore() {
        // Any other setup, including no listener yet, skips the check silently.
        if (mOnLoadListener == null || !(getAdapter() instanceof LoadAdapter)
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LoadAdapter adapter = (LoadAdapter) getAdapter();
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // Only a list longer than the screen, scrolled to its footer, pages on.
        if (adapter.getLoadState() == 3 && manager.findFirstVisibleItemPosition() > 0
                && manager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
            // With 20 items plus the footer, this fires when row 20 is visible and row 0 is not.
            mOnLoadListener.onLoadMore();
        }
    }
}
