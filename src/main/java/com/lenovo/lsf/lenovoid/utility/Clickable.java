/*
 * Text span that passes clicks to an optional listener and draws its text in a given color,
 * without underline, on white.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class Clickable extends ClickableSpan {
    public String textColor;
    private final View.OnClickListener mListener;

    public Clickable(View.OnClickListener listener, String color) {
        mListener = listener;
        textColor = color;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // textColor must be a string Color.parseColor accepts, such as "#0f66ad", or drawing
        // throws IllegalArgumentException.
        ds.setColor(Color.parseColor(textColor));
        ds.setUnderlineText(false);
        ds.bgColor = Color.WHITE;
    }

}
