/*
 * Watches the external image and video MediaStore collections and backs up files from user-chosen
 * album folders to the net disk. Construction, media changes, saving a non-empty album list and
 * the backup options each send a "start_backup" intent to NetDiskService, but only while photo
 * backup is on. startBackup runs runBackup on one background thread, which uploads photos, and
 * videos when enabled. Each uploaded path is recorded in a local SQLite table so later runs skip
 * it, and running totals go to NetDiskApi listeners under codes 20 and 21.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.lenovo.ledriver.netdisk.http.FileUploader;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.sdk.message.Counter;
import com.lenovo.ledriver.netdisk.service.NetDiskService;
import com.lenovo.ledriver.netdisk.utils.NetLog;
import com.lenovo.ledriver.netdisk.utils.PathUtils;
import com.lenovo.ledriver.netdisk.utils.PrefsStore;

import java.io.File;
import java.util.ArrayList;

public class PhotoObserver extends ContentObserver {

    private Context context;
    /**
     * Battery level under which shouldAbort stops uploads when the battery check is on; it is
     * compared directly with NetDiskApi.getBatteryLevel(), so 14 aborts and 15 does not.
     */
    private static int backupThreshold = 15;
    private static String ALBUM_KEY = "photo_albums";
    private static String PHOTO_BACKUP_KEY = "photo_backup";
    private static String VIDEO_BACKUP_KEY = "photo_video";
    private static String DB_NAME = "backup_db";
    private static String SOURCE_TAG = "来自：";
    /**
     * Set in the constructor to SOURCE_TAG plus Build.MODEL; it is used as the server folder name
     * for createFolder and passed with every upload.
     */
    private static String sourceInfo = "";
    private SQLiteDatabase database;

    private static PhotoObserver instance = null;
    private ArrayList<String> albumPaths;
    private NetDiskApi uploader;
    private boolean photoBackupEnabled = false;
    private boolean videoBackupEnabled = false;
    /**
     * wifiOnly and batteryOk live only in memory; setFilterOptions changes them and they are never
     * written to preferences.
     */
    private boolean wifiOnly = true;
    private boolean batteryOk = true;
    /**
     * Running totals of recorded uploads. They are seeded from the tables at the start of each
     * runBackup and raised by one per successful upload.
     */
    private int videoCount;
    private int photoCount;
    private FileUploader client;
    Thread backupThread = null;

    enum FILE_TYPE{
        INVALID,
        PHOTO,
        VIDEO
    }

    /**
     * Uploads eligible files listed directly in dirName and returns how many succeeded in this
     * call. The current photo and video totals are posted first, so listeners get them even for a
     * missing or empty folder.
     */
    private int backupDirectory(String dirName) {
        int count = 0;
        NetDiskApi api = NetDiskApi.getInstance();
        Counter counter = new Counter(10000, 0);
        File dir = new File(dirName);
        File[] files = dir.listFiles();
        counter.setCount(photoCount);
        api.notifyListeners(counter, 20);
        counter.setCount(videoCount);
        api.notifyListeners(counter, 21);


        // listFiles returns null for a missing or unreadable folder, which is then skipped.
        if (files == null) {
            return count;
        }
        for(int i = 0; i < files.length;i++) {
            // Files with other extensions are skipped, and so are videos while video backup is
            // off; only files that would be uploaded trigger the abort check.
            FILE_TYPE type = getFileType(files[i].getName());
            if (FILE_TYPE.INVALID == type) {
                continue;
            }

            if (FILE_TYPE.VIDEO ==type && !videoBackupEnabled) {
                continue;
            }
            if (shouldAbort()) {
                // Aborting ends only this folder; runBackup moves on to the next album, where the
                // check runs again before its first eligible file.
                break;
            }

            String filePath = files[i].getAbsolutePath();
            boolean success = backupFile(filePath, type);
            if (success == true) {
                SystemClock.sleep(200);
                count++;

                ContentValues values = new ContentValues();
                values.put("path",filePath);
                String tableName = "";
                if (FILE_TYPE.PHOTO == type){
                    photoCount++;
                    counter.setCount(photoCount);
                    api.notifyListeners(counter, 20);
                    tableName = "photo_backup_table";
                } else {
                    videoCount++;
                    counter.setCount(videoCount);
                    api.notifyListeners(counter, 21);
                    tableName = "video_backup_table";
                }
                // Recording the path here is what makes backupFile skip this file in later runs,
                // until the database is recreated.
                database.insert(tableName, null, values);
            } else {
                // A failure moves on to the next file when Wi-Fi is up or Wi-Fi-only is off, while
                // a failure without Wi-Fi in Wi-Fi-only mode ends the folder. Duplicates and small
                // files also return false and are treated the same way.
                if (!wifiOnly || uploader.isWifiConnected()) {
                    continue;
                } else {
                    NetLog.logDebug("backProcess network lost, break");
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Classifies by extension, ignoring case: jpg, jpeg and png are photos, avi, mp4 and mov are
     * videos, and anything else is INVALID. For example, MOV gives VIDEO and gif gives INVALID.
     */
    private FILE_TYPE getFileType(String fileName) {

        FILE_TYPE type = FILE_TYPE.INVALID;
        String suffix = PathUtils.getFileExtension(fileName);

        if (suffix.toLowerCase().equals("jpg")
                || suffix.toLowerCase().equals("jpeg")
                || suffix.toLowerCase().equals("png")) {
            type = FILE_TYPE.PHOTO;
        } else if (suffix.toLowerCase().equals("avi")
                || suffix.toLowerCase().equals("mp4")
                || suffix.toLowerCase().equals("mov")){
            type = FILE_TYPE.VIDEO;
        }

        return type;
    }

    /**
     * Returns true only when the upload succeeds. An already recorded path, a file under 1024
     * bytes or any other upload result returns false, and this method writes no row.
     */
    private boolean backupFile(String filePath, FILE_TYPE type) {
        String queryStr = "select * from photo_backup_table where path=";
        if (FILE_TYPE.PHOTO != type){
            queryStr = "select * from video_backup_table" + " where path=";
        }

        Cursor cursor = database.rawQuery(queryStr + "?", new String[]{filePath});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
        }
        long length = PathUtils.getFileSize(filePath);
        // Small files are never recorded, so a 1023-byte file is checked again on every run.
        if (length < 1024) {
            return false;
        }
        NetLog.logDebug("Backuping :" + filePath);

        int result = client.upload(filePath, sourceInfo);
        int code;
        // Upload results 2 and 409 both map to code 2 and count as success; any other value, such
        // as 500, maps to 3 and returns false.
        if (2 == result  || 409 == result){
            code = 2;
        } else {
            code = 3;
        }
        return code == 2 ;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their arguments.
     */
    public static synchronized PhotoObserver getInstance(Context context, NetDiskApi client) {
        if (instance == null) {
            instance = new PhotoObserver(context, client);
        }
        return instance;
    }

    private PhotoObserver(Context context, NetDiskApi uploader) {
        super(null);
        this.context = context;
        this.uploader = uploader;

        sourceInfo = SOURCE_TAG + Build.MODEL;
        photoBackupEnabled = PrefsStore.getBoolean(this.context,PHOTO_BACKUP_KEY, false);
        videoBackupEnabled = PrefsStore.getBoolean(this.context,VIDEO_BACKUP_KEY, false);
        PhotoBackupDbHelper dbHelper = new PhotoBackupDbHelper(this, context, DB_NAME);
        database = dbHelper.getWritableDatabase();
        client = new FileUploader(false);
        registerObservers();
        startBackupService();
    }

    private void registerObservers() {
        Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().registerContentObserver(photoUri, true, this);
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().registerContentObserver(videoUri, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        startBackupService();
    }

    private void startBackupService() {
        // Only the photo flag gates the service start, so a video-only setting never starts a
        // backup, and videos are uploaded only inside a photo backup run.
        if (!photoBackupEnabled){
            return;
        }

        Intent serviceIntent = new Intent(context, NetDiskService.class);
        serviceIntent.setAction("start_backup");
        context.startService(serviceIntent);
    }

    /**
     * Loads the album list and stops if it is null or empty. It then prepares the server folder,
     * seeds the totals and backs up each album in order. Any exception ends the run quietly, so
     * the wrapper in startBackup still clears backupThread.
     */
    final void runBackup() {
        try {
            albumPaths = loadAlbums();
            if (null == albumPaths || albumPaths.size() < 1) {
                return;
            }
            int res = client.createFolder(sourceInfo);
            int code = 1;
            // A createFolder result of 200 gives code 2 and resets the local records, and -11
            // gives code 3 and ends the run. Any other value keeps code 1 and continues with the
            // existing records.
            if (200 == res){
                code = 2;
            }  else if (-11 == res){
                code = 3;
            }
            if (2 == code) {
                // Deleting and recreating the database empties both tables, so every album file
                // counts as not backed up and is uploaded again.
                context.deleteDatabase(DB_NAME);
                PhotoBackupDbHelper dbHelper = new PhotoBackupDbHelper(this, context, DB_NAME);
                database = dbHelper.getWritableDatabase();
            } else if (3 == code){
                return;
            }
            videoCount = countBackedUp(FILE_TYPE.VIDEO);
            photoCount = countBackedUp(FILE_TYPE.PHOTO);
            if (photoBackupEnabled) {
                for (int i = 0; i < albumPaths.size(); i++) {
                    int count = backupDirectory(albumPaths.get(i));
                    NetLog.logDebug("backProcess," + count + " files backup in:" + albumPaths.get(i));
                }
            }
            NetLog.logDebug("backProcess,photo in DB:" + countInDb(true));
            NetLog.logDebug("backProcess,video in DB:" + countInDb(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when photo backup is off, when the battery check is enabled and reads low, or when
     * Wi-Fi-only is set and Wi-Fi is not connected.
     */
    private boolean shouldAbort() {
        boolean aborted = false;
        // 功能没有打开时
        if (!photoBackupEnabled){
            aborted = true;
        }  else {
            // batteryOk switches the battery check on. With it set and a level of 10 against the
            // threshold of 15, the run aborts and the Wi-Fi test is not reached.
            if (batteryOk && isBatteryBelowThreshold()) {
                aborted = true;
            }
            if (!aborted && wifiOnly) {
                if (!NetDiskApi.getInstance().isWifiConnected()) {
                    aborted = true;
                }
            }
        }
        return aborted;
    }

    private boolean isBatteryBelowThreshold() {
        return NetDiskApi.getInstance().getBatteryLevel() < backupThreshold;
    }

    /**
     * Counts rows in the photo table for PHOTO and in the video table for any other type, INVALID
     * included.
     */
    int countBackedUp(FILE_TYPE type) {
        int cardinal = 0;
        String queryStr = "select * from photo_backup_table";
        if (FILE_TYPE.PHOTO != type){
            queryStr = "select * from video_backup_table";
        }
        Cursor cursor = database.rawQuery(queryStr, null);
        if (cursor != null) {
            cardinal = cursor.getCount();
            cursor.close();
        }
        return cardinal;
    }

    /**
     * Gives the same row count as countBackedUp, chosen by a flag, but any failure yields 0.
     */
    public int countInDb(boolean isPhoto) {
        int cardinal = 0;
        try {
           String queryStr = isPhoto?"photo_backup_table":"video_backup_table";
            Cursor cursor = database.rawQuery("select * from " + queryStr, null);
            cardinal = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            cardinal = 0;
        }
        return cardinal;
    }

    /**
     * Starts runBackup on a new thread unless one is already running; the thread clears
     * backupThread when it finishes.
     */
    public void startBackup() {
        if (backupThread == null) {
            backupThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetLog.logDebug("call backupProcess");
                    runBackup();
                    NetLog.logDebug("AFTER backupProcess");
                    backupThread = null;
                }
            }
                );
            backupThread.start();
        }
    }

    /**
     * Stores the album list in preferences and requests a backup only for a non-empty list; an
     * exception while storing is swallowed and skips the request.
     */
    public void saveAlbums(ArrayList<String> albumPaths) {
        try {
            PrefsStore.putObject(this.context, ALBUM_KEY, albumPaths);
            if (null != albumPaths && albumPaths.size() > 0) {
                startBackupService();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes only the flags that changed to preferences, then requests a backup whenever photo
     * backup is on, even if nothing changed.
     */
    public void setBackupOptions(boolean pictures, boolean videos ) {

        if(pictures != this.photoBackupEnabled){
            this.photoBackupEnabled = pictures;
            PrefsStore.putBoolean(this.context,PHOTO_BACKUP_KEY, pictures);
        }

        if(videos != this.videoBackupEnabled){
            this.videoBackupEnabled = videos;
            PrefsStore.putBoolean(this.context,VIDEO_BACKUP_KEY, videos);
        }

        if (photoBackupEnabled){
            startBackupService();
        }
    }

    /**
     * Returns null when no list is stored or the stored object cannot be read or cast; runBackup
     * treats null like an empty list.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> loadAlbums() {
        ArrayList<String> paths = null;
        try {
            paths = (ArrayList<String>)PrefsStore.getObject(this.context, ALBUM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Updates the in-memory filters only; no backup is requested and nothing is persisted.
     */
    public void setFilterOptions(boolean wifiOnly, boolean batteryOk) {
        this.wifiOnly = wifiOnly;
        this.batteryOk = batteryOk;
    }
}
