package com.lenovo.lps.sus;

/**
 * Stand-in for the update service's event kinds (the update SDK is not served); the names are the
 * ones the app switches on.
 */
public enum EventType {
    SUS_QUERY_RESP,
    SUS_FINISH,
    SUS_DOWNLOADSTART,
    SUS_DOWNLOADPROGRESS,
    SUS_DOWNLOADCOMPLETE,
    SUS_WARNING_PENDING,
    SUS_FAIL_NOWLANCONNECTED,
    SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST,
    SUS_FAIL_DOWNLOAD_EXCEPTION,
    SUS_FAIL_NETWORKUNAVAILABLE,
    SUS_FAIL_INSUFFICIENTSTORAGESPACE
}
