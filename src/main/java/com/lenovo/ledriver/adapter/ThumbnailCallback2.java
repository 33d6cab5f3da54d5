/*
 * Receives a thumbnail Drawable for one FileListAdapter row and applies it only if the row's
 * holder still shows the FileItem the request was made for. On result code 200 with a non-null
 * drawable it sets the icon via ToastUtils.runOnUiThread; any other code hides the icon.
 */
package com.lenovo.ledriver.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.ToastUtils;

class ThumbnailCallback2 extends Callback<Drawable>{
	
	ImageView icon;
	final FileListAdapter adapter;
	private FileViewHolder holder;

	private FileItem fileItem;

	public ThumbnailCallback2(FileListAdapter fileListAdapter,FileViewHolder fileViewHolder,FileItem fileItem) {
		this.adapter = fileListAdapter;
		this.holder = fileViewHolder;
		// The icon view is captured at construction, so the result goes to the view the request
		// came from.
		icon = fileViewHolder.icon;
		this.fileItem = fileItem;
	}
	
	@Override
	public void onResult(final Drawable result, int resultCode) {
		super.onResult(result, resultCode);
		Log.d("PicHttpCmdCallback code", "code:" + resultCode);
		switch (resultCode) {
		case 200:
		
			// The reference comparison drops results for rows that were recycled onto another item
			// while the load was pending.
			if (result != null && holder.fileItem == fileItem) {
				ToastUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							icon.setImageDrawable(result);
						}
					}
				});
			}
			break;

		default:
			if (holder.fileItem == fileItem) {
				ToastUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						icon.setVisibility(View.INVISIBLE);
					}
				});
			}
			break;
		}
	}
}
