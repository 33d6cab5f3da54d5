/*
 * Holds one buffer read from a response stream, its valid length and owning task.
 */
package com.lenovo.ledriver.netdisk.http;

class ResponseChunk {
    final HttpsRequestTask owner;
    byte[] data;
    int length;

    ResponseChunk(HttpsRequestTask owner, byte[] data, int len) {
        this.owner = owner;
        this.data = data;
        this.length = len;
    }
}
