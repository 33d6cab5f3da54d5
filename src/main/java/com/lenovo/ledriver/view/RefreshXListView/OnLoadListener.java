/*
 * Called on the main thread, from LoadRecyclerView's posted scroll check.
 */
package com.lenovo.ledriver.view.RefreshXListView;

/**
 * Told when the list has been scrolled to its end and the next page is wanted.
 */
public interface OnLoadListener {
    void onLoadMore();
}
