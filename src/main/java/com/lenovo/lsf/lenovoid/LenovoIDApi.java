/*
 * Static facade: every method fetches the UserAuthManager singleton and passes its arguments on.
 * Any state, such as the realm kept by init or the logout listener, lives in that manager, not
 * here.
 */
package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/** The account SDK's entry points for the app; each hands on to UserAuthManager. */
public class LenovoIDApi {

    private LenovoIDApi() {
    }

    /** Reads the SDK's manifest settings and keeps the app's realm; the third argument is unused. */
    public static void init(Context context, String rid, Object reserved) {
        UserAuthManager.getInstance().init(context, rid);
    }

    public static void unInit(Context context) {
        UserAuthManager.getInstance().clean(context);
    }

    /**
     * Gets an ST for rid (isST true) or only makes sure a user is logged in (false), opening the
     * login screen when nobody is; the listener is called on the UI thread for an Activity.
     */
    public static void getStData(Context context, String rid, OnAuthenListener listener, boolean isST) {
        // Each call gets a new empty Bundle of extras. The manager takes isST before the listener,
        // the reverse of this method's order.
        UserAuthManager.getInstance().getStDataIpc(context, rid, isST, listener, new Bundle());
    }

    /** Synchronous ST for the logged-in user, null on failure (the code goes to ErrorManager). */
    public static String getStData(Context context, String rid) {
        STInfo info = UserAuthManager.getInstance().getStDataInfo(context, rid);
        // Only the stinfo flag decides the result, so a failed STInfo gives null even if it
        // carries an st value.
        return info.isStinfo() ? info.getSt() : null;
    }

    public static AccountInfo getUserId(Context context, String st, String rid) {
        // Resolves the account behind an ST the caller already holds, for the given realm.
        return UserAuthManager.getInstance().getAccountInfo(context, st, rid);
    }

    public static void showAccountPage(Context context, String rid) {
        UserAuthManager.getInstance().showAccountPageIpc(context, rid);
    }

    public static void setLogoutFinishListener(OnLogoutFinishListener listener) {
        UserAuthManager.getInstance().setLogoutFinishListener(listener);
    }

    public static void getUkiInfo(Context context, OnUkiInfoListener listener, String rid) {
        UserAuthManager.getInstance().getUkiInfo(context, listener, rid);
    }

    public static String getUserName(Context context) {
        return UserAuthManager.getInstance().getUserName(context);
    }
}
