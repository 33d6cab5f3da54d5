/*
 * Plain mutable holder in which type names the platform and tid is that platform's id for the
 * user, both kept as strings.
 */
package com.lenovo.lsf.lenovoid.net;

/** One third-party account bound to the user: platform (qqsns, sina) and its id. */
public class BindThirdInfo {
    private String type;
    private String tid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
