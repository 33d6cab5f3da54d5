/*
 * Robolectric tests of SplashActivity. It must start under the manifest's BaseApplication with its
 * own layout. With no active network it must toast and neither finish nor start anything. A pause
 * right after setup must hold back navigation until resume, after which GuideActivity is started
 * exactly once. Start.settle() is called after each lifecycle step, before intents are read.
 */
package com.lenovo.ledriver.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ledriver.R;
import com.lenovo.ledriver.Start;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends NetDiskTestBase {

    /** The launcher starts through the manifest's application class and shows its own layout. */
    @Test
    public void startsThroughManifestAndResources() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(splash.getApplication() instanceof BaseApplication);
        // The splash title must be among the texts Start.texts returns for the screen.
        assertTrue(Start.texts(splash).contains(splash.getString(R.string.splash_title)));
    }

    /** Without a network the splash says so and stays. */
    @Test
    public void noNetworkShowsToastAndStays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null active network info makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Start.settle();
        assertEquals(app.getString(R.string.net_erro), ShadowToast.getTextOfLatestToast());
        // No activity started and the splash still open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /** Leaving the splash within its delay opens nothing; coming back opens the guide once. */
    @Test
    public void leavingWithinTheDelayOpensTheGuideOnceOnReturn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Paused at once, inside the splash's delay.
        splash.pause();
        Start.settle();
        // Nothing may open while paused.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        Start.settle();
        // After resume the guide is started.
        assertEquals(GuideActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, proving the guide was started only once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
