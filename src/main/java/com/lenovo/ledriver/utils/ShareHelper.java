/*
 * Shares net disk files. shareFiles sets the share text and asks the net disk for a delivery link.
 * When ShareCallback and ShareResultRunnable receive the link, they call share, which sends it to
 * WeChat, QQ or Weibo or copies it to the clipboard. shareText carries state between these steps,
 * so when a link arrives it holds whatever the latest shareFiles call set. The three SDK handles
 * come from BaseApplication when the single instance is created.
 */
package com.lenovo.ledriver.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseApplication;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ShareHelper {

    public final Tencent qqApi = BaseApplication.getTencent();
    public final IWXAPI wxApi = BaseApplication.getWxApi();
    public final IWeiboShareAPI weiboApi = BaseApplication.getWeiboApi();
    private static ShareHelper instance;
    String shareText = "";

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    private void shareToWeibo(Activity activity, String data, String shareText) {
        // If the Weibo app is missing only a toast is shown; otherwise one message carrying both a
        // web page card and plain text is sent.
        if (!weiboApi.isWeiboAppInstalled()) {
            ToastUtils.showToast(ToastUtils.getString(R.string.share_uninstall_app));
        } else {
            WebpageObject webpage = new WebpageObject();
            // The web page card uses the launcher icon as its thumbnail and a random UUID as its
            // identifier.
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            webpage.setThumbImage(thumb);
            webpage.title = ToastUtils.getString(R.string.share_weibo_title);
            webpage.actionUrl = data;
            webpage.description = shareText;
            webpage.identify = UUID.randomUUID().toString();
            webpage.defaultText = "Webpage 默认文案";

            TextObject textObject = new TextObject();
            textObject.text = shareText;

            // 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            weiboMessage.mediaObject = webpage;
            weiboMessage.textObject = textObject;
            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the request's transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            weiboApi.sendRequest(activity, request);

        }
    }

    private void shareToWeixin(String data, String shareText) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(ToastUtils.getString(R.string.share_uninstall_app));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = data;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = ToastUtils.getString(R.string.share_title);
            msg.description = shareText;
            Bitmap thumb = BitmapFactory.decodeResource(ToastUtils.getResources(), R.drawable.ledriver_logo);
            // The logo is encoded as PNG bytes and then recycled, so the decoded bitmap must not
            // be used after this line.
            msg.thumbData = compressBitmap(thumb, true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);   // 发送给好友

        }
    }


    private void shareToQq(Activity activity, String data, String shareText) {
        // The toast is shown only when a session is valid but has no open id; in every other case
        // the share request is built and sent.
        if (qqApi.isSessionValid() && (qqApi.getOpenId() == null)) {
            ToastUtils.showToast(ToastUtils.getString(R.string.share_uninstall_app));
        } else {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, ToastUtils.getString(R.string.share_title));
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareText);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, data);
            // QQ gets a remote image URL for the thumbnail instead of bitmap bytes, and its result
            // goes to QqShareListener, which only logs it.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "https://netdisk.example/img/app_icon/ledriver_logo.png");
            qqApi.shareToQQ(activity, params, new QqShareListener(this));

        }
    }

    /**
     * Routes by share type; any type other than WEIXIN, QQ or WEIBO copies the link to the
     * clipboard and confirms with a toast.
     */
    public void share(Activity activity, String data, Constant.SHARE_TYPE type, String shareText) {
        if (type == Constant.SHARE_TYPE.WEIXIN) {
            shareToWeixin(data, shareText);
        } else if (type == Constant.SHARE_TYPE.QQ) {
            shareToQq(activity, data, shareText);
        } else if (type == Constant.SHARE_TYPE.WEIBO) {
            shareToWeibo(activity, data, shareText);
        } else {//复制连接
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(data);
            ToastUtils.showToast(ToastUtils.getString(R.string.copy_link));
        }
    }

    /**
     * 分享网盘文件
     *
     * @param files     文件列表
     * @param activity
     * @param shareType 分享类型
     * @param content   分享文字
     */
    public void shareFiles(ArrayList<FileItem> files, Activity activity, Constant.SHARE_TYPE shareType, final String content) {
        // Example: 200 or more files are refused before any request is made; 3 files get the
        // multi-file suffix appended; 0 or 1 file keeps the text unchanged.
        if (files.size() >= 200) {//文件达到200个，则提示文件操作失败
            ToastUtils.showToast(ToastUtils.getString(R.string.file_opr_erro));
            return;
        } else if (files.size() > 1) {
            shareText = content + ToastUtils.getString(R.string.share_more_file);
        } else {
            shareText = content;
        }
        // The link arrives later through ShareCallback, which keeps the activity and share type
        // for the final share step.
        NetDiskManager.createDelivery(files, "", new ShareCallback(this, activity, shareType));
    }

    /**
     * 图片压缩
     */
    public byte[] compressBitmap(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling frees the pixels, so when needRecycle is true the caller must not draw or
        // reuse the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
