package com.lenovo.lps.sus;

/**
 * Stand-in for the update service's listener (the update SDK is not served): each event, with the
 * query answer (JSON text) or a payload such as a Bundle holding the download "rate".
 */
public interface SUSListener {
    void onUpdateNotification(EventType eventType, String pkgInfo, Object object);
}
