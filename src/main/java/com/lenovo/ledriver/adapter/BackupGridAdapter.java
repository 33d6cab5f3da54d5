/*
 * Backs a grid from two parallel inputs: titles holds string resource ids and icons holds drawable
 * ids at the same index. Cells are inflated once and then reused through convertView, so getView
 * sets every view on each call, including the visibility of the state label.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;

import java.util.List;

/**
 * The Find tab's grid: one cell per title, with the icon of the same index; the first cell (photo
 * backup) also shows whether backup is on ("open") or off.
 */
public class BackupGridAdapter extends BaseAdapter {

	private List<Integer> titles;
	/**
	 * Must be at least as long as titles, or getView throws ArrayIndexOutOfBoundsException for the
	 * extra positions.
	 */
	private int[] icons;
	private Context context;
	/**
	 * Read on every bind of cell 0; it is set only in the constructor, so a change in backup state
	 * needs a new adapter.
	 */
	private String openState;

	public BackupGridAdapter(List<Integer> titles, int[] icons, Context context, String openState) {
		this.titles = titles;
		this.icons = icons;
		this.context = context;
		this.openState = openState;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_grid, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv_backup_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_backup_name)).setText(titles.get(position));
		TextView isOpen = (TextView) convertView.findViewById(R.id.tv_isopen);
		if (position == 0) {
			isOpen.setVisibility(View.VISIBLE);
			isOpen.setText("open".equals(openState) ? R.string.backup_is_open : R.string.backup_is_closed);
		} else {
			// A reused cell may come from position 0, so the label is hidden explicitly for every
			// other position.
			isOpen.setVisibility(View.GONE);
		}
		return convertView;
	}
}
