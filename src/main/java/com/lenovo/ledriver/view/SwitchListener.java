/*
 * onChecked is called for the on state and onUnchecked for off.
 */
package com.lenovo.ledriver.view;

/** Told by SwitchButton when a tap turns it on or off. */
public interface SwitchListener {
    void onChecked();

    void onUnchecked();
}
