/*
 * Records a lifetime and its start time in milliseconds, tests expiry against the clock, and
 * writes or reads both values under two fixed preference keys.
 */
package com.lenovo.lsf.common;

import android.content.SharedPreferences;

/** How long a cached value holds: its lifetime in seconds from when it was made. */
public class TimeToLive {
    private static final String KEY_TTL = "ttl";
    private static final String KEY_CREATED = "ttlCreated";
    private final int seconds;
    private final long created;

    public TimeToLive(int seconds) {
        this(seconds, System.currentTimeMillis());
    }

    private TimeToLive(int seconds, long created) {
        this.seconds = seconds;
        this.created = created;
    }

    public boolean isExpired() {
        // seconds is widened to long before the multiplication, so large lifetimes do not
        // overflow; 3600 created at t expires from t + 3,600,000 ms, and 0 expires at once.
        return System.currentTimeMillis() >= created + seconds * 1000L;
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt(KEY_TTL, seconds);
        // Only puts the values; the caller must commit or apply the editor.
        editor.putLong(KEY_CREATED, created);
    }

    /** The lifetime saved in preferences, or null when none was. */
    public static TimeToLive restore(SharedPreferences preferences) {
        if (!preferences.contains(KEY_TTL)) {
            return null;
        }
        // A saved ttl without a start time restores with start 0, which is already expired for any
        // ordinary lifetime.
        return new TimeToLive(preferences.getInt(KEY_TTL, 0), preferences.getLong(KEY_CREATED, 0));
    }
}
