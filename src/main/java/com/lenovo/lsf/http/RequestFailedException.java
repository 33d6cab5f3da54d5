/*
 * Unchecked, so callers need not declare it; the second constructor keeps the underlying failure
 * as the cause.
 */
package com.lenovo.lsf.http;

/** An HTTP request that failed in a way its caller should hear of. */
public class RequestFailedException extends RuntimeException {
    public RequestFailedException(String message) {
        super(message);
    }

    public RequestFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
