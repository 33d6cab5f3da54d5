/*
 * Checks that an event tracked through AnalyticsDataHelper reaches the analytics tracker once it
 * is initialised for the application. The event must carry the expected prefix and the SDK's
 * version mark.
 */
package com.lenovo.lsf.lenovoid.analytics;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The account SDK's events reach the analytics tracker, marked as the SDK's when it runs inside this app. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataHelperTest {

    @Test
    public void anEventFromTheSdkInsideTheAppCarriesTheSdkMarks() {
        // Resets the tracker first, so initAnalyticsTracker performs a fresh initialisation
        // instead of finding one left by another test.
        AnalyticsTracker.getInstance().unInitialize(false);
        AnalyticsDataHelper.initAnalyticsTracker(RuntimeEnvironment.getApplication());
        assertTrue(AnalyticsTracker.getInstance().isTrackerInitialized());

        AnalyticsDataHelper.trackEvent("Login", "login_click");

        List<String> events = AnalyticsTracker.getInstance().getEvents();
        // Only the newest event is checked. Passing it as the assertion message shows the whole
        // event text on failure.
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("Login/login_click/null/1/"));
        assertTrue(last, last.contains("SPECIAL_V_NAME=SDK.V4.3.0"));
    }
}
