/*
 * Builds a GET to the naming server's "addr/2.1/query" path that identifies the device, the SIM
 * country and the locales, and parses the XML reply into a ServerAddress.
 * AbstractHttpRequest.execute() drives it: getRequest() supplies the URL, handleSuccess() stores
 * the parsed address, and handleError() decides between logging and throwing. Callers read
 * getServerAddress() afterwards; it is null when the reply held no Address entries.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * The request to query LDS address from the naming server.
 * 
 * @see AbstractHttpRequest
 * 
 */
public class QueryAddressRequest extends AbstractHttpRequest {
	
	private static final String TAG = "QueryAddressRequest";
	private static final String URL_LDS_PATH_21 = "addr/2.1/query?";
	/**
	 * Base URL to which the query path is appended directly, so it needs a trailing "/".
	 */
	private String ldsDefault = "http://lds.example/";
	private Context context = null;
	private ServerAddress serverAddr = null;
	private long serverDate = 0;
	private String sid = null;
	private String mLocStr = null;

	public QueryAddressRequest(HttpClient httpClient, Context context,String sid,String locStr) {
		super(httpClient);
		this.context = context;
		this.sid = sid;
		this.mLocStr = locStr;
	}

	/**
	 * @return the LDS address which should be queried.
	 */
	public String getLdsDefault() {
		return ldsDefault;
	}

	@Override
	public HttpUriRequest getRequest() {
		// The sid is appended exactly as given, without URL encoding.
		String url = ldsDefault + URL_LDS_PATH_21 + "sid=" + sid;
		// The four device values are built in one expression, so if any encode or Device call
		// throws, none of them is appended and the URL carries no device parameters.
		try {
			// device info
			url += "&didt=" + LDSCodecV1.encode(Device.getDeviceidType(context)) 
					+ "&did=" + LDSCodecV1.encode(Device.getDeviceId(context))
					+ "&dm=" + LDSCodecV1.encode(Device.getModel(context)) 
					+ "&dv=" + LDSCodecV1.encode(Device.getManufacture(context));
		} catch (Exception e) {
			Log.e(TAG+".getRequest", e.toString());
		}
		
		// Needs a non-null Context; the country code is upper-cased, so "cn" becomes "CN".
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = tm.getSimCountryIso();
		if(simCountry != null && simCountry.length() > 0) {
			url += "&simcountry=" + simCountry.toUpperCase();
		}
		
		// Appended in Locale.toString() form, for example "en_US".
		url += "&oslocale=" + Locale.getDefault();
		
		if(mLocStr != null && mLocStr.length()>0){
			url += "&locale=" + mLocStr;
		}
		Log.d(TAG+".getRequest", "url=" + url);
		return generateGetRequest(url);
	}

	/**
	 * @return the queried LDS address containing the lds server urls to be used.
	 */
	public ServerAddress getServerAddress() {
		return serverAddr;
	}

	/**
	 * @return the date of server.
	 */
	public long getServerDate() {
		return serverDate;
	}

	@Override
	protected void handleError(HttpResponse response) {
		// The status is tested with a bit mask, not equality: any code whose bits include those of
		// 400, such as 404, is only logged and execute() returns false, while other codes throw.
		if ((HttpStatus.SC_BAD_REQUEST & response.getStatusLine().getStatusCode()) == HttpStatus.SC_BAD_REQUEST) {
			// Request URL is bad
			Log.e(TAG, "Bad request. Response=" + response);
		} else {
			throw new RequestFailedException("Unknow Exception:" + response.getStatusLine().toString());
		}
	}

	@Override
	protected void handleSuccess(HttpResponse response) {
		try {
			String result = EntityUtils.toString(response.getEntity());
			// parse returns null when no Address element was found, and that null replaces any
			// address set earlier.
			serverAddr = ServerAddress.parse(result);
		} catch (ParseException e) {
			throw new RequestFailedException("ParseException", e);
		} catch (IOException e) {
			throw new RequestFailedException("IOException", e);
		}
	}

	/**
	 * Set the LDS address for querying.
	 * 
	 * @param ldsDefault the LDS address to be set.
	 */
	public void setLdsDefault(String ldsDefault) {
		this.ldsDefault = ldsDefault;
	}

	/**
	 * Set the server address for querying.
	 * 
	 * @param serverAddress the server address to be set.
	 */
	public void setServerAddress(ServerAddress serverAddress) {
		this.serverAddr = serverAddress;
	}
}
