/*
 * Adds nothing to LinearLayoutManager; the single constructor gives a vertical top-to-bottom
 * layout, and LoadRecyclerView's paging check needs a LinearLayoutManager.
 */
package com.lenovo.ledriver.view.RefreshXListView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list layout of the file lists.
 */
public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewLinearLayoutManager(Context context) {
        super(context);
    }
}
