/*
 * Before each test, the base starts Stubs, sets up a plain Activity, gives the package a signature
 * and initialises the SDK with REALM. It then registers a new account: it requests a captcha for a
 * random token t, answers it with AccountServer.captcha(t), and requires registerAccount to return
 * 0. Subclasses call login() to sign in that account, and call await() for listeners that run on
 * the main looper.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.Utility;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.AccountServer;
import server.Stubs;

/**
 * An activity of the app that has initialised the SDK, and a fresh account registered at the
 * account stand-in through the SDK's own calls (captcha, then register by e-mail).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected static final String REALM = "netdisk.example";
    protected static final String PASSWORD = "secret1";
    protected Activity activity;
    /**
     * JUnit creates a new instance for each test method, so every test registers its own random
     * address and reruns do not collide.
     */
    protected final String account = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";

    @Before
    public void setUpAccount() throws Exception {
        Stubs.start();
        activity = Robolectric.setupActivity(Activity.class);
        // An installed app is signed; the SDK sends its signing key with each ST request.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The signature is placed on the package info before init, so the SDK reads it from its
        // first request on.
        info.signatures = new Signature[] {new Signature("30820122")};
        LenovoIDApi.init(activity, REALM, null);
        // t is 20 hex characters from a UUID with the dashes removed. The same t links the captcha
        // request, the answer lookup and the registration.
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        LenovoIdServerApi.captGetImage(activity, t);
        assertEquals(0, LenovoIdServerApi.registerAccount(activity, account, PASSWORD, t, AccountServer.captcha(t), null));
    }

    /** Logs in with the password as the login screen does; waits for the profile refresh it starts. */
    protected void login() throws Exception {
        LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(activity, account, PASSWORD,
                Utility.getSigninType(account), true, false, null);
        // errFlag must be false, and on failure getResultData becomes the assertion message.
        assertFalse(info.getResultData(), info.errFlag);
        long end = System.currentTimeMillis() + 10000;
        // The loop polls for up to 10 s until existPortrait reports the account's portrait, which
        // the refresh started by login stores.
        while (!Utility.existPortrait(activity, account) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("profile refresh after login", Utility.existPortrait(activity, account));
    }

    /** Runs the main looper until latch opens (listeners the SDK calls on the UI thread). */
    protected static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each pass waits 10 ms on the latch and then idles the main looper so listeners posted
        // there can run. After 10 s the final assertion fails with the message listener called.
        while (!latch.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("listener called", 0, latch.getCount());
    }
}
