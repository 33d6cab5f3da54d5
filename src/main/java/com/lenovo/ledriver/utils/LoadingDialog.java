/*
 * Shows a full-screen, animated loading dialog and closes it later. show inflates the layout,
 * builds a new Dialog, starts the image's frame animation and displays it. dismiss stops the
 * animation and cancels the dialog only while it is showing, so calling it before show does
 * nothing.
 */
package com.lenovo.ledriver.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ledriver.R;

// 加载框
public class LoadingDialog {
    private static String TAG = "LoadingProgerss";
    private Dialog dialog;
    private ImageView progressImage;
    private AnimationDrawable animation;

    public LoadingDialog() {

    }

    public void dismiss(){
        if (dialog != null && dialog.isShowing()){
            animation.stop();
            dialog.cancel();
        }
    }

    public void show(Context context){
        View layout = View.inflate(context, R.layout.loading_dialog_layout, null);
        progressImage = (ImageView)layout.findViewById(R.id.iv_loading_progress);

        dialog = new Dialog(context, R.style.progress_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // 使 Dialog 填满屏幕
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // 动画
        animation = (AnimationDrawable) progressImage.getBackground();
        animation.start();

        dialog.show();
    }


}
