/*
 * Applies a finished thumbnail load to a list row. The holder and file item are captured when the
 * load starts, and the result is handed to the UI thread, where it is used only if the holder
 * still shows the same path.
 */
package com.lenovo.ledriver.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.ToastUtils;

class ImageLoadCallback extends Callback<Drawable> {
	UploadItemViewHolder holder;
	ImageView imageView;
	FileItem item;
	final TransferListAdapter owner;
	public ImageLoadCallback(TransferListAdapter adapter,UploadItemViewHolder hold, FileItem i) {
		owner = adapter;
		holder = hold;
		imageView = holder.thumbnail;
		item = i;
	}

	@Override
	public void onResult(final Drawable t, final int errorCode) {
		super.onResult(t, errorCode);
		final UploadItemViewHolder hd = holder;
		Runnable refresh = new Runnable() {

			@Override
			public void run() {
				try {
					// A holder whose item was set to null throws here, and the catch then leaves
					// the row unchanged.
					if (hd.uploadTask.getPath().equals(item.getPath())) {
					
							if (errorCode == 200 && t != null) {
								imageView.setImageDrawable(t);
							}
							imageView.setVisibility(View.VISIBLE);
						}

				} catch (Exception e) {
				}
			}

		};

		ToastUtils.runOnUiThread(refresh);

	}

}
