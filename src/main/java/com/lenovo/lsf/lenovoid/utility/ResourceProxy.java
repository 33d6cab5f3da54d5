/*
 * Resolves resource ids by type and entry name against the running app's package, so the SDK's
 * layouts and strings are found in whichever app bundles it.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/** Looks the SDK's resources up by name in the host app's package; 0 when there is none. */
public class ResourceProxy {

    private ResourceProxy() {
    }

    public static int getResource(Context context, String type, String name) {
        // Gives the same result as getIdentifier.
        return getIdentifier(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
