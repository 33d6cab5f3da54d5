/*
 * Static facade that forwards each call to one back end: the NetDiskApi singleton handles account,
 * browsing, thumbnails, previews, listeners and backup settings; a DownloadManager handles
 * download transfers; an UploadManager handles upload transfers. Only cancelAllTasks goes
 * elsewhere, to HttpTaskScheduler. Nearly every method returns whatever its back end returns, so
 * result codes and callback behaviour belong to those classes. init must run before any method
 * that uses transferDb or cacheDb, because both fields are null until then and such a call would
 * throw NullPointerException.
 */
package com.lenovo.ledriver.netdisk.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lenovo.ledriver.netdisk.db.DownloadManager;
import com.lenovo.ledriver.netdisk.db.UploadManager;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.LIST_FILE;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.FileRequest;
import com.lenovo.ledriver.netdisk.utils.HttpTaskScheduler;

import java.util.ArrayList;
import java.util.List;

public class NetDiskManager {
    /**
     * Set from NetDiskApi.getInstance() when the class loads, so unlike the two database fields it
     * exists before init runs.
     */
    private static NetDiskApi httpManager = NetDiskApi.getInstance();

    /**
     * cacheDb holds the UploadManager and transferDb holds the DownloadManager; init is the only
     * code that assigns them.
     */
    private static UploadManager cacheDb = null;
    private static DownloadManager transferDb = null;

    /**
     * Begin initializing the instance.
     *
     * @param ctx       The Context
     *
     * @return whether the SDK initializing is succeeded
     */
    public static boolean init(Context ctx) {
        // Only this result decides the return value; the two getInstance calls below run even when
        // it is false, so the database fields are still assigned.
        boolean success = httpManager.init(ctx);
        transferDb = DownloadManager.getInstance(ctx, null);
        cacheDb = UploadManager.getInstance(ctx, null);
        return success;
    }

    /**
     * Delegates to httpManager.logon, passing along the callback typed for AccountInfo2;
     * getAccount instead returns the user NetDiskApi currently holds.
     */
    public static boolean getAccountInfo(String account, Callback<AccountInfo2> callback){
        return httpManager.logon(account, callback);
    }

    public static void setBackupOptions(boolean photoBackup, boolean videoBackup){
        httpManager.setPhotoNetworkPolicy(photoBackup, videoBackup);
    }

    public static void setPhotoBackupFlags(boolean wifiOnly, boolean lowPowerStop){
        httpManager.setPhotoBackupFlags(wifiOnly, lowPowerStop);
    }

    public static int searchByTime(int inode_id, int page, int rows, ORDER_METHOD orderType, Callback<FileItem[]> ca){
        return httpManager.searchByTime(inode_id, page, rows, orderType, ca);
    }

    /**
     * Download calls use transferDb. addDownload passes true as a third argument that addDownloads
     * does not, and each returns the DownloadManager's int unchanged.
     */
    public static int addDownload(FileItem item, String filePath){
        return transferDb.addDownload(item, filePath, true);
    }

    public static int addDownloads(List<FileItem> items, String filePath) {
        return transferDb.addBatch(items, filePath);
    }

    public static ArrayList<TransferItem> getTransfers(TRANSFER_STATE state) {
        return transferDb.queryTransfers(state);
    }

    public static int deleteTransfers(List<TransferItem> requests, TRANSFER_STATE state) {
        return transferDb.deleteTasks(requests, state);
    }

    /**
     * opcode is passed through untouched and is interpreted by changeTransferStateWithCallback.
     */
    public static int changeTransferState(List<TransferItem> request, int opcode, Callback<Object> ca) {
        return transferDb.changeTransferStateWithCallback(request, opcode, ca);
    }

    public static AccountInfo2 getAccount() {
        return httpManager.getUser();
    }

    public static boolean isWifiConnected(){
        return httpManager.isWifiConnected();
    }

    public static boolean isNetworkAvailable(){
        return httpManager.isNetworkAvailable();
    }

    public static void setWhitelist(ArrayList<String> paths) {
        httpManager.setPhotoFolders(paths);
    }

    public static int getPreviewCacheSize() {
        return httpManager.getPreviewCacheSize();
    }

    public static int clearDownloads() {
        return transferDb.clearAll();
    }

    /**
     * Upload counterparts of getTransfers and deleteTransfers, answered by cacheDb instead of
     * transferDb.
     */
    public static ArrayList<TransferItem> getCachedTransfers(TRANSFER_STATE state) {
        return cacheDb.queryItems(state);
    }

    public static int deleteCachedTransfers(List<TransferItem> requests, TRANSFER_STATE state) {
        return cacheDb.deleteItems(requests, state);
    }

    public static int addUploads(List<String> paths, String sourcePath) {
        return cacheDb.addUploadList(paths, sourcePath);
    }

    public static void startTransfer(){
        httpManager.startTransfer();
    }

    public static void removeListener(Callback<Object> cb) {
        httpManager.removeListener(cb);
    }

    public static void clearPreviewCache() {
        httpManager.clearPreviewCache();
    }

    /**
     * TransferTask.updateProgress reports progress through NetDiskApi.notifyListeners, on the same
     * NetDiskApi instance that these listeners are registered with.
     */
    public static void addListener(Callback<Object> cb) {
        httpManager.addListener(cb);
    }

    /**
     * Cancels by tag through HttpTaskScheduler rather than through httpManager.
     */
    public static void cancelAllTasks(Object tag) {
        HttpTaskScheduler.cancelAllTasks(tag);
    }

    public static int clearUploads() {
        return cacheDb.clearAll();
    }

    /**
     * The two thumbnail loaders differ only in the boolean given to getThumbnail: true here, false
     * in loadThumbnail.
     */
    public static int loadLargeThumbnail(FileItem item, Callback<Drawable> ca) {
        return httpManager.getThumbnail(item, true, ca);
    }

    public static int loadThumbnail(FileItem item, Callback<Drawable> ca){
        return httpManager.getThumbnail(item, false, ca);
    }

    /**
     * Upload counterpart of changeTransferState; opcode and ca go unchanged to
     * cacheDb.uploadBatch.
     */
    public static int changeCachedTransferState(List<TransferItem> request, int opcode, Callback<Object> ca) {
        return cacheDb.uploadBatch(request, opcode, ca);
    }

    public static int createFolder(String path, Callback<FileItem> ca){
        return httpManager.createFile(path, ca);
    }

    public static int getPreviewUrl(FileItem item, Callback<String> ca){
        return httpManager.getPreviewUrl(item, ca);
    }

    public static int searchFiles(FileRequest request, Callback<FileItem[]> ca){
        return httpManager.search(request, ca);
    }

    public static int listFilesByType(LIST_FILE category, int page, int rows, Callback<FileItem[]> ca){
        return httpManager.listCategory(category, page, rows, ca);
    }

    public static int listFilesInPath(String path, int page, int rows, ORDER_METHOD orderMethod, Callback<FileItem[]> ca){
        return httpManager.listFolder(path, page, rows, orderMethod, ca);
    }

    public static int deleteFiles(ArrayList<FileItem> fileItems, Callback<Object> ca){
        return httpManager.deleteFiles(fileItems, ca);
    }

    public static int moveFiles(ArrayList<FileItem> fileItems, FileItem item_to, Callback<Object> ca){
        return httpManager.moveFiles(fileItems, item_to, ca);
    }

    public static int createDelivery(ArrayList<FileItem> fileItems, String password, Callback<String> ca){
        return httpManager.createDelivery(fileItems, password, ca);
    }

    /**
     * Forwards the item and new name to httpManager.requestUpload and returns that call's int.
     */
    public static int renameFile(FileItem file, String newName, Callback<Object> ca){
        return httpManager.requestUpload(file, newName, ca);
    }

    public static int countBackedUp(boolean isPhoto){
        // The count of backed-up photos (true) or videos (false).
        return httpManager.setPhotoSync(isPhoto);
    }
}
