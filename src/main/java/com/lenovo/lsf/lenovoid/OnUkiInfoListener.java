/*
 * Passed to LenovoIDApi.getUkiInfo; a failure arrives as a UkiInfo with a non-empty error code.
 */
package com.lenovo.lsf.lenovoid;

/** Receives the user's key info (nickname, gender, avatar); called on a worker thread. */
public interface OnUkiInfoListener {
    void onResult(UkiInfo info);
}
