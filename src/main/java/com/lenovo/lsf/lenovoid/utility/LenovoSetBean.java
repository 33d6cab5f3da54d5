/*
 * Plain public fields with no checks: whoever reads them parses the colour text and looks up the
 * drawable names.
 */
package com.lenovo.lsf.lenovoid.utility;

/**
 * The host app's look for the account screens: colours as "#rrggbb" text, drawables as
 * resource names. A field left null means "use the screen's own".
 */
public class LenovoSetBean {
    public String actionbar_color;
    public String default_color;
    public String text_color;
    public String select_button_drawable;
    public String default_button_drawable;
    public String select_background;
    public String default_background;
}
