/*
 * A thin layer over SwitchButton: the two setters call setState, and the listener setter turns the
 * parent's two callbacks into one boolean.
 */
package com.lenovo.ledriver.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch the settings screens use, on SwitchButton: setToggleOn/Off change the state without
 * telling the listener; a tap flips it and tells the listener.
 */
public class ToggleButton extends SwitchButton {

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleOn() {
        setState(true);
    }

    public void setToggleOff() {
        setState(false);
    }

    public void setOnToggleChanged(final OnToggleChangedListener listener) {
        // A null listener is accepted here but throws NullPointerException at the first callback.
        setOnSwitchButtonListener(new SwitchListener() {
            @Override
            public void onChecked() {
                listener.onToggleChanged(true);
            }

            @Override
            public void onUnchecked() {
                listener.onToggleChanged(false);
            }
        });
    }
}
