/*
 * Public fields with no accessors; both stay null until a caller sets them.
 */
package com.lenovo.lsf.lenovoid.net;

import java.util.ArrayList;

/** The third-party accounts bound to the user, or the error code of the request. */
public class BindThirdListResult {
    public String error;
    public ArrayList<BindThirdInfo> bindinfos;
}
