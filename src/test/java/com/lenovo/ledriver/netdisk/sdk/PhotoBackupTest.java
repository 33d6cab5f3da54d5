/*
 * Tests photo backup in NetDiskManager. Each test sets a whitelist of album folders, the backup
 * options and the photo backup flags, then creates a file in the album. A change notification on
 * the external images URI prompts the app to look for new pictures. After waiting, the tests count
 * backed-up items with countBackedUp and look the picture up in the backup folder, whose name is a
 * fixed prefix followed by Build.MODEL.
 */
package com.lenovo.ledriver.netdisk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;

import com.lenovo.ledriver.netdisk.sdk.message.Counter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A new picture in a selected album goes to the device's backup folder when backup is on, unless the
 * device is on mobile data or the battery is low and the user asked to hold the backup then.
 */
public class PhotoBackupTest extends NetDiskTestBase {

    @Test
    public void newPictureInSelectedAlbumIsBackedUp() throws Exception {
        logon();
        File album = new File(work, "DCIM");
        album.mkdirs();
        NetDiskManager.setWhitelist(new ArrayList<String>(Arrays.asList(album.getPath())));
        setNetwork(true, false);
        NetDiskManager.setPhotoBackupFlags(true, true);
        NetDiskManager.setBackupOptions(true, false);
        waitFor(idle());
        // Nothing counts as backed up before any picture exists, so the count below can only come
        // from the new file.
        assertEquals(0, NetDiskManager.countBackedUp(true));

        localFile("DCIM/new.jpg", 5000);
        // The video sits in the same album, but the counts that follow, 1 for true and 0 for
        // false, show that only one file is counted.
        localFile("DCIM/clip.mp4", 5000);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The test waits for a code 20 event whose Counter reads 1, then waits for idle so the
        // upload can complete.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object[] e : eventsWithCode(20)) {
                    if (((Counter) e[0]).getCount() == 1) {
                        return true;
                    }
                }
                return false;
            }
        });
        waitFor(idle());
        assertEquals(1, NetDiskManager.countBackedUp(true));
        assertEquals(0, NetDiskManager.countBackedUp(false));
        assertNotNull(find("/来自：" + Build.MODEL, "new.jpg"));
        // The backup folder lists exactly one entry, so clip.mp4 was not uploaded there.
        assertEquals(1, list("/来自：" + Build.MODEL, 0, 100, ConstantDef.ORDER_METHOD.NAME).length);
    }

    @Test
    public void mobileDataAndLowBatteryHoldBackupOnlyWhenAsked() throws Exception {
        logon();
        File album = new File(work, "Camera");
        album.mkdirs();
        NetDiskManager.setWhitelist(new ArrayList<String>(Arrays.asList(album.getPath())));
        NetDiskManager.setBackupOptions(true, false);
        waitFor(idle());
        // A level of 5 on a scale of 50 is 10 percent. idleMainLooper delivers this broadcast to
        // registered receivers before the picture appears.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 50));
        ShadowLooper.idleMainLooper();
        localFile("Camera/a.jpg", 5000);

        // No setNetwork call is made in this test. With the battery low, either flag on keeps
        // a.jpg from being backed up, and only with both flags off does the third notification
        // back it up.
        NetDiskManager.setPhotoBackupFlags(true, false);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(idle());
        assertEquals(0, NetDiskManager.countBackedUp(true));

        NetDiskManager.setPhotoBackupFlags(false, true);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(idle());
        assertEquals(0, NetDiskManager.countBackedUp(true));

        NetDiskManager.setPhotoBackupFlags(false, false);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(idle());
        assertEquals(1, NetDiskManager.countBackedUp(true));
    }
}
