package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo SDK's factory (the Weibo SDK is not served). The Weibo app it hands
 * requests to is a host program that is not here: a request is kept (getLastRequest) but goes
 * nowhere, and the next handleWeiboResponse answers it as failed, Weibo not installed.
 */
public final class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static final class Api implements IWeiboShareAPI {
        private final Context context;
        private volatile SendMultiMessageToWeiboRequest lastRequest;
        private volatile SendMultiMessageToWeiboRequest pending;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            lastRequest = request;
            pending = request;
            return false;
        }

        /**
         * Ignores the intent and always answers the kept request as ERR_FAIL, whereas the Weibo
         * SDK builds the response from the intent's extras.
         */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            SendMultiMessageToWeiboRequest request = pending;
            if (request == null || handler == null) {
                return false;
            }
            pending = null;
            BaseResponse response = new BaseResponse();
            response.transaction = request.transaction;
            response.errCode = BaseResponse.ERR_FAIL;
            response.errMsg = "Weibo is not installed";
            handler.onResponse(response);
            return true;
        }

        public SendMultiMessageToWeiboRequest getLastRequest() {
            return lastRequest;
        }
    }
}
