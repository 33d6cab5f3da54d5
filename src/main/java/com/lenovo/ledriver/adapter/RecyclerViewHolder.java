/*
 * Looks up a file row's icon, checkbox and text views once, at construction, so
 * RecyclerViewFileAdapter can rebind without repeated findViewById calls. fileItem records the
 * item last bound, and the adapter reference travels with the holder to the callbacks that receive
 * it.
 */
package com.lenovo.ledriver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;

/**
 * ViewHolder,避免刷新期间查找元素
 * 
 */
class RecyclerViewHolder extends RecyclerView.ViewHolder{
	ImageView icon;

	CheckBox checkBox;

	TextView nameView;

	TextView dateView;

	TextView timeView;

	TextView sizeView;

	/**
	 * Set by the adapter on every bind in both display paths, so it names the row's current item.
	 */
	FileItem fileItem;
	final RecyclerViewFileAdapter adapter;
	
	public RecyclerViewHolder(RecyclerViewFileAdapter adapter, View paramView) {
		super(paramView);
		this.adapter = adapter;
		icon = (ImageView) paramView.findViewById(R.id.iv_document);
		checkBox = (CheckBox) paramView.findViewById(R.id.cb_select);
		nameView = (TextView) paramView.findViewById(R.id.tv_document_name);
		dateView = (TextView) paramView.findViewById(R.id.tv_document_date);
		timeView = (TextView) paramView.findViewById(R.id.tv_document_time);
		sizeView = (TextView) paramView.findViewById(R.id.tv_document_size);
	}

}
