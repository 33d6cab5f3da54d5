package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text part of a message (the Weibo SDK is not served).
 */
public class TextObject {
    public String text;
}
