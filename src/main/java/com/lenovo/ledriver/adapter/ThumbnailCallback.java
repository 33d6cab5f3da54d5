/*
 * Carries one row's thumbnail request: it remembers the FileItem the row showed when the request
 * started. On the result it compares holder.fileItem with that item by identity, so a row rebound
 * to another item in the meantime is left untouched. All view changes go through
 * ToastUtils.runOnUiThread.
 */
package com.lenovo.ledriver.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.ToastUtils;

/**
 * Applies a loaded thumbnail to one RecyclerViewFileAdapter row, if the row still shows the item.
 */
class ThumbnailCallback extends Callback<Drawable> {
	final RecyclerViewFileAdapter adapter;
	private final RecyclerViewHolder holder;
	private final FileItem fileItem;
	private final ImageView icon;

	ThumbnailCallback(RecyclerViewFileAdapter adapter, RecyclerViewHolder holder, FileItem fileItem) {
		this.adapter = adapter;
		this.holder = holder;
		this.fileItem = fileItem;
		// The ImageView is captured now, so holder.icon is not read again when the result arrives.
		icon = holder.icon;
	}

	@Override
	public void onResult(final Drawable result, int resultCode) {
		super.onResult(result, resultCode);
		if (resultCode == 200) {
			if (result != null && holder.fileItem == fileItem) {
				ToastUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						icon.setImageDrawable(result);
					}
				});
			}
		} else if (holder.fileItem == fileItem) {
			ToastUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					icon.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
}
