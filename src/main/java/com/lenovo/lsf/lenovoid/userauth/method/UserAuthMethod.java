/*
 * Subclasses implement start, told whether it is one-key mode, and stop.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

/** A way of signing in that runs on its own until stopped (one-key SMS login). */
public abstract class UserAuthMethod {
    public abstract void start(boolean isOneKey);

    public abstract void stop();
}
