/*
 * Runs complete start-up paths with Start.servers() called before every test. On a first run the
 * path is splash, the three guide pages, the experience button and sign-in, ending in
 * MainActivity. On a later run, marked by the preference "is_open_main_activity_key", the splash
 * goes straight to the account login. A newly registered account is sent by sign-in to
 * ActivateGuideActivity. Navigation goes through Start's helpers, and the issued ticket is checked
 * in Stubs.
 */
package com.lenovo.ledriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ledriver.R;
import com.lenovo.ledriver.Start;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;
import server.Stubs;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start against the stand-in account and cloud-drive servers. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest extends NetDiskTestBase {

    @Before
    public void servers() throws Exception {
        Start.servers();
    }

    /** First run: splash, the three guide pages, "experience", the account SDK's login, then Main. */
    @Test
    public void firstRunGoesThroughTheGuideAndLoginToMain() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The guide must follow the splash, and the splash must finish.
        Activity guide = Start.next(splash);
        assertTrue(guide instanceof GuideActivity);
        assertTrue(splash.isFinishing());
        Start.guidePages(guide);
        // The experience button is looked up inside the ViewPager on the page the guide shows
        // last.
        guide.findViewById(R.id.vp_guide).findViewById(R.id.btn_experence).performClick();
        Activity main = Start.signIn(Start.phone(), "secret1");
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());
        // The token saved by sign-in must be one of the service tickets the stub server issued.
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(Constant.getUserToken()));
        // Reaching Main sets the flag the next test sets by hand.
        assertEquals(true, PrefsUtils.getValue(main, "is_open_main_activity_key", false));
    }

    /** Once Main was reached, the next run goes from the splash to login and Main, past the guide. */
    @Test
    public void laterRunGoesFromTheSplashToLoginAndMain() throws Exception {
        // Setting the flag before start makes the splash skip the guide.
        PrefsUtils.putValue(RuntimeEnvironment.getApplication(), "is_open_main_activity_key", true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Start.settle();
        // peek leaves the intent queued, so Start.signIn can still act on the login it starts.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Only the class name's ending is compared, not its package.
        assertTrue(first.getComponent().getClassName().endsWith("PsLoginActivity"));
        Activity main = Start.signIn(Start.phone(), "secret1");
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    /** An account not activated yet is not known to the drive: login leads to the activation guide. */
    @Test
    public void unactivatedAccountGoesToTheActivationGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // nanoTime makes the address new on every run, so registration cannot clash with an
        // earlier account.
        String mail = "new" + System.nanoTime() + "@mail.example";
        // A 20-character hex token from a random UUID; the captcha image is requested for it and
        // AccountServer.captcha gives the matching answer.
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        LenovoIdServerApi.captGetImage(app, t);
        // registerAccount must return 0 for the registration to count as done.
        assertEquals(0, LenovoIdServerApi.registerAccount(app, mail, "secret1", t, AccountServer.captcha(t), null));
        PrefsUtils.putValue(app, "is_open_main_activity_key", true);
        Robolectric.setupActivity(SplashActivity.class);
        Start.settle();
        assertTrue(Start.signIn(mail, "secret1") instanceof ActivateGuideActivity);
    }
}
