/*
 * Caches one file row's views for FileListAdapter, together with the FileItem currently bound,
 * which ThumbnailCallback2 compares in order to discard stale thumbnail results.
 */
package com.lenovo.ledriver.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;

class FileViewHolder {
	ImageView icon;

	CheckBox checkBox;

	TextView nameView;

	TextView dateView;

	TextView timeView;

	TextView sizeView;
	
	FileItem fileItem;

	final FileListAdapter adapter;

	FileViewHolder(FileListAdapter fileListAdapter) {
		this.adapter = fileListAdapter;
	}
}
