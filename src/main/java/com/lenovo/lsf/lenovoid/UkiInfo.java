/*
 * Plain mutable holder handed to OnUkiInfoListener; its fields are filled by setters and read back
 * unchanged.
 */
package com.lenovo.lsf.lenovoid;

import android.graphics.Bitmap;

/** User key info: nickname (alias), gender and avatar; errorcode is empty on success. */
public class UkiInfo {
    private String errorcode;
    private String alias;
    private String gender;
    /**
     * The avatar is a Bitmap, not a link, so the holder carries the whole image in memory.
     */
    private Bitmap avatar;

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }
}
