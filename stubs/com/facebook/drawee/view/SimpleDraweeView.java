package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the image library's view (the app uses it only as an ImageView and never starts the
 * library): shows the image it is given, as an ImageView does.
 */
public class SimpleDraweeView extends ImageView {
    /**
     * Needs no Fresco.initialize; Fresco's own view throws when Fresco is uninitialized.
     */
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
