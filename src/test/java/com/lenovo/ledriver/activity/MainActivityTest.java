/*
 * Tests MainActivity with the servers that Start.servers() brings up. Clicking a tab must leave
 * exactly one fragment visible, and it must be of the expected class. The upload tab's dialog must
 * show today's day and launch UpLoadActivity for video. A transfer queued while only mobile data
 * is on must raise the network reminder, which then follows later network changes. Network state
 * and the app come from NetDiskTestBase.
 */
package com.lenovo.ledriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.Start;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.fragment.FindFragment;
import com.lenovo.ledriver.fragment.LedriverFragment;
import com.lenovo.ledriver.fragment.MyFragment;
import com.lenovo.ledriver.fragment.TransferlistFragment;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.DateSizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tab bar, the upload dialog and the mobile-data reminder. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends NetDiskTestBase {

    @Test
    public void switchesItsFourTabs() throws Exception {
        Start.servers();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Parallel arrays: clicking tabs[i] must leave a fragment of class shown[i] as the only
        // visible one.
        int[] tabs = {R.id.transfer_layout, R.id.eye_layout, R.id.my_layout, R.id.driver_layout};
        Class<?>[] shown = {TransferlistFragment.class, FindFragment.class, MyFragment.class, LedriverFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Fragment visible = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    // Fails when a second non-hidden fragment is found, so exactly one tab's
                    // fragment may show at a time.
                    assertEquals(null, visible);
                    visible = f;
                }
            }
            // isInstance on null is false, so a click that leaves no fragment visible fails here
            // too.
            assertTrue(shown[i].isInstance(visible));
        }
    }

    @Test
    public void uploadTabOpensTheUploadDialog() throws Exception {
        Start.servers();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.upload_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's day text must equal getDay() of DateSizeUtils' current date.
        assertEquals(DateSizeUtils.getCurrentDate().getDay(),
                ((TextView) dialog.findViewById(R.id.tv_upload_day)).getText().toString());
        dialog.findViewById(R.id.ll_upload_video).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpLoadActivity.class.getName(), intent.getComponent().getClassName());
        // The default -1 makes a missing "fileTag" extra fail; the video entry must pass 2.
        assertEquals(2, intent.getIntExtra("fileTag", -1));
        // Choosing an entry must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /** With a transfer queued, mobile data brings up the reminder and Wi-Fi takes it away. */
    @Test
    public void remindsOfMobileDataWhileATransferRunsOffWifi() throws Exception {
        Start.servers();
        // Mobile data on, Wi-Fi off, before the activity exists.
        setNetwork(false, true);
        File file = new File(app.getFilesDir(), "queued.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2000]);
        out.close();
        // Queues a 2000-byte upload to the root before MainActivity is created, so a transfer is
        // pending when it first looks at the network.
        NetDiskManager.addUploads(Collections.singletonList(file.getPath()), "/");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The package-visible field is read directly; the reminder is already showing after setup.
        Dialog reminder = main.networkReminderDialog;
        assertTrue(reminder.isShowing());
        // Moving to Wi-Fi hides the same dialog without user action, and going back to mobile
        // shows it again.
        setNetwork(true, false);
        assertFalse(reminder.isShowing());
        setNetwork(false, true);
        assertTrue(reminder.isShowing());
        // The OK button dismisses it while still on mobile data.
        reminder.findViewById(R.id.okTv).performClick();
        assertFalse(reminder.isShowing());
    }
}
