/*
 * Lazily created singleton; the NetDiskApi given on the first getInstance call is kept, and later
 * arguments are ignored.
 */
package com.lenovo.ledriver.netdisk.http;

public class HttpManager {
	private static HttpManager instance = null;
	private NetDiskApi client;

	private HttpManager(NetDiskApi client) {
		this.client = client;
	}

	public static HttpManager getInstance(NetDiskApi client) {
		if (instance == null) {
			instance = new HttpManager(client);
		}
		return instance;
	}
}
