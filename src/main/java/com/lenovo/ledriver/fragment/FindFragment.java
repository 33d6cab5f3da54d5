/*
 * Shows a two-cell grid whose titles and icons are paired by index: position 0 opens the photo
 * backup screen, and position 1 only shows a stay-tuned toast. The device id in Constant is
 * cleared whenever the fragment is unhidden, and on resume only until the first unhide. Each
 * resume also rebuilds the adapter with the "isOpen" preference, which defaults to "open".
 */
package com.lenovo.ledriver.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.PhotoBackupNomalActivity;
import com.lenovo.ledriver.adapter.BackupGridAdapter;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class FindFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private BackupGridAdapter adapter;
	/**
	 * Parallel to itemIcons: index i of each list describes grid cell i.
	 */
	List<Integer> itemTitles = Arrays.asList(
			R.string.photo_backup, R.string.stay_tuned);

	int[] itemIcons = new int[] { R.drawable.photo_02_06,
			R.drawable.icon_qidai,

	};
	private long lastClickTime = 0;
	private View rootView3;
	/**
	 * Set on the first unhide and never reset; after that, onResume stops clearing the device id.
	 */
	private boolean wasHidden;
	private String openState;

	@Override
	public View createView(LayoutInflater inflater) {
		rootView3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_find, null);// 顶层布局
		gridView = (GridView) rootView3.findViewById(R.id.grid_find_fragment);
		return rootView3;
	}

	@Override
	public void initData() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			wasHidden = true;
			Log.d("FindFragment", "onHiddenChanged !hidden");
			Constant.setDeviceId("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:// 图片备份
			Intent intent = new Intent(context, PhotoBackupNomalActivity.class);
			startActivity(intent);
			break;
		case 1:
			ToastUtils.showToast(ToastUtils
					.getString(R.string.stay_tuned));
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!wasHidden) {
			Constant.setDeviceId("");
		}
		openState = (String) PrefsUtils.getValue(
				context.getApplicationContext(), "isOpen", "open");
		// An empty stored value skips the rebuild and leaves any earlier adapter in place.
		if (openState != null && !"".equals(openState)) {// 默认为open
			adapter = new BackupGridAdapter(itemTitles, itemIcons, getActivity(), openState);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

}
