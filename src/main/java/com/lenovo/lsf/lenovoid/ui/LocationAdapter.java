/*
 * Feeds the country-picker list with one row per location, showing each location's name. The list
 * passed to the constructor replaces the empty default, and count, item and view lookups all read
 * it directly, so a position indexes straight into it. Row layout and text view are found by
 * resource name through the hosting activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.LocationInfo;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.ArrayList;
import java.util.List;

class LocationAdapter extends BaseAdapter{

	/**
	 * Used both as the context for the layout inflater and for resource lookups by name.
	 */
	final RegistByEmailActivity activity;
	private List<LocationInfo> list = new ArrayList<LocationInfo>();
	
	public LocationAdapter(RegistByEmailActivity activity, List<LocationInfo> list) {
		super();
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		// Reuses the recycled row when the list supplies one and inflates a new row only
		// otherwise, without attaching it to the parent yet.
		if (v == null) {
			v = inflater.inflate(ResourceProxy.getIdentifier(activity,"layout", "location_list_item"), null);
		}
		TextView text = (TextView) v.findViewById(ResourceProxy.getIdentifier(activity,"id", "text"));
		LocationInfo l = (LocationInfo) getItem(position);
		// A null entry in the list yields a blank row instead of failing.
		if (l != null) {
			text.setText(l.getName());
		} else {
			text.setText("");
		}
		return v;
	}
}
