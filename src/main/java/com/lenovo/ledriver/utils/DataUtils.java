/*
 * Static helpers that hold shared file-item collections, keep a small line-based history in
 * app-private storage, and fetch net-disk listings through NetDiskManager. Each load method passes
 * a Callback whose onResult builds a Message with what set to the caller's code and sends it to
 * the given Handler for every result. obj carries a List<FileItem> only for code 200 with a
 * non-null array; otherwise it stays null and ToastUtils reports the error. saveFile appends
 * lines, readLines returns them newest first, and the delete methods remove the stored file.
 */
package com.lenovo.ledriver.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.LIST_FILE;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataUtils {

    // 定义全局变量，成员不会重复出现
    private static Set<FileItem> fileItems = Collections.synchronizedSet(new LinkedHashSet<FileItem>());

    private static Set<FileItem> selectedItems = Collections.synchronizedSet(new LinkedHashSet<FileItem>());

    /**
     * Each single call is synchronized, but iterating this set still needs a lock on the set
     * itself, as with any Collections.synchronizedSet.
     */
    public static Set<FileItem> checkedItems = Collections.synchronizedSet(new LinkedHashSet<FileItem>());

    public static List<FileItem> fileList = new ArrayList<>();

    /**
     * A plain HashMap with no synchronization, unlike the sets above.
     */
    public static Map<String, List<FileItem>> fileListCache = new HashMap<>();

    // 读取本地文件，按行倒序返回
    public static List<String> readLines(Context context, String fileName) throws IOException {
        List<String> resList = new ArrayList<>();
        FileInputStream bis = context.openFileInput(fileName);
        // A single read fills at most this 102400-byte buffer, and only the bytes it returned are
        // decoded, using the platform default charset.
        byte[] bytes = new byte[1024 * 100];
        int length = bis.read(bytes);
        bis.close();
        String str = new String(bytes, 0, length);
        // Splits on the CRLF that saveFile writes; split drops trailing empty strings, so the
        // final terminator adds no empty entry.
        String[] recentFileSearch = str.split("\r\n");
        // Walks backward so the most recently appended line comes first: a file holding
        // "a\r\nb\r\n" yields [b, a].
        for (int i = recentFileSearch.length; i > 0; i--) {
            Log.e("DataUtils", "readFile str :" + recentFileSearch[i-1]);
            resList.add(recentFileSearch[i-1]);
        }
        return resList;
    }

    //全局变量fileItems
    public static Set<FileItem> getFileItems() {
        return fileItems;
    }

    /**
     * Asks for items ordered by time for the given page, page size and scope; the reply arrives
     * later through the Handler under the message code.
     */
    public static void loadRecentFiles(int page, int pageSize, int scope, final int message, final Handler handler) {
        NetDiskManager.searchByTime(page, pageSize, scope, ORDER_METHOD.TIME, new Callback<FileItem[]>() {
            @Override
            public void onResult(FileItem[] searchUrlItems, int resultCode) {
                Message message1 = handler.obtainMessage();
                // The message is sent whatever the result code, so the handler also gets a reply
                // on failure and must accept a null obj.
                message1.what = message;
                switch (resultCode) {
                    case 200:
                        if (searchUrlItems != null) {
                            // The array is copied into a new ArrayList, so, unlike the other
                            // loaders, the receiver gets a list it can resize.
                            List<FileItem> fileItemList = new ArrayList<>();
                            // 数组转list
                            for (FileItem fileItem : searchUrlItems) {
                                fileItemList.add(fileItem);
                            }
                            Log.e("getRecentFile", "fileItemList size:" + fileItemList.size());
                            message1.obj = fileItemList;
                        }
                        break;
                    default:
                        ToastUtils.handleErrorCode(resultCode);
                        break;
                }
                handler.sendMessage(message1);
            }
        });
    }

    /**
     * Append mode, so each call adds one CRLF-terminated line after the existing ones; the text is
     * encoded with the platform default charset.
     */
    public static void saveFile(Context content, String fileName, String line) throws IOException {
        FileOutputStream fileOutputStream = content.openFileOutput(fileName, Context.MODE_APPEND);
        line = line + "\r\n";
        Log.e("DataUtils", "saveFile content :" + line);
        fileOutputStream.write(line.getBytes());
        fileOutputStream.close();
    }

    public static void loadFileListByType(LIST_FILE type, int page, int pageSize, final int message, final Handler handler) {
        NetDiskManager.listFilesByType(type, page, pageSize, new Callback<FileItem[]>() {
            @Override
            public void onResult(FileItem[] items, int resultCode) {
                Message message1 = handler.obtainMessage();
                message1.what = message;
                // Unlike the other two loaders, this one also puts the result code in arg1, so the
                // handler can tell a failure from an empty success.
                message1.arg1 = resultCode;
                switch (resultCode) {
                    case 200:
                        if (items != null) {
                            // Arrays.asList wraps the array in a fixed-size list, so the receiver
                            // cannot add or remove entries.
                            List<FileItem> fileItems = Arrays.asList(items);
                            message1.obj = fileItems;
                        }
                        break;
                    default:
                        message1.obj = null;
                        ToastUtils.handleErrorCode(resultCode);
                        break;
                }
                handler.sendMessage(message1);
            }
        });
    }

    /**
     * Lists the folder at path in the chosen order. On success it also updates views. nameTxt may
     * be null, and the layout swap happens only for root loads with a non-null contentLayout.
     */
    public static void loadFolderWithViews(final String path, int page, int pageSize, ORDER_METHOD orderMethod, final boolean isRoot, final int message, final Handler handler,
                                           final LinearLayout contentLayout, final ImageView progressImage, final TextView nameTxt) {
        NetDiskManager.listFilesInPath(path, page, pageSize, orderMethod, new Callback<FileItem[]>() {
            @Override
            public void onResult(FileItem[] searchUrlItems, int res) {
                Message message1 = handler.obtainMessage();
                message1.what = message;
                switch (res) {
                    case 200:
                        if (searchUrlItems != null) {
                            Log.e("getFileList", "FileItem[] Length:" + searchUrlItems.length);
                            List<FileItem> fileItemList = Arrays.asList(searchUrlItems);
                            message1.obj = fileItemList;
                        }
                        // Views may only be touched on the UI thread, so the update is posted
                        // there instead of running inside onResult.
                        ToastUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For a root load, shows the content and hides the progress image
                                // once the listing arrives.
                                if (isRoot && contentLayout != null) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    progressImage.setVisibility(View.GONE);
                                }
                                // 页面改变时改变页面标题
                                if (nameTxt != null) {
                                    // An empty path means the root, titled from the
                                    // fragment_ledriver string; any other path is titled by
                                    // FileTypeUtils.getFileName.
                                    if (path.equals("")) {
                                        nameTxt.setText(FileTypeUtils.getFileName(ToastUtils.getString(R.string.fragment_ledriver)));
                                    } else {
                                        nameTxt.setText(FileTypeUtils.getFileName(path));
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        ToastUtils.handleErrorCode(res);
                        break;
                }
                handler.sendMessage(message1);
            }
        });
    }

    /**
     * resList is cleared only when the file existed, so the in-memory list is left alone if
     * nothing was stored.
     */
    public static void deleteFileAndClear(List<String> resList, Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            file.delete();
            resList.clear();
        }
    }

    public static void deleteFile(Context context, String fileName) {
        File path = new File(context.getFilesDir(), fileName);
        if (path.exists()) {
            path.delete();
        }
    }
}
