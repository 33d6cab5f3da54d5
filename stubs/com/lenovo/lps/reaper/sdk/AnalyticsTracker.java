/*
 * Every trackEvent overload fills missing parts with null or 0 and, like trackThrowable, ends in
 * record, which logs with the current user id and appends; initialize and unInitialize only flip a
 * flag.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics SDK's tracker (the SDK and its server are not served): one tracker per
 * process that logs each event and keeps it in memory, in the order given, as
 * "category/action/label/value/params".
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean initialized;
    private volatile String userId;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public boolean isTrackerInitialized() {
        return initialized;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public void unInitialize(boolean flush) {
        initialized = false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackThrowable(Throwable throwable) {
        record("Throwable/" + throwable);
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, 0, null);
    }

    public void trackEvent(String category, String action, ParamMap params) {
        trackEvent(category, action, null, 0, params);
    }

    public void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, null);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
        record(category + "/" + action + "/" + label + "/" + value + "/" + params);
    }

    /** The events kept so far, oldest first. */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    private void record(String event) {
        Log.i(TAG, "user " + userId + ": " + event);
        events.add(event);
    }
}
