/*
 * Keeps a queue of file downloads in SQLite and works through it on one background thread.
 * addDownload and addBatch insert rows in state 1 into download_table and may start NetDiskService
 * with action "start_download". start2 runs runDownloadLoop, which scans the table pass after
 * pass, downloads each state-1 row with FileDownloader and moves each success to finished_table.
 * Callers on other threads change row states or delete rows, then set the paused flag so the loop
 * drops its cursor and scans again. The counters totalNum, skipNum and pendingNum are copied into
 * each TransferTask notice.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.SystemClock;

import com.lenovo.ledriver.netdisk.http.FileDownloader;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.service.NetDiskService;
import com.lenovo.ledriver.netdisk.utils.JsonStrings;
import com.lenovo.ledriver.netdisk.utils.NetLog;
import com.lenovo.ledriver.netdisk.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    /**
     * Besides naming the database file, this String object is the lock used by setInitTotal,
     * updateTotal, setPaused and isPaused.
     */
    private static String downloadDbName = "download_db";

    private static DownloadManager instance;

    /**
     * Set by start2 and set back to null by the worker when runDownloadLoop returns. Null means no
     * loop is running.
     */
    Thread workThread = null;

    private NetDiskApi networkCallback;

    private SQLiteDatabase database;

    private FileDownloader downloader;

    /**
     * Starts each run as the number of state-1 rows. updateState and addDownload move it by one as
     * rows enter or leave the queue. Sent as the notice's percent field.
     */
    private volatile int totalNum;

    /**
     * Rows passed over in the current run (no space, 404, other failures). Reset when a run starts
     * and sent as the notice's offset.
     */
    private volatile int skipNum;

    /**
     * Set after deletions and state changes. The loop clears it and breaks out of its pass so that
     * it reads the table again.
     */
    private volatile boolean paused;

    /**
     * Path of the row being downloaded, so changeTransferState can cancel that download. Cleared
     * when the loop exits.
     */
    private String currentPath = "";

    private Context context;

    /**
     * Rows left to download in this pass. Recounted at the start of each pass, lowered after each
     * download, and sent as the notice's priority.
     */
    private volatile int pendingNum = 0;

    /**
     * Set when items are added during a pass. It makes the loop scan again after reaching the end
     * of the table instead of stopping.
     */
    private volatile boolean newItemsAdded = false;

    /**
     * An exception while opening the database or creating the downloader is printed and leaves
     * that field null.
     */
    private DownloadManager(Context context, NetDiskApi networkCallback) {
        this.networkCallback = networkCallback;
        this.context = context;
        paused = false;

        try {
            database = (new DatabaseHelper(this, context, downloadDbName)).getWritableDatabase();

            downloader = new FileDownloader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's context and callback are kept. Later calls return the same instance
     * and ignore their arguments.
     */
    public synchronized static DownloadManager getInstance(Context context, NetDiskApi networkCallback) {
        if (instance == null) {
            instance = new DownloadManager(context, networkCallback);
        }

        return instance;
    }

    private void setInitTotal(int num) {
        synchronized (downloadDbName) {
            NetLog.logDebug("Init TotalNum:" + totalNum);
            totalNum = num;
        }
    }

    /**
     * Moves both counters together. For example, adding one item while a run is active raises both
     * by 1.
     */
    private void updateTotal(int increase) {
        synchronized (downloadDbName) {
            totalNum += increase;
            pendingNum += increase;
        }
    }

    private void setPaused(boolean pause) {
        synchronized (downloadDbName) {
            paused = pause;
        }
    }

    /**
     * Counts rows in state 1 by starting from the row count and subtracting every other row. With
     * 5 rows, 2 of them in state 4, it returns 3. An empty table gives 0 and the loop body never
     * runs.
     */
    private int countOngoing() {
        String sql = "select * from download_table";
        Cursor cursor = database.rawQuery(sql, new String[] {});
        int stateIndex = cursor.getColumnIndex("state");

        int count = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.getInt(stateIndex) != 1) {
                count--;
            }
            cursor.moveToNext();
        }
        cursor.close();

        return count;
    }

    private Boolean isPaused() {
        synchronized (downloadDbName) {
            return paused;
        }
    }

    /**
     * Builds a TransferItem with id -1 for listener notices. The local path is passed in the slot
     * that getName later returns.
     */
    private TransferItem fromFileItem(FileItem item, String localPath) {
        TransferItem transferItem = new TransferItem(-1, item.getPath(), item.getSizeByte(), item.getItemHash(), item
                .getSizeString(), localPath);
        transferItem.setPath(item.getPath());
        return transferItem;
    }

    /**
     * Joins JSON fields by string concatenation. Every field helper gets a "," separator except
     * the last, which gets "", so no comma trails before the closing brace. The result is stored
     * in the content column and later handed to the TransferItem constructor.
     */
    private String serializeItem(FileItem item) {
        String content = "{";

        content += JsonStrings.jsonLongField("bytes", item.getSizeByte(), ",");

        content += JsonStrings.jsonStringField("hash", item.getItemHash(), ",");

        content += JsonStrings.jsonBooleanField("is_dir", item.isFolder(), ",");

        content += JsonStrings.jsonStringField("mime_type", item.getMimeType(), ",");

        content += JsonStrings.jsonIntField("neid", item.getNeid(), ",");

        content += JsonStrings.jsonStringField("path", item.getPath(), ",");

        content += JsonStrings.jsonStringField("rev", item.getRevision(), ",");

        content += JsonStrings.jsonStringField("size", item.getSizeString(), ",");

        content += JsonStrings.jsonBooleanField("thumb_exist", item.isThumbExist(), "");

        content += "}";

        return content;
    }

    /**
     * item.getName() holds the local directory here. The saved file and its ".hash" companion are
     * both removed only when the .hash file exists; a file without one is left alone.
     */
    private void deleteLocalFiles(TransferItem item) {
        String savepath = item.getName() + "/" + PathUtils.getFileName(item.getPath());

        File file = new File(savepath + ".hash");

        if (file.exists()) {
            file = new File(savepath);
            file.delete();
            file = new File(savepath + ".hash");
            file.delete();
        }
    }

    /**
     * Called after a download stops while paused. Partial files are removed only when no
     * download_table row with this path is left (for example, after deleteTasks). A row whose
     * state merely changed keeps its files.
     */
    private void deleteIfNotQueued(TransferItem item) {
        String sql = "select * from download_table where path=?";
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(item.getPath()) });
        if (cursor != null) {
            if (cursor.getCount() < 1) {
                deleteLocalFiles(item);
            }
            cursor.close();
        }
    }

    /**
     * The three counters are carried in the percent, offset and priority fields. The retry count
     * is fixed at 1, and the state code is sent with zero progress.
     */
    private void fillStatus(TransferTask noti, short state) {
        noti.setPercent(totalNum);
        noti.setOffset(skipNum);
        noti.setPriority(pendingNum);
        noti.setRetryCount((short) 1);
        noti.updateProgress(0, 0, 0, state);
    }

    /**
     * With checkNetwork false, the service is started whether or not a network is available;
     * changeTransferState does this when resuming.
     */
    private void startDownloadService(boolean checkNetwork) {
        if (!checkNetwork||networkCallback.isNetworkAvailable()) {
            Intent intent = new Intent(context, NetDiskService.class);
            intent.setAction("start_download");

            context.startService(intent);
        }
    }

    private void notifyNewItem(FileItem item, String localPath) {
        ArrayList<TransferItem> items = new ArrayList<TransferItem>();
        items.add(fromFileItem(item, localPath));

        networkCallback.notifyListeners(items, 30);
    }

    /**
     * No state column is written for finished rows. Returns the insert time, which the loop stores
     * as the item's offset.
     */
    private long insertFinished(TransferItem item, String content) {
        ContentValues values = new ContentValues();
        values.put("local_path", item.getName());
        values.put("content", content);
        long time = System.currentTimeMillis();
        values.put("time", time);
        values.put("path", item.getPath());

        database.insert("finished_table", null, values);
        return time;
    }

    /**
     * The row id is appended to the SQL as a number.
     */
    private void deleteRecord(int key) {
        String sql = "delete from download_table where id=";
        String cmd = sql + key;

        database.execSQL(cmd);
    }

    /**
     * Updates every row with this path. Counters move by exactly one according to the new state
     * only: 3 lowers them, 1 raises them, and 4 or 15 leaves them unchanged. Setting 1 on a row
     * that is already in state 1 still adds 1.
     */
    private void updateState(String path, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);

        database.update("download_table", values, "path=?", new String[] { String.valueOf(path) });

        if (state == 3) {
            updateTotal(-1);
        } else if (state == 1) {
            updateTotal(1);
        }
    }

    /**
     * Returns at once when offline. Otherwise it runs passes over download_table until the table
     * is empty, a pass reaches the end with no new items added, the failure limit of 10 is
     * reached, or the network goes offline.
     */
    final void runDownloadLoop() {
        NetLog.logDebug("downloadProcess starts");

        Cursor cursor = null;
        if (networkCallback.isOffline()) {
            NetLog.logDebug("downloadProcess shouldStopTransfer");
        } else {
            int failureCount = 0;
            String path = "";
            int index = 0;

            TransferItem currentItem = new TransferItem();
            TransferTask noti = new TransferTask(null, null);

            // The totals are taken once per run. skipNum starts over at every run.
            setInitTotal(countOngoing());
            skipNum = 0;

            while (true) {
                try {
                    // Cleared at the start of each pass, so only items added during this pass can
                    // force another one.
                    newItemsAdded = false;
                    NetLog.logDebug("BatchDownload, start a loop");
                    String selectSql = "select * from download_table";
                    cursor = database.rawQuery(selectSql, new String[] {});
                    // An empty table ends the run with no final notice.
                    if (cursor.getCount() < 1 || !cursor.moveToFirst()) {
                        NetLog.logDebug("BatchDownload,no more item ");
                        cursor.close();
                        break;
                    }

                    int localDirIndex = cursor.getColumnIndex("local_path");
                    int idIndex = cursor.getColumnIndex("id");
                    int stateIndex = cursor.getColumnIndex("state");
                    int contentIndex = cursor.getColumnIndex("content");
                    int pathIndex = cursor.getColumnIndex("path");

                    pendingNum = countOngoing();
                    int total = cursor.getCount();
                    for (index = 0; index < total; index++) {
                        // The cursor may hold deleted or changed rows, so the pass ends early.
                        // index stays below total, so the end-of-table check does not stop the run
                        // and a new pass begins.
                        if (isPaused()) {
                            NetLog.logDebug("BatchDownload,getItemsState, do again");
                            setPaused(false);

                            break;
                        }

                        String localDir = cursor.getString(localDirIndex);
                        int queryState = cursor.getInt(stateIndex);
                        // Rows in any state other than 1 (for example 4 for no space or 15 for
                        // removed) are passed over without counting.
                        if (queryState != 1) {
                            cursor.moveToNext();
                            continue;
                        }

                        long id = cursor.getInt(idIndex);
                        String content = cursor.getString(contentIndex);
                        path = cursor.getString(pathIndex);
                        // The cursor position, not the row id, is given as the item's index. The
                        // row id is kept in id for deleteRecord.
                        currentItem = createTransferItem(index, queryState, localDir, 0, content, path);

                        noti = new TransferTask(path, currentItem.getName());
                        noti.setRequest(currentItem);
                        noti.setPercent(totalNum);
                        noti.setOffset(skipNum);

                        // check if enough free space exists
                        if (!downloader.hasEnoughSpace(currentItem.getBytes())) {
                            // State 4 keeps later passes from trying this row again while space is
                            // short.
                            updateState(path, 4);
                            currentItem.setState(4);
                            skipNum++;
                            fillStatus(noti, (short) 5);
                            cursor.moveToNext();

                            continue;
                        }

                        currentPath = path;

                        NetLog.logDebug("BatchDownload,   ID:" + id + " Count:" + totalNum + "  path:" + path);
                        downloader.setLimits(totalNum, skipNum, pendingNum);
                        // The results handled below are 2 (success), 404, -11, -9 and 401. Any
                        // other value goes to the final else branch.
                        int result = downloader.download(currentItem);
                        // Lowered whatever the result, so a retried row counts against pendingNum
                        // again.
                        pendingNum--;
                        SystemClock.sleep(200);
                        NetLog.logDebug("BatchDownload, after downloadFile, result:" + result);
                        if (result != 2 && isPaused()) {
                            deleteIfNotQueued(currentItem);
                        }

                        // On success, the row moves from download_table to finished_table with its
                        // original content. The finish time becomes the item's offset, and the
                        // media scanner is told about the file.
                        if (result == 2) {
                            failureCount = 0;

                            deleteRecord((int) id);
                            long finishTime = insertFinished(currentItem, content);
                            currentItem.setOffset(finishTime);
                            scanMediaFile(currentItem);
                            fillStatus(noti, (short) 5);
                            NetLog.logDebug("BatchDownload, Finished:" + path);
                        }

                        // Checked after every download, success included. The break leaves index
                        // below total, so the offline check after the pass ends the run.
                        if (networkCallback.isOffline()) {
                            noti.updateProgress(0, 0, currentItem.getBytes(), (short) 9);
                            NetLog.logDebug("BatchDownload,shouldStopTransfer");

                            break;
                        } else {
                            // State 15 takes the row out of later passes. It also excludes the row
                            // from changeTransferState, which ignores items in state 10 or above.
                            if (result == 404) {
                                skipNum++;
                                currentItem.setState(15);
                                updateState(path, 15);
                                fillStatus(noti, (short) 5);
                                NetLog.logDebug("BatchDownload, removed:" + path);
                            } else if (result == -11) {
                                NetLog.logDebug("BatchDownload,FAIL_INTERNAL_ERR");
                                // failureCount is reset only by a success, so one row can be
                                // retried at most 10 times in a row. With index-- and the for
                                // loop's index++, the cursor stays on the same row. On the 11th
                                // consecutive -11, failureCount becomes 11, the pass breaks and
                                // the run ends.
                                failureCount++;
                                if (failureCount <= 10) {
                                    // retry the same row
                                    index--;
                                    continue;
                                }
                                break;
                            } else if (result == -9
                                    || result == 401) {
                                NetLog.logError("get FAIL_NOT_LOGON, or ERR_HTTP_AUTHORITY_WRONG ,break:" + result);
                                // Setting the count to the limit makes the check after the pass
                                // end the whole run.
                                failureCount = 10;
                                break;
                            } else {
                                // When not paused, the row keeps state 1 and the pass restarts
                                // from the first row, so the row is tried again next pass. When
                                // paused, the cursor advances and the next iteration sees the
                                // flag.
                                if (!isPaused()) {
                                    skipNum++;
                                    NetLog.logDebug("BatchDownload, FAILED:" + path);
                                    break;
                                }
                                NetLog.logDebug("BatchDownload, Paused:" + path);
                            }
                        }

                        cursor.moveToNext();
                    }

                    cursor.close();
                    // Reaching the end of a full pass with nothing added during it ends the run
                    // with state 7.
                    if (index >= total && !newItemsAdded) {
                        NetLog.logDebug("downloadProcess index:" + index + "  total:" + total);
                        fillStatus(noti, (short) 7);
                        break;
                    }
                    if (failureCount >= 10) {
                        break;
                    }
                } catch (Exception e1) {
                    NetLog.logStackTrace(e1.getStackTrace());
                    if (cursor != null) {
                        cursor.close();
                    }
                    failureCount++;
                    if (failureCount >= 10) {
                        break;
                    }
                }

                // Also reached after an exception, so an exception while online starts another
                // pass until failures reach the limit.
                if (networkCallback.isOffline()) {
                    NetLog.logDebug("downloadProcess network lost, break");
                    fillStatus(noti, (short) 9);
                    break;
                }
            }

            currentPath = "";
            NetLog.logDebug("downloadProcess exit");
        }
    }

    /**
     * A null list means every item in the chosen table. If the loop throws, the transaction is
     * ended without being marked successful and -6 is returned.
     */
    public int deleteTasks(List<TransferItem> itemList, TRANSFER_STATE state) {
        // ONGOING deletes from download_table. Any other state deletes from finished_table, and a
        // null list means every row of that table.
        String sql = "delete from download_table where path=";
        if (state != TRANSFER_STATE.ONGOING) {
            sql = "delete from finished_table where path=";
        }

        database.beginTransaction();
        try {
            if (itemList == null) {
                itemList = queryTransfers(state);
            }

            for (int i = 0; i < itemList.size(); i++) {
                String cmd = sql + "?";
                // The path is bound as a parameter, not concatenated into the SQL.
                database.execSQL(cmd, new Object[] { String.valueOf(itemList.get(i).getPath()) });
                deleteLocalFiles(itemList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            database.endTransaction();
            return -6;
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        // Runs only after the commit. cancel is called and paused is set even when finished rows
        // were deleted, so a running loop scans again.
        downloader.cancel();
        setPaused(true);

        return 2;
    }

    /**
     * Returns -6 when item or localDir is null, -11 when building or inserting the row throws, and
     * 1 otherwise.
     */
    public int addDownload(FileItem item, String localDir, boolean autoNotify) {
        int result = -6;
        if (item != null && localDir != null) {
            result = -11;
            try {
                ContentValues values = new ContentValues();
                values.put("local_path", localDir);
                values.put("content", serializeItem(item));
                values.put("state", 1);
                values.put("path", item.getPath());

                database.insert("download_table", null, values);
                updateTotal(1);

                // Without autoNotify the caller must notify and start the service itself, as
                // addBatch does once for the whole list.
                if (autoNotify) {
                    notifyNewItem(item, localDir);

                    startDownloadService(true);

                    newItemsAdded = true;
                }

                result = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null list (all ongoing rows) or more than 10 items is handled on a new thread. That path
     * returns 1 at once and calls callback with 200 when done. Smaller lists run on the caller's
     * thread, return 2, and never call callback.
     */
    public int changeTransferStateWithCallback(final List<TransferItem> itemList,
                                               final int transferState,
                                               final Callback<Object> callback) {
        int result = 1;
        if (itemList == null || itemList.size() > 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    changeTransferState(itemList, transferState);
                    if (callback != null) {
                        callback.onResult(null, 200);
                    }
                    NetLog.logDebug("changeTransferState after callback:" + callback);
                }
            }).start();
        } else {
            result = changeTransferState(itemList, transferState);
        }

        return result;
    }

    /**
     * synchronized on the instance so concurrent state changes run one at a time. Each item's
     * state is read from the passed object, not the database, and items in state 10 or above are
     * skipped.
     */
    private synchronized int changeTransferState(List<TransferItem> itemList, int transferState) {
        int result;
        NetLog.logDebug("changeTransferState entered:" + transferState);
        if (itemList == null) {
            itemList = queryTransfers(TRANSFER_STATE.ONGOING);
        }

        database.beginTransaction();
        for (int i = 0; i < itemList.size(); i++) {
            TransferItem item = itemList.get(i);
            if (item.getState() < 10) {
                updateState(item.getPath(), transferState);
                // Pausing (state 3) the row currently being downloaded also cancels that download.
                // The loop then sees the paused flag and scans again.
                if (item.getPath().equals(currentPath) && transferState == 3) {
                    downloader.cancel();
                }
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        setPaused(true);

        // Resuming starts the service without a network check.
        if (transferState == 1) {
            startDownloadService(false);
        }

        result = 2;
        NetLog.logDebug("changeTransferState leaved");

        return result;
    }

    /**
     * All inserts share one transaction. It stops at the first failing item but still commits the
     * rows already inserted, and listeners are told about the whole list. Returns the last
     * addDownload result, or -6 for an empty list.
     */
    public int addBatch(List<FileItem> items, String localDir) {
        int result = -6;
        database.beginTransaction();
        for (int i = 0; i < items.size(); i++) {
            result = addDownload(items.get(i), localDir, false);
            if (1 != result) {
                break;
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        newItemsAdded = true;

        notifyBatch(items, localDir);
        startDownloadService(true);
        return result;
    }

    private void notifyBatch(List<FileItem> items, String localPath) {
        ArrayList<TransferItem> transferItems = new ArrayList<TransferItem>();
        for (int i = 0; i < items.size(); i++) {
            transferItems.add(fromFileItem(items.get(i), localPath));
        }

        networkCallback.notifyListeners(transferItems, 30);
    }

    /**
     * Joins the stored local directory and the file name directly, with no separator added. The
     * scan is requested with no MIME type and no completion callback.
     */
    private void scanMediaFile(TransferItem item) {
        String fullPath = item.getName() + PathUtils.getFileName(item.getPath());
        MediaScannerConnection.scanFile(context, new String[] {
            fullPath
        }, null, null);
    }

    private TransferItem createTransferItem(int index,
                                            int queryState,
                                            String localDir,
                                            long time,
                                            String content,
                                            String path) {
        // The constructor does not take the remote path, so it is set afterwards.
        TransferItem currentItem = new TransferItem(index, queryState, localDir, time, content);
        currentItem.setPath(path);

        return currentItem;
    }

    /**
     * ONGOING reads download_table in cursor order; any other state reads finished_table from the
     * last row back. An empty table gives an empty list. An exception is logged and returns the
     * items read so far.
     */
    public ArrayList<TransferItem> queryTransfers(TRANSFER_STATE transferState) {
        ArrayList<TransferItem> list = new ArrayList<TransferItem>();

        try {
            Cursor cursor = null;
            if (transferState == TRANSFER_STATE.ONGOING) {
                String sql = "select * from download_table";
                cursor = database.rawQuery(sql, new String[] {});
            } else {
                String sql = "select * from finished_table";
                cursor = database.rawQuery(sql, new String[] {});
            }

            if (cursor.getCount() < 1) {
                cursor.close();
                return list;
            }

            int idIndex = cursor.getColumnIndex("id");
            int contentIndex = cursor.getColumnIndex("content");
            int localDirIndex = cursor.getColumnIndex("local_path");
            int stateIndex = cursor.getColumnIndex("state");
            int timeIndex = cursor.getColumnIndex("time");
            int pathIndex = cursor.getColumnIndex("path");

            boolean moveSuccess = cursor.moveToFirst();
            if (moveSuccess) {
                // finished items are listed newest first
                if (transferState == TRANSFER_STATE.FINISHED) {
                    cursor.moveToLast();
                }
                String content = null;
                String localDir = null;
                long time = 0;
                String path = null;

                for (int i = 0; i < cursor.getCount(); i++) {
                    localDir = cursor.getString(localDirIndex);
                    int index = cursor.getInt(idIndex);

                    int queryState = cursor.getInt(stateIndex);

                    content = cursor.getString(contentIndex);
                    time = cursor.getLong(timeIndex);
                    path = cursor.getString(pathIndex);

                    TransferItem currentItem = createTransferItem(index, queryState, localDir, time, content, path);

                    list.add(currentItem);
                    if (transferState == TRANSFER_STATE.FINISHED) {
                        cursor.moveToPrevious();
                    } else {
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            NetLog.logStackTrace(e.getStackTrace());
        }

        return list;
    }

    /**
     * Start downloading. Only one thread is allowed to run.
     */
    public void start2() {
        if (workThread == null) {
            // The worker clears workThread itself when the loop returns, so a later call can start
            // a new run.
            workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runDownloadLoop();
                    workThread = null;
                }
            });
            workThread.start();
        }
    }

    /**
     * Removes every row from both tables. It deletes no local files, leaves the counters
     * unchanged, and always returns 0.
     */
    public int clearAll() {
        database.execSQL("delete from download_table");
        database.execSQL("delete from finished_table");

        return 0;
    }

}
