/*
 * Checks image previews and document preview links. A small PNG held as Base64 is written out and
 * uploaded, then thumbnails and large previews are each loaded twice. The facade's return value is
 * 1 on the first load and 2 on the repeat, and after clearPreviewCache a load returns 1 again.
 * Each load must still deliver a Drawable with code 200.
 */
package com.lenovo.ledriver.netdisk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Thumbnails, large previews, document preview links and the preview cache. */
public class NetDiskPreviewTest extends NetDiskTestBase {
    /**
     * Decoded with Base64.DEFAULT and written as pic.png; the uploaded item must have a thumbnail,
     * as uploadPicture asserts.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    @Before
    public void onWifi() {
        setNetwork(true, false);
    }

    private FileItem uploadPicture() throws Exception {
        File png = new File(work, "pic.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(Base64.decode(PNG, Base64.DEFAULT));
        out.close();
        upload("/", png);
        FileItem item = find("/", "pic.png");
        assertTrue(item.isThumbExist());
        return item;
    }

    /**
     * expectedReturn is checked against the facade's immediate return before the answer arrives;
     * the Drawable must come either way, and the answer's code is returned for the caller to
     * check.
     */
    private int load(FileItem item, boolean large, int expectedReturn) throws Exception {
        Result<Drawable> r = new Result<Drawable>();
        assertEquals(expectedReturn, large ? NetDiskManager.loadLargeThumbnail(item, r)
                : NetDiskManager.loadThumbnail(item, r));
        r.await();
        assertNotNull(r.value);
        return r.code;
    }

    @Test
    public void thumbnailAndLargePreviewAreFetchedThenCached() throws Exception {
        logon();
        FileItem item = uploadPicture();
        assertEquals(200, load(item, false, 1));
        assertEquals(200, load(item, false, 2));
        assertEquals(200, load(item, true, 1));
        assertEquals(200, load(item, true, 2));
    }

    @Test
    public void clearPreviewCache() throws Exception {
        logon();
        FileItem item = uploadPicture();
        load(item, false, 1);
        // The first load fills the cache, so its size is above zero; after clearing it is 0, and
        // the next load returns 1 as a first load does.
        assertTrue(NetDiskManager.getPreviewCacheSize() > 0);
        NetDiskManager.clearPreviewCache();
        assertEquals(0, NetDiskManager.getPreviewCacheSize());
        load(item, false, 1);
    }

    @Test
    public void documentPreviewLink() throws Exception {
        logon();
        upload("/", localFile("paper.pdf", 3000), localFile("notes.doc", 3000));
        Result<String> pdf = new Result<String>();
        // The two documents are answered differently: the pdf call returns 2 and the doc call 1,
        // whose answer also reports 200, and both values are links.
        assertEquals(2, NetDiskManager.getPreviewUrl(find("/", "paper.pdf"), pdf));
        assertTrue(pdf.await().value, pdf.value.startsWith("https://docs-viewer.example/"));
        Result<String> doc = new Result<String>();
        assertEquals(1, NetDiskManager.getPreviewUrl(find("/", "notes.doc"), doc));
        assertEquals(200, doc.await().code);
        assertTrue(doc.value, doc.value.startsWith("https://"));
    }
}
