/*
 * Builds the list adapter once a loader reports, for message codes 0 through 4. When no adapter
 * exists yet and currentFiles is set, it wraps either the first 20 entries or the whole list. It
 * then wires the adapter to the list view, refreshes the tab counts and dismisses the loading
 * dialog.
 */
package com.lenovo.ledriver.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.lenovo.ledriver.adapter.LocalFileAdapter;

import java.util.ArrayList;
import java.util.List;

class MessageHandler extends Handler {
	final UnUploadFragment owner;

	MessageHandler(UnUploadFragment fragment) {
		this.owner = fragment;
	}

	@SuppressLint({ "ShowToast" })
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// If an adapter already exists or the list is null, the handler returns here, so
			// repeated messages change nothing.
			if ((this.owner.adapter == null)&&(this.owner.currentFiles != null)) {
				List firstPage;
				// Example: 35 files give an adapter over entries 0–19, and the fragment's loadMore
				// appends the rest later.
				if (this.owner.currentFiles.size() > 20) {
					firstPage = new ArrayList();
					for (int i = 0; i < 20; i++){
						firstPage.add(this.owner.currentFiles.get(i));
					}
					this.owner.adapter = new LocalFileAdapter(
							this.owner.activity, firstPage, message.what);
				} else {
					this.owner.adapter = new LocalFileAdapter(
							this.owner.activity, this.owner.currentFiles,
							message.what);
				}
			} else {
				return;
			}
			break;
		}
		this.owner.adapter.setListener(this.owner);
		this.owner.listView.setAdapter(this.owner.adapter);
		this.owner.adapter.notifyDataSetChanged();

		this.owner.updateTabTitles(this.owner.currentFiles,
				this.owner.unuploadedFiles, this.owner.fileTag);

		this.owner.loadingHelper.dismiss();
	}
}
