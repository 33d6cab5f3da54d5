/*
 * The single STInfo carries either the ticket or the error code, told apart by isStinfo().
 */
package com.lenovo.lsf.lenovoid;

/** Receives the outcome of a service-ticket request. */
public interface OnSTInfoListener {
    void onFinished(STInfo info);
}
