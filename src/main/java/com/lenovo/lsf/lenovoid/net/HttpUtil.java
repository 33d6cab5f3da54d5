/*
 * Sends HTTP GET, POST or PUT requests through HttpURLConnection and turns failed responses into
 * error codes. Callers use request or requestRetryHttp. Both pass the work to streamRequestUrl and
 * throw HttpUtilException when it returns null. streamRequestUrl builds the URL with buildURL and
 * urlencode, adds headers and, for non-GET methods, writes a form body, then reads the whole
 * response into a RequestResult. handleErrorRetStr and handleStatusCodeRetInt then map that result
 * to a string or integer code through HttpParser.parseError, and the class keeps no state between
 * calls.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class HttpUtil {
	
	private static final String TAG = "HttpUtil";
	
	private static final String UTF_8_ENCODE = "UTF-8";
	
	public static enum RequestMethod{
		GET,POST,PUT;
	}
	
	private HttpUtil(){}

	/**
	 * Joins baseUrl and url, adding a query string only when params is non-empty. It returns null
	 * if anything throws, and the later new URL(null) then fails inside streamRequestUrl's try
	 * block.
	 */
	private static String buildURL(String baseUrl, String url, String params[]) {
		String newUrl = null;
		try {
			if (params != null && params.length > 0) {
				url += ("?" + urlencode(params));
			}
			// The replacement covers only the path and query, not baseUrl. For params {"q","a b"},
			// urlencode yields "q=a+b", so the query becomes "?q=a%20b".
			url = url.replace("+", "%20").replace("*", "%2A");
			newUrl = baseUrl + url;
		} catch (Exception e) {

		}
		return newUrl;
	}
	
	/**
	 * Returns the parsed error unchanged when it starts with "USS" in any case. Otherwise it
	 * builds "USS-H" plus the HTTP status, so a 404 with no USS code gives "USS-H404".
	 */
	public static String handleErrorRetStr(RequestResult result) {
		String errorCode = null;
		int status_code = result.status_code;
		
		String error = HttpParser.parseError(result);
		LogUtil.d(TAG, "handleErrorRetStr code : " + error);
		
		if(error != null && error.substring(0, 3).equalsIgnoreCase("USS")) {
			errorCode = error;
		}else {
			errorCode = "USS-H" + status_code;
		}
		
		LogUtil.d(TAG, "handleErrorRetStr : " + errorCode);
		
		return errorCode;
	}
	
	/**
	 * Returns 0 only for status 200. Any other status returns the status itself, unless the body
	 * holds a USS code, whose digits after the fourth character win. For example, "USS-0111"
	 * becomes 111.
	 */
	public static int handleStatusCodeRetInt(RequestResult result) {
		int ret = 0;
		int status_code = result.status_code;
		
		if(status_code != 200) {
			ret = status_code;
			//解析错误码
			String error = HttpParser.parseError(result);
			if(error != null && error.substring(0, 3).equalsIgnoreCase("USS")) {
				ret = Integer.valueOf(error.substring(4));
			}
		}
		LogUtil.d(TAG, "handleStatusCodeRetInt : " + ret);
		return ret;
	}
	
	/**
	 * Reports true only on a non-wifi network whose extra info ends with "wap" and whose default
	 * proxy host equals one of two fixed addresses. Any exception, such as a missing service,
	 * yields false.
	 */
	private static boolean isWap(Context paramContext) {
		boolean result = false;
		String defaultHost;
		try {
		    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
		    if ((localNetworkInfo != null) 
		        && (!localNetworkInfo.getTypeName().toLowerCase(Locale.ENGLISH).equals("wifi")) 
		        && (localNetworkInfo.getExtraInfo() != null) 
		        && (localNetworkInfo.getExtraInfo().toLowerCase(Locale.ENGLISH).endsWith("wap"))){
				defaultHost = android.net.Proxy.getDefaultHost();
		    	result = ("10.0.0.172".equals(defaultHost) || "10.0.0.200".equals(defaultHost));
		    }
		} catch (Exception localException){
			
		}
		
		return result;
	}
	
	/**
	 * Makes a single attempt with no WAP check and no retry. A null result from streamRequestUrl
	 * becomes HttpUtilException("HTTP_EXCEPTION").
	 */
	public static RequestResult request(Context paramContext, RequestMethod method, String baseUrl, 
			String uri,String[] params, Map<String, String> headers) throws HttpUtilException {
		RequestResult result = null;
		
		LogUtil.d(TAG,"accessing server url = " + baseUrl + uri);
		result = streamRequestUrl(method, baseUrl, uri, params, headers);
		
		if(result == null) {
			throw new HttpUtilException("HTTP_EXCEPTION");
		}else {
			return result;
		}
	}
	
	
	
	public static RequestResult requestRetryHttp(Context paramContext, RequestMethod method, String baseUrl, 
			String uri,String[] params, Map<String, String> headers) throws HttpUtilException {
		RequestResult result = null;
		
		String url;
		
		// On WAP, only the scheme of baseUrl is changed to plain http and a single attempt is
		// made. Without WAP, the same baseUrl is tried up to twice.
		if(isWap(paramContext)) {
			// if using wap, we use http, not tls connection
			url = baseUrl.replace("https://", "http://");
			LogUtil.d(TAG,"use wap accessing server url = " + url + uri);
			result = streamRequestUrl(method, url, uri, params, headers);
		} else {
			
			// no wap, first using tls connection,if fail, repeat once over tls
			try {
				LogUtil.d(TAG,"accessing server url = " + baseUrl + uri);
				result = streamRequestUrl(method, baseUrl, uri, params, headers);
			} catch (Exception e) {
				LogUtil.d(TAG,"streamRequest exception = " + e.toString());
			}
		// The second attempt runs only when the first left result null. streamRequestUrl reports
		// every failure that way, including a null error stream.
		if(result == null) {
			try {
				url = baseUrl;
				LogUtil.d(TAG,"accessing server url = " + url + uri);
				result = streamRequestUrl(method, url, uri, params, headers);
			} catch (Exception e) {
				LogUtil.d(TAG,"streamRequest exception = " + e.toString());
			}
		}
		}
		
		if(result == null) {
			throw new HttpUtilException("HTTP_EXCEPTION");
		}else {
			return result;
		}
		
	}
	
	/**
	 * For GET, params go into the query string. For other methods, they go into the request body.
	 * Both branches use 20-second connect and read timeouts and always disconnect in finally.
	 */
	private static RequestResult streamRequestUrl(RequestMethod method,String baseUrl, String requesturl,
	           String[] params, Map<String, String> headers) {
		HttpURLConnection urlConn = null;
		RequestResult retResult = null;
		if(method == RequestMethod.GET) {
			try {
				String newUrl = buildURL(baseUrl, requesturl, params);
				URL url = new URL(newUrl);
				urlConn = (HttpURLConnection) url.openConnection();
				if (headers != null) {
					for (String key : headers.keySet()) {
						String value = headers.get(key);
						urlConn.addRequestProperty(key, value);
					}
				}
				urlConn.setConnectTimeout(20000);
				urlConn.setReadTimeout(20000);
				urlConn.connect();
				//get status code
				retResult = new RequestResult();
				retResult.status_code = urlConn.getResponseCode();
				
				// get the response
				InputStream input;
				
				// Statuses of 400 and above are read from the error stream, so callers still get
				// the server's error body for parsing.
				if(retResult.status_code >= 400) {
					input = urlConn.getErrorStream();
				}else {
					input = urlConn.getInputStream();
				}
				
				// A missing stream discards the status code already read, and the caller sees this
				// exactly as it sees a network failure.
				if (input == null) {
					return null;
				}
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				int c;
				byte[] b = new byte[1024];
				while ((c = input.read(b)) != -1) {
					output.write(b, 0, c);
				}
				input.close();
				retResult.bresult = output.toByteArray();
				return retResult;
			} catch (Exception e1) {
				LogUtil.i(TAG, e1.toString());
				return null;
			} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
				
		}else {
			try {
				String newUrl = buildURL(baseUrl, requesturl, null);
				URL url = new URL(newUrl);
				urlConn = (HttpURLConnection) url.openConnection();
				if (headers != null) {
					for (String key : headers.keySet()) {
						String value = headers.get(key);
						urlConn.addRequestProperty(key, value);
					}
				}
				
				//add request method
				urlConn.setRequestMethod(method.name());
				urlConn.setConnectTimeout(20000);
				urlConn.setReadTimeout(20000);
				urlConn.setDoOutput(true);
				
				//params decode
				StringBuffer str_params = new StringBuffer();
				// The body is built from key/value pairs. An odd length aborts the request with
				// null, and any pair with a null key or value is skipped.
				if(params != null && params.length >= 2){
					if(params.length % 2 != 0){
						return null;
					}
					for (int i = 0; i < params.length; i=i+2)
					{
						if (params[i] == null || params[i + 1] == null)
							continue;
						// Unlike urlencode, only the value is URL-encoded here. For {"a","1
						// 2","b","x"}, the body is "a=1+2&b=x" once the trailing "&" is removed.
						str_params.append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], UTF_8_ENCODE)).append("&");
		            }
					if(str_params.length() > 0){
						str_params.deleteCharAt(str_params.length() - 1);
					}
				}
				LogUtil.i(TAG,"str_params length = " + str_params.length());
				// An empty body is still written, so a POST or PUT with no params sends zero
				// bytes.
				urlConn.getOutputStream().write(str_params.toString().getBytes("UTF-8"));
				urlConn.getOutputStream().flush();
				//get status code
				retResult = new RequestResult();
				retResult.status_code = urlConn.getResponseCode();
				LogUtil.i(TAG,"code = " + retResult.status_code);
				// get the response
				InputStream input;
				
				if(retResult.status_code >= 400) {
					input = urlConn.getErrorStream();
				}else {
					input = urlConn.getInputStream();
				}
				
				if (input == null) {
					return null;
				}
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				int c;
				byte[] b = new byte[1024];
				while ((c = input.read(b)) != -1) {
					output.write(b, 0, c);
				}
				input.close();
				retResult.bresult = output.toByteArray();
				return retResult;
			} catch (IOException e) {
				LogUtil.i(TAG,e.toString());
				return null;
			} catch (Exception e) {
				LogUtil.i(TAG,e.toString());
				return null;
			}finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
		}
	}
	
	/**
	 * Holds the HTTP status and the raw response bytes. bresult is set only by streamRequestUrl.
	 */
	public static class RequestResult {
		public int status_code;
		byte[] bresult;
		public byte[] getBytes() {
			return bresult;
		}
		public String getString() {
			// Decodes with the platform's default charset, not the UTF-8 used when encoding the
			// request.
			return new String(bresult);
		}
	}
	
	
	/**
	 * Encodes both keys and values as "k=v" pairs joined by "&", and drops pairs whose value is
	 * null. An odd length throws IllegalArgumentException, while an encoding failure returns null.
	 */
	public static String urlencode(String[] params) {
	    if (params.length % 2 != 0) {
	      throw new IllegalArgumentException(
	          "Params must have an even number of elements.");
	    }
	    
	    String str = "";
	    boolean first = true;
	    try {
	      for (int i = 0; i < params.length; i++) {
	        if (params[i + 1] != null) {
	          if (first) {
	            first = false;
	          } else {
	            str += "&";
	          }
	          str += URLEncoder.encode(params[i], UTF_8_ENCODE)
            + "=" + URLEncoder.encode(params[i + 1], UTF_8_ENCODE);
	        }
	        // Together with the loop's own increment, this advances i by two, so i always points
	        // at a key and i + 1 at its value.
	        i++;
	      }  
	      return str.replace("*", "%2A");
	    } catch (Exception e) {
	      return null;
	    }
	  }
}
