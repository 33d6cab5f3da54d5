/*
 * Only the one- and two-argument constructors are passed through, and every behaviour comes from
 * the library parent.
 */
package com.lenovo.ledriver.view;

import android.content.Context;
import android.util.AttributeSet;

/** The round avatar of the My tab: de.hdodenhof's circle image view under the name the layouts use. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
