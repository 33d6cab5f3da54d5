package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message (the Weibo SDK is not served): a text and a web page.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
