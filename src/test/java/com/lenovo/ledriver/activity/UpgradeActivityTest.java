/*
 * Robolectric tests of the update path when a newer version is offered. check() sets the SUS query
 * answer and presses About's update button, and offer() follows the UpgradeActivity it starts. The
 * tests check the download into LeDriverSUSdownload, the install intent and its FileProvider URI,
 * the reuse of a package already on storage, and a forced update's buttons and Home handling.
 * setUp starts the HTTP stubs, serves apk for the download host, clears LeSUS and FileProvider's
 * cached roots, and reports mounted storage with free space and a connected Wi-Fi network.
 * tearDown reuses AboutActivityTest's cleanup.
 */
package com.lenovo.ledriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.lps.sus.SUS;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * An update the update service offers: About opens UpgradeActivity, which downloads the package from the app store
 * stand-in and asks to install it; a forced one has no "ignore" and Home leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    Application app;
    /** The package offered: the app's own resource package (an archive of this app, version 1). */
    final byte[] apk;

    /**
     * apk holds the bytes of target/resources.ap_, read once per test instance; a missing file
     * fails construction with IOException.
     */
    public UpgradeActivityTest() throws IOException {
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
    }

    @Before
    public void setUp() throws Exception {
        server.Stubs.start();
        server.Stubs.register("appstore.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every request to that host gets status 200, the package MIME type and the apk
                // bytes.
                server.Stubs.send(exchange, 200, "application/vnd.android.package-archive", apk);
            }
        });
        app = RuntimeEnvironment.getApplication();
        AboutActivityTest.dropUpdater();
        // FileProvider keeps the roots it found per authority; each test has its own external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root reports 200000 blocks, all of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 200000, 200000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the download starts without any mobile-data prompt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @After
    public void tearDown() throws Exception {
        // Same cleanup as the About tests: SUS finished, its answer set to null, LeSUS cleared.
        new AboutActivityTest().tearDown();
    }

    /** The update service offers this version; About's "check for update" is pressed. */
    AboutActivity check(String force, String verCode) {
        // The answer's DownloadURL is URL-encoded and its Size equals apk.length. FileName is
        // "ledriver-" plus verCode plus ".apk", the name the tests look for in
        // LeDriverSUSdownload. UpdateDesc "new+things" must reach the intent as "new things".
        SUS.setQueryAnswer("{\"RES\":\"SUCCESS\",\"ChannelKey\":\"key\",\"VerCode\":\"" + verCode
                + "\",\"VerName\":\"2.0\",\"DownloadURL\":\"http%3A%2F%2Fappstore.example%2Fledriver.apk\","
                + "\"Size\":\"" + apk.length + "\",\"UpdateDesc\":\"new+things\",\"FileName\":\"ledriver-" + verCode
                + ".apk\",\"PackageId\":\"7\",\"ForceUpdate\":\"" + force + "\"}");
        AboutActivity about = AboutActivityTest.open();
        about.findViewById(R.id.btn_detection_update).performClick();
        return about;
    }

    /**
     * Offers version code 2 and returns the UpgradeActivity that About started, built from that
     * same intent.
     */
    UpgradeActivity offer(String force) {
        Intent started = shadowOf(check(force, "2")).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("new things", started.getStringExtra("update_info"));
        return Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
    }

    static void assertInstallOf(Intent install, File apkFile) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must be granted read access to the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData());
        // The buffer is one byte longer than the file; a stream longer than the file fills it to
        // length+1 and fails the size assertion.
        byte[] read = new byte[(int) apkFile.length() + 1];
        int n = 0;
        // Reads until read returns -1 at end of stream, or 0 once the buffer is full.
        for (int r; (r = in.read(read, n, read.length - n)) > 0;) {
            n += r;
        }
        in.close();
        assertEquals(apkFile.length(), n);
    }

    @Test
    public void offeredUpdateDownloadsAndAsksToInstall() throws Exception {
        UpgradeActivity upgrade = offer("No");
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.right_button).getVisibility());
        // The left button starts the download.
        upgrade.findViewById(R.id.left_button).performClick();
        File target = new File(Environment.getExternalStorageDirectory(), "LeDriverSUSdownload/ledriver-2.apk");
        Intent install = null;
        // Polls for up to 20 seconds of real time, every 20 ms, draining the looper and taking
        // intents started from the application.
        for (long end = System.currentTimeMillis() + 20000; install == null && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no install asked", install);
        // The file on storage must be exactly the served bytes in size.
        assertEquals(apk.length, target.length());
        assertInstallOf(install, target);
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void packageDownloadedEarlierIsInstalledWithoutDownloadingAgain() throws Exception {
        // Places ledriver-1.apk where a download of code 1 would go, before the check runs.
        File target = new File(Environment.getExternalStorageDirectory(), "LeDriverSUSdownload/ledriver-1.apk");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), apk);
        AboutActivity about = check("No", "1");
        // The install is asked for straight from About, without UpgradeActivity or a new download.
        assertInstallOf(shadowOf(about).getNextStartedActivity(), target);
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        UpgradeActivity upgrade = offer("Yes");
        // A forced update hides the right button and keeps the left one.
        assertEquals(View.GONE, upgrade.findViewById(R.id.right_button).getVisibility());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.left_button).getVisibility());
        // The Home key arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"; draining the
        // looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(upgrade.isFinishing());
        // the About screen under it closes too
        assertTrue(BaseActivity.currentActivity.isFinishing());
    }
}
