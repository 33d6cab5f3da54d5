/*
 * Sets up the demo's MainActivity through Robolectric and checks two results. First, setting it up
 * writes a TT log line for the demo's own package, which is read back through ShadowLog. Second,
 * the button shows a dialog whose title2 and desc views hold the demo's fixed texts.
 */
package com.lenovo.leos.appstore.sdk.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The demo, run with its own manifest and resource table (the pom's "demo" surefire execution). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensAndLogsTheInstalledApps() {
        Robolectric.buildActivity(MainActivity.class).setup();

        boolean listed = false;
        // Any TT line may match, so the flag ORs over all of them, and a message only needs to
        // start with the package, version name and version code prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TT")) {
            listed |= item.msg.startsWith("PkgName=com.lenovo.leos.appstore.sdk.query vn=1.0 Vc=1");
        }
        assertTrue(listed);
    }

    @Test
    public void buttonShowsTheUpdateDialogWithVersionAndDescription() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R$id.button).performClick();

        // getLatestDialog returns the dialog shown by the click, and isShowing proves it is on
        // screen rather than only created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version: 1.1.333skdjflskdjflksdjflksdjfldjf",
                ((TextView) dialog.findViewById(R$id.title2)).getText().toString());
        assertEquals("1.dskjfksdjfldjfldsjflj\n2.sdlkjflsdjflksdjflksdjflkj\n3.sdljflsdjflskdjfljd",
                ((TextView) dialog.findViewById(R$id.desc)).getText().toString());
    }
}
