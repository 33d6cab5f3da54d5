/*
 * Plain holder filled after a login: errFlag is a public field and the other values go through
 * setters.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * Outcome of a login: the TGT (or the error code) in resultData, with the account's name, id and
 * ticket TTL; errFlag marks a failure.
 */
public class LoginResultInfo {
    public boolean errFlag;
    /**
     * Holds either the TGT or the error code, so read errFlag before trusting what is here.
     */
    private String resultData;
    /**
     * When a login returns a user name, RegistAndLoginTaskInfo uses it in place of the account
     * that was typed.
     */
    private String username;
    private String tgtData;
    /**
     * Like the other values, the TTL is a string as received and is not parsed here.
     */
    private String ttl;
    private String userId;
    private String screenName;
    private String profileUrl;

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTgtData() {
        return tgtData;
    }

    public void setTgtData(String tgtData) {
        this.tgtData = tgtData;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
