/*
 * Helpers shared by the screen tests. waitFor bridges the background threads the screens use and
 * Robolectric's paused main looper. startServers prepares the local servers and the app's package
 * info before a screen is built. newPhone and registerPhone give each test its own account.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import server.AccountServer;
import server.Stubs;

/** What the account-screen tests share: waiting for the screens' background work, test accounts. */
final class ScreenTestSupport {
    /**
     * Seeded from the clock so that separate runs start at different numbers. For example, a seed
     * of 1234567 makes the first newPhone return 13801234568.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 9000000));

    private ScreenTestSupport() {
    }

    /** Runs the main looper until the condition holds (the screens' tasks run on other threads). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 seconds, idling the main looper between checks so that results posted
        // back to it can run. A final idle runs whatever the last step posted.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the stand-in servers; gives the app the signing certificate every installed app has. */
    static void startServers() throws Exception {
        Stubs.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }

    /** A phone number no other test uses. */
    static String newPhone() {
        return String.valueOf(13800000000L + NEXT.incrementAndGet());
    }

    /** Creates the phone account on the server through the SDK's own calls, without logging in here. */
    static void registerPhone(Context context, String phone, String password) {
        // Only the code request is asserted. regLogin's result is not checked, so a failed
        // registration shows up later in the calling test.
        assertTrue(LenovoIdServerApi.getRegistByPhoneVC(context, phone).isSuccess());
        LenovoIdServerApi.regLogin(context, phone, AccountServer.code(phone), "+86", null, password);
    }
}
