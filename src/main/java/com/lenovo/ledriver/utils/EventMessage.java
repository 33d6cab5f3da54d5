/*
 * Holds one int for an event; the no-argument constructor leaves it at 0, and the other
 * constructor logs and stores it.
 */
package com.lenovo.ledriver.utils;

import android.util.Log;

public class EventMessage {
    private static final String TAG = EventMessage.class.getSimpleName();
    public EventMessage(){}

    private int value;

    public EventMessage(int value) {
        Log.e(TAG, " EventBus.getDefault().post ----");
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
