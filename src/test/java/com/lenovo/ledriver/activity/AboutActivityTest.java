/*
 * Robolectric tests of the About screen, each built through open(), which runs the activity to
 * resumed and then drains the main looper before any view is read. The static LeSUS instance is
 * cleared by reflection before and after every test. After every test SUS is also finished and its
 * query answer set to null, so no update offer and no earlier context reaches the next test.
 * UpgradeActivityTest reuses open, dropUpdater and tearDown so that both classes start from the
 * same state.
 */
package com.lenovo.ledriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.utils.upgrade.LeSUS;
import com.lenovo.ledriver.view.ToggleButton;
import com.lenovo.lps.sus.SUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** About: version, the experience-plan switch, "check for update" with no update offered, the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Application of the running test, set in setUp and used to resolve string resources for the
     * expected texts.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dropUpdater();
    }

    @After
    public void tearDown() throws Exception {
        SUS.finish();
        // Clears any answer a test set (UpgradeActivityTest sets one per test), so a following
        // test starts with no update offered.
        SUS.setQueryAnswer(null);
        dropUpdater();
    }

    /** LeSUS keeps the first context of the process; each test's application gets a fresh one. */
    static void dropUpdater() throws Exception {
        // Reflects on the private static field "instance"; a renamed field makes every test fail
        // here with NoSuchFieldException.
        Field f = LeSUS.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Null on a static field: the next LeSUS use builds a new instance with the current test's
        // context.
        f.set(null, null);
    }

    static AboutActivity open() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs the work the activity posted during creation, so views it updates later already
        // hold their final text when the caller reads them.
        ShadowLooper.idleMainLooper();
        return about;
    }

    @Test
    public void versionShownAndExperiencePlanSwitchPersists() {
        AboutActivity about = open();
        // The version label is the string resource followed by ":1.0", the version the test build
        // is expected to report.
        assertEquals(app.getString(R.string.current_verson) + ":1.0",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        ToggleButton plan = (ToggleButton) about.findViewById(R.id.togbtn_improve_plan);
        // With fresh preferences the experience-plan switch starts on; the click below turns it
        // off.
        assertTrue(plan.isOpen());
        plan.performClick();

        // A second, new About screen reads the switch back, so this passes only if the click was
        // stored and not just redrawn.
        ToggleButton again = (ToggleButton) open().findViewById(R.id.togbtn_improve_plan);
        assertFalse(again.isOpen());
    }

    @Test
    public void checkForUpdateSaysLatestVersionWhenNoneOffered() {
        AboutActivity about = open();
        about.findViewById(R.id.btn_detection_update).performClick();
        assertEquals(app.getString(R.string.is_the_latest_version), ShadowToast.getTextOfLatestToast());
        // With no update offered, the check must only toast and must start no activity.
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void privacyPageOpens() {
        AboutActivity about = open();
        about.findViewById(R.id.ll_about_details).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail page is built from the very intent About started, so any extras it carries
        // are part of what is tested.
        AboutDetailActivity page = Robolectric.buildActivity(AboutDetailActivity.class, started).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_detail);
        assertEquals("file:///android_asset/privacy_declare.html", shadowOf(web).getLastLoadedUrl());
    }
}
