/*
 * Tests the cloud tab's share menu with files placed on the drive by put and selected in the
 * all-content page. Each test first clears the ShareHelper instance. It then selects files by long
 * press and checkboxes, opens the menu and clicks one share button by its private field name.
 * Results are read where each channel leaves them: the clipboard and a toast for links, started
 * intents and a reply for WeChat, the last params and log for QQ, and the last request and a new
 * intent for Weibo. Two tests cover refusals, one by selection size and one by the server's
 * answer.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseApplication;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.Constant.SHARE_TYPE;
import com.lenovo.ledriver.utils.ShareHelper;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Sharing cloud files from the cloud tab: as a link, to WeChat, QQ and Weibo, and the refusals. */
public class ShareJobsTest extends CloudTabTestBase {
    private static final String LINK = "https://netdisk.example/s/";

    /** The helper keeps the share APIs of the application it was first made in. */
    @Before
    public void freshHelper() throws Exception {
        set(ShareHelper.class, null, "instance", null);
    }

    /** Logs on with these files on the drive, selects them all and opens the share menu. */
    private LeDriverContentFragment selectAndOpenShare(final String... files) throws Exception {
        // Each file gets a time one second older than the one before, so the first name is the
        // latest; the rows are then selected by index 0 to n-1.
        long now = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            put(files[i], 10, now - i * 1000);
        }
        openTab();
        final LeDriverContentFragment all = page("type_allcontent");
        // The list loads after openTab returns, so this waits until every name is shown; other
        // files may also be listed, as containsAll allows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(all).containsAll(java.util.Arrays.asList(files));
            }
        });
        // A long press on the first row starts selection with that row; the others are added
        // through their checkboxes.
        row(all, 0).performLongClick();
        for (int i = 1; i < files.length; i++) {
            row(all, i).findViewById(R.id.cb_select).performClick();
        }
        ((View) get(all, "menuLayout")).performClick();
        return all;
    }

    /**
     * The share buttons are private views of the fragment, fetched by field name through get.
     */
    private void click(LeDriverContentFragment page, String shareButton) throws Exception {
        ((View) get(page, shareButton)).performClick();
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Returns null when the clipboard holds no text, which the refusal tests assert.
     */
    private String clipboard() {
        CharSequence text = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        return text == null ? null : text.toString();
    }

    /**
     * Registers a package with the shadow package manager; a null signature leaves signatures
     * null, as the Weibo test uses.
     */
    private void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signature == null ? null : new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void oneAndSeveralFilesAsLink() throws Exception {
        // b.txt is put five seconds back, older than the a.txt that selectAndOpenShare puts, so
        // b.txt is in row 1 for the second round.
        put("b.txt", 10, System.currentTimeMillis() - 5000);
        LeDriverContentFragment all = selectAndOpenShare("a.txt");
        click(all, "shareLinkLayout");
        waitForToast(ToastUtils.getString(R.string.copy_link));
        String first = clipboard();
        assertTrue(first, first.startsWith(LINK));

        // Reset so the second wait can't pass on the first copy's toast.
        ShadowToast.reset();
        row(all, 1).findViewById(R.id.cb_select).performClick();
        assertEquals(2, LeDriverContentFragment.selectedFiles.size());
        ((View) get(all, "menuLayout")).performClick();
        click(all, "shareLinkLayout");
        waitForToast(ToastUtils.getString(R.string.copy_link));
        assertTrue(clipboard().startsWith(LINK));
        // Sharing two files must copy a different link from the single-file share.
        assertTrue(!first.equals(clipboard()));
    }

    @Test
    public void toWeChatAndItsReply() throws Exception {
        // The WeChat package is installed with the signature value the SDK class holds in
        // WX_APP_SIGNATURE, read by reflection.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        install("com.tencent.mm", new Signature((String) sig.get(null)));
        LeDriverContentFragment all = selectAndOpenShare("a.txt");
        click(all, "shareWeixinLayout");
        // The one-element array lets the anonymous Callable keep the intent. Other starts are
        // consumed and skipped until one targets the WeChat package.
        final Intent[] sent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(app).getNextStartedActivity();
                if (i != null && i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) {
                    sent[0] = i;
                }
                return sent[0] != null;
            }
        });
        // The request is rebuilt from the intent's extras to read the shared link.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent[0].getExtras());
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(LINK));

        // WeChat answers the app's WXEntryActivity, as the SDK's channel sends it
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The reply carries the request's transaction so it matches the share that was sent.
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send records a start of WXEntryActivity; the token extra is added to that intent before
        // the activity is built from it.
        Intent reply = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        // WXEntryActivity must finish itself once it has handled the reply.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void toQqAnsweredThroughItsListener() throws Exception {
        LeDriverContentFragment all = selectAndOpenShare("a.txt");
        click(all, "shareQqLayout");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The params are non-null once the share call has reached the Tencent object.
                return BaseApplication.getTencent().getLastShareParams() != null;
            }
        });
        Bundle params = BaseApplication.getTencent().getLastShareParams();
        assertTrue(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL).startsWith(LINK));
        // The QQ listener's first entry under its log tag must be onError.
        assertEquals("onError", ShadowLog.getLogsForTag("qqShareListener").get(0).msg);
    }

    @Test
    public void toWeiboAndItsReply() throws Exception {
        install("com.sina.weibo", null);
        LeDriverContentFragment all = selectAndOpenShare("a.txt", "b.txt");
        click(all, "shareWeiboLayout");
        final WeiboShareSDK.Api weibo = (WeiboShareSDK.Api) BaseApplication.getWeiboApi();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return weibo.getLastRequest() != null;
            }
        });
        WebpageObject page = (WebpageObject) weibo.getLastRequest().multiMessage.mediaObject;
        assertTrue(page.actionUrl.startsWith(LINK));
        // With two files the description is the first file's name followed by the share_more_file
        // text.
        assertEquals("a.txt" + ToastUtils.getString(R.string.share_more_file), page.description);

        // Weibo answers the screen that sent the request with a new intent
        new android.app.Instrumentation().callActivityOnNewIntent(main, new Intent());
        // The empty intent delivered to the main screen yields the Weibo error toast with the
        // SDK's message.
        assertEquals("share Error   Message:Weibo is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoHundredFilesRefused() throws Exception {
        LeDriverContentFragment all = selectAndOpenShare("a.txt");
        FileItem one = LeDriverContentFragment.selectedFiles.get(0);
        // The one selected item is added again until there are 200 entries; duplicates serve
        // because only the count is checked.
        while (LeDriverContentFragment.selectedFiles.size() < 200) {
            LeDriverContentFragment.selectedFiles.add(one);
        }
        click(all, "shareLinkLayout");
        // The refusal toast is already there right after the click; idling 2 seconds then shows no
        // link was copied later.
        assertEquals(ToastUtils.getString(R.string.file_opr_erro), ShadowToast.getTextOfLatestToast());
        idleFor(2000);
        assertNull(clipboard());
    }

    /**
     * The drive stand-in sets no share limit, so its refusal ("over item limit") is handed to the
     * cloud core's share reply as the server words it, and goes on to the share helper's callback.
     */
    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        openTab();
        // The private share reply callback is taken from NetDiskApi and invoked directly with a
        // 403 and an over item limit body, so no request is made.
        Field reply = NetDiskApi.class.getDeclaredField("shareCallback");
        reply.setAccessible(true);
        // ShareCallback is not public here, so its constructor is opened by reflection and given
        // the helper, the main screen and the LINK type.
        Constructor<?> callback = Class.forName("com.lenovo.ledriver.utils.ShareCallback")
                .getDeclaredConstructor(ShareHelper.class, android.app.Activity.class, SHARE_TYPE.class);
        callback.setAccessible(true);
        ((com.lenovo.ledriver.netdisk.http.Callback) reply.get(NetDiskApi.getInstance())).onResult(
                callback.newInstance(ShareHelper.getInstance(), main, SHARE_TYPE.LINK),
                "{\"code\":\"over item limit\",\"message\":\"too many items\"}", 403);
        waitForToast(ToastUtils.getString(R.string.share_count_erro));
        // The clipboard stays empty because the refusal ends the link share.
        assertNull(clipboard());
    }
}
