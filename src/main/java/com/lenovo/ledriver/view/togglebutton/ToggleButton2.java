/*
 * Only stores the state it is given; the protected constructor limits creation to subclasses and
 * this package.
 */
package com.lenovo.ledriver.view.togglebutton;

/**
 * A toggle built from a state (ToggleDefaults builds one from the default state); ToggleListener is
 * told with the toggle that changed.
 */
public class ToggleButton2 {
    protected ToggleState state;

    protected ToggleButton2(ToggleState state) {
        this.state = state;
    }
}
