/*
 * Each test builds the demo's MainActivity and clicks its button, then works with the dialog that
 * Robolectric recorded last. The tests check which views that dialog shows, and which intent its
 * buttons start, depending on whether the app store package is installed in the shadow package
 * manager. The last test calls DialogHelper.createDialog directly and expects null when the update
 * info lacks a package name or a version.
 */
package com.lenovo.leos.appstore.sdk.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update dialog as the demo builds and shows it (the pom's "demo" surefire execution). */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * showDialog sets this field, so that the tests can read the intents started from the activity
     * afterwards.
     */
    private MainActivity activity;

    /**
     * Builds a new activity on every call and returns the dialog from getLatestDialog, which is
     * only the right dialog because it is read after the click.
     */
    private Dialog showDialog() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R$id.button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutTheAppStoreTheButtonOpensTheDownloadSite() {
        Dialog dialog = showDialog();
        // With no store installed, the store button is GONE and the no-store view is VISIBLE.
        assertEquals(View.GONE, dialog.findViewById(R$id.goto_lestore_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R$id.no_lestore_view).getVisibility());

        dialog.findViewById(R$id.goto_download_lestore_button).performClick();

        // getNextStartedActivity returns the next intent the activity started and removes it from
        // the queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://appstore.example/w3g/", intent.getDataString());
    }

    @Test
    public void withTheAppStoreTheUpgradeButtonOpensItWithPackageAndVersionCode() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.lenovo.leos.appstore";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // The store package is installed before showDialog, so the dialog is built with the store
        // present and hides the no-store view.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Dialog dialog = showDialog();
        assertEquals(View.GONE, dialog.findViewById(R$id.no_lestore_view).getVisibility());

        dialog.findViewById(R$id.goto_lestore_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("leapp://ptn/appinfo.do?packagename=rexsee.noza&versioncode=60", intent.getDataString());
        // Besides the data URI, which carries the package name and version code, the intent names
        // its source in the Source extra.
        assertEquals("AppQueryUpdateSdk", intent.getStringExtra("Source"));
    }

    @Test
    public void closeDismisses() {
        Dialog dialog = showDialog();

        dialog.findViewById(R$id.close_button).performClick();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void noDialogWithoutPackageNameOrVersion() {
        // Each info lacks exactly one of the two required fields: noPackage has only a version,
        // and noVersion has only a package name.
        AppUpdateInfo noPackage = new AppUpdateInfo();
        noPackage.setVersion("2.0");
        AppUpdateInfo noVersion = new AppUpdateInfo();
        noVersion.setPackageName("rexsee.noza");

        assertNull(DialogHelper.createDialog(RuntimeEnvironment.getApplication(), noPackage));
        assertNull(DialogHelper.createDialog(RuntimeEnvironment.getApplication(), noVersion));
    }
}
