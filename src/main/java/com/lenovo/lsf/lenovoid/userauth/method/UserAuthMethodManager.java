/*
 * Keeps one lazily created shared instance: getInstance builds it under the class lock on first
 * use, and clean drops it so the next call builds a new one; the context argument of clean is
 * unused.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.Context;

public class UserAuthMethodManager {
    private static UserAuthMethodManager instance = null;

    private UserAuthMethodManager() {
    }

    public synchronized static void clean(Context context) {
        synchronized (UserAuthMethodManager.class) {
            instance = null;
        }
    }

    public synchronized static UserAuthMethodManager getInstance() {
        synchronized (UserAuthMethodManager.class) {
            if (instance == null) {
                instance = new UserAuthMethodManager();
            }
            return instance;
        }
    }
}
