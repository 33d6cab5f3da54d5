/*
 * Every show variant ends in show(). It closes the previous dialog, builds an AlertDialog, records
 * it in the static field, and then replaces the button handlers so clicks bypass AlertDialog's
 * automatic dismiss. Loading dialogs stay separate: the caller owns the Dialog, and these helpers
 * only set its text and show it.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.content.DialogInterface;
import android.view.View;

/**
 * The account screens' dialogs. Titles come as a string-resource name (or an id), texts and
 * buttons as string ids; -1 (or any id <= 0) leaves that part out. One message dialog is open at a
 * time, which dismiss() closes.
 */
public final class DialogUtil {
    /**
     * Shared by every caller, so showing a dialog from any screen closes the one recorded here.
     */
    private static Dialog dialog;

    private DialogUtil() {
    }

    public static void showLenovoDialog(Context context, String titleKey, int message, View content,
            int button1, int button2, boolean cancelable, AlertDialogOperate operate,
            boolean cancelOnTouchOutside) {
        // A message id of zero or less becomes null, and a null titleKey becomes -1, so that part
        // is left out.
        show(context, titleId(context, titleKey), message > 0 ? context.getString(message) : null,
                content, button1, button2, cancelable, operate, cancelOnTouchOutside, false);
    }

    public static void showLenovoDialog(Context context, int title, String message, View content,
            int button1, int button2, boolean cancelable, AlertDialogOperate operate,
            boolean cancelOnTouchOutside) {
        show(context, title, message, content, button1, button2, cancelable, operate,
                cancelOnTouchOutside, false);
    }

    /** Like showLenovoDialog, but the buttons leave the dialog open: the caller dismisses it. */
    public static void showLenovoDialogKeep(Context context, String titleKey, int message,
            View content, int button1, int button2, boolean cancelable, AlertDialogOperate operate,
            boolean cancelOnTouchOutside, boolean keep) {
        show(context, titleId(context, titleKey), message > 0 ? context.getString(message) : null,
                content, button1, button2, cancelable, operate, cancelOnTouchOutside, keep);
    }

    public static void dismiss() {
        if (dialog != null) {
            // Dismissing can throw when the dialog's window is already gone. The error is logged
            // and the reference is dropped anyway, so the next show starts fresh.
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                Log.d("DialogUtil", e.toString());
            }
            dialog = null;
        }
    }

    public static void showLoadingDialog(Context context, Dialog progress, String message) {
        showFullLoadingDialog(context, progress, message);
    }

    public static void showFullLoadingDialog(Context context, Dialog progress, String message) {
        // A ProgressDialog shows the text as its message; any other Dialog gets it as its title.
        // It is always made non-cancelable, so only the caller can close it.
        if (progress instanceof ProgressDialog) {
            ((ProgressDialog) progress).setMessage(message);
        } else {
            progress.setTitle(message);
        }
        progress.setCancelable(false);
        progress.show();
    }

    public static void updateLoadingDialog(ProgressDialog progress, String message) {
        progress.setMessage(message);
    }

    private static int titleId(Context context, String titleKey) {
        // getIdentifier returns 0 for an unknown name, which show treats like -1, leaving the
        // dialog untitled.
        return titleKey == null ? -1 : context.getResources().getIdentifier(titleKey, "string", context.getPackageName());
    }

    private static void show(Context context, int title, String message, View content,
            int button1, int button2, boolean cancelable, final AlertDialogOperate operate,
            boolean cancelOnTouchOutside, final boolean keep) {
        // Closing first keeps a single message dialog open at a time.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (content != null) {
            builder.setView(content);
        }
        if (button1 > 0) {
            // Null listeners for now: getButton returns buttons only after show(), so the real
            // handlers are installed below.
            builder.setPositiveButton(button1, null);
        }
        if (button2 > 0) {
            builder.setNegativeButton(button2, null);
        }
        builder.setCancelable(cancelable);
        // Only back or a touch outside cancels the dialog. The button handlers call dismiss, which
        // does not cancel, so physicalclose never follows a button press.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (operate != null) {
                    operate.physicalclose();
                }
            }
        });
        final AlertDialog shown = builder.create();
        // A touch outside closes the dialog only if it is cancelable as well.
        shown.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        dialog = shown;
        shown.show();
        if (button1 > 0) {
            shown.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss runs before the callback, so a callback that shows a new dialog does
                    // not see it closed right away.
                    if (!keep) {
                        dismiss();
                    }
                    if (operate != null) {
                        operate.operate();
                    }
                }
            });
        }
        if (button2 > 0) {
            shown.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!keep) {
                        dismiss();
                    }
                    if (operate != null) {
                        operate.cancel();
                    }
                }
            });
        }
    }
}
