/*
 * Plain holder for an account's user id, phone number, bound flag and error message, with one
 * getter and setter per field.
 */
package com.lenovo.lsf.lenovoid;

public class AccountInfo {
    /**
     * userid and error both start as null, and isbinded starts false.
     */
    private String userid,error=null;
    private String phonenum=null;
    private boolean isbinded=false;
    public String getErrorMessage() {
        return error;
    }
    public String getPhoneNumber() {
        return phonenum;
    }
    public String getUserId() {
        return userid;
    }
    public boolean isBinded() {
        return isbinded;
    }
    public void setBinded(boolean value) {
        isbinded=value;
    }
    public void setErrorMessage(String value) {
        error=value;
    }
    public void setPhoneNumber(String value) {
        phonenum=value;
    }
    public void setUserId(String value) {
        userid=value;
    }
}
