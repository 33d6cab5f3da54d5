/*
 * Creates the SQLite database that DownloadManager uses, at schema version 1, with two tables that
 * have the same columns: download_table for queued items and finished_table for completed ones.
 * Both tables are made in onCreate, which runs only when the database file is first created. An
 * error there is printed, not thrown.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.ledriver.netdisk.utils.NetLog;

class DatabaseHelper extends SQLiteOpenHelper {

    final DownloadManager owner;

    DatabaseHelper(DownloadManager owner, Context context, String name) {
        super(context, name, null, 1);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NetLog.logDebug("onCreate called");
        try {
            String sql = "CREATE TABLE download_table";
            // id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
            // both inserts in DownloadManager do.
            sql += "(id INTEGER PRIMARY KEY, "
                    + "content TEXT, path TEXT, local_path TEXT, state INTEGER, time INTEGER );";

            db.execSQL(sql);

            sql = "CREATE TABLE finished_table";
            sql += "(id INTEGER PRIMARY KEY, "
                    + "content TEXT, path TEXT, local_path TEXT, state INTEGER, time INTEGER );";

            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        NetLog.logDebug("onOpen called");
    }
}
