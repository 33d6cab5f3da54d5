/*
 * A lazily created singleton whose two fields change together under its lock. The Context form
 * derives the text from string resources, while the String form takes the caller's own text.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Keeps the last error of an SDK call for getLastError/getLastErrorString. Codes arrive without
 * their "USS-" prefix and first digit ("101" for USS-0101, "0200" for USS-C0200); "" clears.
 */
public class ErrorManager {
    private static ErrorManager instance;
    private String lastError = "";
    private String lastErrorString = "";

    private ErrorManager() {
    }

    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    public synchronized void addError(String code, Context context) {
        lastError = code == null ? "" : code;
        // An empty code clears both fields. Example: "101" looks up com_lenovo_lsf_error_uss_0101,
        // and with no such string the text is "USS-101".
        lastErrorString = lastError.length() == 0 ? "" : getErrorString(context, lastError);
    }

    public synchronized void addError(String code, String description) {
        lastError = code == null ? "" : code;
        lastErrorString = description == null ? "" : description;
    }

    public synchronized String getLastError() {
        return lastError;
    }

    public synchronized String getLastErrorString() {
        return lastErrorString;
    }

    /** The SDK's message for a server code (string com_lenovo_lsf_error_uss_0<code>), else the code. */
    public String getErrorString(Context context, String code) {
        // Not synchronized; it reads only resources, not the fields.
        int id = ResourceProxy.getIdentifier(context, "string", "com_lenovo_lsf_error_uss_0" + code);
        return id > 0 ? context.getString(id) : "USS-" + code;
    }
}
