/*
 * Builds a ToggleButton2 from ToggleStateProvider.defaultState(); the private constructor leaves
 * create() as the only way to get one.
 */
package com.lenovo.ledriver.view.togglebutton;

public class ToggleDefaults extends ToggleButton2 {

    private ToggleDefaults(ToggleState state) {
        super(state);
    }

    public static ToggleDefaults create() {
        return new ToggleDefaults(ToggleStateProvider.defaultState());
    }
}
