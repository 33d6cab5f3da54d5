/*
 * Checked, so every caller of a request method must handle or declare it; only a message is kept.
 */
package com.lenovo.lsf.lenovoid.net;

/** A request to the account server that could not be made (no connection, I/O failure). */
public class HttpUtilException extends Exception {
    public HttpUtilException(String message) {
        super(message);
    }
}
