/*
 * Callback pair that fills an ImageView with an avatar and a TextView with a name.
 */
package com.lenovo.ledriver.callback;

import android.widget.ImageView;
import android.widget.TextView;

public interface ImageLoader {
    void loadAvatar(ImageView imageView);

    void showUserName(TextView textView);
}
