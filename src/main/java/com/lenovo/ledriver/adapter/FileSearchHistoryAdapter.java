/*
 * Feeds a list of search keywords to a list view, one TextView per row, reusing recycled rows
 * instead of inflating new ones.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ledriver.R;

import java.util.List;

/**
 * The search screen's history: one keyword a row.
 */
public class FileSearchHistoryAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, not copied, so changes the owner makes to the list show after
	 * notifyDataSetChanged.
	 */
	private final List<String> keywords;

	public FileSearchHistoryAdapter(Context context, List<String> keywords) {
		this.context = context;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_search_history)).setText(keywords.get(position));
		return convertView;
	}
}
