/*
 * The int forms pass a resource id straight to Toast, and the String forms resolve it through
 * text() first. local shows a short toast, net a long one.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows an account-screen message as a toast: local = a fault of the input or the device, net = a
 * fault reported by the network or the server. A String is a string-resource name, tried with the
 * SDK's "com_lenovo_lsf_" prefix first and then as given; a text that names no resource is shown
 * as it is.
 */
public final class ErrorTip {
    /** What a screen that shows these messages offers. */
    public interface IError {
        void ErrorLocal(String msg);

        void ErrorNet(String msg);
    }

    private ErrorTip() {
    }

    public static void local(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void local(Context context, String message) {
        Toast.makeText(context, text(context, message), Toast.LENGTH_SHORT).show();
    }

    public static void net(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void net(Context context, String message) {
        Toast.makeText(context, text(context, message), Toast.LENGTH_LONG).show();
    }

    private static CharSequence text(Context context, String message) {
        if (message == null) {
            return "";
        }
        // Example: "no_net_work" tries com_lenovo_lsf_no_net_work, then no_net_work. A server
        // message that names no resource is shown as is, and null shows an empty toast.
        int id = context.getResources().getIdentifier("com_lenovo_lsf_" + message, "string", context.getPackageName());
        if (id <= 0) {
            id = context.getResources().getIdentifier(message, "string", context.getPackageName());
        }
        return id > 0 ? context.getString(id) : message;
    }
}
