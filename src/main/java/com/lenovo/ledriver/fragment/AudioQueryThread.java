/*
 * Background loader that reads every row of the external audio MediaStore table into the owning
 * fragment's localFiles list. Rows whose display name FileTypeUtils.isAudio accepts become
 * LocalFile entries. After the cursor is closed, message 3 goes to the owner's handler and the
 * owner's loadThread reference is cleared.
 */
package com.lenovo.ledriver.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LocalFile;

class AudioQueryThread extends Thread {
	final AllUploadFragment owner;

	AudioQueryThread(AllUploadFragment fragment) {
		this.owner = fragment;
	}

	public void run() {
		Cursor cursor = this.owner
				.getActivity()
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
						null, null);
		// If the query returns null or the owner's list is null, nothing is added, no message is
		// sent and loadThread stays set.
		if ((cursor != null) && (this.owner.localFiles != null)) {
			while (cursor.moveToNext()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks any
				// of these columns.
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow("title"));
				String album = cursor.getString(cursor
						.getColumnIndexOrThrow("album"));
				String artist = cursor.getString(cursor
						.getColumnIndexOrThrow("artist"));
				String displayName = cursor.getString(cursor
						.getColumnIndexOrThrow("_display_name"));
				String mimeType = cursor.getString(cursor
						.getColumnIndexOrThrow("mime_type"));
				String data = cursor.getString(cursor
						.getColumnIndexOrThrow("_data"));
				// Duration is read with getInt and then widened to long.
				long duration = cursor.getInt(cursor
						.getColumnIndexOrThrow("duration"));
				long size = cursor.getLong(cursor
						.getColumnIndexOrThrow("_size"));
				long modifyTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("date_modified"));
				if (FileTypeUtils.isAudio(displayName)) {
					LocalFile localFile = new LocalFile(id, title, album,
							artist, displayName, mimeType, data, size,
							duration, modifyTime);
					this.owner.localFiles.add(localFile);
				}
			}
			cursor.close();
			// Code 3 is the message the owner's handler receives once the audio rows are in place.
			this.owner.handler.sendEmptyMessage(3);
			this.owner.loadThread = null;
		}
	}
}
