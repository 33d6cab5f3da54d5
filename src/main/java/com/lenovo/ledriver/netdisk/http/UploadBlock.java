package com.lenovo.ledriver.netdisk.http;

/**
 * One block of a file cut for chunked upload: its byte offset, its length (at most 4 MiB) and the
 * hex SHA-256 of its bytes.
 */
public class UploadBlock {
	private final long offset;
	private final int length;
	private final String hash;

	public UploadBlock(long offset, int length, String hash) {
		this.offset = offset;
		this.length = length;
		this.hash = hash;
	}

	public long getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String getHash() {
		return hash;
	}
}
