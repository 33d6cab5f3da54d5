/*
 * Callbacks that receive a ToggleButton2 when it turns on or off.
 */
package com.lenovo.ledriver.view.togglebutton;

public interface ToggleListener {

    void onToggleOn(final ToggleButton2 toggle);

    void onToggleOff(final ToggleButton2 toggle);
}
