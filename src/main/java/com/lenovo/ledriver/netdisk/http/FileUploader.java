/*
 * Uploads a local file to a storage service over HTTPS in hashed blocks, and can also create
 * remote folders. upload is the entry point: it checks the file size and auth headers, asks the
 * API to authorize the upload, then runs uploadFile up to three times. uploadFile has the file
 * split into chunk hashes and posts them in one commit request. It then pushes only the blocks the
 * server lists as needed, through uploadBlock and writeChunk. fileSize, headers and
 * progressReporter are instance state set by upload and read by those later steps, so they rely on
 * upload having run first; cancel sets a volatile flag those loops poll.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.http.HttpClient.HttpRequestMethod;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.utils.JsonHelper;
import com.lenovo.ledriver.netdisk.utils.JsonStrings;
import com.lenovo.ledriver.netdisk.utils.NetLog;
import com.lenovo.ledriver.netdisk.utils.PathUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FileUploader {
    /**
     * Created anew by each upload call; uploadFile and writeChunk report to it only when
     * notifyProgress is true.
     */
    private TransferTask progressReporter = null;
    private boolean notifyProgress = false;

    /**
     * Volatile so a cancel call from another thread is seen by the block loop in uploadFile and
     * the retry loop in upload; upload clears it at its start.
     */
    private volatile boolean cancelled;

    private NetDiskApi authProvider = null;
    /**
     * Auth headers fetched once by upload and reused by uploadBlock for every block PUT; the other
     * requests fetch their own.
     */
    private Map<String, String> headers = null;

    /**
     * Set by upload before any block is sent; writeChunk divides by it for the percent, and upload
     * has already returned for a zero size.
     */
    private long fileSize;

    /**
     * Kept so setProgressInfo values reach the TransferTask that upload creates later; passed to
     * setPercent, setOffset and setPriority in that order.
     */
    private int speedLimit;
    private int threadCount;
    private int blockSize;

    public FileUploader(boolean notifyProgress) {
        this.notifyProgress = notifyProgress;
        authProvider = NetDiskApi.getInstance();
    }

    /**
     * Turns a server error string from a JSON code field into one of the results 601 to 606; any
     * other string, null included, yields defaultErrorCode, which callers pass as the HTTP status.
     * For example "invalid filename" on a 400 gives 601, and an unknown code on a 400 gives 400.
     */
    private int mapErrorCode(String code, int defaultErrorCode) {

        if ("sensitive forbidden".equals(code)) {
            return 602;
        } else if ("invalid filename".equals(code)) {
            return 601;
        } else if ("target name exists".equals(code)) {
            return 603;
        } else if ("rename: exist deleted record".equals(code)) {
            return 604;
        } else if ("path_too_long".equals(code)) {
            return 605;
        } else if ("source not found".equals(code)){
        	return 606;
        }
        return defaultErrorCode;
    }

    /**
     * Asks the API to authorize an upload of fileSize bytes to remote and returns 200 when the
     * JSON result is "success". It returns -11 when no auth headers are available, when a 200
     * reply lacks that result, or on any exception such as an unparseable body; other statuses go
     * through mapErrorCode with the status as fallback.
     */
    private int checkUpload(String local, String remote, long fileSize) {
        int ret = -11;

        Map<String, String> headers = authProvider.buildAuthHeaders();

        if (headers != null) {
            String urlString = "https://api.netdisk.example/v2/fileops/auth_upload/databox";

            // A slash is inserted between databox and the encoded remote path when remote does not
            // begin with one.
            if (remote.indexOf("/") != 0) {
                urlString += "/";
            }

            urlString += PathUtils.urlEncode(remote);
            urlString += ("?bytes=" + fileSize);
            urlString += "&filename=" + PathUtils.urlEncode(PathUtils.getFileName(local));

            HttpRequest task = new HttpRequest(HttpRequestMethod.HTTP_METHOD_GET,
                    urlString, headers, null, null);

            HttpURLConnection conn = task.openConnection2();
            try {
                int responseCode = conn.getResponseCode();

                NetLog.logDebug("check_upload, return code:" + responseCode);
                // readBody returns the error body for non-200 replies, so the same JSON parse
                // serves both branches.
                String responseStr = readBody(conn);

                NetLog.logDebug("check_upload:" + responseStr);
                JSONObject jsonResp = new JSONObject(responseStr);

                if (responseCode == 200) {
                    String result = jsonResp.getString("result");
                    if ("success".equals(result)) {
                        ret = 200;
                    }
                }else{
                	NetLog.logDebug("auth_upload, code:" + responseCode);
                	ret = mapErrorCode(jsonResp.getString("code"), responseCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Chooses the starting progress offset for a resumed upload: when the server lists needed
     * blocks, the count of blocks already present times 4096 * 1034 replaces size if it is not
     * larger. With 10 blocks and 3 needed, 7 * 4096 * 1034 = 29646848 is used when size is at
     * least that; null or empty neededBlocks leave size unchanged.
     */
    private long clampUploadSize(String[] neededBlocks, ArrayList<UploadBlock> fpList, long size) {
        if (neededBlocks != null && neededBlocks.length != 0) {
            long remoteSize = (fpList.size() - neededBlocks.length) * 4096 * 1034;
            if (remoteSize <= size) {
                size = remoteSize;
            }
        }
        return size;
    }

    /**
     * Reads the success stream as UTF-8 lines and joins them without line breaks; returns null if
     * reading fails.
     */
    private String readResponse(HttpURLConnection conn) {
        String content = null;
        try {
            StringBuffer buffer = new StringBuffer();

            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }

            content = new String(buffer);
            is.close();
            isr.close();
            br.close();

            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Opens a POST to the commit endpoint whose form body lists the total byte count, two boolean
     * flags and every block hash in fpList order. fpList must hold at least one block because its
     * last entry is read unconditionally; uploadFile checks this first.
     */
    private HttpURLConnection createCommitConnection(String local, String remote, ArrayList<UploadBlock> fpList, long fileSize) {
        String url = "https://content.netdisk.example/v2/commit_chunked_upload/commit/databox";

        // A slash separates databox from a non-empty remote; for an empty or null remote none is
        // added.
        if (remote == null || remote.length() <= 0) {

        } else {
            url += "/";
        }
        url += PathUtils.urlEncode(remote);
        url += "/";
        url += PathUtils.urlEncode(PathUtils.getFileName(local));
        url = PathUtils.appendNoCacheParam(url);
        //搞clen
        String clen = "";

        clen += JsonStrings.assignmentField("bytes", Long.valueOf(fileSize), "&");
        clen += JsonStrings.assignmentField("overrite", Boolean.valueOf(false), "&");
        clen += JsonStrings.assignmentField("is_file_commit", Boolean.valueOf(true), "&");
        // Every hash but the last gets "&" as the separator argument; the last gets an empty
        // string there instead.
        for (int i = 0; i < fpList.size() - 1; i++) {
            clen += JsonStrings.assignmentField("hashes[]", (Object) fpList.get(i).getHash(), "&");
        }
        clen += JsonStrings.assignmentField("hashes[]", (Object) fpList.get(fpList.size() - 1).getHash(), "");

        Map<String, String> headers = authProvider.buildAuthHeaders();
        HttpRequest task = new HttpRequest(HttpRequestMethod.HTTP_METHOD_POST,
                url, headers, clen.getBytes(), null);
        return task.openConnection2();
    }

    /**
     * Uploads the block of fpList whose hash equals hash and returns true only on HTTP 200. The
     * file position comes from the matched block's own offset, while the offset parameter is just
     * the byte count already done, which writeChunk adds for progress. It uses the headers field
     * that upload sets, so it must not run before upload.
     */
    private boolean uploadBlock(String path, String uploadID, String hash, ArrayList<UploadBlock> fpList, long offset) {
        boolean ret = false;

        String url = "https://content.netdisk.example/v2/chunked_upload?upload_id=" + uploadID;
        url += "&hash=" + hash;
        url += "&offset=0";
        url = PathUtils.appendNoCacheParam(url);

        int i = 0;
        UploadBlock fp = null;
        String fphash = null;

        for (i = 0; i < fpList.size(); i++) {
            fp = fpList.get(i);
            fphash = fp.getHash();
            if (hash.equals(fphash)) {
                break;
            }
        }

        // No block matched and the loop ran past the end, so nothing is sent.
        if (i >= fpList.size() || fp == null) {
            return false;
        }

        RandomAccessFile afRaf = FileHashUtil.openFileAt(path, fp.getOffset());
        if (afRaf != null) {

            HttpRequest task = new HttpRequest(HttpRequestMethod.HTTP_METHOD_PUT,
                    url, headers, null, null);

            HttpURLConnection conn = null;

            int rn = 0;
            // Up to three connect attempts; the chunk is written on the first connection obtained,
            // and if all three fail conn stays null and nothing is written.
            while (rn < 3) {
                conn = task.connect();
                if (conn != null) {
                    //上传
                    writeChunk(conn, afRaf, fp.getLength(), offset);
                    break;
                }
                rn++;
            }

            try {
                if (conn != null) {
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        ret = true;
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                afRaf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns -6 when the path cannot be encoded, 2 when a POST to the files endpoint answers 200,
     * and 60 for any other status or an exception.
     */
    private int checkFileExists(String path) {
        int ret = -6;

        String encodePath = PathUtils.urlEncode(path);
        if (encodePath == null) {
            return ret;
        }

        String url = "https://content.netdisk.example/v2/files/databox/" + encodePath + "?overwrite=false";
        ret = 60;

        try {
            Map<String, String> headers = authProvider.buildAuthHeaders();
            HttpRequest task = new HttpRequest(HttpRequestMethod.HTTP_METHOD_POST,
                    url, headers, null, null);
            HttpURLConnection conn = task.openConnection2();
            int code = conn.getResponseCode();
            ret = (code == 200) ? 2 : 60;

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs one upload pass and returns -10 when no chunk hashes come back, -2 when the commit
     * connection cannot be opened, 1 after the needed blocks were sent, 2 when the server already
     * has the file, or a mapped error for non-200 replies. Because ret is set to 2 right after
     * hashing, an exception while handling a 200 reply also ends with 2.
     */
    private int uploadFile(String localFullPath, String remotePath) {
        int ret = -1;

        //1. 对所有的chunk算hash
        //2. 将hash提交服务器验证
        //3. 上传

        ArrayList<UploadBlock> fpList = FileHashUtil.computeChunkHashes(localFullPath);
        if (fpList.size() < 1) {
            return -10;
        } else {
            ret = 2;
        }

        HttpURLConnection conn = createCommitConnection(localFullPath, remotePath, fpList, fileSize);
        if (conn == null) {
            NetLog.logDebug("HttpURLConnection==null stop");
            return -2;
        }

        try {
            int resonseCode = conn.getResponseCode();
            String responseStr = readBody(conn);
            NetLog.logDebug("response code=" + resonseCode);
            NetLog.logDebug("response str=" + responseStr);

            if (resonseCode == 200 && responseStr != null) {
                JSONObject jsonResp = new JSONObject(responseStr);
                String uploadID = jsonResp.getString("upload_id");

                // A non-empty upload_id means blocks are missing on the server; an empty one with
                // metadata means the file is already there.
                if (uploadID.length() > 0) {
                    NetLog.logDebug("File need upload:" + localFullPath);

                    String[] neededBlocks = JsonHelper.getStringArray(jsonResp, "needed_block");
                    long fileSize2 = fileSize;
                    // fileSize2 is the running progress base handed to each uploadBlock call,
                    // starting from the clamped value.
                    fileSize2 = clampUploadSize(neededBlocks, fpList, fileSize);

                    for (int i = 0; i < neededBlocks.length; i++) {
                        String needBlocks = neededBlocks[i];
                        long startTime = System.currentTimeMillis();
                        uploadBlock(localFullPath, uploadID, needBlocks, fpList, fileSize2);
                        // The base grows by the length of the fpList entry at the same index i, so
                        // after two needed blocks it is the start value plus the lengths of
                        // entries 0 and 1.
                        fileSize2 = fileSize2 + ((UploadBlock) fpList.get(i)).getLength();

                        // Cancellation is checked only between blocks, so the current block always
                        // finishes first.
                        if (cancelled) {
                            break;
                        }
                    }
                    ret = 1;
                } else if (jsonResp.has("metadata")) {
                    NetLog.logDebug("File is OK,NO upload:" + localFullPath);
                    JSONObject metaData = jsonResp.getJSONObject("metadata");
                    FileItem fileItem = new FileItem();

                    fileItem.fromString(metaData);
                    ret = 2;

                    if (notifyProgress) {
                        // The file already exists remotely, so progress jumps straight to 100 with
                        // the full size.
                        progressReporter.updateProgress(100, 0, fileSize, 2);
                    }
                }
                return ret;
            } else {
            	try {
            		// Error bodies that are not JSON or lack a code field fall back to the raw
            		// HTTP status.
            		JSONObject jsonResp = new JSONObject(responseStr);
            		ret = mapErrorCode(jsonResp.getString("code")
            				, resonseCode);
            	} catch (Exception e) {
            		e.printStackTrace();
            		ret = resonseCode;
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the body of a 200 through readResponse; otherwise it reads the error stream with a
     * single read into a buffer sized by Content-Length. Any exception, such as a missing error
     * stream, gives an empty string, which the callers' JSON parse then rejects.
     */
    private String readBody(HttpURLConnection conn) {
        String responseStr = "";
        try {
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                responseStr = readResponse(conn);
            } else {
                InputStream es = conn.getErrorStream();
                byte[] bytes = new byte[conn.getContentLength()];

                int rn = es.read(bytes);
                responseStr = new String(bytes, 0, rn);
                try {
                    es.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            responseStr = "";
        }
        return responseStr;
    }

    /**
     * Creates folder through the API and returns 200 on a success result, 104 on HTTP 409, and -11
     * otherwise. The body is parsed before the status is checked, so a 409 whose body is not JSON
     * still ends as -11; all exceptions are swallowed.
     */
    public int createFolder(String folder) {
        String url = "https://api.netdisk.example/v2/fileops/create_folder/databox/";
        url += PathUtils.urlEncode(folder);

        int result = -11;
        try {
            Map<String, String> headers = authProvider.buildAuthHeaders();
            HttpRequest task = new HttpRequest(HttpRequestMethod.HTTP_METHOD_POST,
                    url, headers, null, null);
            HttpURLConnection conn = task.openConnection2();
            int code = conn.getResponseCode();
            String s = readBody(conn);
            NetLog.logDebug("create folder,ret:" + s);
            conn.disconnect();

            JSONObject jsonResp = new JSONObject(s);
            if (code == 200) {
                String retStr = jsonResp.getString("result");
                if ("success".equals(retStr)) {
                    result = 200;
                }
            } else if (code == 409) {
                result = 104;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns -10 for an unreadable size, -13 for an empty file, -9 without auth headers, the
     * checkUpload result when it is not 200, or else the last uploadFile result.
     */
    public int upload(String localFullPath, String remotePath) {

        int retryNum = 3;
        int ret = -1;
        cancelled = false;

        fileSize = PathUtils.getFileSize(localFullPath);
        if (fileSize < 0) {
            ret = -10;
            return ret;
        }

        if (fileSize == 0) {
            ret = -13;
            return ret;
        }

        headers = authProvider.buildAuthHeaders();
        if (headers == null) {
            ret = -9;
            return ret;
        }

        // A fresh TransferTask per call picks up whatever setProgressInfo stored before.
        progressReporter = new TransferTask(remotePath, localFullPath);
        progressReporter.setPercent(speedLimit);
        progressReporter.setOffset(threadCount);
        progressReporter.setPriority(blockSize);

        progressReporter.setTotalBytes(fileSize);

        ret = checkUpload(localFullPath, remotePath, fileSize);
        if (ret != 200) {
            if (notifyProgress) {
                progressReporter.updateProgress(-1, 0, fileSize, 2);
            }
            return ret;
        }

        if (fileSize == 0) {
            String fullPath = "";
            fullPath += remotePath;
            fullPath += PathUtils.getFileName(localFullPath);
            ret = checkFileExists(fullPath);

            if (ret == 2) {
                progressReporter.updateProgress(100, 0, fileSize, 2);
            }
            return ret;
        } else {
            if (notifyProgress) {
                progressReporter.updateProgress(0, 0, fileSize, 2);
            }
        }

        ret = -11;
        int rn = 0;

        // Results 1 and -2 loop again unless cancelled, any other result returns at once, and
        // after three passes the last result is returned.
        while (rn < retryNum) {
            ret = uploadFile(localFullPath, remotePath);
            if (ret == 1 || ret == -2) {
                if (cancelled) {
                    break;
                }
            } else {
                return ret;
            }

            rn++;
        }

        return ret;
    }

    /**
     * Only sets the flag; the running upload stops after the current block or retry pass.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Stores the three values and, if an upload already made its TransferTask, applies them to it
     * at once; otherwise upload applies them when it creates one.
     */
    public void setProgressInfo(int speedLimit, int threadCount, int TransferPriority) {
        this.speedLimit = speedLimit;
        this.threadCount = threadCount;
        this.blockSize = TransferPriority;
        if (progressReporter != null) {
            progressReporter.setPercent(this.speedLimit);
            progressReporter.setOffset(this.threadCount);
            progressReporter.setPriority(this.blockSize);
        }
    }

    /**
     * Streams readLen bytes from raf, which the caller has positioned, to the connection in reads
     * of up to 8192 bytes. Progress is the percent of the whole file, (offset + rn) * 100 /
     * fileSize: with fileSize 1000000, offset 400000 and 8192 bytes sent it is 40. A report goes
     * out only when that percent changes, with speed in bytes per millisecond since the call
     * began.
     */
    public void writeChunk(HttpURLConnection conn, RandomAccessFile raf,
                           int readLen, long offset) {
        if (raf == null || readLen == 0) {
            return;
        }

        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            byte[] fileData = new byte[8192];

            int read = 0;
            int rn = 0;
            int speed = 0;
            long startTime = System.currentTimeMillis();

            // Starts at -1 so the first pass always reports.
            int progress2 = -1;
            long moveProgress = 0;

            while (rn < readLen) {
                read = raf.read(fileData);

                // On the last read only the bytes still owed are written, so data past readLen,
                // which belongs to the next block, is not sent.
                if (read < readLen - rn)
                    out.write(fileData, 0, read);
                else
                    out.write(fileData, 0, (readLen - rn));

                rn += read;

                moveProgress = (offset + rn) * 100L / fileSize;
                if (progress2 != moveProgress) {
                    if (System.currentTimeMillis() - startTime > 0) {
                        speed = (int) (rn / (System.currentTimeMillis() - startTime));
                    }
                    if (notifyProgress) {
                        progressReporter.updateProgress((int) moveProgress, speed, (offset + rn), 2);
                    }
                    progress2 = (int) moveProgress;
                }
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
