/*
 * Sets up the photo backup database at schema version 1. On first creation it adds
 * photo_backup_table and video_backup_table, each with an integer id key and a path column.
 * onUpgrade is empty, and any error while creating the tables is printed and not rethrown.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.ledriver.netdisk.utils.NetLog;

class PhotoBackupDbHelper  extends SQLiteOpenHelper{
	final PhotoObserver owner;
	
	PhotoBackupDbHelper(PhotoObserver owner,Context context, String name) {
		// A null cursor factory selects the default cursors, and version 1 means onCreate runs
		// only for a new database file.
		super(context, name, null, 1);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		NetLog.logDebug("onCreate called");
		String str = null;
		try {
			str = "CREATE TABLE photo_backup_table" +
	        "(id INTEGER PRIMARY KEY, path TEXT);" ;	
			db.execSQL(str);
			str = "CREATE TABLE video_backup_table" +
	        "(id INTEGER PRIMARY KEY, path TEXT);" ;	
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
