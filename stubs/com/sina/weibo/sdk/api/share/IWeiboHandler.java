package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's callbacks (the Weibo SDK is not served).
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
