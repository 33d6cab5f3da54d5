/*
 * Lists cloud folders from a FileItem list the caller owns, one recycled row per folder, showing
 * only text derived from each folder's path.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.ledriver.R;

import java.util.List;

/**
 * The cloud folder picker's rows: one folder a row, by name.
 */
public class UploadPathAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so changes the owner makes to the list show after notifyDataSetChanged.
	 */
	private final List<FileItem> folders;
	private final Context context;

	public UploadPathAdapter(List<FileItem> folders, Context context) {
		this.folders = folders;
		this.context = context;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_path, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_upload_path_name))
				.setText(FileTypeUtils.getFileName(folders.get(position).getPath()));
		return convertView;
	}
}
