package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's answer to a request (the Weibo SDK is not served): errCode 0 sent,
 * 1 cancelled, 2 failed, with a message.
 */
public class BaseResponse {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    public String transaction;
    public int errCode;
    public String errMsg;
}
