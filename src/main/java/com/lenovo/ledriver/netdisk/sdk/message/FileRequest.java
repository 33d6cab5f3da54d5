/*
 * Carries the five search parameters to whatever sends the query; the constructor is the only
 * place they are set, and the getters return them unchanged.
 */
package com.lenovo.ledriver.netdisk.sdk.message;

/**
 * A search request: the cloud folder to search under ("" for the whole drive), the words, the
 * type filter and the page (offset, limit).
 */
public class FileRequest {
	private String path;
	private String query;
	private String type;
	private int offset;
	private int limit;

	/**
	 * No checks are made, so null text or a negative offset or limit is stored as given.
	 */
	public FileRequest(String path, String query, String type, int offset, int limit) {
		this.path = path;
		this.query = query;
		this.type = type;
		this.offset = offset;
		this.limit = limit;
	}

	public String getPath() {
		return path;
	}

	public String getQuery() {
		return query;
	}

	public String getType() {
		return type;
	}

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}
}
