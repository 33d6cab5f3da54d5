/*
 * Builds the upload database that UploadManager reads and writes. When the file is first created
 * it adds two tables with identical columns (id key, local name, remote path, state, time, size):
 * upload_table holds queued items and finished_table holds completed ones. Because the version is
 * fixed at 1 and onUpgrade is empty, an existing database keeps the tables it was created with.
 * Errors during creation are printed and swallowed.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.ledriver.netdisk.utils.NetLog;

class UploadDbHelper extends SQLiteOpenHelper{
	final UploadManager owner;
	
	UploadDbHelper(UploadManager owner,Context context, String name) {
		super(context, name, null, 1);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		NetLog.logDebug("onCreate called");
		String str = null;
		try {
			str = "CREATE TABLE upload_table" +
            "(id INTEGER PRIMARY KEY, local_name TEXT,remote_path TEXT, state INTEGER, time INTEGER, size INTEGER);";			
			db.execSQL(str);
			str = "CREATE TABLE finished_table" +
            "(id INTEGER PRIMARY KEY, local_name TEXT,remote_path TEXT, state INTEGER, time INTEGER, size INTEGER);";
			db.execSQL(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		NetLog.logDebug("onOpen called");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
