/*
 * Plain mutable holder of three strings, with no parsing or checks; error is filled in place of
 * version and url when the request fails.
 */
package com.lenovo.lsf.lenovoid.net;

/** Where the user's avatar is (uri) and its version, or the error code. */
public class PortraitResult {
    private String error;
    private String version;
    private String url;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
