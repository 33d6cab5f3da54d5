/*
 * Tests PhotoBackupNomalActivity and SelectPhotoBackupAlbumActivity with DeviceMedia as the media
 * store and a logged-on Wi-Fi session from NetDiskTestBase. Each test adds files to DCIM albums
 * and operates the switches, the album list and the confirm or back buttons. It then waits with
 * waitFor on a count label or on idle() before reading the cloud folder through backedUp and the
 * counts through NetDiskManager. The switch states and the album choice travel between screens
 * through the preferences "isOpen", "video_isopen" and "isBackup", which is why the cached store
 * is reset before each test.
 */
package com.lenovo.ledriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.db.PhotoObserver;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.PhotoAlbum;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.view.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * The photo backup screens against the cloud-drive stand-in, with pictures and videos placed in the
 * device's storage and media store: the switches, the backed-up counts and the album choice.
 */
public class PhotoBackupScreenTest extends NetDiskTestBase {
    /**
     * Cloud folder that backups go into, named after the device model; backedUp drops the leading
     * slash to look it up as an entry of the root.
     */
    private final String backupDir = "/来自：" + Build.MODEL;

    @Before
    public void device() throws Exception {
        // PrefsUtils keeps the store of the first application it saw; each test has a new one.
        Field prefs = PrefsUtils.class.getDeclaredField("prefs");
        // Reflection on PrefsUtils' static "prefs"; setting it to null makes the next call open
        // the store of this test's application.
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The media store is registered, then the session logged on over Wi-Fi, before any test
        // builds a screen.
        DeviceMedia.install();
        logon();
        setNetwork(true, false);
    }

    private PhotoBackupNomalActivity openBackup() {
        return Robolectric.buildActivity(PhotoBackupNomalActivity.class).setup().get();
    }

    private SelectPhotoBackupAlbumActivity openAlbums() {
        return Robolectric.buildActivity(SelectPhotoBackupAlbumActivity.class).setup().get();
    }

    /**
     * Condition for waitFor that compares the label text exactly; e.g. shows(count, label + 1)
     * waits for the label text followed by "1".
     */
    private Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        };
    }

    /** Names of the files in the cloud's backup folder; empty while it does not exist. */
    private HashSet<String> backedUp() throws Exception {
        HashSet<String> names = new HashSet<String>();
        // Listing is skipped while the folder cannot be found, so a test that sent nothing gets an
        // empty set.
        if (find("/", backupDir.substring(1)) != null) {
            // Reads at most 100 entries sorted by name, more than these tests ever add.
            for (FileItem item : list(backupDir, 0, 100, ORDER_METHOD.NAME)) {
                // Paths are cut to file names, so results compare with plain sets such as
                // {"a.jpg", "b.jpg"}.
                names.add(new File(item.getPath()).getName());
            }
        }
        return names;
    }

    /**
     * Linear search of the adapter by album name; an absent album fails the test with an
     * AssertionError carrying the name.
     */
    private int row(SelectPhotoBackupAlbumActivity screen, String album) {
        ListView list = (ListView) screen.findViewById(R.id.lv_photo_backup);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PhotoAlbum) list.getAdapter().getItem(i)).getName().equals(album)) {
                return i;
            }
        }
        throw new AssertionError(album);
    }

    private boolean checked(SelectPhotoBackupAlbumActivity screen, String album) {
        ListView list = (ListView) screen.findViewById(R.id.lv_photo_backup);
        // An album counts as checked when its PhotoAlbum type equals 1.
        return ((PhotoAlbum) list.getAdapter().getItem(row(screen, album))).getType() == 1;
    }

    @Test
    public void turningBackupOnSendsNewPicturesOfTheChosenAlbumAndRaisesTheCount() throws Exception {
        // Photo backup starts switched off, so the click below turns it on.
        PrefsUtils.putValue(app, "isOpen", "unOpen");
        DeviceMedia.add(app, "Camera", "a.jpg");
        DeviceMedia.add(app, "Screenshots", "s.jpg");
        PhotoBackupNomalActivity screen = openBackup();
        TextView count = (TextView) screen.findViewById(R.id.tv_backup_count);
        // The album selector is hidden while backup is off.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_select_backup).getVisibility());

        screen.findViewById(R.id.tb_photo_album).performClick();
        assertEquals("open", PrefsUtils.getValue(app, "isOpen", ""));
        screen.findViewById(R.id.ll_select_backup).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPhotoBackupAlbumActivity.class.getName(), next.getComponent().getClassName());
        SelectPhotoBackupAlbumActivity albums = Robolectric.buildActivity(SelectPhotoBackupAlbumActivity.class, next)
                .setup().get();
        // Confirms the default selection, in which Camera is checked and Screenshots is not (see
        // albumChoiceIsKeptOnlyWhenConfirmed).
        albums.findViewById(R.id.rl_backup_sure).performClick();
        assertTrue(albums.isFinishing());

        String label = screen.getString(R.string.had_backup_photo_number);
        // The count reaches 1, not 2: only a.jpg from Camera is sent, s.jpg from Screenshots is
        // not; idle() then lets the upload finish.
        waitFor(shows(count, label + 1));
        waitFor(idle());
        // A picture added after backup is on reaches the app through the provider's change
        // notification and raises the count to 2.
        DeviceMedia.add(app, "Camera", "b.jpg");
        waitFor(shows(count, label + 2));
        waitFor(idle());
        // The absence of s.jpg here shows the album choice was applied.
        assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "b.jpg")), backedUp());
        assertEquals(2, NetDiskManager.countBackedUp(true));
    }

    @Test
    public void videoBackupFollowsItsSwitch() throws Exception {
        // The parent is DCIM/Camera on device storage, the path later whitelisted.
        File camera = DeviceMedia.add(app, "Camera", "a.jpg").getParentFile();
        DeviceMedia.add(app, "Camera", "v1.mp4");
        PhotoBackupNomalActivity screen = openBackup();
        TextView videoCount = (TextView) screen.findViewById(R.id.tv_backup_count_video);
        // Photo backup is on by default, so whitelisting Camera sends a.jpg; v1.mp4 stays behind
        // because the video switch is off.
        NetDiskManager.setWhitelist(new ArrayList<String>(Arrays.asList(camera.getPath())));
        waitFor(idle());
        assertEquals(new HashSet<String>(Arrays.asList("a.jpg")), backedUp());
        // The video count stays invisible while video backup is off.
        assertEquals(View.INVISIBLE, videoCount.getVisibility());

        screen.findViewById(R.id.tb_video_album).performClick();
        assertEquals("open", PrefsUtils.getValue(app, "video_isopen", ""));
        assertEquals(View.VISIBLE, videoCount.getVisibility());
        // Turning video on sends v1.mp4 and the video count becomes 1.
        waitFor(shows(videoCount, screen.getString(R.string.had_backup_video_number) + 1));
        waitFor(idle());

        // Second click turns video off; v2.mp4 added afterwards is not sent, b.jpg is.
        screen.findViewById(R.id.tb_video_album).performClick();
        assertEquals("unOpen", PrefsUtils.getValue(app, "video_isopen", ""));
        assertEquals(View.INVISIBLE, videoCount.getVisibility());
        DeviceMedia.add(app, "Camera", "v2.mp4");
        DeviceMedia.add(app, "Camera", "b.jpg");
        waitFor(idle());
        assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "v1.mp4", "b.jpg")), backedUp());
        // Called with false the count stays 1, only v1.mp4, while v2.mp4 waits.
        assertEquals(1, NetDiskManager.countBackedUp(false));
    }

    @Test
    public void albumChoiceIsKeptOnlyWhenConfirmed() throws Exception {
        DeviceMedia.add(app, "Camera", "a.jpg");
        DeviceMedia.add(app, "Camera", "v.mp4");
        File shots = DeviceMedia.add(app, "Screenshots", "s.jpg").getParentFile();
        SelectPhotoBackupAlbumActivity screen = openAlbums();
        ListView list = (ListView) screen.findViewById(R.id.lv_photo_backup);
        TextView selectAll = (TextView) screen.findViewById(R.id.tv_select_all_backup);
        // Fresh preferences: Camera starts checked, Screenshots does not.
        assertTrue(checked(screen, "Camera"));
        assertFalse(checked(screen, "Screenshots"));
        // Camera's count is the text "2": its picture and its video are both counted.
        assertEquals("2", ((PhotoAlbum) list.getAdapter().getItem(row(screen, "Camera"))).getCount());

        // Select all toggles: the first click checks every album and relabels the button, the
        // second unchecks them all.
        selectAll.performClick();
        assertTrue(checked(screen, "Camera") && checked(screen, "Screenshots"));
        assertEquals(screen.getString(R.string.selected_inverse), selectAll.getText().toString());
        selectAll.performClick();
        assertFalse(checked(screen, "Camera") || checked(screen, "Screenshots"));
        int shotsRow = row(screen, "Screenshots");
        // With everything unchecked, an item click on the Screenshots row checks only that album.
        list.performItemClick(null, shotsRow, shotsRow);
        screen.findViewById(R.id.rl_backup_sure).performClick();
        ArrayList<String> kept = new ArrayList<String>(Arrays.asList(shots.getPath()));
        // Confirming stores the chosen directory paths under "isBackup" and PhotoObserver must
        // load the same list, here [DCIM/Screenshots].
        assertEquals(kept, PrefsUtils.getObject(app, "isBackup"));
        assertEquals(kept, PhotoObserver.getInstance(null, null).loadAlbums());

        // A new screen must show the stored choice.
        screen = openAlbums();
        assertTrue(checked(screen, "Screenshots"));
        assertFalse(checked(screen, "Camera"));
        list = (ListView) screen.findViewById(R.id.lv_photo_backup);
        // Clicks the checkbox in a row view the adapter builds for Camera, which checks Camera in
        // the adapter's data.
        list.getAdapter().getView(row(screen, "Camera"), null, list).findViewById(R.id.cb_select).performClick();
        assertTrue(checked(screen, "Camera"));
        // Leaving through rl_abck instead of confirming keeps the stored list, and a new screen
        // shows Camera unchecked again.
        screen.findViewById(R.id.rl_abck).performClick();
        assertEquals(kept, PrefsUtils.getObject(app, "isBackup"));
        assertFalse(checked(openAlbums(), "Camera"));
    }

    @Test
    public void withBackupOffNothingIsSent() throws Exception {
        PhotoBackupNomalActivity screen = openBackup();
        ToggleButton photo = (ToggleButton) screen.findViewById(R.id.tb_photo_album);
        // The photo switch is on with fresh preferences.
        assertTrue(photo.isOpen());
        photo.performClick();
        assertEquals("unOpen", PrefsUtils.getValue(app, "isOpen", ""));
        // When off, the background image shows and the photo section is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_backup_background).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_backup_photo).getVisibility());

        File camera = DeviceMedia.add(app, "Camera", "a.jpg").getParentFile();
        // Even with Camera whitelisted and a new picture inserted, nothing may be sent while the
        // switch is off.
        NetDiskManager.setWhitelist(new ArrayList<String>(Arrays.asList(camera.getPath())));
        DeviceMedia.add(app, "Camera", "b.jpg");
        waitFor(idle());
        assertTrue(backedUp().isEmpty());
        assertEquals(0, NetDiskManager.countBackedUp(true));
        // The off state must survive into a newly built screen.
        assertFalse(((ToggleButton) openBackup().findViewById(R.id.tb_photo_album)).isOpen());
    }
}
