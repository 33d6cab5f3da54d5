/*
 * An immutable flag with no getter; the package-visible field is readable only inside this
 * package.
 */
package com.lenovo.ledriver.view.togglebutton;

/**
 * The on/off state a toggle is built from (ToggleStateProvider hands out the default one).
 */
public class ToggleState {
    final boolean on;

    public ToggleState(boolean on) {
        this.on = on;
    }
}
