/*
 * A single callback; on is the state after the tap.
 */
package com.lenovo.ledriver.view;

/** Told by ToggleButton when a tap flips it. */
public interface OnToggleChangedListener {
    void onToggleChanged(boolean on);
}
