/*
 * Runs one HTTP exchange through a shared HttpClient. execute() asks the subclass for the request
 * via getRequest(), sends it, and passes the response to handleSuccess() for status 200 or to
 * handleError() otherwise. Subclasses keep whatever they parse in their own fields, which callers
 * read after execute() returns. Transport failures become RequestFailedException, so a caller sees
 * either a boolean or that exception. Static helpers build GET and form POST requests and split
 * query parameters.
 */
package com.lenovo.lsf.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * The common class of http request.<br>
 * You should ensure all connections with servers are released by calling
 * ClientConnectionManager.closeExpiredConnections() and
 * ClientConnectionManager.closeIdleConnections() if in a keepalive connection
 * way.
 * 
 * 
 */
public abstract class AbstractHttpRequest {
	
	private static final String TAG = "AbstractHttpRequest";
	private static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";
	/**
	 * Supplied by the caller and never closed here; releasing connections is left to whoever owns
	 * the client.
	 */
	private HttpClient httpClient = null;

	protected AbstractHttpRequest(HttpClient httpClient) {
		super();
		this.httpClient = httpClient;
	}

    /**
     * Encode the given string with UTF-8 format. 
     * It's used for unicode string such as Chinese string.
     * @param s string to be encoded.
     * @return the encoded string.
     */
    public static String encode(String s) {
        // Spaces become "+" and non-ASCII characters become percent-escaped UTF-8 bytes; the empty
        // default is returned only if UTF-8 were unsupported, which Java does not permit.
        String encodeStr = "";
        try {
            encodeStr = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	Log.e(TAG,"encode error : "+e);
        }
        return encodeStr;
    }
	
	
	/**
	 * Execute the http request.
	 * 
	 * @param keepAlive the request is keep-alive or not. true as keep-alive
	 * connection.
	 * @return true if the request is executed successfully, otherwise false.
	 * @throws RequestFailedException if failed to execute the request
	 * in the reason of {@link ClientProtocolException} or {@link IOException}.
	 */
	public final boolean execute(boolean keepAlive) {
		// getRequest() is called anew on every execute, so a subclass may change its parameters
		// between runs.
		return executeRequest(keepAlive, getRequest());
	} 
	
	/**
	 * Get the request to be executed.
	 * 
	 * @return the http request.
	 */
	protected abstract HttpUriRequest getRequest();

	/**
	 * Handle the success response.<br>
	 * In this method, server entity should be converted according to different
	 * protocol such as JSON, WML etc.
	 * 
	 * @param response the success response.
	 * @throws RequestFailedException when failed to read the entity data
	 * from the response.
	 */
	protected abstract void handleSuccess(HttpResponse response);

	/**
	 * Handle the error response.<br>
	 * In this method, server entity should be converted according to different
	 * protocol such as JSON, WML etc., and appropriate exceptions are thrown
	 * according to different situations.
	 * 
	 * @param response the response indicating error occurred.
	 * @throws RequestFailedException if the error cannot be handled.
	 */
	protected abstract void handleError(HttpResponse response);

	/**
	 * Execute the http request.
	 * 
	 * @param keepAlive the request is keep-alive or not. true - keep-alive
	 * connection.
	 * @param httpRequest the http request to execute.
	 * @return true if the request is executed successfully, otherwise false.
	 * @throws RequestFailedException if failed to execute the request
	 * in the reason of {@link ClientProtocolException} or {@link IOException}.
	 */
	private final boolean executeRequest(boolean keepAlive, HttpUriRequest httpRequest) {
		assert httpClient != null;

		// A subclass signals "nothing to send" by returning null, which counts as failure without
		// any network call.
		if (httpRequest == null) {
			return false;
		}

		if (keepAlive) {
			// Only adds the header; whether the connection is actually reused depends on the
			// client's connection manager.
			httpRequest.addHeader("Keep-Alive", "timeout=20, max=20");
		}

		HttpResponse httpResponse = null;
		try {
			Log.d(TAG, "Execute request:" + httpRequest.getURI().toString());
			httpResponse = httpClient.execute(httpRequest);
			// Only exactly 200 counts as success; other 2xx codes such as 204 go to handleError.
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				handleSuccess(httpResponse);
				return true;

			} else {
				// If handleError returns normally, control falls through to the final return
				// false.
				handleError(httpResponse);
			}
		} catch (ClientProtocolException e) {
			// RequestFailedException is thrown without a throws clause, so it is unchecked and
			// reaches the caller of execute() directly.
			throw new RequestFailedException("ClientProtocolException while excuting request:" + httpRequest.getURI().toASCIIString(),
					e);
		} catch (IOException e) {
			// For https requests, the IOException is also logged with its stack trace before being
			// wrapped.
			if ("https".equalsIgnoreCase(httpRequest.getURI().getScheme())) {
				Log.w(TAG, "IOException (" + e.getMessage() + ") to execute request:" + httpRequest.getURI().toString(),
						e);
			}
			throw new RequestFailedException("IOException while excuting request:" + httpRequest.getURI().toASCIIString(), e);
		}
		return false;
	}

	/**
	 * Generate a post request.
	 * 
	 * @param url the url to be posted to.
	 * @param data the data posted in the url.
	 * @return the http post object.
	 */
	protected static HttpPost generatePostRequest(String url, String data) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type", CONTENT_TYPE_URLENCODED);
		try {
			// StringEntity's constructor declares UnsupportedEncodingException; on that path the
			// post is returned without a body.
			httpPost.setEntity(new StringEntity(data));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	/**
	 * Generate a get request.
	 * 
	 * @param url the url to get.
	 * @return the http get object.
	 */
	protected static HttpGet generateGetRequest(String url) {
		return new HttpGet(url);
	}

	/**
	 * Get parameters from the url.<br>
	 * The format of the url should be "http://serverurl/param=value&...&param=value".
	 * 
	 * @param url the url containing the parameters.
	 * @return the values of parameters. Key is the parameter name. Value is the
	 * parameter value.
	 */
	protected static Map<String, String> parseParams(String url) {
		String[] params = url.split("&");
		Map<String, String> req = new HashMap<String, String>();
		for (String p : params) {
			String[] vs = p.split("=");
			// Pieces without exactly one '=' followed by a value, such as "flag", "x=" or "x=1=2",
			// are dropped; values are not URL-decoded, and a repeated key keeps its last value.
			if (vs.length == 2) {
				String key = vs[0].substring(Math.max(vs[0].lastIndexOf('/'), vs[0].lastIndexOf('?')) + 1);
				req.put(key, vs[1]);
			}
		}
		return req;
	}
}
