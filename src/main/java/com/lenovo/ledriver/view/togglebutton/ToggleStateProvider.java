/*
 * Makes a new off state on each call instead of sharing one.
 */
package com.lenovo.ledriver.view.togglebutton;

/**
 * Hands out the states toggles start from.
 */
public class ToggleStateProvider {

    /** Off. */
    public static ToggleState defaultState() {
        return new ToggleState(false);
    }
}
