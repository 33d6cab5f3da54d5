/*
 * Keeps a persistent upload queue in SQLite and drains it on a background thread. Public calls add
 * rows to upload_table in state 1, change their states or delete them, then start NetDiskService.
 * start3 runs processUploads, which scans the table, checks and uploads each state-1 row, and
 * moves each success into finished_table. Other results are written back as a state code. Shared
 * counters and a rescan flag let the public calls and the worker stay in step while a pass is
 * running.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.lenovo.ledriver.netdisk.http.FileUploader;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.service.NetDiskService;
import com.lenovo.ledriver.netdisk.utils.NetLog;
import com.lenovo.ledriver.netdisk.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	/**
	 * This static string names the database and also serves as the lock object for the counters
	 * and the reupload flag.
	 */
	private static String dbName = "upload_db";
	private  Context context;
	private  SQLiteDatabase database;
	private  NetDiskApi networkHost;
	Thread uploadThread = null;
	private  FileUploader uploader;
	/**
	 * totalNum, doneCount and pendingCount are passed to listeners as progress through sendStatus
	 * and FileUploader.setProgressInfo.
	 */
	private  volatile int totalNum;
	private  volatile int doneCount;
	private  volatile int pendingCount;
	/**
	 * When set, the worker abandons its current scan and re-reads upload_table so that state
	 * changes and deletions take effect.
	 */
	private volatile  boolean reuploadRequested;
	/**
	 * Holds the file being uploaded, so that updateItemsState can cancel that one upload.
	 */
	private String currentLocalPath = "";
	/**
	 * Set when items are queued, cleared at the start of each pass; the worker exits only after a
	 * full pass during which nothing new arrived.
	 */
	private volatile boolean hasNewItems = false;
	
	private static UploadManager instance;
	
	/**
	 * Any exception here is only printed, which leaves uploader or database null.
	 */
	private UploadManager(Context context,NetDiskApi networkHost) {
		this.networkHost = networkHost;
		this.context = context;
		reuploadRequested = false;
		try {
			uploader = new FileUploader(true);
			database=new UploadDbHelper(this,context,dbName).getWritableDatabase();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first caller's context and api are kept; arguments from later calls are ignored.
	 */
	public static synchronized UploadManager getInstance(Context context,NetDiskApi networkHost){
		if(instance==null){
			instance = new UploadManager(context, networkHost);
		}
		return instance;
	}
	
	/**
	 * Runs as one transaction and returns 2. A null list means every row in upload_table. Rows
	 * whose state is 10 or higher are left alone, and setting state 3 on the file in flight
	 * cancels that upload.
	 */
	private  synchronized int updateItemsState(List<TransferItem> items, int state) {	
		if (items == null) {
			items = queryItems(TRANSFER_STATE.ONGOING);
		}
		database.beginTransaction();
		int len = items.size();
		TransferItem item;
		for (int i = 0; i < len; i++) {
			item = items.get(i);
			if(item.getState() < 10) {
				updateState(item.getName(), state);
				if(item.getName().equals(currentLocalPath)&&state==3) {
					uploader.cancel();
				}
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// Forces the worker to rescan so it sees the new states; state 1 also restarts the service
		// without a network check.
		setReuploadRequested(true);
		if (state == 1) {
			startUploadService(false);
		}
		return 2;
	}
	
	/**
	 * Changes both counters together. For example, queueing one file moves totalNum from 4 to 5
	 * and pendingCount from 2 to 3.
	 */
	private  void adjustTotals(int delta) {
		synchronized (dbName) {
			totalNum += delta;
			pendingCount += delta;
		}
	}
	
	/**
	 * Reuses TransferTask fields as counters: percent carries totalNum, offset carries doneCount
	 * and priority carries pendingCount.
	 */
	private  void sendStatus(TransferTask task, short status) {
		task.setPercent(totalNum);
		task.setOffset(doneCount);
		task.setPriority(pendingCount);
		task.setRetryCount((short) 2);
		task.updateProgress(0, 0, 0L, status);
	}
	
	/**
	 * Here dbName is the target table name, not the database. The row starts in state 1, and the
	 * insert time is returned so a finished item can carry it as its offset.
	 */
	private  long insertRecord(String dbName, String localName, String remotePath){
		ContentValues values = new ContentValues();
		values.put("local_name", localName);
		values.put("remote_path", remotePath);
		values.put("state",1);
		long time = System.currentTimeMillis();
		values.put("time", time);
		long size = PathUtils.getFileSize(localName);
		values.put("size", size);
		database.insert(dbName, null, values);
		return time;
	}

	/**
	 * Matches rows by local_name, so every row with the same file name changes. State 3 takes one
	 * from the totals and state 1 adds one.
	 */
	private void  updateState(String localName, int state){
		ContentValues values = new ContentValues();
		values.put("state", state);
		database.update("upload_table", values, "local_name=?", new String[]{localName});
		if(state==3){
			adjustTotals(-1);
		}else if(state==1){
			adjustTotals(1);
		}
	}
	
	private  void reportNewItem(String remotePath, String localName){
		ArrayList<TransferItem> list = new ArrayList<TransferItem>();
		TransferItem item = new TransferItem(-1, remotePath, localName);
		list.add(item);
		networkHost.notifyListeners(list, 31);
	}
	
	private void  setReuploadRequested(boolean value){
		synchronized (dbName) {
			reuploadRequested = value;
		}
	}
	
	/**
	 * Anything that is not a directory passes, including a path that does not exist.
	 */
	private  boolean isRegularFile(String filePath){
		 File file = new File(filePath);
		 return !(file.isDirectory());
	}
	
	/**
	 * The log records the value being replaced, not the new one.
	 */
	private  void setTotalNum(int num){
		synchronized (dbName) {
			NetLog.logDebug("Init TotalNum:"+totalNum);
			totalNum=num;
		}
	}
	
	/**
	 * When needCheckNetwork is false the service starts even if the network is down.
	 */
	private void startUploadService(boolean needCheckNetwork){
		if(!needCheckNetwork||networkHost.isNetworkAvailable()){
			Intent intent = new Intent(context, NetDiskService.class);
			intent.setAction("start_upload");
			context.startService(intent);
		}
	}
	
	private Boolean getReuploadRequested(){
		synchronized (dbName) {
			return reuploadRequested;
		} 
	}
	
	/**
	 * Counts the rows in state 1 by subtracting every other row. For example, 5 rows with 2 in
	 * state 11 gives 3.
	 */
	private int countPending(){
		int total = 0;
		Cursor cursor = database.rawQuery("select * from upload_table", new String[]{});
		int stateIndex = cursor.getColumnIndex("state");
		total = cursor.getCount();
		cursor.moveToFirst();
		for(int i =0;i<cursor.getCount();i++){
			int state = cursor.getInt(stateIndex);
			if(state!=1) total--; 
			cursor.moveToNext(); 
		}
		cursor.close();
		return total;
	}
	
	/**
	 * Returns at once if offline. Otherwise it repeats passes over upload_table until one of these
	 * happens: a pass finishes with no new items (status 8), the network drops (status 9), or
	 * rollBackTime reaches 10.
	 */
	final void processUploads() {
		NetLog.logDebug("uploadProcess enter");
		if (networkHost.isOffline()) {
			NetLog.logDebug("uploadProcess shouldStopTransfer");
			return;
		}
		Cursor cursor = null;
		String remotePath, localName;
		int state;
		int i;
		int len;
		int errCode;
		int id;
		long fileSize;
		int remotePathIndex, localNameIndex,  stateIndex, stateIdIndex, sizeIndex;
		TransferTask task = new TransferTask(null,null);
		int rollBackTime = 0;
		setTotalNum(countPending());
		doneCount = 0;
		
		do {
			try {
				hasNewItems = false;
				NetLog.logDebug("BatchUpload, start a loop");
				cursor = database.rawQuery("select * from upload_table", new String[]{});
				// An empty table ends processing without sending a final status.
				if(cursor.getCount()<1 || !cursor.moveToFirst()){
					NetLog.logDebug("BatchUpload, no more items");
					cursor.close();
					break;
				}
				remotePathIndex = cursor.getColumnIndex("remote_path");
				localNameIndex = cursor.getColumnIndex("local_name");
				stateIdIndex = cursor.getColumnIndex("id");
				stateIndex = cursor.getColumnIndex("state");
				sizeIndex = cursor.getColumnIndex("size");
				pendingCount = countPending();
				len = cursor.getCount();
				for (i = 0; i < len; ++i) {
					// Leaving the row loop with i below len makes the outer loop re-query instead
					// of finishing.
					if (getReuploadRequested()) {
						NetLog.logDebug("BatchUpload,getItemsState, do again");
						setReuploadRequested(false);
						break;
					}
					state = cursor.getInt(stateIndex);
					id = cursor.getInt(stateIdIndex);
					// Only state-1 rows are uploaded; rows holding an error state stay in the
					// table but are skipped.
					if (state != 1) {
						cursor.moveToNext();
						continue;
					}
					
					localName = cursor.getString(localNameIndex);
					remotePath = cursor.getString(remotePathIndex);
					long size = cursor.getLong(sizeIndex);
					NetLog.logDebug("BatchUpload, start:" + localName);
					task = new TransferTask(remotePath, localName);
					task.setPercent(totalNum);
					task.setOffset(doneCount);
					task.setPriority(pendingCount);
					TransferItem item = new TransferItem(i, remotePath, localName, size, 1);	
					task.setRequest(item);
					fileSize = PathUtils.getFileSize(localName);
					
					//文件过大
					if(fileSize > 1073741824L){
						updateState(localName, 11);
						item.setState(11);
						sendStatus(task, (short) 6);
						doneCount++;
						cursor.moveToNext();
						continue;
					}
					// For example, a remote path of 250 characters plus "/" and "photo.jpg" gives
					// 260 characters, which is over 255 and marks the row 14.
					String realPath = remotePath + "/"
							+ PathUtils.getFileName(localName);
					//路径长度过长
					if (realPath.length()>255){
						updateState(localName, 14);
						item.setState(14);
						sendStatus(task, (short) 6);
						doneCount++;
						cursor.moveToNext();
						continue;
					}
					//文件名字符检测
					if(!PathUtils.isValidFileName(realPath)){
						updateState(localName, 13);
						item.setState(13);
						sendStatus(task, (short) 6);
						doneCount++;
						cursor.moveToNext();
						continue;
					}	
					task.setName(remotePath);
					task.setTotalBytes(fileSize);
					currentLocalPath = localName;
					uploader.setProgressInfo(totalNum, doneCount, pendingCount);
					errCode = uploader.upload(localName, remotePath);

					// The item leaves the pending count whatever the result.
					pendingCount--;
					SystemClock.sleep(200);
					// Code 2 moves the row into finished_table. Since 2 matches no branch below,
					// it also reaches the final else, which counts the item and ends the row loop,
					// so the next pass re-reads the table without that row.
					if(errCode==2){
						rollBackTime = 0;
						String sqlStr = "delete from upload_table where id=" + id;
						database.execSQL(sqlStr);
						long time = insertRecord("finished_table", localName, remotePath);
						item.setOffset(time);
						sendStatus(task, (short) 6);
						NetLog.logDebug("uploadProcess, Finished:" + localName);
					}
					// Checked before the result branches, so going offline skips the state update
					// for this item.
					if (networkHost.isOffline()) {
						sendStatus(task, (short) 9);
						NetLog.logDebug("uploadProcess,shouldStopTransfer, break");
						break;
					}
					if(errCode==409
						||errCode==603
						||errCode==604){
						updateState(localName, 12);
						item.setState(12);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==602) {
						updateState(localName, 10);
						item.setState(10);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==405) {
						updateState(localName, 4);
						item.setState(4);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==601||
						errCode==403) {
						//文件名字不合法
						updateState(localName, 13);
						item.setState(13);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==-11) {
						//重试当前项，次数过多则退出
						if(++rollBackTime>10){
							break;
						}
						// The i-- cancels the loop's ++i, and skipping moveToNext keeps the cursor
						// on the same row, so the same file is tried again. The 11th consecutive
						// -11 breaks out of the row loop, and the rollBackTime check below then
						// ends processing.
						i--;
						continue;
					} else if (errCode==-10) {
						updateState(localName, 15);
						item.setState(15);
						sendStatus(task, (short) 6);
						doneCount++;
					} else if (errCode==605) {
						updateState(localName, 14);
						item.setState(14);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==-13) {
						updateState(localName, 16);
						item.setState(16);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==606) {
						updateState(localName, 17);
						item.setState(17);
						sendStatus(task, (short) 6);
						doneCount++;
					}else if (errCode==-9
						||errCode==401) {
						// Setting rollBackTime to 10 makes the check after the row loop stop all
						// processing.
						NetLog.logError("get FAIL_NOT_LOGON, or ERR_HTTP_AUTHORITY_WRONG ,break:" + errCode);
						rollBackTime = 10;
						break;
					}
					else{
						// The row stays in state 1 and is retried on the next pass. Ten
						// consecutive failures without a success end processing.
						doneCount++;
						NetLog.logDebug("uploadProcess, FAILED:" + localName);
						rollBackTime++;
						break;
					}
					cursor.moveToNext();	//to next item
				}
				cursor.close();
				// Only a pass that reached the last row, with nothing queued meanwhile, ends
				// normally.
				if(i>=len&&!hasNewItems){
					sendStatus(task, (short) 8);
					break;
				}
				if(rollBackTime>=10) break;
			} catch (Exception e) {
				// After an exception the loop continues with a new pass unless the network is
				// gone.
				e.printStackTrace();
				if(cursor!=null) cursor.close();
			}
			if (networkHost.isOffline()) {
				NetLog.logDebug("uploadProcess network lost, break");
				sendStatus(task, (short) 9);
				break;
			}
		} while (true); 
		NetLog.logDebug("start uploadProcess exit");
	}
	
// 以下为对外接口********************************
	public int addUpload(String localName,String realCloudName,boolean add2Memory){
		// Returns -6 for a null argument or a directory, -11 if an exception occurs, and 1 on
		// success. With add2Memory false nothing is announced and no service starts, which lets
		// addUploadList batch its calls.
		try {
			if ((localName == null) || (realCloudName == null)){
				return -6;
			}
			if(!isRegularFile(localName)) {
				return -6;
			}
			insertRecord("upload_table", localName, realCloudName);
			adjustTotals(1);
			if(add2Memory){
				hasNewItems = true;
				reportNewItem(realCloudName, localName);
				startUploadService(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -11;
		}
		return 1;
	}
	
	/**
	 * Up to 10 items run on the caller's thread and return 2. A null or longer list runs on a new
	 * thread, returns 1 at once, and reports code 200 through the callback.
	 */
	public int uploadBatch(final List<TransferItem> items, final int state,
			final Callback<Object> callback) {
		int ret = 1;
		
		if((items!=null) && (items.size()<=10)){
			ret = updateItemsState(items, state);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					updateItemsState(items, state);
					if (callback != null) {
						callback.onResult(null, 200);
					}
					
				}
			}).start();
		}
		
		return ret;
	}
	
	public int deleteItems(List<TransferItem> items, TRANSFER_STATE state){
		String localName;
		int i, len;
		String sqlStr;
		if(state == TRANSFER_STATE.ONGOING){
			sqlStr = "delete from upload_table where local_name=";
		}else{
			sqlStr = "delete from finished_table where local_name=";
		}
		database.beginTransaction();
		try {
			if (items == null) {
				items = queryItems(state);
			}
			len = items.size();
			for(i = 0; i < len; i++){
				localName = items.get(i).getName();
				// The name is bound as a parameter rather than added to the SQL text.
				database.execSQL(sqlStr + "?", new Object[]{localName});
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -6;
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// Cancels whatever upload is running, even if its row was not among those deleted, and
		// makes the worker rescan.
		uploader.cancel();
		setReuploadRequested(true);
		return 2;
	}
	
	/**
	 * Wraps all inserts in one transaction and stops at the first result other than 1. The
	 * transaction is still marked successful, so earlier rows stay. For example, if the second of
	 * three paths is a directory, one row is added and -6 is returned. An empty list returns -6
	 * but still starts the service.
	 */
	public int addUploadList(List<String> localNames,String realCloudName){
		int rtn = -6;
		int len = localNames.size();
		database.beginTransaction();
		for(int i =0;i<len;i++){
			rtn = addUpload(localNames.get(i), realCloudName,false);
			if(rtn!=1) {
				break;
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		hasNewItems = true;
		startUploadService(true);
		return rtn;
	}
		
	/**
	 * Ongoing items come back in cursor order and finished items in reverse cursor order. Each
	 * item's offset holds the time column and its bytes hold the size column. On an exception,
	 * whatever has been collected so far is returned.
	 */
	public  ArrayList<TransferItem> queryItems(TRANSFER_STATE state){
		ArrayList<TransferItem> items = new ArrayList<TransferItem>();
		try {
			Cursor cursor = null;
			if(state == TRANSFER_STATE.ONGOING){
				cursor = database.rawQuery("select * from upload_table", new String[]{});
			}else{
				cursor = database.rawQuery("select * from finished_table", new String[]{});
			}
			if(cursor.getCount()<1){
				cursor.close();
				return items;
			}
			int remotePathIndex = cursor.getColumnIndex("remote_path");
			int localNameIndex = cursor.getColumnIndex("local_name");
			int idIndex = cursor.getColumnIndex("id");
			int stateIndex = cursor.getColumnIndex("state");
			int timeIndex = cursor.getColumnIndex("time");
			int sizeIndex = cursor.getColumnIndex("size");
			String localName,remotePath;
			if(cursor.moveToFirst()){
				if(state == TRANSFER_STATE.FINISHED)
					cursor.moveToLast();
				for(int i =0;i<cursor.getCount();i++){
					localName = cursor.getString(localNameIndex);
					remotePath = cursor.getString(remotePathIndex);
					int id = cursor.getInt(idIndex);
					int sState = cursor.getInt(stateIndex);
					TransferItem item = new TransferItem(id, remotePath, localName);
					item.setState(sState);
					item.setOffset(cursor.getLong(timeIndex));
					item.setBytes(cursor.getLong(sizeIndex));
					items.add(item);
					if(state == TRANSFER_STATE.FINISHED)
						cursor.moveToPrevious();
					else
						cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

    /**
     * Starts one worker thread if none is recorded; the thread clears the field when
     * processUploads returns, so a later call can start another.
     */
    public void start3(){
        if(uploadThread == null){
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                	processUploads();
                	uploadThread = null;
                }
            });
            uploadThread.start();
        }
    }
    
    /**
     * Empties both tables but leaves the counters and any running upload unchanged.
     */
    public int clearAll(){
    	database.execSQL("delete from upload_table");
    	database.execSQL("delete from finished_table");
    	return 0;
    }
}
