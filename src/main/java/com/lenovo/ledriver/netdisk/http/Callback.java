/*
 * Base HTTP callback with empty default hooks; subclasses override onResult or onConnection and
 * read tag, target and the per-request data array.
 */
package com.lenovo.ledriver.netdisk.http;

import java.net.HttpURLConnection;

public abstract class Callback {
	protected Object tag;
	protected Object target;
	protected Object[] data;

	public Callback() {
	}

	public Callback(Object tag, Object callback) {
		this.tag = tag;
		this.target = callback;
	}

	public Object getTag() {
		return this.tag;
	}

	public void onResult(Object tag, String result, int sequenceID) {
	}

	public void onConnection(HttpURLConnection connection, int sequenceID) {

	}

}
