/*
 * Downloads one TransferItem to local storage with resume support. download picks a starting
 * offset from any existing local file, checking it against the item's chunk hash when complete or
 * against a saved MD5 .hash file when partial; downloadRange then issues one ranged GET,
 * saveResponse picks the write offset from the status, and writeStream copies the body while
 * reporting progress through a TransferTask. updateHashFile then records or removes the .hash
 * file. Results are 2 on success, -9 without auth headers, -11 on failure, -12 when a cancel ends
 * the copy, or the HTTP status when it is neither 200 nor 206.
 */
package com.lenovo.ledriver.netdisk.http;

import android.os.Environment;
import android.os.StatFs;

import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.utils.HashUtils;
import com.lenovo.ledriver.netdisk.utils.NetLog;
import com.lenovo.ledriver.netdisk.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public class FileDownloader {
	private static int maxBlockSize = 512000;
	private static int retryCount = 3;
	private static int bufferSize = 32768;

	/**
	 * Created afresh by each download call; writeStream and setLimits use it.
	 */
	TransferTask progressReporter = null;

	private int speedLimit;
	private int concurrency;
	private int retryLimit;
	/**
	 * Bytes already on disk when the request starts; writeStream adds them to the bytes read for
	 * the overall percent, and a 200 reply resets it to 0.
	 */
	private long downloadedOffset;
	/**
	 * Volatile so a cancel from another thread is seen by the copy loop, which checks it after
	 * each buffer.
	 */
	private volatile boolean cancelled;
	private NetDiskApi client = NetDiskApi.getInstance();

	private int downloadRange(TransferItem dItem, long offset, long length) {
		int ret;
		String path = dItem.getPath();
		path = path.indexOf("/") != 0 ? "https://clouddisk.example/v2/dl_router/databox" + "/"
				: "https://clouddisk.example/v2/dl_router/databox";
		path += PathUtils.urlEncode(dItem.getPath());

		Map<String, String> header = client.buildAuthHeaders();
		if (header == null) {
			ret = -9;
			NetLog.logError("FAIL_INTERNAL_ERR, header=null");
			return ret;
		}
		// length -1 asks for everything from offset; otherwise the inclusive end is
		// offset+length-1, e.g. offset 1000 and length 500 give bytes=1000-1499.
		if (length == -1) {
			header.put("Range", "bytes=" + offset + "-");
		} else {
			header.put("Range", "bytes=" + offset + "-" + (offset + length - 1));
		}

		HttpRequest reqObj = new HttpRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, path, header, null, null);
		HttpURLConnection connection = reqObj.openConnection2();
		if (connection != null) {
			ret = saveResponse(connection, dItem, offset);
			connection.disconnect();
		} else {
			ret = -11;
		}

		return ret;
	}

	private int saveResponse(HttpURLConnection connection, TransferItem dItem, long offset) {
		int ret = -11;
		if (connection != null) {
			try {
				// getName is used as the target directory; mkdir creates only its last level.
				File dir = new File(dItem.getName());
				dir.mkdir();
				String savePath = dItem.getName() + PathUtils.getFileName(dItem.getPath());
				int rspCode = connection.getResponseCode();
				NetLog.logDebug("saveFile,response code:" + rspCode + ",content length:" + connection.getContentLength() + ",Rang;"
						+ connection.getHeaderField("Content-Range"));
				// A partial 206 is written at the requested offset and a full 200 from the start;
				// any other status is returned as the result.
				if (rspCode == 200) {
					// A 200 carries the whole file, so writing restarts at 0 and earlier progress
					// is dropped.
					offset = 0;
					downloadedOffset = 0;
				}
				if (rspCode == 200 || rspCode == 206) {
					if (writeStream(connection, savePath, offset, dItem)) {
						ret = 2;
					} else {
						ret = -11;
					}
				} else {
					ret = rspCode;
				}
			} catch (Exception e) {
				NetLog.logStackTrace(e.getStackTrace());
			}
		}
		return ret;
	}

	/**
	 * Returns false on any exception, including a missing .hash file.
	 */
	private boolean verifyFile(TransferItem dItem, boolean sha256) {
		boolean ret = false;
		try {
			// Checks the local file against the chunk hash or the saved .hash file
			String filePath = dItem.getName();
			filePath += PathUtils.getFileName(dItem.getPath());
			String mHashSrc = "";
			if ( sha256 ) {
				ArrayList<UploadBlock> blocklist = FileHashUtil.computeChunkHashes(filePath);
				for ( int i=0; i < blocklist.size(); i++ ) {
					// Chunk hashes are joined with commas, e.g. three chunks give "h1,h2,h3", and
					// that string is hashed and compared to the item hash.
					mHashSrc += blocklist.get(i).getHash();;
					if ( i < blocklist.size() -1) {
						mHashSrc += ",";
					}
				}
				ret = HashUtils.hashString(mHashSrc).equals(dItem.getHash());
			} else {
				mHashSrc = FileHashUtil.computeMd5(filePath);
				FileInputStream content = new FileInputStream(filePath + ".hash");
				if (content != null) {
					// Only the first 256 bytes of the .hash file are read and compared to the MD5
					// of the partial file.
					byte[] hashFile = new byte[256];
					int count = content.read(hashFile);
					content.close();
					if ( mHashSrc.equals(new String(hashFile, 0, count)) ) {
						ret = true;
					} else
						ret = false;
				}	
			}
		} catch (Exception e) {

		}
		return ret;
	}
	
	private boolean writeStream(HttpURLConnection connection, String path, long offset, TransferItem dItem) throws IOException {
		InputStream istream = connection.getInputStream();
		RandomAccessFile ofile = new RandomAccessFile(path, "rw");
		NetLog.logDebug("offset=" + offset + "/length=" + ofile.length());
		// Truncating to offset drops bytes past it left by an earlier attempt before the new data
		// is written.
		ofile.setLength(offset);
		ofile.seek(offset);
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;
		long readLength = 0;
		int lastPercent = -1, curPercent = 0, speed = 0;																
		long lastmTime = System.currentTimeMillis();
		while ((bytesRead = istream.read(buffer)) != -1) {
			ofile.write(buffer, 0, bytesRead);
			readLength += bytesRead;
			// Overall percent counts earlier bytes, e.g. 250 on disk plus 250 read of 1000 gives
			// 50; progress is pushed only when it rises.
			curPercent = (int) ((downloadedOffset + readLength) * 100 / dItem.getBytes());
			if (lastPercent < curPercent) {
				long curTime = System.currentTimeMillis() - lastmTime;
				if ( curTime > 0)
					speed = (int)(readLength / (System.currentTimeMillis() - lastmTime));
				progressReporter.updateProgress(curPercent, speed,
						downloadedOffset + readLength, 1);
				lastPercent = curPercent;
			}

			if (cancelled) {
				break;
			}
		}
		ofile.close();
		istream.close();
		// A cancelled copy gets no final report and returns false, which download turns into -12.
		if (!cancelled) {
			progressReporter.updateProgress(100, speed, downloadedOffset + readLength,
					1);
		}
		
		return !cancelled;
	}

	private void updateHashFile(TransferItem dItem) {
		// Saves the MD5 of a partial download to the .hash file, or removes
		// the .hash file once the download is complete.
		try {
			String filePath = dItem.getName();
			filePath += PathUtils.getFileName(dItem.getPath());
			File ofile = new File(filePath);
			String hashFilePath = filePath + ".hash";
			File hashFile = new File(hashFilePath);
			NetLog.logDebug("file size:" + dItem.getBytes() + "  dataFile len:" + ofile.length());
			// A length mismatch means the file is partial, so its MD5 is stored for the next
			// resume check in verifyFile.
			if (dItem.getBytes() != ofile.length()) {
				String mSrc = FileHashUtil.computeMd5(filePath);

				if (mSrc != null) {
					FileOutputStream content = new FileOutputStream(hashFile);
					if (content != null) {
						content.write(mSrc.getBytes());
						content.close();
					}
				}
			} else {
				if (hashFile.exists()) {
					hashFile.delete();
				}
			}
		} catch (Exception e) {
			NetLog.logStackTrace(e.getStackTrace());
		}
	}

	public int download(TransferItem dItem) {
		int ret = -11;
		// Each call resets cancel and offset state, so one FileDownloader handles items one at a
		// time.
		cancelled = false;
		String fileName = dItem.getName() + "/" + PathUtils.getFileName(dItem.getPath());
		long fileSize = dItem.getBytes();
		downloadedOffset = 0;
		progressReporter = new TransferTask(dItem.getPath(), dItem.getName());
		progressReporter.setPercent(speedLimit);
		progressReporter.setOffset(concurrency);
		progressReporter.setPriority(retryLimit);
		progressReporter.setTotalBytes(dItem.getBytes());
		File dFile = new File(fileName);
		if (dFile.exists()) {
			// The full long length is kept, so files above 2 GB resume correctly.
			downloadedOffset = dFile.length();
		}

		// Local file hash check
		if (downloadedOffset == fileSize) {
			// A full-size file is accepted only if its chunk hashes match; otherwise it is
			// downloaded again from 0.
			boolean flag = verifyFile(dItem, true);
			if (flag) {
				progressReporter.updateProgress(100, 0, dItem.getBytes(), 1);
				ret = 2;
				return ret;
			} else {
				downloadedOffset = 0;
			}
		} else if (downloadedOffset > fileSize) {
			// A local file larger than expected cannot be resumed.
			downloadedOffset = 0;
		} else {
			// A partial file resumes only if its MD5 matches the saved .hash file.
			boolean flag = verifyFile(dItem, false);
			if (!flag) {
				downloadedOffset = 0;
			}
		}
		// e.g. 300 of 1200 bytes on disk reports 25% before the request.
		int percent = downloadedOffset > 0 ? (int) (downloadedOffset * 100 / fileSize) : 0;
		progressReporter.updateProgress(percent, 0, downloadedOffset, 1);
		ret = this.downloadRange(dItem, downloadedOffset, fileSize - downloadedOffset);
		// Runs after success, failure or cancel, so a cancelled partial file gets a fresh .hash
		// for resuming.
		updateHashFile(dItem);

		if (ret == -11 && cancelled) {
			ret = -12;
		}
		return ret;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Values are kept for the next download and pushed to the current reporter if one exists.
	 */
	public void setLimits(int speedLimit, int concurrency, int retryLimit) {
		this.speedLimit = speedLimit;
		this.concurrency = concurrency;
		this.retryLimit = retryLimit;

		if (progressReporter != null) {
			progressReporter.setPercent(this.speedLimit);
			progressReporter.setOffset(this.concurrency);
			progressReporter.setPriority(this.retryLimit);
		}
	}

	public boolean hasEnoughSpace(long fileSize) {

		StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		NetLog.logDebug("available:" + stats.getAvailableBytes());
		// Needs more than 100 MiB of headroom beyond the file size, e.g. 600 MiB free allows a
		// file under 500 MiB.
		if (stats.getAvailableBytes() - (100 * 1024 * 1024) > fileSize) {
			return true;
		} else {
			return false;
		}
	}
}
