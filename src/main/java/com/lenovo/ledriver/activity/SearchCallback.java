/*
 * Turns a search result into one call of doFinishedAction; subclasses must also supply
 * doneenAction and doInBgAction.
 */
package com.lenovo.ledriver.activity;

import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.FileRequest;

import java.util.Arrays;
import java.util.List;

/**
 * The answer to a search: the found files, or null when the search failed or found nothing.
 */
public abstract class SearchCallback extends Callback<FileItem[]> {

	public abstract void doneenAction();

	public abstract void doInBgAction(FileRequest request);

	public abstract void doFinishedAction(List<FileItem> result);

	@Override
	public void onResult(FileItem[] items, int code) {
		// Arrays.asList wraps the array without copying, so the list has a fixed size and add or
		// remove on it throws UnsupportedOperationException; a 200 code with a null array also
		// gives null.
		doFinishedAction(code == 200 && items != null ? Arrays.asList(items) : null);
	}
}
