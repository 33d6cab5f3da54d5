/*
 * Drives the transfer tab of a real MainActivity against the drive through NetDiskManager, after a
 * sign-in with a fresh service ticket. Downloads and uploads are queued before the screen opens.
 * The test lays the window out itself so the lists bind rows, and finds views by id among those
 * shown, since the lists share ids. Hold blocks the transfer thread mid-way so a progress text can
 * be read. pollUntil watches the screen without starting services, so paused or queued transfers
 * stay still. Every test starts on Wi-Fi and tears the activity down after.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The transfer tab of the running main screen against the cloud-drive stand-in: the lists, their
 * progress, pause/resume, delete, open, the tab badge and network loss.
 */
public class TransferTabTest extends NetDiskTestBase {
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void onWifi() {
        // Each test starts connected, since the network-loss test switches the network off.
        setNetwork(true, false);
    }

    @After
    public void closeMain() {
        // Tests that never open the screen leave main null; the others are paused, stopped and
        // destroyed so no activity outlives its test.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private String downloadDir() {
        // Downloads go under work/dl, and the path ends with a separator.
        return new File(work, "dl").getPath() + "/";
    }

    /** Puts files on the drive and queues their download as the cloud list does; nothing runs yet. */
    private void queueDownloads(String... names) throws Exception {
        // Each file is uploaded at 200000 bytes and then looked up, so the queue holds the drive's
        // own FileItem. The test expects addDownloads to return 1 whether one file or several are
        // queued.
        List<FileItem> items = new ArrayList<FileItem>();
        for (String name : names) {
            upload("/", localFile(name, 200000));
            items.add(find("/", name));
        }
        assertEquals(1, NetDiskManager.addDownloads(items, downloadDir()));
    }

    /** Logs on as the app does, with the service ticket the main screen logs on with again on resume. */
    private void signIn() throws Exception {
        // The ticket is random per test and mapped to this user on the server before it becomes
        // the app's token.
        String ticket = "ST-" + UUID.randomUUID();
        server.Stubs.SERVICE_TICKETS.put(ticket, user);
        Constant.setUserToken(ticket);
        logon();
    }

    private void openMain() {
        // setup takes the activity through create, start and resume; the controller is kept for
        // the teardown in closeMain.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        layout();
    }

    private void openTransferTab() {
        openMain();
        activity.findViewById(R.id.transfer_layout).performClick();
        layout();
    }

    /** Runs the main looper and lays the screen out, so lists bind their rows. */
    private void layout() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact 480 by 2000 pixels, tall enough for
        // the few rows these tests use. Idling before and after runs updates posted on either side
        // of the layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        shown(id).performClick();
        layout();
    }

    /** The view with this id the user sees now (several lists share their ids). */
    private View shown(int id) {
        // Every view with the id is gathered depth-first, and the first one that is shown wins, so
        // a hidden list sharing the id is skipped.
        List<View> found = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View v : found) {
            if (v.isShown()) {
                return v;
            }
        }
        // The failure names the id's resource entry, not its number.
        throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    private ListView list() {
        return (ListView) shown(R.id.lv_download);
    }

    private View row(int i) {
        // getChildAt counts laid-out children, so it matches the item index only while the list
        // starts at the top, as with these short lists.
        return list().getChildAt(i);
    }

    private void longPressRow(int i) {
        // The long-click listener is called directly with the row and with position and id both
        // equal to the index, bypassing touch handling.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(i), i, i);
        layout();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        waitFor(condition);
        // Laid out after the wait so rows show the final state.
        layout();
    }

    private Callable<Boolean> finishedDownloads(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so an extra finished item also keeps the wait
                // going.
                return NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).size() == n;
            }
        };
    }

    /**
     * Holds the transfer thread at its first report between 1 and 99 percent of the given code,
     * after the list has been told, until released.
     */
    private class Hold extends Callback<Object> {
        /**
         * The result code the hold watches; the tests pass 1 while downloading and 2 while
         * uploading.
         */
        final int code;
        /**
         * reached is counted down by the transfer thread and release by the test; each fires once.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        Hold(int code) {
            this.code = code;
        }

        @Override
        public void onResult(Object obj, int c) {
            // Only the first qualifying report blocks, because once reached is zero later calls
            // pass straight through. 0 and 100 are skipped so the held text differs from the
            // queued and the finished one; a report of 35 blocks, but 0 or 100 does not.
            if (c == code && reached.getCount() > 0) {
                int percent = ((TransferTask) obj).getState();
                if (percent > 0 && percent < 100) {
                    reached.countDown();
                    try {
                        // The wait is capped at 20 seconds so a test that fails before releasing
                        // doesn't leave the transfer thread blocked.
                        release.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        void awaitReached() throws Exception {
            long end = System.currentTimeMillis() + 30000;
            // Waits in 20 ms slices for up to 30 seconds, calling runServices each turn so the
            // queued transfer starts and reports.
            while (!reached.await(20, TimeUnit.MILLISECONDS)) {
                assertTrue("no progress", System.currentTimeMillis() < end);
                runServices();
            }
        }
    }

    /** Polls with the main looper running but no service started, so queued transfers stay put. */
    private void pollUntil(Callable<Boolean> condition) throws Exception {
        // Lays the screen out every 20 ms until the condition holds or 20 seconds pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            layout();
            Thread.sleep(20);
        }
        layout();
    }

    @Test
    public void downloadShowsProgressThenMovesToFinished() throws Exception {
        signIn();
        queueDownloads("d.bin");
        openTransferTab();
        assertEquals(1, list().getCount());
        // Before any service runs, the row's size text reads 0B/ followed by the total.
        assertTrue(text(row(0), R.id.tv_document_date).startsWith("0B/"));

        Hold hold = new Hold(1);
        NetDiskManager.addListener(hold);
        hold.awaitReached();
        // The thread is held after the list has been told, so this layout shows the mid-way text,
        // which is read before release lets the transfer go on.
        layout();
        String progress = text(row(0), R.id.tv_document_date);
        hold.release.countDown();
        assertFalse(progress, progress.startsWith("0B/"));
        assertEquals("d.bin", text(row(0), R.id.tv_document_name));

        // Once finished, the ongoing list empties and its header shows the plain downloading
        // title.
        waitUntil(finishedDownloads(1));
        assertEquals(0, list().getCount());
        assertEquals(string(R.string.transfer_downdloading), text(activity.getWindow().getDecorView(), R.id.tv_uploading));
        click(R.id.ll_up_downloading_finish);
        // The finished header carries the count in parentheses: one download gives the title
        // followed by (1).
        assertEquals(string(R.string.transfer_downdloadfinish) + "(1)", ((TextView) shown(R.id.tv_uploading_finish)).getText().toString());
        assertEquals(1, list().getCount());
        assertEquals("d.bin", text(row(0), R.id.tv_document_name));
    }

    @Test
    public void uploadShowsProgressThenMovesToFinished() throws Exception {
        signIn();
        File f = localFile("u.bin", 300000);
        // addUploads also returns 1 for one path into the root folder.
        assertEquals(1, NetDiskManager.addUploads(Arrays.asList(f.getPath()), "/"));
        openTransferTab();
        // The tab opens on downloads, so the upload list is picked first.
        click(R.id.ll_upload);
        assertEquals(1, list().getCount());
        assertEquals("u.bin", text(row(0), R.id.tv_document_name));

        Hold hold = new Hold(2);
        NetDiskManager.addListener(hold);
        hold.awaitReached();
        layout();
        String progress = text(row(0), R.id.tv_document_date);
        hold.release.countDown();
        assertFalse(progress, progress.startsWith("0B/"));

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Uploads are counted through getCachedTransfers, not getTransfers.
                return NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size() == 1;
            }
        });
        assertEquals(0, list().getCount());
        assertEquals(string(R.string.transfer_uploadfinish) + "(1)", ((TextView) shown(R.id.tv_uploading_finish)).getText().toString());
        click(R.id.ll_up_downloading_finish);
        assertEquals(1, list().getCount());
        assertEquals("u.bin", text(row(0), R.id.tv_document_name));
        // The uploaded file must then exist in the drive's root.
        assertNotNull(find("/", "u.bin"));
    }

    private List<Integer> downloadStates() {
        List<Integer> states = new ArrayList<Integer>();
        // States come in the order getTransfers returns them, which the assertions take as the
        // rows' order.
        for (TransferItem item : NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING)) {
            states.add(item.getState());
        }
        return states;
    }

    @Test
    public void pauseAndResumeOneAndAll() throws Exception {
        signIn();
        queueDownloads("p1.bin", "p2.bin");
        openTransferTab();
        assertEquals(2, list().getCount());

        // Row 0's progress toggle pauses only that download, giving [3, 1]. The header keeps the
        // stop label because one item still runs, and a second click sets it back to 1.
        row(0).findViewById(R.id.cb_progress).performClick();
        layout();
        assertEquals(Arrays.asList(3, 1), downloadStates());
        assertEquals(string(R.string.transfer_stop), text(activity.getWindow().getDecorView(), R.id.tv_stop));
        row(0).findViewById(R.id.cb_progress).performClick();
        layout();
        assertEquals(Arrays.asList(1, 1), downloadStates());

        // The header button pauses all. pollUntil runs no services, so the states settle at [3, 3]
        // and the label turns to resume.
        click(R.id.rl_stop);
        pollUntil(new Callable<Boolean>() {
            public Boolean call() {
                return downloadStates().equals(Arrays.asList(3, 3));
            }
        });
        assertEquals(string(R.string.transfer_resume), ((TextView) shown(R.id.tv_stop)).getText().toString());
        // A second click resumes both, and waitUntil lets them finish.
        click(R.id.rl_stop);
        waitUntil(finishedDownloads(2));
        assertTrue(new File(downloadDir(), "p2.bin").exists());
    }

    private void deleteSelected() throws Exception {
        // Reset so the poll waits for this deletion's toast, not an earlier one.
        ShadowToast.reset();
        click(R.id.ll_title_delete);
        // The dialog's first entry confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_title1).performClick();
        pollUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(string(R.string.delete_succssful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOneAndAllOngoingAndFinished() throws Exception {
        signIn();
        queueDownloads("f1.bin", "f2.bin");
        // Two downloads are run to completion before three more are queued, so the finished list
        // has two items and the ongoing list three.
        waitFor(finishedDownloads(2));
        queueDownloads("o1.bin", "o2.bin", "o3.bin");
        openTransferTab();
        assertEquals(3, list().getCount());

        // Long-pressing row 0 selects only that row, so the deletion leaves two ongoing.
        longPressRow(0);
        layout();
        deleteSelected();
        assertEquals(2, NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING).size());
        assertEquals(2, list().getCount());

        longPressRow(0);
        // Select all covers every row of the list being shown.
        click(R.id.tv_select_all);
        deleteSelected();
        assertTrue(NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING).isEmpty());
        assertEquals(0, list().getCount());

        // The finished list is cleared the same way after switching to it.
        click(R.id.ll_up_downloading_finish);
        assertEquals(2, list().getCount());
        longPressRow(0);
        click(R.id.tv_select_all);
        deleteSelected();
        assertTrue(NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).isEmpty());
        assertEquals(0, list().getCount());
    }

    @Test
    public void openFinishedDownload() throws Exception {
        // FileProvider keeps the roots it found first in a static map: this test's data folder is new
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        signIn();
        queueDownloads("notes.txt", "gone.txt");
        waitFor(finishedDownloads(2));
        openTransferTab();
        click(R.id.ll_up_downloading_finish);
        assertEquals(2, list().getCount());
        // Row order isn't fixed, so the index of notes.txt is taken from row 0's name and the
        // other row is 1 minus that index.
        int notes = text(row(0), R.id.tv_document_name).equals("notes.txt") ? 0 : 1;

        list().performItemClick(row(notes), notes, notes);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals("content", open.getData().getScheme());
        // The finished file is opened as a content URI whose path ends with its name.
        assertTrue(open.getData().getPath().endsWith("/notes.txt"));

        // Only the file on disk is deleted and its finished record stays; clicking that row must
        // start nothing and show the removed-file toast.
        assertTrue(new File(downloadDir(), "gone.txt").delete());
        list().performItemClick(row(1 - notes), 1 - notes, 1 - notes);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(string(R.string.error_list_file_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badgeFollowsTheOngoingCount() throws Exception {
        signIn();
        queueDownloads("b1.bin", "b2.bin");
        openMain();
        TextView badge = (TextView) activity.findViewById(R.id.tv_transfer_count);
        // Opened without the transfer tab, the badge shows the ongoing count 2.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        waitFor(finishedDownloads(2));
        // Scheduled time is advanced 600 ms after both finish, so updates posted with a delay up
        // to that time run and hide the badge.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void networkLossShownOnTheItems() throws Exception {
        signIn();
        queueDownloads("n.bin");
        openTransferTab();
        // While connected, the row shows something other than the network-lost text.
        assertFalse(string(R.string.network_lost).equals(text(row(0), R.id.tv_document_date)));

        // On loss the download's state becomes 3 and its row shows network_lost; pollUntil runs no
        // services while waiting.
        setNetwork(false, false);
        pollUntil(new Callable<Boolean>() {
            public Boolean call() {
                return string(R.string.network_lost).equals(text(row(0), R.id.tv_document_date));
            }
        });
        assertEquals(Arrays.asList(3), downloadStates());

        // Reconnecting lets the download resume and finish.
        setNetwork(true, false);
        waitUntil(finishedDownloads(1));
        assertEquals(0, list().getCount());

        // a network change reloads the ongoing lists; the finished one keeps its item
        click(R.id.ll_up_downloading_finish);
        setNetwork(true, false);
        layout();
        // The finished list must still show its one row.
        assertEquals(1, list().getCount());
    }
}
