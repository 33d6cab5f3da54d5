/*
 * Keeps at most one progress dialog in a static field. showLoadingDialog dismisses any earlier
 * dialog before it builds the next, and dismissLoadingDialog can be called any number of times.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/** One shared progress dialog for the account screens' background tasks. */
public final class LoadingDialogUtil {
    private static ProgressDialog dialog;

    private LoadingDialogUtil() {
    }

    public static void showLoadingDialog(Context context, int message) {
        dismissLoadingDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(message));
        // message is a string resource id. Users can't cancel the dialog, so every show needs a
        // matching dismissLoadingDialog call.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // A failing dismiss is only logged, and the field is cleared either way.
                Log.d("LoadingDialogUtil", e.toString());
            }
            dialog = null;
        }
    }
}
