package com.lenovo.ledriver.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.lenovo.ledriver.adapter.LocalFileAdapter;
import com.lenovo.ledriver.utils.LocalFile;

import java.util.ArrayList;
import java.util.List;

class AllUploadFragment$1 extends Handler {
	final AllUploadFragment fragment;

	AllUploadFragment$1(AllUploadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	@SuppressLint("ShowToast")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// The adapter is built only once; later messages just reattach it. The first page
			// holds at most 20 items, the rest come in by loadMore.
			if (fragment.adapter == null) {
				if (fragment.localFiles != null) {
					if (fragment.localFiles.size() > 20) {
						List<LocalFile> newList = new ArrayList<LocalFile>();
						for (int i = 0; i < 20; i++) {
							newList.add(fragment.localFiles.get(i));
						}
						// newList is a copy of the first 20 entries, so later changes to
						// localFiles do not reach the adapter unless it is reset.
						fragment.adapter = new LocalFileAdapter(fragment.activity, newList,
								msg.what);
					} else {
						fragment.adapter = new LocalFileAdapter(fragment.activity, fragment.localFiles,
								msg.what);
					}
				} else {
					// No list means nothing to show, so the adapter setup below and dismissing the
					// loading dialog are both skipped.
					return;
				}
			}
			break;
		default:
			break;
		}
		// Reached for any message tag; with no adapter built yet an unknown tag would hit a null
		// adapter.
		fragment.adapter.setListener(fragment);
		fragment.listView.setAdapter(fragment.adapter);
		fragment.adapter.notifyDataSetChanged();
		fragment.loadingHelper.dismiss();
	}
}
