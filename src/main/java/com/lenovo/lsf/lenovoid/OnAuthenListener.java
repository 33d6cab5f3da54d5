/*
 * One callback reports both success and failure, and ret tells how to read data.
 */
package com.lenovo.lsf.lenovoid;

/**
 * Result of LenovoIDApi.getStData: ret true with the ST (or the user name when no ST was asked for),
 * false with an error code such as USS-0101.
 */
public interface OnAuthenListener {
    void onFinished(boolean ret, String data);
}
