/*
 * Two row gesture callbacks, each given the view and its position; only onItemLongClick returns a
 * value, for the caller to act on.
 */
package com.lenovo.ledriver.adapter;

import android.view.View;

/**
 * Row taps and long presses of RecyclerViewFileAdapter, with the row's position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
