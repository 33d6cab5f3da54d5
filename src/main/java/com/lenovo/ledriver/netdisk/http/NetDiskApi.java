/*
 * Turns cloud-disk operations into HTTPS requests through one shared instance and hands each
 * parsed result back to the caller. init stores the Context, creates the transfer, photo and
 * preview helpers, and registers the connectivity and battery receivers. logon's response handler
 * stores the session id, which buildAuthHeaders turns into a cookie; sendRequest refuses any
 * request that has neither that cookie nor caller headers. Each operation builds a URL, plus a
 * json= form body for POSTs, and sends a response handler together with the caller's Callback as
 * the request tag; the handler casts the tag back and reports the parsed value with the HTTP or
 * mapped status. Connectivity changes restart or pause queued transfers through NetDiskManager and
 * NetDiskService.
 */
package com.lenovo.ledriver.netdisk.http;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import com.lenovo.ledriver.netdisk.db.DownloadManager;
import com.lenovo.ledriver.netdisk.db.PhotoObserver;
import com.lenovo.ledriver.netdisk.db.PreviewImageCache;
import com.lenovo.ledriver.netdisk.db.PreviewImageCache.PREVIEW_TYPE;
import com.lenovo.ledriver.netdisk.db.UploadManager;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.LIST_FILE;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.FileRequest;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.service.NetDiskService;
import com.lenovo.ledriver.netdisk.utils.ConnectivityListener;
import com.lenovo.ledriver.netdisk.utils.JsonStrings;
import com.lenovo.ledriver.netdisk.utils.NetLog;
import com.lenovo.ledriver.netdisk.utils.NetworkConnectivityManager;
import com.lenovo.ledriver.netdisk.utils.PathUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main API class of Cloud Disk SDK. <br/>
 * 1. First the <b>init</b> method must be called to init resources. <br/>
 * 2. Then the <b>logon</b> method must be called to authorize application. <br/>
 * 3, And then all other operations can be called.
 */
public class NetDiskApi {

	/**
	 * Set only by init. Every method that starts the service or registers receivers needs it, so
	 * none of them may run before init.
	 */
	Context context;
	private HttpManager config = null;
	/**
	 * Created in init; the setPhoto methods at the end of the class all forward to it.
	 */
	private PhotoObserver photoObserver;

	private NetworkConnectivityManager networkManager;

	/**
	 * Created lazily by getInstance and never reset, so context, session id and user persist for
	 * all callers.
	 */
	private static NetDiskApi instance = null;
	/**
	 * Guarded by synchronizing on the list itself in add, remove and notify; addListener keeps
	 * entries unique by equals.
	 */
	private ArrayList<com.lenovo.ledriver.netdisk.sdk.Callback<Object>> listeners = new ArrayList<com.lenovo.ledriver.netdisk.sdk.Callback<Object>>();

	/**
	 * Volatile because the connectivity listener and startTransfer write it from whatever thread
	 * calls them, while isOffline reads it. Wi-Fi coming back clears it; startTransfer sets it.
	 */
	volatile boolean stopped = false;

	/**
	 * Receives connectivity reports from the NetworkConnectivityManager that init registers for
	 * CONNECTIVITY_ACTION. Wi-Fi resumes both transfer queues and starts all service work, any
	 * other connection only starts backup, and loss of connection pauses both queues.
	 */
	ConnectivityListener networkListener = new ConnectivityListener() {
		@Override
		public void onNetworkStateChanged(boolean available, boolean wifi) {

			// Built with null arguments only to carry the progress codes sent below; the pause
			// callback captures the same object.
			TransferTask tt = new TransferTask(null, null);
			if (available) {
				NetLog.logDebug("networkAvailable, so start transfer thread in service");
				// Order matters: stopped is cleared and both queues are switched with state 1
				// before the service start request goes out.
				if (wifi) {
					stopped = false;
					NetDiskManager.changeTransferState(null, 1, null);
					NetDiskManager.changeCachedTransferState(null, 1, null);
					Intent startIntent = new Intent(context, NetDiskService.class);
					startIntent.setAction("start_all_work");
					context.startService(startIntent);
					tt.updateProgress(0, 0, 0L, 10);
				} else {
					// On a non-Wi-Fi connection the queues are left as they are and stopped is not
					// touched; only the backup action is started.
					Intent startIntent = new Intent(context, NetDiskService.class);
					startIntent.setAction("start_backup");
					context.startService(startIntent);
					tt.updateProgress(0, 0, 0L, 11);
				}
			} else {
				// The lists reload on code 9, so it goes out once each queue's pause has landed.
				com.lenovo.ledriver.netdisk.sdk.Callback<Object> paused = new com.lenovo.ledriver.netdisk.sdk.Callback<Object>() {
					@Override
					public void onResult(Object data, int code) {
						tt.updateProgress(0, 0, 0L, 9);
					}
				};
				// Both queues get the same callback instance, so its body may run twice.
				NetDiskManager.changeTransferState(null, 3, paused);
				NetDiskManager.changeCachedTransferState(null, 3, paused);
			}
		}
	};

	/**
	 * Starts true and is cleared only after a successful logon response; nothing in this class
	 * sets it back to true.
	 */
	boolean loginRequired = true;
	/**
	 * Written by logonCallback on HTTP 200, read by buildAuthHeaders and embedded in the PDF
	 * viewer URL. Null until the first successful logon.
	 */
	String sessionId;
	/**
	 * Replaced only on a successful logon. A failed logon hands its note-carrying AccountInfo2 to
	 * the caller but leaves this value unchanged.
	 */
	AccountInfo2 user;

	public AccountInfo2 getUser() {
		return this.user;
	}

	/**
	 * Private, so getInstance is the only way to get an instance; the HttpManager obtained here is
	 * given this instance.
	 */
	private NetDiskApi() {
		config = HttpManager.getInstance(this);
	}

	public static NetDiskApi getInstance() {
		if (instance == null) {
			instance = new NetDiskApi();
		}
		return instance;
	}

	/**
	 * Must run before any other method: it fills context, networkManager, photoObserver and
	 * previewCache, which the rest of the class dereferences without checks. Always returns true.
	 */
	public boolean init(Context c) {
		this.context = c;

		// The return values are ignored, so these calls matter only for the instances getInstance
		// sets up with this context and API object.
		DownloadManager.getInstance(context, this);
		UploadManager.getInstance(context, this);
		this.photoObserver = PhotoObserver.getInstance(this.context, this);
		this.networkManager = new NetworkConnectivityManager(c);
		previewCache = PreviewImageCache.getInstance(c);

		if (networkManager != null) {
			// The listener is attached before registration so that the first connectivity
			// broadcast already reaches networkListener.
			IntentFilter localIntentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			networkManager.setListener(networkListener);
			context.registerReceiver(networkManager, localIntentFilter);
		}

		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level to
		// BatteryReceiver right away. Until that happens, batteryLevel keeps its default of 100.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		BatteryReceiver mBatInfoReceiver = new BatteryReceiver(this);
		context.registerReceiver(mBatInfoReceiver, intentFilter);
		return true;
	}

	/**
	 * Both network checks delegate to the NetworkConnectivityManager built in init.
	 */
	public boolean isNetworkAvailable() {
		return networkManager.isNetworkConnected();
	}

	public boolean isWifiConnected() {
		return networkManager.isWifiConnected();
	}

	/**
	 * False when the device is connected over Wi-Fi, or whenever stopped is true; true otherwise.
	 * Example: mobile data only, with stopped false, gives true.
	 */
	public boolean isOffline() {
		return (isNetworkAvailable() && isWifiConnected() || stopped) ? false : true;
	}

	/**
	 * Both preview cache calls need init to have set previewCache.
	 */
	public void clearPreviewCache() {
		previewCache.clear();
	}

	public int getPreviewCacheSize() {
		return previewCache.size();
	}

	// send http request
	public int sendRequest(HttpClient.HttpRequestMethod method, String relativeUrl,
			Map<String, String> httpHeaders, String params,
			com.lenovo.ledriver.netdisk.http.Callback httpRequestCallback, Object tag, int retry) {

		// Caller headers are used only when non-empty; otherwise the session cookie is used, which
		// is null before logon.
		Map<String, String> thisHeader = (httpHeaders != null && !httpHeaders
				.isEmpty()) ? httpHeaders : buildAuthHeaders();
		int ret;

		// Result codes: 1 when HttpsRequestTask accepted the request, -1 when it refused, and -5
		// when there are no headers at all. The response arrives later through
		// httpRequestCallback, with tag as its first argument.
		if (thisHeader != null && !thisHeader.isEmpty()) {
			if (HttpsRequestTask.sendRequest(method, relativeUrl,
					thisHeader, params, httpRequestCallback, tag, retry))
				ret = 1;
			else
				ret = -1;
		} else {
			// Example: calling listFolder before logon lands here and returns -5 without any
			// network traffic.
			ret = -5;
		}

		if (ret < 0)
			NetLog.logDebug("HttpRequest Return:" + ret + "/URI:" + relativeUrl);

		return ret;
	}

	/**
	 * A percent from 0 to 100 written by BatteryReceiver. It starts at 100, so the battery reads
	 * as full before the first broadcast.
	 */
	int batteryLevel = 100;

	public int getBatteryLevel() {
		return batteryLevel;
	}


	// Handles the logon response and keeps the session id
	com.lenovo.ledriver.netdisk.http.Callback logonCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object tag, String result, int statusCode) {
			// Stays null when the body is null or JSON parsing throws, and a null user skips the
			// service start below.
			AccountInfo2 user = null;
			if (result != null) {
				try {
					NetLog.logDebug("logCallback:" + statusCode);
					JSONObject responseJo = new JSONObject(result);
					// On 200 the session id is read from the response field with the same name as
					// the cookie. It is stored before the caller's callback runs, so
					// buildAuthHeaders already works for requests made from that callback.
					if (statusCode == HttpURLConnection.HTTP_OK) {
						String sid = responseJo.getString("X-LENOVO-SESS-ID");
						if (sid != null) {
							sessionId = sid;
							user = new AccountInfo2();
							user.fromJson(responseJo);
							NetDiskApi.this.user = user;
						}
					} else {
						// Non-200 responses still produce a user object carrying the server
						// message for the caller; the 200 check below keeps that object from
						// starting the service.
						user = new AccountInfo2();
						user.setNote(responseJo.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The tag is the Callback that logon passed in, so this cast depends on logon being
			// the only sender that uses this handler.
			@SuppressWarnings("unchecked")
			Callback<AccountInfo2> callback = (Callback<AccountInfo2>) tag;
			if (callback != null)
				callback.onResult(user, statusCode);

			// The caller is notified first. Then NetDiskService gets start_all_work and
			// loginRequired is cleared; both steps need a parsed user and HTTP 200.
			if (user != null && statusCode == HttpURLConnection.HTTP_OK) {
				Intent intent = new Intent(context, NetDiskService.class);
				intent.setAction("start_all_work");
				context.startService(intent);
				loginRequired = false;
			}
		}
	};

	/**
	 * Goes straight to HttpsRequestTask with null headers instead of sendRequest, since
	 * sendRequest would return -5 while no session exists. jsonData is appended to the query as
	 * given, so it must already be URL-safe. The return value reports whether the request was
	 * sent, not the logon outcome.
	 */
	public boolean logon(String jsonData,
			final com.lenovo.ledriver.netdisk.sdk.Callback<AccountInfo2> callback) {

		NetLog.logDebug("logon called");
		return HttpsRequestTask
				.sendRequest(
						HttpClient.HttpRequestMethod.HTTP_METHOD_GET,
						"https://disk-api.example/v2/cb/auth" + "?token=" + jsonData
								+ "&lenovoid.realm=disk-api.example",
						null, null, logonCallback, callback, 10);

	}

	// Parses the JSON string resulting from the delete operation
	com.lenovo.ledriver.netdisk.http.Callback deleteCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object tag, String result, int statusCode) {
			NetLog.logDebug("mCreateDirCallback:" + result);
			// Stays empty when the body cannot be parsed or has no message. The status code is
			// passed on unchanged, so callers judge success by it.
			String code = "";
			try {
				JSONObject responseJo = new JSONObject(result);
				code = responseJo.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<String> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<String>) tag;
			if (callback != null)
				callback.onResult(code, statusCode);
		}
	};

	com.lenovo.ledriver.netdisk.http.Callback listCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object tag, String result, int statusCode) {

			NetLog.logDebug("ListFile:" + result);
			FileItem[] fileInfo = null;

			if (statusCode == HttpURLConnection.HTTP_OK) {
				try {
					// A 200 body is first read as an object with a content array. An empty array
					// yields null rather than an empty FileItem array, because of parseFileItems.
					JSONObject response = new JSONObject(result);
					JSONArray contentsJsonArray = response
							.getJSONArray("content");
					fileInfo = parseFileItems(contentsJsonArray);
				} catch (Exception ex) {
					// the response may also be a bare array
					try {
						JSONArray response = new JSONArray(result);
						fileInfo = parseFileItems(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// For non-200 responses the result is a one-element array whose item carries only
				// the server message, so callers must check the status before treating entries as
				// files. If even that parse fails, null is delivered.
				try {
					JSONObject response = new JSONObject(result);
					fileInfo = new FileItem[1];
					fileInfo[0] = new FileItem();
					fileInfo[0].setErrorMessage(response
							.getString("message"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]>) tag;
			if (callback != null)
				callback.onResult(fileInfo, statusCode);
		}
	};

	// Parses a single file item from the response
	com.lenovo.ledriver.netdisk.http.Callback createFileCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object tag, String result, int statusCode) {
			NetLog.logDebug("CreateFileCallback:" + result);
			// Null when the body is null or is not JSON. It is a FileItem without data when a
			// later step throws.
			FileItem file = null;
			if (result != null) {
				try {
					JSONObject responseJo = new JSONObject(result);
					file = new FileItem();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						if (responseJo != null)
							file.fromString(responseJo);
					} else {
						file.setErrorMessage(responseJo.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<FileItem> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<FileItem>) tag;
			if (callback != null)
				callback.onResult(file, statusCode);
		}
	};

	// Parses the file list returned by a search
	com.lenovo.ledriver.netdisk.http.Callback searchCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object object, String result, int httpCode) {
			NetLog.logDebug("SearchCallback:" + result);
			FileItem[] fileInfo = null;

			// Unlike listCallback there is no bare-array fallback: a 200 body must be an object
			// with content, otherwise null is delivered.
			try {
				JSONObject response = new JSONObject(result);
				if (httpCode == HttpURLConnection.HTTP_OK) {
					JSONArray contentsJsonArray = response
							.getJSONArray("content");
					fileInfo = parseFileItems(contentsJsonArray);
				} else {
					fileInfo = new FileItem[1];
					fileInfo[0] = new FileItem();
					fileInfo[0].setErrorMessage(response.getString("message"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]>) object;
			if (callback != null)
				callback.onResult(fileInfo, httpCode);
		}
	};

	/**
	 * Request to create a file at the relative path of the cloud location.
	 * 
	 * @param relativeLocalPath
	 *            Relative path of the cloud location.
	 * @param callback
	 *            Used to receive the asynchronous result.
	 * @return 1 if the request was sent, otherwise a negative error code.
	 */
	public int createFile(
			String relativeLocalPath,
			com.lenovo.ledriver.netdisk.sdk.Callback<FileItem> callback) {
		// Returns -6 when PathUtils.urlEncode gives null, and nothing is sent.
		String encodedVpath = PathUtils.urlEncode(relativeLocalPath);
		if (encodedVpath == null)
			return -6;

		StringBuffer buf = new StringBuffer("https://disk-api.example/v2/fileops/auth_upload/databox");
		if (!encodedVpath.startsWith("/"))
			buf.append("/");

		// The size is always sent as 0 bytes, and filename is taken from the already encoded path.
		buf.append("?bytes=0");
		buf.append("&filename=" + PathUtils.getFileName(encodedVpath));

		// The encoded path travels in httpCb.data, and the caller's callback goes into both
		// httpCb.target and the request tag, so CreateFolderCallback has all three when the
		// response arrives.
		CreateFolderCallback httpCb = new CreateFolderCallback(this);
		httpCb.data = new Object[] { encodedVpath };
		httpCb.target = callback;

		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET,
				buf.toString(), null, null, httpCb, callback, 10);
	}

	/**
	 * Request to upload files. The target location of the uploaded file need
	 * the parent directory and the new filename. Then the upload address from
	 * cloud space can be obtained according to the information.
	 * 
	 * @param parentDirectory
	 *            Parent directory of files to be uploaded.
	 * @param newFileName
	 *            File name of the new intake.
	 * @param callback
	 *            Used to receive the asynchronous result.
	 * @return 1 if the request was sent, otherwise a negative error code.
	 */
	public int requestUpload(
			FileItem parentDirectory,
			String newFileName,
			com.lenovo.ledriver.netdisk.sdk.Callback<Object> callback) {
		// The target path is PathUtils.getParentPath of the directory item's path, then '/', then
		// the new name. This string is what gets encoded, and its last segment becomes filename.
		String uploadFilePathTrans = PathUtils.getParentPath(parentDirectory.getPath()) + "/" + newFileName;
		String encodedVpath = PathUtils.urlEncode(uploadFilePathTrans);
		if (encodedVpath == null)
			return -6;

		StringBuffer buf = new StringBuffer("https://disk-api.example/v2/fileops/auth_upload/databox");
		if (!encodedVpath.startsWith("/"))
			buf.append("/");

		buf.append("?bytes=0");
		buf.append("&filename=" + PathUtils.getFileName(encodedVpath));

		// FileUploadCallback receives the original directory item and the unencoded name in data,
		// not the encoded path.
		FileUploadCallback httpCb = new FileUploadCallback(this);
		httpCb.data = new Object[] { parentDirectory, newFileName };
		httpCb.target = callback;

		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET,
				buf.toString(), null, null, httpCb, callback,  10);
	}

	/**
	 * Getting the file list of a folder
	 * 
	 * @param relativeDirectory
	 *            Folder path Folder.
	 * @param start
	 *            The start position to get the list.
	 * @param count
	 *            The total of files to be got from server.
	 * 
	 * @param method
	 *            Sort by name, otherwise by modification time.
	 * 
	 * @param callback
	 *            Used to receive the asynchronous result.
	 * 
	 * @return 1 if the request was sent, otherwise a negative error code.
	 */
	public int listFolder(String relativeDirectory, int start, int count,
						  ORDER_METHOD method, Callback<FileItem[]> callback) {
		String encodedVpath = PathUtils.urlEncode(relativeDirectory);
		if (encodedVpath == null)
			return -6;

		// The sort direction is carried inside the orderby value: NAME gives
		// orderby=name&sort=asc, and anything else, including null, gives mtime&sort=desc.
		String order = null;
		if (method == ORDER_METHOD.NAME)
			order = "name&sort=asc";
		else
			order = "mtime&sort=desc";

		String uri;
		// Example: an encoded path starting with '/', with start 0, count 50 and NAME, gives that
		// path followed by ?offset=0&limit=50&orderby=name&sort=asc. A path without the leading
		// slash gets one inserted.
		if (encodedVpath.startsWith("/"))
			uri = "https://disk-api.example/v2/metadata/databox" + encodedVpath + "?offset="
					+ start + "&limit=" + count + "&orderby=" + order;
		else
			uri = "https://disk-api.example/v2/metadata/databox" + "/" + encodedVpath + "?offset="
					+ start + "&limit=" + count + "&orderby=" + order;

		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, uri,
				null, null, listCallback, callback, 10);
	}

	public int getPreviewUrl(FileItem fileItem,
			com.lenovo.ledriver.netdisk.sdk.Callback<String> callback) {
		// Returns -6 for a null item and -10 when isThumbExist is false, before any URL is built.
		if (fileItem == null)
			return -6;

		if (!fileItem.isThumbExist())
			return -10;

		int ret = -6;
		String fileExt = PathUtils.getFileExtension(fileItem.getPath());

		// PDFs get a viewer URL built locally, wrapping the preview address and the session id. It
		// is delivered at once with 200 and the method returns 2, with no request made.
		if (fileExt != null && fileExt.equalsIgnoreCase("pdf")) {
			StringBuffer buf = new StringBuffer();
			buf.append("https://docs-viewer.example/resource/pdfPlugin/generic/web/viewer.html?file=");
			buf.append("https://disk-api.example/v2");
			buf.append("/preview_router/databox/");
			buf.append(PathUtils.urlEncode(fileItem.getPath()));
			buf.append("?type=doc");
			buf.append("&path_type=ent&prefix_neid=&rev=" + fileItem.getRevision());
			buf.append("&user_type=mobile&language=zh");
			buf.append("&X-LENOVO-SESS-ID=" + sessionId);

			if (callback != null) {
				callback.onResult(buf.toString(), 200);
			}

			return 2;
		} else {
			String encodedVpath = PathUtils.urlEncode(fileItem.getPath());

			String previewType = "doc&neid=" + fileItem.getNeid();
			
			// callback must be non-null on this path, since its tag is read for
			// DocPreviewCallback.
			com.lenovo.ledriver.netdisk.http.DocPreviewCallback docCb = new com.lenovo.ledriver.netdisk.http.DocPreviewCallback(this,
					callback.getTag(), callback);
			docCb.target = callback;
			docCb.data = new Object[] { fileItem };

			StringBuffer buf = new StringBuffer();
			buf.append("https://disk-api.example/v2/preview_router/databox");
			buf.append(encodedVpath);
			buf.append("?type=");
			buf.append(previewType);
			buf.append("&rev=" + fileItem.getRevision());
			Map<String, String> thisHeader = buildAuthHeaders();

			// This path calls HttpRequest.executeSync with headers taken directly from
			// buildAuthHeaders, bypassing sendRequest's -5 check. It returns 1 when executeSync
			// returns true; otherwise ret stays -6.
			if (HttpRequest.executeSync(HttpClient.HttpRequestMethod.HTTP_METHOD_GET,
					buf.toString(), thisHeader, null, docCb))
				ret = 1;
		}

		return ret;
	}

	public int search(FileRequest fileRequest,
			com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]> callback) {
		// The query text is URL-encoded, but type, offset and limit are appended exactly as the
		// FileRequest returns them.
		String encodedVpath = PathUtils.urlEncode(fileRequest.getPath());
		if (encodedVpath == null)
			return -6;

		StringBuffer buf = new StringBuffer();
		if (!encodedVpath.startsWith("/"))
			buf.append("https://disk-api.example/v2/search/databox").append("/");
		else
			buf.append("https://disk-api.example/v2/search/databox");

		buf.append(encodedVpath);
		buf.append("?query=");
		buf.append(PathUtils.urlEncode(fileRequest.getQuery()));

		// type
		buf.append("&type=");
		buf.append(fileRequest.getType());
		buf.append("&offset=");
		buf.append(fileRequest.getOffset());// offset
		buf.append("&limit=");
		buf.append(fileRequest.getLimit());// limit

		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, buf.toString(), null, null,
				searchCallback, callback, 10);
	}

	public int searchByTime(int lastDays, int start, int count,
			ORDER_METHOD method, com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]> callback) {
		// set begin time
		String beginTime;
		// The begin time is now minus lastDays calendar days in the default time zone, formatted
		// yyyy-MM-dd HH:mm:ss and then encoded; Calendar.add carries across month and year ends.
		// Example: lastDays 7 gives the same clock time seven days earlier.
		Calendar beginCal = Calendar.getInstance();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		beginCal.setTime(date);
		beginCal.add(Calendar.DATE, -lastDays);
		beginTime = format.format(beginCal.getTime());

		// The search always covers the root with content_type=file and a descending sort. method
		// only picks orderby: mtime for TIME and name for anything else.
		String strUrl = "https://disk-api.example/v2/search/databox/?" + "limit=" + count;
		// add search parameter to URL
		strUrl += "&time_start=" + PathUtils.urlEncode(beginTime);
		strUrl += "&content_type=file";
		strUrl += "&offset=" + start;
		// orderby(default:name)
		if (method == ORDER_METHOD.TIME) {
			strUrl += "&orderby=mtime";
		} else {
			strUrl += "&orderby=name";
		}
		strUrl += "&sort=desc";
		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, strUrl, null, null,
				searchCallback, callback,  10);
	}

	public int listCategory(LIST_FILE request, int start, int count,
			com.lenovo.ledriver.netdisk.sdk.Callback<FileItem[]> callback) {
		// The path and query are built first, and the base address is inserted at index 0 at the
		// end. Example: DOC with start 0 and count 20 gives /categorylist?type=2&offset=0&limit=20
		// after the base.
		StringBuffer buf = new StringBuffer("/categorylist?type=");

		switch (request) {
		case PICTURE:
			buf.append("1");
			break;
		case DOC:
			buf.append("2");
			break;
		case VIDEO:
			buf.append("3");
			break;
		case MUSIC:
			buf.append("4");
			break;
		case OTHER:
			buf.append("0");
			break;
		// A category not listed above leaves type empty, and the request is still sent.
		default:
			break;
		}

		buf.append("&offset=" + start);
		buf.append("&limit=" + count);
		buf.insert(0, "https://disk-api.example/v2");
		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, buf.toString(), null, null,
				listCallback, callback, 10);
	}

	/**
	 * Maps server error strings to the local codes 601 to 612 and keeps errCode for anything else,
	 * including null. Example: "target name exists" with errCode 400 gives 603, while an unknown
	 * string gives 400.
	 */
	int convertServerCode2Local(String code, int errCode) {
		int ret = errCode;
		if ("sensitive forbidden".equals(code))
			ret = 602;
		else if ("invalid filename".equals(code))
			ret = 601;
		else if ("target name exists".equals(code))
			ret = 603;
		else if ("rename: exist deleted record".equals(code))
			ret = 604;
		else if ("over item limit".equals(code))
			ret = 610;
		else if ("target_is_same".equals(code))
			ret = 611;
		else if ("target_is_child".equals(code))
			ret = 612;

		return ret;
	}

	com.lenovo.ledriver.netdisk.http.Callback renameCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object tag, String result, int statusCode) {
			NetLog.logDebug("mRenameCallback:" + result);
			String code = "";

			// A parse failure leaves code empty and statusCode as received.
			try {
				JSONObject response = new JSONObject(result);
				// Even with HTTP 200, a code other than succeed turns the status into 390 without
				// mapping; only non-200 codes go through convertServerCode2Local. Example: 200
				// with "target name exists" gives 390, while 409 with the same code gives 603.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					code = response.getString("code");
					if (!"succeed".equals(code))
						statusCode = 390;
				} else {
					code = response.getString("code");
					statusCode = convertServerCode2Local(code, statusCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<String> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<String>) tag;
			if (callback != null)
				callback.onResult(code, statusCode);
		}
	};

	/**
	 * Keeps everything before the last '/' and appends replacement, which renameFile makes start
	 * with '/'. Example: /a/b.txt with /c.txt gives /a/c.txt. filePath must contain '/', because
	 * without one substring throws.
	 */
	private String replaceLastSegment(String filePath, String replacement) {
		StringBuilder sb = new StringBuilder(filePath);
		int offset = filePath.lastIndexOf('/');
		String tmp = sb.toString().substring(0, offset);
		String pathFrom = null;

		pathFrom = tmp + replacement;
		return pathFrom;
	}

	/**
	 * Rename a file.
	 * 
	 * @param file
	 *            File being renamed.
	 * @param newName
	 *            New name of the file.
	 * @param callback
	 *            Used to receive the asynchronous result.
	 * @return 1 if the request was sent, otherwise a negative error code.
	 */
	public int renameFile(FileItem file, String newName,
			com.lenovo.ledriver.netdisk.sdk.Callback<Object> callback) {

		if (file == null || newName == null)
			return -6;

		// Adds a leading '/' unless one is already first; a name like a/b keeps its inner slash.
		if (0 != newName.indexOf("/"))
			newName = "/" + newName;

		// The body is a single form field, json=, holding a from object with the neid and encoded
		// old path and a to object with the encoded new path.
		String jsonBuffer = "";
		// from
		jsonBuffer += JsonStrings.jsonStringField("neid", "" + file.getNeid(), ",");
		jsonBuffer += JsonStrings.jsonStringField("path", "" + PathUtils.urlEncode(file.getPath()), "");
		String pathFrom = jsonBuffer;

		// to
		String pathTo = JsonStrings.jsonStringField("path", PathUtils.urlEncode(replaceLastSegment(file.getPath(), newName)), "");
		String params = "{" + JsonStrings.jsonObjectField("from", pathFrom, ",");
		params += JsonStrings.jsonObjectField("to", pathTo, "");
		params += "}";
		params = "json=" + params;

		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_POST, "https://disk-api.example/v2/"
				+ "fileops/rename", null, params, renameCallback, callback,
				 10);
	}

	// Parses the result of a move request
	private com.lenovo.ledriver.netdisk.http.Callback moveCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object object, String result, int httpCode) {

			NetLog.logDebug("mMoveCallback:" + result);
			String code = "";
			try {
				JSONObject response = new JSONObject(result);
				// On 200 the message is passed back. On error, code stays empty and only the
				// status is mapped, so callers must read the status.
				if (httpCode == HttpURLConnection.HTTP_OK) {
					code = response.getString("message");
				} else {
					String errorCode = response.getString("code");
					httpCode = convertServerCode2Local(errorCode, httpCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<String> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<String>) object;
			if (callback != null)
				callback.onResult(code, httpCode);
		}
	};

	/**
	 * Builds an object with a from array of paths and a to object. A null dest targets the root
	 * path / without a neid; otherwise the destination's neid and encoded path are sent.
	 */
	private String buildMoveJson(ArrayList<FileItem> src, FileItem dest) {
		String json = "";
		String jsonPath = buildPathesJson(src);
		json += JsonStrings.rawJsonField("from", jsonPath, ",");

		if (dest == null) {
			jsonPath = JsonStrings.jsonStringField("path", "/", "");
			jsonPath = "{" + jsonPath + "}";
		} else {
			jsonPath = "{";
			jsonPath += JsonStrings.jsonLongField("neid", dest.getNeid(), ",");
			jsonPath += JsonStrings.jsonStringField("path", PathUtils.urlEncode(dest.getPath()), "");
			jsonPath += "}";
		}

		json += JsonStrings.rawJsonField("to", jsonPath, "");
		json = "{" + json + "}";

		return json;
	}

	/**
	 * Returns null, not an empty array, for a null or empty input. If one element fails, the array
	 * is returned with that slot partly filled and all later slots null.
	 */
	private FileItem[] parseFileItems(JSONArray array) {
		FileItem[] fileInfo = null;
		try {
			if (array != null && array.length() > 0) {
				fileInfo = new FileItem[array.length()];
				for (int i = 0; i < array.length(); i++) {
					fileInfo[i] = new FileItem();
					JSONObject file = array.getJSONObject(i);
					fileInfo[i].fromString(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileInfo;
	}

	/**
	 * Yields [] for a null or empty list and puts commas only between elements. Example: two files
	 * give [{path},{path}], with each path URL-encoded.
	 */
	private String buildPathesJson(ArrayList<FileItem> files) {
		String json = "[";
		if (files != null && files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				String jsonPath = "{" + JsonStrings.jsonStringField("path", PathUtils.urlEncode(files.get(i).getPath()), "");
				jsonPath += "}";

				if (i < (files.size() - 1))
					jsonPath += ",";

				json += jsonPath;
			}
		}

		json += "]";
		return json;
	}

	/**
	 * An empty srcFileList sends an empty from array. The caller's callback is the tag that
	 * moveCallback casts back.
	 */
	public int moveFiles(ArrayList<FileItem> srcFileList, FileItem descFile,
			com.lenovo.ledriver.netdisk.sdk.Callback<Object> callback) {
		String params = "json=" + buildMoveJson(srcFileList, descFile);
		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_POST, "https://disk-api.example/v2/"
				+ "fileops/move", null, params,
				moveCallback, callback,  10);
	}

	/**
	 * Delete the given files.
	 * 
	 * @param srcFileList
	 *            Files to be deleted.
	 * @param callback
	 *            Used to receive the asynchronous result.
	 * @return 1 if the request was sent, otherwise a negative error code.
	 */
	public int deleteFiles(ArrayList<FileItem> srcFileList,
			com.lenovo.ledriver.netdisk.sdk.Callback<Object> callback) {
		// The body is json= with an object whose pathes array comes from buildPathesJson;
		// deleteCallback reports the server message.
		String jsonString = "{";
		jsonString += JsonStrings.rawJsonField("pathes", buildPathesJson(srcFileList), "");
		jsonString += "}";
		String params = "json=" + jsonString;
		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_POST, "https://disk-api.example/v2/"
				+ "fileops/delete", null, params,
				deleteCallback,
				callback,  10);
	}

	// Parses the result of a share request
	private com.lenovo.ledriver.netdisk.http.Callback shareCallback = new com.lenovo.ledriver.netdisk.http.Callback() {

		@Override
		public void onResult(Object object, String result, int httpCode) {

			NetLog.logDebug("mShareCallback:" + result);
			String code = "";
			try {
				JSONObject response = new JSONObject(result);
				// On 200 the share link from url is returned as the string. On error the string is
				// the server message and the status is mapped.
				if (httpCode == HttpURLConnection.HTTP_OK) {
					code = response.getString("url");
				} else {
					code = response.getString("message");
					httpCode = convertServerCode2Local(response.getString("code"), httpCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			com.lenovo.ledriver.netdisk.sdk.Callback<String> callback = (com.lenovo.ledriver.netdisk.sdk.Callback<String>) object;
			if (callback != null)
				callback.onResult(code, httpCode);
		}
	};

	/**
	 * files must be non-null, and each item contributes only its neid. The password goes into the
	 * form body exactly as given. Example: two files give items=[{neid},{neid}] after
	 * mode=rp&password=.
	 */
	public int createDelivery(ArrayList<FileItem> files, String password,
			com.lenovo.ledriver.netdisk.sdk.Callback<String> callback) {
		String params = "mode=rp&password=" + password;
		params += "&";
		params += "items=";
		String jsonfiles = "[";
		for (int i = 0; i < files.size(); i++) {
			String jsonNeid = "{";
			jsonNeid += JsonStrings.jsonLongField("neid", files.get(i).getNeid(), "");
			jsonNeid += "}";
			if (i < (files.size() - 1))
				jsonNeid += ",";
			jsonfiles += jsonNeid;
		}
		jsonfiles += "]";
		params += jsonfiles;
		return sendRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_POST, "https://disk-api.example/v2/"
				+ "delivery/create", null, params,
				shareCallback, callback,  10);
	}

	/**
	 * Get thumbnail images of the files.
	 * 
	 * @param fileItem
	 *            File whose thumbnail is requested.
	 * @param largeRequired
	 *            Whether to obtain the big area stamps.
	 * @param callback
	 *            Used to receive the asynchronous result.
	 * @return 2 if the cached image was delivered, 1 if the request was sent,
	 *         otherwise a negative error code.
	 */
	public int getThumbnail(FileItem fileItem, boolean largeRequired,
			com.lenovo.ledriver.netdisk.sdk.Callback<Drawable> callback) {

		if (fileItem == null)
			return -6;

		if (!fileItem.isThumbExist())
			return -10;

		// The cache is checked first, for the size matching largeRequired. A hit answers
		// synchronously with 200 and returns 2 without a request.
		Drawable cachedImage = previewCache.load(fileItem,
				largeRequired ? PREVIEW_TYPE.LARGE : PREVIEW_TYPE.SMALL);

		if (cachedImage != null) {
			if (callback != null)
				callback.onResult(cachedImage, 200);
			return 2;
		}

		String encodedVpath = PathUtils.urlEncode(fileItem.getPath());
		String previewType = largeRequired ? "pic&width=1639&height=305"
				: "pic&width=128&height=128";
		// On a cache miss callback must be non-null, since its tag is read here; fileItem and the
		// flag go in data for PreviewCallback.
		PreviewCallback httpCb = new PreviewCallback(this, callback.getTag(),
				callback);

		httpCb.target = callback;
		httpCb.data = new Object[] { fileItem, largeRequired };

		StringBuffer buf = new StringBuffer();
		buf.append("https://disk-api.example/v2/preview_router/databox");
		buf.append(encodedVpath);
		buf.append("?type=");
		buf.append(previewType);
		buf.append("&rev=" + fileItem.getRevision());
		Map<String, String> thisHeader = buildAuthHeaders();

		// Returns 1 when executeAsync accepts the request and -6 otherwise; unlike sendRequest,
		// there is no -5 for a missing session.
		return HttpRequest.executeAsync(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, buf.toString(),
				thisHeader, null, httpCb) ? 1
				: -6;
	}

	// Downloads the file and stores it as a preview image; null on failure
	Drawable getPreviewFromItem(FileItem fileItem) {
		// Runs the download on the calling thread. It returns null for a null item, an empty path,
		// a missing session or any exception.
		Drawable drawable = null;
		if (fileItem != null) {
			String path = fileItem.getPath();
			if (path != null && path.length() != 0) {
				Map<String, String> thisHeader = buildAuthHeaders();
				if (thisHeader != null) {
					// Inserts '/' only when the path does not already start with one, as
					// listFolder does.
					String uri = (path.indexOf("/") != 0
							? "https://disk-api.example/v2/dl_router/databox" + "/"
							: "https://disk-api.example/v2/dl_router/databox")
							+ PathUtils.urlEncode(path);
					try {
						InputStream in = new HttpRequest(HttpClient.HttpRequestMethod.HTTP_METHOD_GET, uri,
								thisHeader, null, null).connect().getInputStream();
						drawable = previewCache.save(fileItem, in, PREVIEW_TYPE.ANY);
					} catch (Exception e) {
					}
				}
			}
		}
		return drawable;
	}

	// Starts the download and upload work in the service.
	public void startTransfer() {
		// Setting stopped makes isOffline return false until a Wi-Fi change clears it. The same
		// Intent is then sent twice, first as start_download and then as start_upload.
		stopped = true;
		Intent intent = new Intent(context, NetDiskService.class);
		intent.setAction("start_download");
		context.startService(intent);
		intent.setAction("start_upload");
		context.startService(intent);
	}

	/**
	 * Duplicates by equals are ignored, so one removeListener undoes any number of adds.
	 */
	public void addListener(com.lenovo.ledriver.netdisk.sdk.Callback<Object> appCallback) {
		NetLog.logDebug(",listener num:" + listeners.size() + "  ,new listener=" + appCallback);
		synchronized (listeners) {
			if (!listeners.contains(appCallback))
				listeners.add(appCallback);
		}
	}

	public void removeListener(com.lenovo.ledriver.netdisk.sdk.Callback<Object> appCallback) {
		synchronized (listeners) {
			listeners.remove(appCallback);
		}
	}

	/**
	 * Calls every listener in order while holding the lock, so add and remove calls from other
	 * threads wait until dispatch ends.
	 */
	public void notifyListeners(Object data, int state) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				Callback<Object> appCallback = listeners.get(i);
				appCallback.onResult(data, state);
			}
		}
	}

	/**
	 * Returns null rather than an empty map when there is no session, which sendRequest turns into
	 * -5. Otherwise it returns one Cookie header carrying the session id.
	 */
	public Map<String, String> buildAuthHeaders() {
		Map<String, String> headers = null;
		if (sessionId != null && sessionId.length() > 0) {
			headers = new HashMap<String, String>();
			StringBuilder cookie = new StringBuilder();
			cookie.append("X-LENOVO-SESS-ID").append("=").append(sessionId);
			headers.put("Cookie", cookie.toString());
		}
		return headers;
	}

	/**
	 * Set in init from PreviewImageCache.getInstance; shared by thumbnails, preview downloads, and
	 * the cache size and clear calls.
	 */
	PreviewImageCache previewCache;

	/**
	 * These photo settings forward straight to the PhotoObserver created in init; setPhotoSync
	 * returns whatever countInDb reports.
	 */
	public void setPhotoNetworkPolicy(boolean pictures, boolean videos) {
		photoObserver.setBackupOptions(pictures, videos);
	}

	public void setPhotoBackupFlags(boolean wifiOnly, boolean batteryOk) {
		photoObserver.setFilterOptions(wifiOnly, batteryOk);
	}

	public void setPhotoFolders(ArrayList<String> allFolders_selectedFolders) {
		photoObserver.saveAlbums(allFolders_selectedFolders);
	}

	public int setPhotoSync(boolean photoImport) {
		return photoObserver.countInDb(photoImport);
	}
}
