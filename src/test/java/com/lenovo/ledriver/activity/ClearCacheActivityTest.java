/*
 * Drives ClearCacheActivity against a logged-on Wi-Fi session from NetDiskTestBase. A file is
 * uploaded and its thumbnail loaded, which makes the preview cache non-empty. The clear button and
 * the dialog's confirm button are then pressed. The test checks the cache size, the size label,
 * the finished message and the loading overlay, which is hidden later than the message appears.
 */
package com.lenovo.ledriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Clear cache: the preview cache is emptied and the screen shows its new size. */
public class ClearCacheActivityTest extends NetDiskTestBase {

    @Test
    public void clearEmptiesPreviewCacheAndShowsNewSize() throws Exception {
        logon();
        // First argument Wi-Fi, second mobile data, matching the reminder test in
        // MainActivityTest.
        setNetwork(true, false);
        File png = new File(work, "pic.png");
        FileOutputStream out = new FileOutputStream(png);
        // The decoded bytes become pic.png, the file whose thumbnail is loaded below.
        out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=",
                Base64.DEFAULT));
        out.close();
        upload("/", png);
        Result<Drawable> thumb = new Result<Drawable>();
        NetDiskManager.loadThumbnail(find("/", "pic.png"), thumb);
        // Blocks until the thumbnail callback arrives; code 200 means it loaded, and that load is
        // what the size check below relies on.
        assertEquals(200, thumb.await().code);
        assertTrue(NetDiskManager.getPreviewCacheSize() > 0);

        ClearCacheActivity screen = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        TextView size = (TextView) screen.findViewById(R.id.tv_online_cache_size);
        // Before clearing, the label must show some size other than the empty form "(0B)".
        assertNotEquals("(0B)", size.getText().toString());
        screen.findViewById(R.id.btn_clear_online).performClick();
        // Clearing needs confirmation; the latest dialog is the one the clear button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure_clear).performClick();
        // Runs posted main-looper work covering one second of looper time, so the clear and the
        // label update complete before the asserts.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        assertEquals(0, NetDiskManager.getPreviewCacheSize());
        assertEquals("(0B)", size.getText().toString());
        assertEquals(screen.getString(R.string.clear_over),
                ((TextView) screen.findViewById(R.id.loading_message)).getText().toString());
        View loading = screen.findViewById(R.id.ll_loading);
        // Polls for up to five seconds of real time, sleeping 50 ms and draining the looper each
        // round, because the overlay hides after a later step; if it is still visible at the
        // deadline the assertion below fails.
        for (long end = System.currentTimeMillis() + 5000; loading.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }
}
