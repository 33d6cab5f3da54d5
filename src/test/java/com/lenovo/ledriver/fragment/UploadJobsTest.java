/*
 * Drives the upload flows end to end: each test writes real files under external storage,
 * optionally registers them as media rows through MediaStoreRows, and opens the picker
 * (UpLoadActivity). The picker is opened either directly with a fileTag extra or through the main
 * screen's dialog and album grid. Items are tapped, upload is pressed, and uploadNow polls the
 * core's FINISHED transfers until they grow by the number of files picked. The drive is then
 * checked with find. Setup must set the token, log on and raise wifi before any picker opens.
 * closeMain runs before the base class's own @After, so the main screen is gone before the core is
 * awaited and dropped.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.activity.PhotoAlbumActivity;
import com.lenovo.ledriver.activity.UpLoadActivity;
import com.lenovo.ledriver.activity.UploadPathActivity;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.PhotoAlbum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The upload jobs as the app runs them: files placed in the device's storage and media store are
 * picked from the main screen's upload dialog, the album grid and the upload picker, sent to the
 * cloud-drive stand-in, and counted by the main screen's transfer badge.
 */
public class UploadJobsTest extends NetDiskTestBase {
    /**
     * External storage root as Robolectric reports it, read in device() after the state is set to
     * mounted; every placed file lives under it.
     */
    private File sd;
    /**
     * Set only when a test opens the upload dialog, which is why closeMain checks for null.
     */
    private ActivityController<MainActivity> main;

    /** The device's media store: rows inserted per table, answered with the columns asked for. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Parallel lists: uris.get(i) is the table rows.get(i) was inserted into, so a query
         * filters by exact URI equality and returns rows in insertion order.
         */
        private final List<Uri> uris = new ArrayList<Uri>();
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<ContentValues> found = new ArrayList<ContentValues>();
            for (int i = 0; i < rows.size(); i++) {
                if (uris.get(i).equals(uri)) {
                    found.add(rows.get(i));
                }
            }
            // With no projection the first found row's keys become the columns, and with no rows
            // either a lone _id column is used so the cursor still has a column. Values are looked
            // up by name below, so the order keySet gives does not matter.
            String[] columns = projection != null ? projection
                    : found.isEmpty() ? new String[] {"_id"} : found.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : found) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    values[c] = row.get(columns[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Returns the table URI with the total row count appended, counted across all tables: the
         * third insert overall gives .../3 whatever table it went to, which need not equal the
         * row's _id.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            uris.add(uri);
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows are never removed or changed here; zero rows are reported as affected.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void device() throws Exception {
        // A random ST- key mapped to this test's user in the server stubs and handed to the app
        // through Constant; logon() registers a second key of its own for the same user.
        String ticket = "ST-" + UUID.randomUUID();
        server.Stubs.SERVICE_TICKETS.put(ticket, user);
        Constant.setUserToken(ticket);
        logon();
        setNetwork(true, false);
        // The cloud tab has shown the drive's root, which the pickers take as the default target.
        Constant.setDeviceId("");
        // Storage reports as mounted for the whole test, before its directory is read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
    }

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** The main screen's upload dialog, opened from the tab bar. */
    private Dialog uploadDialog() {
        // setup() runs the main screen through resume and keeps the controller in main so
        // closeMain can tear it down; the click on the upload tab is expected to raise a dialog,
        // and the latest one Robolectric tracked is returned.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.upload_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Writes size zero bytes at path under sd and creates parent folders; unlike localFile in the
     * base, the content is all zeros. The file is returned so its path and length can go into a
     * media row.
     */
    private File place(String path, int size) throws Exception {
        File f = new File(sd, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    /**
     * Fills the common image, video and audio columns so whatever projection the app's query asks
     * for finds a value; extra, when given, adds one more column holding value's string form.
     */
    private void addMedia(Uri table, int id, File f, String extra, Object value) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", f.getPath());
        v.put("_display_name", f.getName());
        v.put("title", f.getName());
        v.put("_size", f.length());
        v.put("duration", 1000L);
        v.put("date_modified", 1700000000L);
        v.put("mime_type", "application/octet-stream");
        v.put("album", "");
        v.put("artist", "");
        // Files in one folder share a bucket: in the album test DCIM/Camera's two pictures share
        // one hashCode and Pictures/Shots gets another, which is why the grid shows 2 albums.
        v.put("bucket_id", f.getParent().hashCode());
        v.put("bucket_display_name", f.getParentFile().getName());
        // Subtracting id gives each row a distinct datetaken, larger for the lower id.
        v.put("datetaken", 1700000000000L - id);
        v.put("latitude", 0d);
        v.put("longitude", 0d);
        if (extra != null) {
            v.put(extra, String.valueOf(value));
        }
        app.getContentResolver().insert(table, v);
    }

    private UpLoadActivity picker(int fileTag) {
        // fileTag selects the picker's category; as the assertions show, these tests use 1 for
        // documents, 2 for video, 3 for music and 4 for the all-files browser.
        return picker(new Intent(app, UpLoadActivity.class).putExtra("fileTag", fileTag));
    }

    private UpLoadActivity picker(Intent intent) {
        // The list's adapter may not be set yet when setup() returns, so waitForList polls for it.
        final UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class, intent).setup().get();
        waitForList(activity);
        return activity;
    }

    /**
     * Wraps waitFor's checked exception in AssertionError so callers need no throws clause; it
     * gives up after waitFor's 30 s.
     */
    private void waitForList(final UpLoadActivity activity) {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list(activity).getAdapter() != null;
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Switches to the "all" tab and waits for its list (the tab's fragment comes in a transaction). */
    private void allTab(UpLoadActivity activity) {
        activity.allRadio.performClick();
        // Runs the posted fragment transaction so the new tab's list exists before the wait looks
        // it up.
        ShadowLooper.idleMainLooper();
        waitForList(activity);
    }

    private static ListView list(UpLoadActivity activity) {
        // Both tabs are found under this one id in these tests, so it returns whichever tab's list
        // is showing.
        return (ListView) activity.findViewById(R.id.lv_noupload_photo_all);
    }

    /** The names the picker's list shows. */
    private static List<String> shown(UpLoadActivity activity) {
        // Only LocalFile items are collected and anything else the adapter holds is skipped; tap
        // uses the index here as the adapter position, which holds only while every item is a
        // LocalFile.
        ListAdapter adapter = list(activity).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LocalFile) {
                names.add(((LocalFile) item).getDisplayName());
            }
        }
        return names;
    }

    /**
     * Fails with the list of shown names when the name is absent, then clicks with a null view, so
     * only the position reaches the list's item-click handling.
     */
    private static void tap(UpLoadActivity activity, String name) {
        List<String> names = shown(activity);
        int position = names.indexOf(name);
        assertTrue(name + " not in " + names, position >= 0);
        list(activity).performItemClick(null, position, position);
    }

    /** Presses "upload now" and waits until every picked file has landed in the cloud. */
    private void uploadNow(UpLoadActivity activity, int files) throws Exception {
        // The FINISHED count is taken before pressing so uploads made earlier in the test don't
        // satisfy the wait: 1 already finished and files 2 means waiting for 3. After that it
        // waits for the core's threads to end and checks that the picker closed itself.
        final int before = NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size();
        activity.findViewById(R.id.btn_upload_nouploadfrag_all).performClick();
        final int expected = before + files;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size() == expected;
            }
        });
        waitFor(idle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picturesPickedFromAnAlbumLandInTheCloud() throws Exception {
        File a = place("DCIM/Camera/a.jpg", 300);
        File b = place("DCIM/Camera/b.jpg", 400);
        File other = place("Pictures/Shots/c.jpg", 500);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, a, null, null);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2, b, null, null);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3, other, null, null);

        uploadDialog().findViewById(R.id.ll_upload_photo).performClick();
        // Robolectric only records started activities, so each next screen is built by hand from
        // the recorded intent, here the album grid and below the picker.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PhotoAlbumActivity> albums = Robolectric.buildActivity(PhotoAlbumActivity.class, open).setup();
        final AdapterView<?> grid = (AdapterView<?>) albums.get().findViewById(R.id.gird_album);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(2, grid.getAdapter().getCount());
        // The album order in the grid is not fixed, so the Camera album's position is looked up
        // rather than assumed; its count is the text "2".
        int camera = "Camera".equals(((PhotoAlbum) grid.getAdapter().getItem(0)).getName()) ? 0 : 1;
        assertEquals("2", ((PhotoAlbum) grid.getAdapter().getItem(camera)).getCount());
        grid.performItemClick(null, camera, camera);

        Intent next = shadowOf(albums.get()).getNextStartedActivity();
        assertEquals(UpLoadActivity.class.getName(), next.getComponent().getClassName());
        UpLoadActivity picker = picker(next);
        assertEquals(2, shown(picker).size());
        tap(picker, "a.jpg");
        tap(picker, "b.jpg");
        uploadNow(picker, 2);

        assertNotNull(find("/", "a.jpg"));
        assertNotNull(find("/", "b.jpg"));
        assertNull(find("/", "c.jpg"));
        // The album grid is closed with the picker; the main screen stays.
        assertTrue(albums.get().isFinishing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void documentsAreFoundInEveryFolderAndUploaded() throws Exception {
        place("Download/report.pdf", 100);
        place("notes/deep/plan.doc", 200);
        place("DCIM/photo.jpg", 300);
        UpLoadActivity picker = picker(1);
        assertEquals(2, shown(picker).size());
        assertTrue(shown(picker).contains("plan.doc"));
        // Select all, as the title's right button does.
        picker.rightTitle.performClick();
        // Select all picked both documents, so two transfers must finish.
        uploadNow(picker, 2);
        assertNotNull(find("/", "report.pdf"));
        assertNotNull(find("/", "plan.doc"));
    }

    @Test
    public void videosFromTheMediaStoreAreUploadedFromTheAllTab() throws Exception {
        File clip = place("Movies/clip.mp4", 600);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, clip, null, null);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, place("Movies/song.mp3", 10), null, null);
        UpLoadActivity picker = picker(2);
        allTab(picker);
        assertEquals("[clip.mp4]", shown(picker).toString());
        tap(picker, "clip.mp4");
        uploadNow(picker, 1);
        assertNotNull(find("/", "clip.mp4"));
    }

    @Test
    public void musicFromTheMediaStoreIsUploaded() throws Exception {
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, place("Music/tune.mp3", 700), null, null);
        UpLoadActivity picker = picker(3);
        // The drive is empty, so the default tab lists tune.mp3 among files not yet uploaded.
        assertEquals("[tune.mp3]", shown(picker).toString());
        tap(picker, "tune.mp3");
        uploadNow(picker, 1);
        assertNotNull(find("/", "tune.mp3"));
    }

    @Test
    public void anyFileIsPickedInTheAllFilesBrowser() throws Exception {
        place("Backup/archive.zip", 800);
        place("readme.txt", 10);
        UpLoadActivity picker = picker(4);
        // Folders come first; opening one lists its files.
        assertEquals("Backup", shown(picker).get(0));
        // Tapping a folder opens it instead of selecting it, and the list then shows only its
        // file.
        tap(picker, "Backup");
        assertEquals("[archive.zip]", shown(picker).toString());
        tap(picker, "archive.zip");
        uploadNow(picker, 1);
        assertNotNull(find("/", "archive.zip"));
    }

    @Test
    public void selectAllInTheAllTabSendsTheFilesAndSkipsFolders() throws Exception {
        place("Backup/archive.zip", 800);
        place("readme.txt", 10);
        place("todo.txt", 20);
        UpLoadActivity picker = picker(4);
        allTab(picker);
        picker.rightTitle.performClick();
        uploadNow(picker, 2);
        assertNotNull(find("/", "readme.txt"));
        assertNotNull(find("/", "todo.txt"));
        assertNull(find("/", "Backup"));
    }

    @Test
    public void notUploadedLeavesOutWhatTheCloudHolds() throws Exception {
        File sent = place("Download/sent.pdf", 100);
        place("Download/new.pdf", 100);
        upload("", sent);
        UpLoadActivity picker = picker(1);
        assertEquals("[new.pdf]", shown(picker).toString());
        assertEquals(getString(R.string.not_upload) + "(1)", picker.unUploadRadio.getText().toString());
        assertEquals(getString(R.string.fragment_all) + "(2)", picker.allRadio.getText().toString());
    }

    @Test
    public void filesGoToTheChosenCloudFolder() throws Exception {
        Result<FileItem> made = new Result<FileItem>();
        // /Docs is made first so the path chooser's list has exactly one folder to tap.
        NetDiskManager.createFolder("/Docs", made);
        assertEquals(200, made.await().code);
        place("Download/x.pdf", 100);
        // The controller is kept so the picker can be paused and resumed once the chooser
        // finishes.
        ActivityController<UpLoadActivity> controller = Robolectric.buildActivity(UpLoadActivity.class,
                new Intent(app, UpLoadActivity.class).putExtra("fileTag", 1)).setup();
        UpLoadActivity picker = controller.get();
        waitForList(picker);

        picker.findViewById(R.id.btn_select_upload_path_all).performClick();
        Intent choose = shadowOf(picker).getNextStartedActivity();
        assertEquals(UploadPathActivity.class.getName(), choose.getComponent().getClassName());
        final UploadPathActivity path = Robolectric.buildActivity(UploadPathActivity.class, choose).setup().get();
        final ListView folders = (ListView) path.findViewById(R.id.lv_upload_path);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the one folder, the /Docs just made, before tapping position 0.
                return folders.getAdapter() != null && folders.getAdapter().getCount() == 1;
            }
        });
        folders.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) path.findViewById(R.id.tv_has_selected_path)).getText().toString().contains("Docs");
            }
        });
        path.findViewById(R.id.btn_select_path).performClick();
        assertTrue(path.isFinishing());

        // Pause and resume mimic the return from the chooser; the button then shows the chosen
        // folder, and the upload lands in /Docs and not in /.
        controller.pause().resume();
        assertEquals("Docs", ((Button) picker.findViewById(R.id.btn_select_upload_path_all)).getText().toString());
        tap(picker, "x.pdf");
        uploadNow(picker, 1);
        assertNotNull(find("/Docs", "x.pdf"));
        assertNull(find("/", "x.pdf"));
    }

    @Test
    public void theTransferBadgeCountsTheQueuedFiles() throws Exception {
        place("Download/one.pdf", 100);
        place("Download/two.pdf", 100);
        uploadDialog().findViewById(R.id.ll_upload_document).performClick();
        TextView badge = (TextView) main.get().findViewById(R.id.tv_transfer_count);
        UpLoadActivity picker = picker(shadowOf(main.get()).getNextStartedActivity());
        picker.rightTitle.performClick();
        picker.findViewById(R.id.btn_upload_nouploadfrag_all).performClick();
        // The upload service is not run yet, so both files stay queued while the badge is read.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s running only the main looper and never runServices, so both uploads
        // stay queued and the badge reads 2.
        while (!"2".equals(badge.getText().toString()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Lets the queued uploads run before the base class tears the core down.
        waitFor(idle());
    }

    @Test
    public void nothingSelectedShowsItsMessage() throws Exception {
        place("Download/idle.pdf", 100);
        UpLoadActivity picker = picker(1);
        picker.findViewById(R.id.btn_upload_nouploadfrag_all).performClick();
        assertEquals(getString(R.string.prompted_select_file), ShadowToast.getTextOfLatestToast());
        assertTrue(NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING).isEmpty());
        assertTrue(!picker.isFinishing());
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
